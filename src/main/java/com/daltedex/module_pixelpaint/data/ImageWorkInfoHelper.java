package com.daltedex.module_pixelpaint.data;

import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

/**
 * How far the player got with a picture.
 */
public class ImageWorkInfoHelper {

    /**
     * 1 once any level of the picture is finished, else the progress of its saved board; 0 for an
     * unknown id.
     */
    public static float getImageProgress(String id) {
        ImageModel model = DbImageModel.findByIdSync(id);
        if (model == null) {
            return 0f;
        }
        return model.isAnyComplete() ? 1f : model.progress;
    }
}

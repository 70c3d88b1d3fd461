package com.daltedex.module_pixelpaint.manager;

import com.daltedex.dialer.base.baseutil.BaseUtil;

import java.io.File;

/**
 * Where the game keeps its files: under the app's private files directory.
 */
public class ResManager {

    /**
     * The app's private files directory, without a trailing separator.
     */
    public static String getBasePath() {
        return BaseUtil.getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Directory of the cut pieces of one picture at one level, ending in a separator, e.g.
     * "<base>/puzzle/1589/2/"; the pieces are "1.png" ... in it.
     */
    public static String getPath(String realId, int level) {
        return getBasePath() + File.separator + "puzzle" + File.separator + realId + File.separator + level + File.separator;
    }

    /**
     * File of the user's own picture with this image id.
     */
    public static String getPreview(String imageId) {
        return getBasePath() + File.separator + "preview" + File.separator + imageId;
    }
}

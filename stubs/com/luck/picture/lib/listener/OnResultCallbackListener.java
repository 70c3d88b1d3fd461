// Stand-in for OnResultCallbackListener of PictureSelector 2 (not served): gets the picked images
// or a cancel.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}

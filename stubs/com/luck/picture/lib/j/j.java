// Stand-in for OnResultCallbackListener of PictureSelector 2 (not served), under the shrunk name
// the code calls.
package com.luck.picture.lib.j;

import java.util.List;

public interface j<T> {
    void onResult(List<T> result);

    void onCancel();
}

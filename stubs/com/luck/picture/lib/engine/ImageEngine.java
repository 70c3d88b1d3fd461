// Stand-in for ImageEngine of PictureSelector 2 (not served): the image loader handed to the
// picker. The system gallery and camera show their own images, so nothing is asked of it.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}

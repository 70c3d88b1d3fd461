package com.daltedex.module_pixelpaint.framework.imageloader;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * The image engine handed to the picture picker. The picker opens the system gallery or camera,
 * which show their own images, so the engine is asked for nothing.
 */
public class GlideEngine implements ImageEngine {
    private static final GlideEngine INSTANCE = new GlideEngine();

    public static GlideEngine getInstance() {
        return INSTANCE;
    }
}

package com.daltedex.module_pixelpaint.framework.imageloader;

/**
 * Turns local paths into URIs the image loader reads.
 */
public class SourceWrapper {

    /**
     * "file://" + path, e.g. "file:///data/x.png" for "/data/x.png".
     */
    public static String file(String path) {
        return "file://" + path;
    }
}

package com.daltedex.module_pixelpaint.net;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.request.GetRequest;
import com.daltedex.android.http.request.PostRequest;

/**
 * The module's entry to the HTTP library. Paths are relative (no leading slash) and resolve
 * against the server setting of the library.
 */
public class PixelHttp {

    public static GetRequest get(String relPath) {
        return DaltedexHttp.get(relPath);
    }

    public static PostRequest post(String relPath) {
        return DaltedexHttp.post(relPath);
    }
}

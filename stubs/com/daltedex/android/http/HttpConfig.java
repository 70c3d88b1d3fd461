// Part of the stand-in for the maker's HTTP library: the one setting that points every request of
// the program (this library and NetHandler's Retrofit) at the server. No address named in the code
// is called.
package com.daltedex.android.http;

/**
 * The server base address, read once at start from the Java system property "matrix.server".
 * Without it, the stand-in game server on this machine: http://127.0.0.1:18080/.
 */
public class HttpConfig {
    public static final String SERVER_PROPERTY = "matrix.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080/";

    private static final String BASE_URL = readBaseUrl();

    /**
     * The base address, ending with '/', against which request paths are resolved.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    private static String readBaseUrl() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
        return url.endsWith("/") ? url : url + "/";
    }
}

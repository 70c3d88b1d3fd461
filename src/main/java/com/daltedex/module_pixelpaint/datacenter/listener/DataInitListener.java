package com.daltedex.module_pixelpaint.datacenter.listener;

/**
 * Told how the catalogue load of ModelManager.initData goes; every call arrives on the main thread.
 */
public interface DataInitListener {
    void onInitSuccess();

    void onInitFailed();

    /**
     * @param percent 0 to 100
     */
    void onProgressUpdate(int percent);
}

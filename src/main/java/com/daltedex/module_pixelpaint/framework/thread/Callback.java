/*
 * Receives a result value; RxUtils passes null when the work failed.
 */
package com.daltedex.module_pixelpaint.framework.thread;

public interface Callback<T> {
    void call(T value);
}

package com.daltedex.module_pixelpaint.framework.thread;

/**
 * The work RxUtils runs off the main thread; its result goes to the Callback.
 */
public interface DoSomeThing<T> {
    T execute(Object... args);
}

// Stand-in for BackgroundExecutor of the maker's base library: background schedulers on RxJava 1.
package com.daltedex.dialer.base.baseutil.thread;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Background schedulers for the callers' subscribeOn, and delayed work on a worker thread.
 */
public class BackgroundExecutor {

    public enum ThreadType {
        IO
    }

    /**
     * A background scheduler, whatever the name says: the Retrofit calls subscribed on it run
     * their HTTP request there.
     */
    public static Scheduler postui() {
        return Schedulers.io();
    }

    public static Scheduler network() {
        return Schedulers.io();
    }

    /**
     * For the countdown intervals.
     */
    public static Scheduler intervalFg() {
        return Schedulers.computation();
    }

    /**
     * Runs the runnable on a worker thread after delayMillis.
     */
    public static void execute(final Runnable runnable, long delayMillis, ThreadType type) {
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(() -> {
            try {
                runnable.run();
            } finally {
                worker.unsubscribe();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}

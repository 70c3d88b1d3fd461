/*
 * Runs a DoSomeThing off the main thread and delivers its result to a Callback on the Android main
 * thread. The three entry points differ only in the RxJava 1 scheduler they use: computation, a
 * fresh thread, or io. Each call subscribes at once and discards the Subscription, so the caller
 * cannot cancel the work.
 */
package com.daltedex.module_pixelpaint.framework.thread;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {

    public static <T> void compute(DoSomeThing<T> doSomeThing, final Callback<T> callback)
    {
        // defer delays execute() until subscription, so it runs on the subscribeOn thread rather
        // than the caller's thread. An exception thrown by execute() is passed to onError instead
        // of the caller.
        Observable.defer(() -> Observable.just(doSomeThing.execute()))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<T>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable e)
                {
                    // Failures reach the callback as null, so a callback cannot tell an error
                    // apart from a DoSomeThing that returned null.
                    if (callback != null)
                        callback.call(null);
                }

                @Override
                public void onNext(T o)
                {
                    if (callback != null)
                        callback.call(o);
                }
            });
    }

    public static <T> void newThread(DoSomeThing<T> doSomeThing, final Callback<T> callback)
    {
        // Schedulers.newThread starts a new thread for every call instead of reusing a pool.
        Observable.defer(() -> Observable.just(doSomeThing.execute()))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<T>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable e)
                {
                    if (callback != null)
                        callback.call(null);
                }

                @Override
                public void onNext(T o)
                {
                    if (callback != null)
                        callback.call(o);
                }
            });
    }

    public static <T> void io(DoSomeThing<T> doSomeThing, final Callback<T> callback)
    {
        // Schedulers.io uses a growable cached pool meant for blocking work such as file and
        // database reads.
        Observable.defer(() -> Observable.just(doSomeThing.execute()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<T>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable e)
                {
                    if (callback != null)
                        callback.call(null);
                }

                @Override
                public void onNext(T o)
                {
                    if (callback != null)
                        callback.call(o);
                }
            });
    }
}

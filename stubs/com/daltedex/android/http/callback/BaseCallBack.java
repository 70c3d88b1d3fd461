// Stand-in for BaseCallBack of the maker's HTTP library: the answer of one request, on the main thread.
package com.daltedex.android.http.callback;

import com.daltedex.android.http.exception.CooHttpException;

/**
 * The answer's result is parsed into T, the type argument the caller's subclass gives.
 */
public abstract class BaseCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(CooHttpException e);
}

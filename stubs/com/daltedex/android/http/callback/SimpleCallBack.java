// Stand-in for SimpleCallBack of the maker's HTTP library: the callback callers subclass.
package com.daltedex.android.http.callback;

public abstract class SimpleCallBack<T> extends BaseCallBack<T> {
}

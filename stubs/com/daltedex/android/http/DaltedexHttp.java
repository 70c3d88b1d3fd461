// Stand-in for DaltedexHttp of the maker's HTTP library: the entry to its requests, on OkHttp 3.12.
package com.daltedex.android.http;

import com.daltedex.android.http.request.GetRequest;
import com.daltedex.android.http.request.PostRequest;

import io.reactivex.disposables.Disposable;

/**
 * Makes requests to paths relative to the server setting (HttpConfig).
 */
public class DaltedexHttp {

    public static GetRequest get(String path) {
        return new GetRequest(path);
    }

    public static PostRequest post(String path) {
        return new PostRequest(path);
    }

    /**
     * Cancels a running request. Null, or one already ended, is left alone.
     */
    public static void cancelSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

// Stand-in for CooHttpException of the maker's HTTP library: a failed request.
package com.daltedex.android.http.exception;

public class CooHttpException extends Exception {

    public CooHttpException(String message) {
        super(message);
    }

    public CooHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

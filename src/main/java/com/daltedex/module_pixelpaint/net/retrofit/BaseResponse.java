package com.daltedex.module_pixelpaint.net.retrofit;

/**
 * Envelope of every server answer: resultCode 2000 is ok (4003 log in again, 4006 bad sign),
 * result the payload, timestamp the server time in epoch seconds as text.
 */
public class BaseResponse<T> {
    public int resultCode;
    public T result;
    public String timestamp;

    public BaseResponse() {
    }
}

// Stand-in for PostRequest of the maker's HTTP library: a POST to a path under the server setting;
// its url params go into the query, like a GET's.
package com.daltedex.android.http.request;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private RequestBody mRequestBody;

    public PostRequest(String path) {
        super(path);
    }

    public PostRequest requestBody(RequestBody body) {
        mRequestBody = body;
        return this;
    }

    /**
     * Without a body, an empty one is sent.
     */
    @Override
    protected Request createRequest(HttpUrl url) {
        RequestBody body = mRequestBody != null ? mRequestBody : RequestBody.create(null, new byte[0]);
        return new Request.Builder().url(url).post(body).build();
    }
}

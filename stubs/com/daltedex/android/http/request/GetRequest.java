// Stand-in for GetRequest of the maker's HTTP library: a GET to a path under the server setting.
package com.daltedex.android.http.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String path) {
        super(path);
    }

    @Override
    protected Request createRequest(HttpUrl url) {
        return new Request.Builder().url(url).get().build();
    }
}

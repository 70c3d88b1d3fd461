/*
 * Adds a signature parameter to requests whose path is in a fixed set, and checks their JSON
 * replies. intercept routes each request: in debug builds a listed path first gets its host
 * rewritten, then signed paths go to doSign and all others pass through untouched. doSign appends
 * _sign, computed from the query and its _ts value, and reads the reply through parseResponseBody
 * without consuming it. It retries once with the server's timestamp when the result code is 4006,
 * and records any other code except 2000.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.text.TextUtils;
import android.util.Log;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.BuildConfig;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import okio.Buffer;

public class OkHttpRequestInterceptor implements Interceptor {
    private static final String SIGN_PARAM_NAME = "_sign";
    private static final String TS_PARAM_NAME = "_ts";
    private static final String TAG = "interceptor";

    /**
     * 需要签名的请求路径
     */
    private static final Set<String> SIGN_PATH_SET = new HashSet<String>() {
        {
            add("/yellowpage_v3/matrix_general/idiom_master/benefit/award");
            add("/yellowpage_v3/matrix_general/idiom_master/zero/upload_fight");
            add("/yellowpage_v3/matrix_general/idiom_master/common/upload_user_info");
        }
    };
    private static final Set<String> DEBUG_PATH_SET = new HashSet<String>() {};

    private static boolean needSign(String urlPath) {
        return SIGN_PATH_SET.contains(urlPath);
    }

    private static final String UTF8 = "UTF-8";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String urlPath = url.encodedPath();
        // The signing decision uses urlPath, read before this rewrite; doSign then works on the
        // possibly rewritten url.
        if (BuildConfig.IS_DEBUG && DEBUG_PATH_SET.contains(urlPath)) {
            url = HttpUrl.parse(url.toString().replaceAll("https://api.example", "http://203.0.113.10:41250"));
            request = request.newBuilder()
                    .url(url)
                    .build();
            Log.d("URL", url.toString());
        }

        //请求url需要签名打签名，否则直接请求
        if (needSign(urlPath)) {
            return doSign(chain, request, url);
        }
        return chain.proceed(request);
    }

    private Response doSign(Interceptor.Chain chain, Request request, HttpUrl oldUrl) throws IOException {
        String oldQuery = oldUrl.encodedQuery();
        Set<String> queryNames = oldUrl.queryParameterNames();
        //query为空或者只有 ts 都不生成签名
        if (queryNames == null || queryNames.size() < 2) {
            return chain.proceed(request);
        }
        if (queryNames.contains(SIGN_PARAM_NAME)) { // 如果已经签名了，直接返回
            return chain.proceed(request);
        }
        // 加签名
        int timestamp = Integer.parseInt(oldUrl.queryParameter(TS_PARAM_NAME));
        String sign = ApiSevice.createSign(oldQuery, timestamp);
        HttpUrl newUrl = oldUrl.newBuilder()
                .addQueryParameter(SIGN_PARAM_NAME, sign)
                .build();
        request = request.newBuilder()
                .url(newUrl)
                .build();
        Response originResponse = chain.proceed(request);
        if (originResponse == null || originResponse.body() == null) {
            return originResponse;
        }
        // parseResponseBody reads a clone of the buffered body, so originResponse can still be
        // returned and read by the caller after this check.
        String responseBody = parseResponseBody(originResponse);
        if (TextUtils.isEmpty(responseBody)) {
            return originResponse;
        }
        // JSON that Gson cannot map leaves baseResponse null, and the original response is
        // returned unchanged.
        BaseResponse baseResponse = null;
        try {
            baseResponse = new Gson().fromJson(responseBody, BaseResponse.class);
        } catch (Exception e) {
        }
        if (baseResponse == null) {
            return originResponse;
        }
        //签名错误（4006）时用服务器返回的时间戳重新签名并请求
        if (baseResponse.resultCode == 4006) {
            timestamp = Integer.parseInt(baseResponse.timestamp);
            // signed over the query as it is sent, with the server's timestamp in it
            sign = ApiSevice.createSign(oldUrl.newBuilder().setQueryParameter(TS_PARAM_NAME, String.valueOf(timestamp)).build().encodedQuery(), timestamp);
            // setQueryParameter removes any existing _ts and appends the new one, so the sent
            // query is the other parameters, then _sign, then _ts. The retry's response is
            // returned as it is, without the 4003 or error-code handling below.
            newUrl = oldUrl.newBuilder()
                    .addQueryParameter(SIGN_PARAM_NAME, sign)
                    .setQueryParameter(TS_PARAM_NAME, String.valueOf(timestamp))
                    .build();
            request = request.newBuilder()
                    .url(newUrl)
                    .build();
            return chain.proceed(request);
        }
        //其余错误码
        if (baseResponse.resultCode == 4003) {//需要重新登录，校验cookie
            AccountUtil.validateCookie();
        }
        // Every code except 2000 is reported with the original url, including 4003 after its
        // cookie check; 4006 never gets here because it returns above.
        if (baseResponse.resultCode != 2000) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("event", "okhttp_request_erro_code");
            extras.put("code", baseResponse.resultCode);
            extras.put("url", oldUrl.url().toString());
            StatRecorder.record("path_tech", extras);
        }
        return originResponse;
    }

    private String parseResponseBody(Response response) {
        try {
            okio.BufferedSource source = response.body().source();
            // The whole body is requested so the buffer holds all of it before cloning. Any read
            // failure yields null, and the caller then returns the original response.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = Charset.forName(UTF8);
            String json = buffer.clone().readString(charset);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

}

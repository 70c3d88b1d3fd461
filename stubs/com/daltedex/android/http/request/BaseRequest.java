// Part of the stand-in for the maker's HTTP library: what GetRequest and PostRequest share. Runs the
// request on one OkHttp client, parses the answer with Gson and reports it on the main thread.
package com.daltedex.android.http.request;

import android.os.Handler;
import android.os.Looper;

import com.daltedex.android.http.HttpConfig;
import com.daltedex.android.http.callback.BaseCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request to a path relative to the server setting (HttpConfig), with its URL query values.
 * The answer is the envelope {resultCode, result, timestamp}: with resultCode 2000 its result,
 * parsed into the callback's type, goes to onSuccess; any other code, an HTTP error or a failed
 * connection goes to onError.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final int RESULT_OK = 2000;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Gson sGson = new Gson();
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String mPath;
    private final Map<String, String> mUrlParams = new LinkedHashMap<>();

    protected BaseRequest(String path) {
        mPath = path;
    }

    @SuppressWarnings("unchecked")
    public R urlParams(String key, String value) {
        mUrlParams.put(key, value);
        return (R) this;
    }

    /**
     * The OkHttp request for the full URL.
     */
    protected abstract Request createRequest(HttpUrl url);

    /**
     * Sends the request off the main thread. Disposing cancels the call, and no callback follows.
     */
    public Disposable execute(final BaseCallBack callBack) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(HttpConfig.getBaseUrl()).resolve(mPath).newBuilder();
        for (Map.Entry<String, String> param : mUrlParams.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        final Type resultType = resultType(callBack);
        final Call call = sClient.newCall(createRequest(urlBuilder.build()));
        final Disposable disposable = Disposables.fromAction(call::cancel);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callBack, disposable, new CooHttpException(e.toString(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliverError(callBack, disposable, new CooHttpException("HTTP " + response.code()));
                        return;
                    }
                    JsonObject envelope = JsonParser.parseString(body.string()).getAsJsonObject();
                    int resultCode = envelope.has("resultCode") ? envelope.get("resultCode").getAsInt() : 0;
                    if (resultCode != RESULT_OK) {
                        deliverError(callBack, disposable, new CooHttpException("resultCode " + resultCode));
                        return;
                    }
                    result = sGson.fromJson(envelope.get("result"), resultType);
                } catch (Exception e) {
                    deliverError(callBack, disposable, new CooHttpException(e.toString(), e));
                    return;
                }
                sMainHandler.post(() -> {
                    if (!disposable.isDisposed()) {
                        callBack.onSuccess(result);
                    }
                });
            }
        });
        return disposable;
    }

    private static void deliverError(final BaseCallBack callBack, final Disposable disposable, final CooHttpException e) {
        sMainHandler.post(() -> {
            if (!disposable.isDisposed()) {
                callBack.onError(e);
            }
        });
    }

    /**
     * The type argument of BaseCallBack as the caller's subclass fixes it, e.g. PrizeInfo for
     * new SimpleCallBack&lt;PrizeInfo&gt;(){}; a raw callback gets the JSON as it is.
     */
    private static Type resultType(BaseCallBack callBack) {
        for (Class<?> type = callBack.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) {
                    return argument;
                }
            }
        }
        return JsonElement.class;
    }
}

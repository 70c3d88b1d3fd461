// Stand-in for NetHandler of the maker's base library: Retrofit 2 services (Gson, RxJava 1) on the
// server setting of the HTTP library, through an OkHttp client with the app's signing interceptor.
package com.daltedex.dialer.base.baseutil.net;

import com.daltedex.android.http.HttpConfig;
import com.daltedex.module_pixelpaint.benefit.OkHttpRequestInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit, built on first use and kept. The services' paths are absolute, so they resolve
 * against the host of HttpConfig.getBaseUrl().
 */
public class NetHandler {
    private static Retrofit sRetrofit;

    public static <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    private static synchronized Retrofit getRetrofit() {
        if (sRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new OkHttpRequestInterceptor())
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(HttpConfig.getBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}

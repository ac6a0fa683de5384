/*
 * Lazily builds and caches two Retrofit instances that share one OkHttpClient with a 30-second
 * connect timeout: one uses JSON converters, the other multipart converters. Both use the Rx call
 * adapter, so service methods return observables.
 */
package com.lanvolin.squirrelaccountbook.network;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Retrofit Holder
 */
public class RetrofitHolder {

    /**
     * Shared by both Retrofit instances, so the timeout set in either builder applies to all
     * requests.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static Retrofit retrofit;
    private static Retrofit fileRetrofit;

    /**
     * The same singleton ApiManager advances on failure, so its current host also drives
     * ApiClient.
     */
    public static HostManager hosts = HostManager.getInstance();

    protected static Retrofit createRetrofit() {
        if (retrofit == null) {
            httpClient.setConnectTimeout(30L, TimeUnit.SECONDS);  // 设置超时30秒
            retrofit = new Retrofit.Builder()
                    .baseUrl(hosts.getCurrentHost())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new JsonConverterFactory())
                    .client(httpClient)
                    .build();

        }
        return retrofit;
    }

    protected static Retrofit createFileRetrofit() {
        if (fileRetrofit == null) {
            httpClient.setConnectTimeout(30L, TimeUnit.SECONDS);  // 设置超时30秒
            fileRetrofit = new Retrofit.Builder()
                    .baseUrl(hosts.getCurrentHost())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new MultipartConverterFactory())
                    .client(httpClient)
                    .build();

        }
        return fileRetrofit;
    }
}

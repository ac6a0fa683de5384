package com.lanvolin.squirrelaccountbook.network;

import b.r;
import b.s;

import com.a.a.u;

import java.util.concurrent.TimeUnit;

/**
 * Retrofit Holder
 */
public class RetrofitHolder {

    private static final u httpClient = new u();
    private static r retrofit;
    private static r fileRetrofit;

    public static HostManager hosts = HostManager.getInstance();

    protected static r createRetrofit() {
        if (retrofit == null) {
            httpClient.a(30L, TimeUnit.SECONDS);  // 设置超时30秒
            retrofit = new r.a_2()
                    .a(hosts.getCurrentHost())
                    .a(s.a())
                    .a(new JsonConverterFactory())
                    .a(httpClient)
                    .a();

        }
        return retrofit;
    }

    protected static r createFileRetrofit() {
        if (fileRetrofit == null) {
            httpClient.a(30L, TimeUnit.SECONDS);  // 设置超时30秒
            fileRetrofit = new r.a_2()
                    .a(hosts.getCurrentHost())
                    .a(s.a())
                    .a(new MultipartConverterFactory())
                    .a(httpClient)
                    .a();

        }
        return fileRetrofit;
    }
}

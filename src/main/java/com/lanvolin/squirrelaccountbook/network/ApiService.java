/*
 * Retrofit interface whose calls take the full target URL through @Url: post sends an ApiRequest
 * body, and getUrl issues a GET.
 */
package com.lanvolin.squirrelaccountbook.network;

import retrofit.http.POST;
import retrofit.http.Url;

import org.json.JSONObject;

/**
 * API请求服务
 */
public interface ApiService {

    @POST
    rx.Observable<JSONObject> post(@retrofit.http.Body ApiRequest request, @Url String url);

    @retrofit.http.GET
    rx.Observable<JSONObject> getUrl(@Url String url);
}

package com.lanvolin.squirrelaccountbook.network;

import b.a.m;
import b.a.u;

import org.json.JSONObject;

/**
 * API请求服务
 */
public interface ApiService {

    @m
    c.a_2<JSONObject> post(@b.a.a_2 ApiRequest request, @u String url);

    @b.a.f
    c.a_2<JSONObject> getUrl(@u String url);
}

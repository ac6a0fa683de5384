/*
 * Static entry points that return Rx observables. JSON POSTs use the shared service from
 * createRetrofit, file uploads get a service from the multipart Retrofit, and plain GETs use the
 * shared service with a full URL.
 */
package com.lanvolin.squirrelaccountbook.network;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONObject;

/**
 * API请求客户端
 */
public class ApiClient extends RetrofitHolder {

    public static ApiService service = createRetrofit().create(ApiService.class);


    public static rx.Observable<JSONObject> request2(ApiRequest request) {
        CommonUtils.ignoreText("==request==" + "--Host----->"+hosts.getCurrentHost()+"---id->"+request.getRequestId()+"-----"+request.toString());
        // The host is passed as @Url, so each POST targets whatever HostManager currently selects
        // rather than the base URL fixed when Retrofit was built.
        return service.post(request, hosts.getCurrentHost());
    }

    public static rx.Observable<JSONObject> requestWithFiles(ApiRequest request) {
        CommonUtils.ignoreText("==request(\u6709\u6587\u4ef6)==" + "---Host----->"+hosts.getCurrentHost()+"---id-->"+request.getRequestId()+"-----"+request.toString());
        return createFileRetrofit()
                .create(ApiService.class)
                .post(request, hosts.getCurrentHost());
    }

    // get
    public static rx.Observable<JSONObject> get(String url){
        return service.getUrl(url);
    }

}

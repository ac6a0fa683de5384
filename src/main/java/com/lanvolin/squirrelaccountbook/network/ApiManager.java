/*
 * Singleton that subscribes to ApiClient requests and routes each outcome to a ResponseCallback.
 * send, sendOnce and upload share one failover rule: on error they advance the process-wide
 * HostManager index and resend, and once it is past the last host they report a JSON error with
 * result -1. A reply whose result is 100 becomes the tokenError status, and any other reply goes
 * to onSuccess. send and upload deliver on the Android main thread, sendOnce on a background
 * thread, and sendAndForget discards every outcome.
 */
package com.lanvolin.squirrelaccountbook.network;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API管理类
 */
public class ApiManager {
    private static ApiManager instance;
    /**
     * The same HostManager singleton that ApiClient reads the current host from, so advancing it
     * here changes where every later request goes.
     */
    public HostManager hostManager = HostManager.getInstance();

    // 单例模式实现
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    private ApiManager() {

    }

    /**
     * 发送请求(带自动选host功能)
     *
     * @param request  请求参数
     * @param callback 响应回调
     */
    public void send(final ApiRequest request, final ResponseCallback callback) {
        // With a null callback nothing is sent.
        if (callback != null) {
            ApiClient.request2(request)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {
                            CommonUtils.ignoreText("----\u8bf7\u6c42\u6210\u529f----");
                        }

                        @Override
                        public void onError(Throwable e) {
                            CommonUtils.ignoreText("--\uff01--\u8bf7\u6c42\u5931\u8d25--\uff01--" + e.toString());
                            // Worked case with four hosts: failures at index 0 to 3 each advance
                            // the index and resend. The fifth send uses index 4, which
                            // getCurrentHost maps back to the first host, and if that fails
                            // isExhausted is true and onError fires. HostManager has no way to
                            // lower the index, so after that every failure reports at once.
                            if (hostManager.isExhausted()) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("result", -1);
                                    json.put("message", "\u60a8\u7684\u7f51\u7edc\u4e0d\u5728\u670d\u52a1\u533a~");
                                    callback.onError(request.getRequestId(), json);
                                } catch (JSONException err) {
                                    CommonUtils.ignoreMessage(err.toString());
                                }
                            } else {
                                hostManager.nextHost();
                                // Recursion builds a fresh observable, so request2 resolves the
                                // host that is now current.
                                send(request, callback);
                            }

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            CommonUtils.ignoreText("==response==" + jsonObject.toString());
                            // result为100表示token失效
                            if (jsonObject.optInt("result") == 100) {
                                callback.onStatus(request.getRequestId(), ApiStatuses.Status.tokenError);
                            } else {
                                // Everything else counts as success, including the result -1
                                // bodies the converters make for empty replies; optInt gives 0 for
                                // a missing result.
                                callback.onSuccess(request.getRequestId(), jsonObject);
                            }
                        }
                    });


        }
    }

    /**
     * 发送(即发即弃)
     */
    public void sendAndForget(ApiRequest request) {
        // No callback and no host failover: replies and errors are dropped.
        ApiClient.request2(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {

                    }
                });
    }

    /**
     * 发送请求（带自动选host功能，回调不切换调度器）
     */
    public void sendOnce(final ApiRequest request, final ResponseCallback callback) {
        if (callback != null) {
            try {

                ApiClient.request2(request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.newThread())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                CommonUtils.ignoreText("--\uff01--\u8bf7\u6c42\u5931\u8d25--\uff01--" + e.toString());
                                if (hostManager.isExhausted()) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("result", -1);
                                        json.put("message", "\u60a8\u7684\u7f51\u7edc\u4e0d\u5728\u670d\u52a1\u533a~");
                                        callback.onError(request.getRequestId(), json);
                                    } catch (JSONException err) {

                                    }
                                } else {
                                    hostManager.nextHost();
                                    sendOnce(request, callback);
                                }
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                CommonUtils.ignoreText("==response==" + jsonObject.toString());
                                // result为100表示token失效
                                if (jsonObject.optInt("result") == 100) {
                                    callback.onStatus(request.getRequestId(), ApiStatuses.Status.tokenError);
                                } else {
                                    callback.onSuccess(request.getRequestId(), jsonObject);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传请求
     */
    public void upload(final ApiRequest request, final ResponseCallback callback) {
        if (callback != null) {
            ApiClient.requestWithFiles(request)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onCompleted() {
                            CommonUtils.ignoreText("----\u8bf7\u6c42\u6210\u529f----");
                        }

                        @Override
                        public void onError(Throwable e) {
                            CommonUtils.ignoreText("--\uff01--\u8bf7\u6c42\u5931\u8d25--\uff01--" + e.toString());
                            if (hostManager.isExhausted()) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("result", -1);
                                    // Unlike send, the error message here is the throwable's text.
                                    json.put("message", e.toString());
                                    callback.onError(request.getRequestId(), json);
                                } catch (JSONException err) {
                                    CommonUtils.ignoreMessage(err.toString());
                                }
                            } else {
                                hostManager.nextHost();
                                // The retry goes through requestWithFiles again, so the multipart
                                // body is rebuilt from the same files.
                                upload(request, callback);
                            }
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            CommonUtils.ignoreText("==response==" + jsonObject.toString());
                            if (jsonObject.optInt("result") == 100) { // result为100表示token失效
                                callback.onStatus(request.getRequestId(), ApiStatuses.Status.tokenError);
                            } else {
                                callback.onSuccess(request.getRequestId(), jsonObject);
                            }
                        }
                    });
        }
    }

}

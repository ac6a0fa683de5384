package com.lanvolin.squirrelaccountbook.html5;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Object a page reaches as window.squirrel (FindActivity adds it under that name). Calls from the
 * page arrive on the WebView's bridge thread and are handed to the callback on the main thread.
 */
public class JsBridge {

    private JsCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public JsBridge(JsCallback callback) {
        this.callback = callback;
    }

    /**
     * json carries title, content and url; target 0..3 picks WeChat friends, Moments, QQ or Weibo.
     */
    @JavascriptInterface
    public void share(final String json, final int target) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onShareRequest(json, target);
            }
        });
    }

    /**
     * The page's sendToApp() answers here with the _app_call_title, _app_call_content and
     * _app_call_url keys.
     */
    @JavascriptInterface
    public void sendToApp(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onJsCall(json);
            }
        });
    }

    public interface JsCallback {
        void onShareRequest(String json, int target);

        void onJsCall(String json);
    }
}

// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
// The API it hands out answers as when no Weibo client is installed: nothing is registered,
// sent or shared, and no response ever comes back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new AbsentClient();
    }

    private static class AbsentClient implements IWeiboShareAPI {
        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            return false;
        }
    }
}

// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the share API the app gets from WeiboShareSDK.createWeiboAPI.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}

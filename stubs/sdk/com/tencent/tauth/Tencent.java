// Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent), which no package registry serves.
// It answers as when no QQ client is installed: login reports an error, nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ login is not available: no QQ client"));
        return -1;
    }

    // No login was started, so there is no result to deliver.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return token;
    }

    // Nothing is shared; the listener (null at the call site) is not called.
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }
}

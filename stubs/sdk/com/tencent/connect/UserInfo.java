// Stand-in for the Tencent QQ SDK (com.tencent.connect.UserInfo), which no package registry serves.
// Without a QQ client there is no user info: getUserInfo reports an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ user info is not available: no QQ client"));
    }
}

/*
 * Starts WeChat and QQ sign-in and turns QQ's replies into a UserInfo2 for a ValueListener. The
 * constructor registers the WeChat API and creates the Tencent instance that both QQ calls share.
 * sendWechatAuth only sends the auth request. QQ login starts in loginQq, and the host activity
 * must pass its onActivityResult data here so the Tencent SDK can report back. A QqLoginListener
 * may run twice: the first reply sets the token and asks for the profile, and the profile reply
 * then fills the missing fields.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvolin.squirrelaccountbook.model.UserInfo2;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {
    private IWXAPI wxApi;
    private Tencent tencent;
    private Context context;

    public ThirdPartyLogin(Context context) {
        this.context = context;
        registerWechat();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    public void sendWechatAuth() {
        //send oauth request
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for access to the user's profile, not only an identity.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_songshu";
        wxApi.sendReq(req);
    }

    public void loginQq(final TypedCallbacks.ValueListener<UserInfo2> callback) {
        // "all" requests every QQ permission. A non-Activity context throws ClassCastException.
        tencent.login((Activity) context, "all", new QqLoginListener(callback));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, final TypedCallbacks.ValueListener<UserInfo2> callback) {
        //QQ登录的请求码
        if (requestCode == 11101) {
            // A new listener is made here, so its UserInfo2 starts empty and is filled only from
            // the replies this result triggers.
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqLoginListener(callback));
        }
    }

    private void registerWechat() {
        // The WeChat API is created and registered with the same app id.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    class QqLoginListener implements IUiListener {

        /**
         * Kept across both onComplete calls, so the openid from the login reply stays when the
         * profile reply adds the nickname and photo.
         */
        private UserInfo2 userInfo = new UserInfo2();
        private TypedCallbacks.ValueListener<UserInfo2> callback;

        public QqLoginListener(TypedCallbacks.ValueListener<UserInfo2> callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object o) {
            // A null reply does nothing, and the callback is never called.
            JSONObject json = (JSONObject) o;
            if (null != json) {
                CommonUtils.ignoreText("onComplete :" + json.toString());
                if (json.has("openid")) {
                    userInfo.setOpinId(json.optString("openid"));
                }
                if (json.has("nickname")) {
                    userInfo.setNickName(json.optString("nickname"));
                }
                if (json.has("figureurl_qq_2")) {
                    userInfo.setPhotoUrl(json.optString("figureurl_qq_2"));
                }
                // The callback fires only once openid, nickname and photo URL are all non-empty.
                // If the profile reply still leaves one empty, this else branch runs again on that
                // reply.
                if (!CommonUtils.isEmpty(userInfo.getNickName())
                        && !CommonUtils.isEmpty(userInfo.getOpinId())
                        && !CommonUtils.isEmpty(userInfo.getPhotoUrl())) {
                    if (callback != null) {
                        userInfo.setType("QQ");
                        callback.accept(userInfo);
                    }
                } else {
                    try {
                        // If the login reply lacks openid, access_token or expires_in, getString
                        // throws. The exception is printed, and the callback is called with null.
                        String openId = json.getString("openid");
                        String accessToken = json.getString("access_token");
                        String expiresIn = json.getString("expires_in");
                        tencent.setOpenId(openId);
                        tencent.setAccessToken(accessToken, expiresIn);
                        CommonUtils.ignoreText("开始获取用户信息");
                        // A null token is only logged, and the profile request is still made with
                        // it.
                        if (tencent.getQQToken() == null) {
                            CommonUtils.ignoreText("auth qq qqtoken == null");
                        }
                        UserInfo qqUserInfo = new UserInfo(context, tencent.getQQToken());
                        // Passing this listener sends the profile reply back into onComplete,
                        // where the second pass fills the remaining fields.
                        qqUserInfo.getUserInfo(this);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }
                }


            }

        }

        @Override
        public void onError(UiError e) {
            // Errors and cancellations both report null, so callers cannot tell them apart.
            if (callback != null) {
                callback.accept(null);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.accept(null);
            }
        }
    }

}

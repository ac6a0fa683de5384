/*
 * Receives WeChat OpenSDK callbacks for login and sharing: onCreate hands the launching intent to
 * the SDK, which then calls onReq or onResp on this activity. A successful login response carries
 * a one-time code, and requestJson trades it for a token. If that reply lacks profile data, it
 * also calls the user-info endpoint, filling the userInfo field across both replies before
 * deliverResult passes it to the static listener and closes the activity. A refused, cancelled or
 * failed login hands the listener null, and a share result only shows a toast before the activity
 * closes.
 */
package com.lanvolin.squirrelaccountbook.cangshu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.model.UserInfo2;
import com.lanvolin.squirrelaccountbook.network.ApiClient;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so the screen that starts a login can register it through setListener before this
     * activity exists; onDestroy resets it to null, so it has to be set again for each login.
     */
    public static AuthCallback listener;

    private UserInfo2 userInfo;

    /**
     * Receives null when the user refuses or cancels, for other error codes, on a request error,
     * or when a reply has neither full profile data nor an access_token; otherwise it gets a
     * UserInfo2 typed "WX" with openid, nickname and photo URL set.
     */
    public interface AuthCallback {
        void onAuthResult(UserInfo2 userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent the SDK started this activity with and dispatches to
        // onReq or onResp on this handler.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        CommonUtils.ignoreText(resp.toString());
        if (resp instanceof SendAuth.Resp) {   // 授权返回的结果
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {  // 用户同意授权后
                    String code = ((SendAuth.Resp) resp).code;
                    // 利用code获取access_token
                    userInfo = new UserInfo2();
                    userInfo.setType("WX");
                    // If this reply lacks nickname or headimgurl, onNext below follows it with the
                    // user-info request, built from the reply's access_token and openid.
                    requestJson("https://api.weixin.qq.com/sns/oauth2/access_token?" +
                            "appid=YOUR_WECHAT_APP_ID" +
                            "&secret=YOUR_WECHAT_APP_SECRET" +
                            "&code=" + code + "&grant_type=authorization_code");
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝授权
                    // Same outcome as deliverResult(null) but with a toast; the listener is called
                    // before the activity finishes.
                    if (listener != null) {
                        listener.onAuthResult(null);
                    }
                    finish();
                    ToastUtils.show("\u60a8\u62d2\u7edd\u4e86\u6388\u6743");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消授权
                    if (listener != null) {
                        listener.onAuthResult(null);
                    }
                    finish();
                    ToastUtils.show("\u60a8\u53d6\u6d88\u4e86\u6388\u6743");
                    break;
                // Any other auth code closes the activity with a null result and no toast.
                default:
                    deliverResult(null);
                    break;
            }
        } else {  // 分享返回的结果
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.show("\u5206\u4eab\u6210\u529f");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show("\u60a8\u53d6\u6d88\u4e86\u5206\u4eab");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.show("\u60a8\u62d2\u7edd\u4e86\u6388\u6743");
                    break;
                default:
                    break;
            }
            finish();
        }
    }

    /**
     * 请求微信接口，解析openid、access_token以及用户信息
     */
    private void requestJson(String url) {
        // 只记录地址，不记录带密钥和令牌的参数
        CommonUtils.ignoreText("----get------>" + url.split("\\?")[0]);
        // The GET runs on a new thread and is observed on the main thread, so deliverResult, the
        // listener and finish all run on the UI thread.
        ApiClient.get(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        CommonUtils.ignoreText("----\u8bf7\u6c42\u6210\u529f----");
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.ignoreText(e.toString());
                        // Any network or parse failure ends the flow with a null result and closes
                        // the activity.
                        deliverResult(null);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        CommonUtils.ignoreText(jsonObject.toString());

                        // The has checks stop a later reply that omits a key from overwriting a
                        // value set by the earlier reply.
                        if (jsonObject.has("openid")) {
                            userInfo.setOpinId(jsonObject.optString("openid"));
                        }
                        if (jsonObject.has("nickname")) { // 如果接口返回了用户信息
                            userInfo.setNickName(jsonObject.optString("nickname"));
                        }
                        if (jsonObject.has("headimgurl")) { // 如果接口返回了用户信息
                            userInfo.setPhotoUrl(jsonObject.optString("headimgurl"));
                        }

                        // Worked case: the token reply {openid, access_token} leaves nickname
                        // empty, so the else branch requests /sns/userinfo. When that reply brings
                        // nickname and headimgurl, all three fields are set and the result is
                        // delivered.
                        if (!CommonUtils.isEmpty(userInfo.getNickName())
                                && !CommonUtils.isEmpty(userInfo.getOpinId())
                                && !CommonUtils.isEmpty(userInfo.getPhotoUrl())) {
                            deliverResult(userInfo);
                        } else {
                            String opinId = jsonObject.optString("openid");
                            String access_token = jsonObject.optString("access_token");
                            if (!CommonUtils.isEmpty(access_token)) {
                                String _url = "https://api.weixin.qq.com/sns/userinfo?" +
                                        "access_token=" + access_token + "&openid=" + opinId;
                                requestJson(_url);
                            } else {
                                deliverResult(null);
                            }
                        }
                    }
                });
    }

    /**
     * 回调
     */
    private void deliverResult(UserInfo2 userInfo) {
        // The listener is called before finish, and finish runs whether or not a listener is set.
        if (listener != null) {
            listener.onAuthResult(userInfo);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Call this before launching the login, because onResp reads the listener as soon as this
     * activity handles the SDK intent.
     */
    public static void setListener(AuthCallback cb) {
        listener = cb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener = null;
    }
}

/*
 * Fetches welcome-page settings once per intent with request 8002 and stores them in shared
 * preferences under WELCOME_ keys. On result 0 it stores the fields and then sends a local
 * broadcast whose action is this service's class name. On a non-zero result, an error callback or
 * any status callback it stores -1 in WELCOME_isShow. A tokenError status also clears the current
 * user and calls the application's stopListening and loadDefaultBook.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiManager;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.network.ApiStatuses;
import com.lanvolin.squirrelaccountbook.network.ResponseCallback;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.json.JSONObject;

/**
 * 后台获取欢迎页信息并保存到本地配置
 */
public class SyncWelcomPageService extends IntentService {
    /**
     * Set in onCreate, which the service lifecycle runs before onHandleIntent. The callbacks
     * therefore see a non-null prefs as long as they run after onCreate.
     */
    private SharedPrefsUtil prefs;

    /**
     * The public no-argument constructor is what Android uses to create the service. The name is
     * passed on to IntentService.
     */
    public SyncWelcomPageService() {
        super("SyncWelcomPageService");
    }

    public SyncWelcomPageService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = SharedPrefsUtil.getInstance(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        fetchWelcomePage(new ApiRequest(8002));
    }

    public void fetchWelcomePage(ApiRequest request) {

        ApiManager.getInstance().sendOnce(request, new ResponseCallback() {
            @Override
            public void onSuccess(int flag, JSONObject response) {
                if (response != null) {
                    if (response.optInt("result") == 0) {
                        int isShow;
                        if (!response.has("isShow")) {
                        }
                        // optInt yields 0 when "isShow" is absent, so a response without it stores
                        // 0.
                        isShow = response.optInt("isShow");
                        if (!response.has("defaultImage")) {
                            CommonUtils.ignoreText("服务器返回数据异常，没有传递defaultImage参数");
                            // A missing defaultImage is stored as "" so that a value from an
                            // earlier fetch does not remain.
                            prefs.putString2("WELCOME_defaultImage", "");
                        } else {
                            prefs.putString2("WELCOME_defaultImage", response.optString("defaultImage"));
                        }
                        prefs.putInt2("WELCOME_isShow", isShow);
                        // click is read with optString, which already gives "" when the key is
                        // absent.
                        prefs.putString2("WELCOME_click", response.optString("click"));
                        if (!response.has("image")) {
                            prefs.putString2("WELCOME_image", "");
                        } else {
                            prefs.putString2("WELCOME_image", response.optString("image"));
                        }
                        // Both times come from optInt, so a missing key stores 0.
                        prefs.putInt2("WELCOME_showTime", response.optInt("showTime"));
                        prefs.putInt2("WELCOME_uiShowTime", response.optInt("uiShowTime"));

                        // This is sent only after every WELCOME_ key has been written, so
                        // receivers read the new values. A null response writes nothing and sends
                        // nothing.
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(SyncWelcomPageService.class.getName()));
                    } else {
                        prefs.putInt2("WELCOME_isShow", -1);
                    }
                }
            }


            @Override
            public void onError(int flag, JSONObject error) {
                prefs.putInt2("WELCOME_isShow", -1);
            }

            @Override
            public void onStatus(int flag, ApiStatuses.Status status) {
                // Every status writes -1, not only tokenError.
                prefs.putInt2("WELCOME_isShow", -1);
                if (status == ApiStatuses.Status.tokenError) {
                    UserInfo.setCurUserInfo(SyncWelcomPageService.this, null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();
                }
            }
        });
    }

}

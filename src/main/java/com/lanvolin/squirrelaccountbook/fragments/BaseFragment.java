/*
 * Serves as the common base for the app's fragments. It registers each fragment as a book-change
 * and sync listener once the activity is created and unregisters it in onDestroy. It sends API
 * requests through ApiManager and routes their results to the overridable onSuccess and onFailure
 * hooks. On a token error it logs the user out and opens the login screen. It also offers small
 * helpers for toasts, starting activities and the host activity's loading display.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.network.HostManager;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.network.ApiStatuses;
import com.lanvolin.squirrelaccountbook.network.ApiManager;
import com.lanvolin.squirrelaccountbook.network.ResponseCallback;
import com.lanvolin.squirrelaccountbook.interfaces.BookItemCallback;
import com.lanvolin.squirrelaccountbook.interfaces.RefreshCallback;
import com.lanvolin.squirrelaccountbook.utils.AnalyticsManager;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements BookItemCallback, RefreshCallback {

    private AnalyticsManager analytics = AnalyticsManager.getInstance();
    /**
     * Assigned in onCreate, so it is null before that callback runs.
     */
    public HostManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataManager = HostManager.getInstance();
    }

    protected void showLoading(String message) {
        // Despite the name, this only records the message as an analytics event in the activity's
        // context, and does nothing when the fragment is detached.
        if (getActivity() != null) {
            analytics.setContext(getActivity());
            analytics.trackEvent(message);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 监听账本变化
        MeApplication.getInstance().addBookListener(this);

        MeApplication.getInstance().addSyncListener(this);
    }

    /**
     * An empty hook for subclasses; AccountTypeFragment overrides it to reload its categories.
     */
    @Override
    public void accept(AccountBookInfo accountBookInfo) {

    }

    @Override
    public void onRefresh2() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 解除账本变化监听
        MeApplication.getInstance().removeBookListener(this);

        MeApplication.getInstance().removeSyncListener(this);
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    public void sendRequest(ApiRequest request) {
        // Both result paths call the fragment's own hooks, so subclasses handle responses by
        // overriding onSuccess and onFailure.
        ApiManager.getInstance().send(request, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                BaseFragment.this.onSuccess(statusCode, response);
            }

            @Override
            public void onError(int statusCode, JSONObject response) {
                BaseFragment.this.onFailure(statusCode, response);
            }

            @Override
            public void onStatus(int statusCode, ApiStatuses.Status status) {
                // On a token error, the user is cleared, listening stops and the default book is
                // loaded before the login screen opens, if the fragment is still attached. This way
                // the login screen starts with no user state.
                if (status == ApiStatuses.Status.tokenError) {
                    // The application context lets the toast appear even when the fragment has
                    // already detached.
                    Toast.makeText(MeApplication.getInstance(), "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
                    UserInfo.setCurUserInfo(MeApplication.getInstance(), null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();

                    // 打开登录界面
                    if (getActivity() != null) {
                        BaseFragment.this.startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }
        });
    }

    public void sendPostRequest(ApiRequest request) {
        // Uses upload instead of send, but handles results and token errors the same way as
        // sendRequest.
        ApiManager.getInstance().upload(request, new ResponseCallback() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                BaseFragment.this.onSuccess(statusCode, response);
            }

            @Override
            public void onError(int statusCode, JSONObject response) {
                BaseFragment.this.onFailure(statusCode, response);
            }

            @Override
            public void onStatus(int statusCode, ApiStatuses.Status status) {
                if (status == ApiStatuses.Status.tokenError) {
                    Toast.makeText(MeApplication.getInstance(), "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
                    UserInfo.setCurUserInfo(MeApplication.getInstance(), null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();

                    // 打开登录界面
                    if (getActivity() != null) {
                        BaseFragment.this.startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Empty by default; without an override, successful responses are dropped.
     */
    public void onSuccess(int statusCode, JSONObject response) {
        // for Override
    }

    public void onFailure(int statusCode, JSONObject response) {
        // for Override
    }

    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }


    public void showMessage(String message) {
        // The cast throws if the host activity is not a BaseActivity; this calls the activity's
        // loading display, unlike this class's own showLoading.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showLoading(message);
        }
    }

    public void hideLoading() {
        // Also requires a BaseActivity host, and does nothing when the fragment is detached.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.hideLoading();
        }
    }

}

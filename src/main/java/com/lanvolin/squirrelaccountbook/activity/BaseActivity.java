/*
 * Base class for the app's screens. onCreate stores shared singletons (preferences, the DAO, the
 * host manager) in public fields that subclasses use, and registers the activity as a book and
 * sync listener with the application; onDestroy unregisters it. The class also wraps title bar
 * setup, toasts, analytics and a reusable loading dialog. It sends server requests whose results
 * go to the overridable onSuccess/onFailure hooks, and a token error status logs the user out and
 * opens the login screen. Back navigation and the gesture-password flag depend on ActivityStack's
 * started count reaching zero.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.repository.ActivityStack;
import com.lanvolin.squirrelaccountbook.network.ApiManager;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.network.ApiStatuses;
import com.lanvolin.squirrelaccountbook.network.HostManager;
import com.lanvolin.squirrelaccountbook.network.ResponseCallback;
import com.lanvolin.squirrelaccountbook.interfaces.BookItemCallback;
import com.lanvolin.squirrelaccountbook.interfaces.RefreshCallback;
import com.lanvolin.squirrelaccountbook.myview.LoadingDialog2;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.AnalyticsManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements
		BookItemCallback, RefreshCallback {
	/**
	 * These fields are assigned in onCreate, so subclasses must call super.onCreate before using
	 * them, as AutoAccountActivity does before loadAccounts.
	 */
	public SharedPrefsUtil settings;
	public AccountDao2 database;
	public HostManager syncManager;
	public FragmentManager fragmentManager;
	public LayoutInflater inflater;
	/**
	 * Stays null until setTitleBar or hideTitleBar finds R.id.titlebar, so those calls only work
	 * after setContentView.
	 */
	public TitleBarView titleBar;
	/**
	 * A single dialog is reused across showLoading calls and set back to null only when
	 * hideLoading dismisses it.
	 */
	private LoadingDialog2 loadingDialog;
	private AnalyticsManager analytics = AnalyticsManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = SharedPrefsUtil.getInstance(this);
		database = AccountDao2.getInstance();
		syncManager = HostManager.getInstance();
		fragmentManager = this.getSupportFragmentManager();
		// Android requires window features to be requested before content is added; subclasses
		// call setContentView after super.onCreate, so this order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		// Each registration is paired with a removal in onDestroy, so the application does not
		// keep calling back into a destroyed screen.
		MeApplication.getInstance().addBookListener(this);
		MeApplication.getInstance().addSyncListener(this);
	}

	/**
	 * 显示Toast
	 */
	public void showToast(String s) {
		ToastUtils.show(s);
	}

	/**
	 * 统计事件
	 */
	protected void trackEvent(String arg) {
		analytics.trackEvent(arg);
	}

    public void setTitleBar(String left, int type, String right) {
        titleBar = (TitleBarView)findViewById(R.id.titlebar);
        // On a layout without a titlebar view this does nothing, and titleBar stays null.
        if (titleBar != null) {
            titleBar.setupBar(true, left, type, right);
        }
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        titleBar = (TitleBarView)findViewById(R.id.titlebar);
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }


    public void setTitleBarText(String title, int type) {
        // Passes an empty right-hand text, so only the title and type are set.
        this.setTitleBar(title, type, "");
    }

	/**
	 * 跳转到指定activity
	 */
	public void openActivity(Class<?> cls) {
		Intent in = new Intent(this, cls);
		startActivity(in);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The analytics instance comes from getInstance; it is given this activity as context on
        // every resume and released in onDestroy.
        analytics.setContext(this);
		analytics.onResume();
		// The extra marks a launch from a push notification. It is removed after being tracked, so
		// later resumes of the same intent do not count the click again.
		if (getIntent() != null
				&& !TextUtils.isEmpty(getIntent().getStringExtra(
						"ReceivePushIntentService"))) {
			trackEvent("pushclickon");
			getIntent().removeExtra("ReceivePushIntentService");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 如果是最后一个页面，提前在此处标记个人页面进入后台，手势密码再次启动时可显示
		if(ActivityStack.getInstance().getStartedCount() == 0){
			GesturePassActivity.gestureState = 1;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		analytics.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog still showing before the listeners and analytics context
		// are released.
		hideLoading();
        analytics.releaseContext();
		MeApplication.getInstance().removeBookListener(this);
		MeApplication.getInstance().removeSyncListener(this);
	}
	
	@Override
	public void onBackPressed() {
		if (ActivityStack.getInstance().getStartedCount() == 0) {
			// 当是最后一个页面时，点击回退不应回到个人中心，应退到起始页
			Intent toWelcome = new Intent();
			toWelcome.setClass(this, WelcomeActivity.class);
			startActivity(toWelcome);
			finish();
		} else {
			// On a normal back, any pending toast is cancelled before the default back handling
			// runs.
			ToastUtils.cancel();
			super.onBackPressed();
			MeApplication.loggingEnabled = true;
		}
	}

	@Override
	public void onRefresh2() {

	}

    /**
     * 发送服务器请求
     * @param request 请求对象
     */
    public void sendGetRequest(ApiRequest request) {
        // sendGetRequest goes through ApiManager.send and sendPostRequest through
        // ApiManager.upload; apart from that the two handle responses the same way.
        ApiManager.getInstance().send(request, new ResponseCallback() {
            @Override
            public void onSuccess(int id, JSONObject response) {
                BaseActivity.this.onSuccess(id, response);
            }

            @Override
            public void onError(int id, JSONObject response) {
                BaseActivity.this.onFailure(id, response);
            }

            @Override
            public void onStatus(int returnCode, ApiStatuses.Status s) {
                // Only tokenError is acted on; other statuses are ignored. The current user is
                // cleared, listening is stopped and the default book is loaded before
                // LoginActivity starts. This activity itself is not finished.
                if (s == ApiStatuses.Status.tokenError) {
                    // token验证未通过，强制接回登录界面
                    Toast.makeText(BaseActivity.this, "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
                    UserInfo.setCurUserInfo(BaseActivity.this, null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();
                    BaseActivity.this.startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                }
            }
        });
    }

    /**
     * 发送服务器请求
     * @param request 请求对象
     */
    public void sendPostRequest(ApiRequest request) {
        ApiManager.getInstance().upload(request, new ResponseCallback() {
            @Override
            public void onSuccess(int id, JSONObject response) {
                BaseActivity.this.onSuccess(id, response);
            }

            @Override
            public void onError(int id, JSONObject response) {
                BaseActivity.this.onFailure(id, response);
            }

            @Override
            public void onStatus(int returnCode, ApiStatuses.Status s) {
                if (s == ApiStatuses.Status.tokenError) {
                    // token验证未通过，强制接回登录界面
                    Toast.makeText(BaseActivity.this, "您的账号已在别的设备登录，您已退出", Toast.LENGTH_LONG).show();
                    UserInfo.setCurUserInfo(BaseActivity.this, null);
                    MeApplication.getInstance().stopListening();
                    MeApplication.getInstance().loadDefaultBook();
                    BaseActivity.this.startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                }
            }
        });
    }

    /**
     * 请求成功的回调
     * @param id 标识ID
     * @param response 响应实体
     */
    public void onSuccess(int id, JSONObject response) {
    }

    /**
     * 请求失败的回调
     * @param id 标识ID
     * @param response 响应实体
     */
    public void onFailure(int id, JSONObject response) {
    }

	/**
	 * 账本刷新
	 */
	@Override
	public void accept(AccountBookInfo accountBook) {

	}

	/**
	 * 显示加载窗口
	 */
	public void showLoading(String msg) {
		try {
			// The first call creates the dialog with LoadingDialog2.show; later calls reuse it
			// with a new message. After hideLoading sets it to null, the next call creates a fresh
			// dialog.
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog2.show(this, msg, false, null);
			} else {
				loadingDialog.setMessage(msg);
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏加载窗口
	 */
	public void hideLoading() {
		try {
			// The dialog is dismissed and the field cleared only while it is showing; a dialog
			// that is not showing is kept for reuse.
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			// Exceptions from dismiss are passed to ignoreMessage, so hiding never throws out of
			// this method.
			CommonUtils.ignoreMessage(e.toString());
		}
	}
}

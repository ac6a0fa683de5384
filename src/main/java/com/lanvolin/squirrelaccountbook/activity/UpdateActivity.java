/*
 * Runs a one-time data upgrade after login, then opens the home screen. onCreate starts only while
 * the "upldatesuccess2.0" flag is unset and the attempt counter "upldatecount2.0" is below 5. A
 * login request (1003) either triggers a server migration (2200), which may loop back to login or
 * retry later, or saves the returned user and starts syncing. During sync, DateCheckedService,
 * SyncUploadService and SyncDownloadService run one after another as SyncReceiver gets their
 * result broadcasts. Success sets the flag, and UpdateHandler opens the home screen after a delay.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.myview.SpringProgressView;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private TextView hintText;
	private RelativeLayout successLayout, errorLayout, progressLayout, skipLayout;
	private SpringProgressView progressView;
	private ImageView gifImage;
	private Button retryButton;
	/**
	 * -1 when no network is available; otherwise the ConnectivityManager type of the active
	 * network.
	 */
	private int networkType = 0;
	private SyncReceiver syncReceiver;
	/**
	 * Delayed message 1 opens the home screen, and message 4 resends the migration request.
	 */
	private UpdateHandler handler = new UpdateHandler(this);
	private UserInfo userInfo;
	/**
	 * Token from the login reply, kept so that a delayed migration retry can send it again.
	 */
	private String migrationToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initViews();

		// The counter reads -1 before any attempt, so up to six sync starts (-1 through 4) pass
		// this check.
		if (!settings.getBoolean("upldatesuccess2.0") && settings.getInt("upldatecount2.0", -1) < 5) {
			startUpgradeRequest();
		} else {
			finish();
			startActivity(new Intent(UpdateActivity.this, HomeActivity.class));
		}
	}

	private void initViews() {
		hintText = (TextView) findViewById(R.id.update_tv_hint);
		skipLayout = (RelativeLayout) findViewById(R.id.update_rl_skip);
		progressLayout = (RelativeLayout) findViewById(R.id.update_rl_progress);
		errorLayout = (RelativeLayout) findViewById(R.id.update_rl_error);
		successLayout = (RelativeLayout) findViewById(R.id.update_rl_success);
		progressView = (SpringProgressView) findViewById(R.id.update_pb_main);
		gifImage = (ImageView) findViewById(R.id.update_iv_imagegif);
		retryButton = (Button) findViewById(R.id.update_btn_errot);

		skipLayout.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		// The progress values below are on a 0-100 scale.
		progressView.setMaxCount(100f);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络状态的工具类
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();// 获取正在使用的网络信息
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			networkType = activeNetInfo.getType();
		} else {
			networkType = -1;
		}
	}

	private void startUpgradeRequest() {
		userInfo = UserInfo.getCurUserInfo(this);
		// With no stored user, the upgrade is marked done and the counter reset, so later launches
		// skip this screen.
		if (userInfo == null) {
			settings.putBoolean2("upldatesuccess2.0", true);
			settings.putInt2("upldatecount2.0", -1);
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else if (networkType == -1) {
			showToast("因升级需要，请先打开网络...");
			finish();
		} else {
			// Request 1003 logs in with the stored mobile number and password; its reply is
			// handled in onSuccess.
			ApiRequest request = new ApiRequest(1003);
			request.addNVP("phoneCode", userInfo.getMobile());
			request.addNVP("pwd", userInfo.getPassword());
			request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
			request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
			sendGetRequest(request);
		}
	}

	/**
	 * 数据迁移请求
	 */
	private void requestDataMigration() {
		ApiRequest request = new ApiRequest(2200);
		request.addNVP("token", migrationToken);
		sendGetRequest(request);
	}

	@Override
	public void onSuccess(int dataType, JSONObject jsnoObject) {
		try {
			// Migration reply: results 0 to 4 are handled below, and any other result leaves the
			// screen as it is.
			if (dataType == 2200) {
				if (jsnoObject.getInt("result") == 0 || jsnoObject.getInt("result") == 3) {// 迁移结果为0或3时，重新请求
					ApiRequest request = new ApiRequest(1003);
					request.addNVP("phoneCode", userInfo.getMobile());
					request.addNVP("pwd", userInfo.getPassword());
					request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
					request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
					sendGetRequest(request);
				} else if (jsnoObject.getInt("result") == 1) {// 当数据迁移结果为1(失败)的时候，返回重新登陆
					startActivity(new Intent(UpdateActivity.this, LoginActivity.class));
					showToast("数据迁移失败，请重新登录");
					finish();
				} else if (jsnoObject.getInt("result") == 2) {// 迁移结果为2时，5秒之后重新请求
					// Message 4 makes the handler call requestDataMigration with the saved token.
					handler.sendEmptyMessageDelayed(4, 5000);
				} else if (jsnoObject.getInt("result") == 4) {// 迁移结果为4时，直接进入首页
					settings.putBoolean2("upldatesuccess2.0", true);
					settings.putInt2("upldatecount2.0", -1);
					startActivity(new Intent(UpdateActivity.this, HomeActivity.class));
					finish();
				}
			} else if (dataType == 1003) {
				// Only result 0 is handled; optDouble gives NaN when dataVersion is missing, and
				// NaN < 2.0 is false, so such a reply takes the save-and-sync branch.
				if (jsnoObject.getInt("result") == 0) {
					// 数据版本低于2.0时先请求数据迁移，否则保存用户信息并开始同步
					if (jsnoObject.optDouble("dataVersion") < 2.0) {
						ApiRequest request = new ApiRequest(2200);
						migrationToken = jsnoObject.optString("token");
						request.addNVP("token", migrationToken);
						sendGetRequest(request);
					} else {
						// getJSONObject throws when "data" is missing; the catch below only prints
						// the trace and leaves the screen unchanged.
						JSONObject info = jsnoObject.getJSONObject("data");
						UserInfo info2 = new UserInfo();
						info2.setId(info.optInt("id"));
						info2.setPassword(info.optString("pwd"));
						info2.setName(info.optString("name"));
						info2.setRomoteImagePath(info.optString("photoURL"));
						info2.setUserToken(info.optString("token"));
						info2.setMobile(info.optString("phoneCode"));
						info2.setGRPAssword(info.optString("imgPwd"));
						info2.setLocalImagePath("");
						info2.setEmail(info.optString("email"));
						info2.setAutoSend(info.optInt("autoCount"));
						info2.setWifiBackup(info.optInt("wifi"));

						// backUpType is optional; without it the new UserInfo keeps its own
						// default.
						if (info.has("backUpType")) {
							info2.setAutoBackup(info.getInt("backUpType"));
						}

						UserInfo.setCurUserInfo(this, info2);
						startDataSync();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts one attempt: the check service runs first, and SyncReceiver chains upload
	 * and download from the broadcasts.
	 */
	private void startDataSync() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.squirrel.buckup.check");
		intentFilter.addAction("com.squirrel.buckup.upload");
		intentFilter.addAction("com.squirrel.buckup.download");
		// A retry calls this again, and dropping the old receiver keeps each broadcast from being
		// handled twice.
		if (syncReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		}
		syncReceiver = new SyncReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
		showToast("数据同步功能启动...");
		hintText.setText("正在数据校验...");
		progressView.setCurrentCount(20);

		// 启动数据校验
		startService(new Intent(UpdateActivity.this, DateCheckedService.class));

		// v2.0标识重试次数+1
		settings.putInt2("upldatecount2.0", (settings.getInt("upldatecount2.0", -1) + 1));

	}

	@Override
	public void onFailure(int dataType, JSONObject jsnoObject) {
		// With no user, the screen goes home; when the skip option is visible, the error view is
		// not shown.
		if (userInfo == null) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		} else if (skipLayout.getVisibility() != View.VISIBLE) {
			showErrorState();
		}
	}

	/**
	 * Drives the chain by exact message text: a passed check starts the upload, a finished upload
	 * starts the download, and a finished download sets the done flag; each failure shows the
	 * error view.
	 */
	private class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (message != null) {
				if (message.equals("数据校验成功")) {
					// setRepairProgress rewrites the hint, so the two lines after it set the text
					// and bar (50) that stay shown.
					setRepairProgress(40);
					hintText.setText("正在备份数据...");
					progressView.setCurrentCount(50);
					// 启动数据备份
					startService(new Intent(UpdateActivity.this, SyncUploadService.class));
				} else if (message.equals("数据校验失败")) {
					showToast(message);
					showErrorState();
					setRepairProgress(50);
				} else if (message.equals("数据备份成功")) {

					// 启动数据下载
					startService(new Intent(UpdateActivity.this, SyncDownloadService.class));
					progressView.setCurrentCount(70);
					hintText.setText(message);

				} else if (message.equals("数据备份失败")) {
					showToast(message);
					showErrorState();
				} else if (message.equals("数据下载成功")) {
					progressView.setCurrentCount(90);
					hintText.setText(message);
					// Runs after the hint is set, so the hint ends as the repair text with the bar
					// at 100.
					setRepairProgress(100);
					settings.putBoolean2("upldatesuccess2.0", true);
					showSuccessState();
				} else if (message.equals("数据下载失败")) {
					showToast(message);
					showErrorState();
					setRepairProgress(100);
				}

			}
		}
	}

	/**
	 * 设置升级进度
	 * 
	 * @param present
	 */
	private void setRepairProgress(float present) {
		// Overwrites whatever hint was shown, so a caller that wants other text must set it after
		// this call.
		hintText.setText("正在修复数据..");
		progressView.setCurrentCount(present);
	}

	/**
	 * 展示错误状态页面
	 */
	private void showErrorState() {
		errorLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		skipLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 展示进度状态页面
	 */
	private void showProgressState() {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		successLayout.setVisibility(View.GONE);
		skipLayout.setVisibility(View.INVISIBLE);
		// Puts the bar back at the value a new sync attempt starts from.
		progressView.setCurrentCount(20);
	}

	/**
	 * 展示成功状态页面
	 */
	private void showSuccessState() {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		skipLayout.setVisibility(View.INVISIBLE);
		successLayout.setVisibility(View.VISIBLE);
		gifImage.setVisibility(View.GONE);
		// The home screen opens 500 ms after success through handler message 1.
		handler.sendEmptyMessageDelayed(1, 500);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.update_rl_skip:// 跳过本次更新按钮
			settings.putBoolean2("upldatesuccess2.0", true);
			settings.putInt2("upldatecount2.0", -1);
			intent = new Intent(UpdateActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.update_btn_errot:// 重试按钮
			// startUpgradeRequest may finish the activity, but the view and counter updates below
			// still run.
			startUpgradeRequest();
			showProgressState();
			// While attempts remain, the counter goes up by one; once it reaches 5 or the flag is
			// set, it resets to -1 and the skip option appears.
			if (!settings.getBoolean("upldatesuccess2.0") && settings.getInt("upldatecount2.0", -1) < 5) {
				settings.putInt2("upldatecount2.0", (settings.getInt("upldatecount2.0", -1) + 1));
			} else {
				settings.putInt2("upldatecount2.0", -1);
				skipLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and removing queued messages stops a delayed home jump or migration retry
		// from running after destroy.
		if (syncReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static, with a weak reference, so queued delayed messages do not keep the activity strongly
	 * reachable.
	 */
	private static class UpdateHandler extends Handler {

		WeakReference<UpdateActivity> activityRef;

		public UpdateHandler(UpdateActivity activity) {
			activityRef = new WeakReference<UpdateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateActivity activity = activityRef.get();
			super.handleMessage(msg);
			if (msg.what == 1) {
				activity.startActivity(new Intent(activity, HomeActivity.class));
				activity.finish();
			} else if (msg.what == 4) {
				activity.requestDataMigration();
			}
		}
	};
}

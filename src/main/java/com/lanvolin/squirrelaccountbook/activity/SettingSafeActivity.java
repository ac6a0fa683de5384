/*
 * Security settings screen. Five rows open their sub-screens, and the logout row runs a
 * confirm-then-request flow. Logout offers a confirmation only when a user is cached, then sends
 * request 1027 with that user's token. On success it clears the cached user, has the application
 * stop listening and load the default book, and opens the login screen. On failure it shows the
 * server's message.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 安全设置界面
 *
 */
public class SettingSafeActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * All six rows share this activity as their click listener and are told apart by view id in
	 * onClick.
	 */
	private LinearLayout ssmmLayout,sjbdLayout,yjbdLayout,qksjLayout,
						 tcdlLayout,xgmmLayout;// 手势密码,手机绑定,邮箱绑定,清空数据,退出登录,修改密码
	/**
	 * onClick ignores a click that comes within 100 ms of the last accepted one.
	 */
	private long lastClickTime = 0; // 上一次点击的时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safesetting);
		setTitleBarText("安全设置",0);
		bindViews();
	}
	
	/**
	 * 绑定控件以及点击事件
	 */
	private void bindViews() {
		ssmmLayout = (LinearLayout) findViewById(R.id.setting_lin_ssmm);
		sjbdLayout = (LinearLayout) findViewById(R.id.setting_lin_sjbd);
		yjbdLayout = (LinearLayout) findViewById(R.id.setting_lin_yjbd);
		qksjLayout = (LinearLayout) findViewById(R.id.setting_lin_qksj);
		tcdlLayout = (LinearLayout) findViewById(R.id.setting_lin_tcdl);
		xgmmLayout = (LinearLayout) findViewById(R.id.setting_lin_xgmm);
		
		ssmmLayout.setOnClickListener(this);
		sjbdLayout.setOnClickListener(this);
		yjbdLayout.setOnClickListener(this);
		qksjLayout.setOnClickListener(this);
		tcdlLayout.setOnClickListener(this);
		xgmmLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if((System.currentTimeMillis() - lastClickTime) < 100){
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// Read once per click. The logout dialog's callback captures this instance, so the token
		// sent is the one cached when the row was tapped.
		final UserInfo ui = UserInfo.getCurUserInfo(this);
		switch (v.getId()) {
		case R.id.setting_lin_ssmm: // 手势密码
			openActivity(GesturePassManagerActivity.class);
			break;
		case R.id.setting_lin_sjbd: // 手机绑定
			openActivity(PhoneActivity.class);
			break;
		case R.id.setting_lin_yjbd: // 邮箱绑定
			openActivity(EmailActivity.class);
			break;
		case R.id.setting_lin_qksj: // 清空数据
			openActivity(ClearDateActivity.class);
			break;
		case R.id.setting_lin_xgmm: // 修改密码
			trackEvent("passset");  //item1:修改密码
			openActivity(ChangePasswordActivity.class);
			break;
		case R.id.setting_lin_tcdl: // 退出登录
			if(ui!=null){
				// Nothing is sent until the confirm button is pressed; its listener then dismisses
				// the dialog and fires request 1027.
				CommonUtils.showConfirmDialogNotCancelable(this, "退出后记录的账目将不能同步到您的账户中，确定退出吗？", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        trackEvent("exit");  //item1:退出
						dialog.dismiss();
						showToast("正在退出登录...");
						ApiRequest request = new ApiRequest(1027);
						request.addNVP("token", ui.getUserToken());
						sendGetRequest(request);
					}
				});
			}else{
				showToast("您还未登录松鼠记账");
			}
			break;
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject o) {
		hideLoading();
		if(requestCode == 1027){
			// The cached user is cleared before the application-level reset and before
			// LoginActivity opens.
			UserInfo.setCurUserInfo(this, null);
			MeApplication.getInstance().stopListening();
			MeApplication.getInstance().loadDefaultBook();
			Toast.makeText(this, "您已退出登录", Toast.LENGTH_SHORT).show();
			openActivity(LoginActivity.class);
		}
	}

	@Override
	public void onFailure(int requestCode, JSONObject o) {
		hideLoading();
		if(requestCode == 1027){
			// Shows the "message" field of the failure body as the toast.
			showToast(o.optString("message"));
		}
	}
}

/*
 * Settings screen that links to sub-screens, shares the app to social apps and holds two switches.
 * The monthly-bill email switch follows the cached UserInfo: refreshSwitch derives it from
 * autoSend (0 means on) and the email. onCheckedChanged flips autoSend locally first and then
 * sends request 1034. onSuccess confirms the change, while a failed result or onFailure calls
 * revertAutoSend to flip it back. The three-second-exit switch lives only in local settings under
 * "isThreeExit". Weibo share results come back through onNewIntent to the ShareHelper.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.repository.ShareHelper;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import org.json.JSONObject;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
CompoundButton.OnCheckedChangeListener,IWeiboHandler.Response{

	/**
	 * onClick drops a click that arrives within 100 ms of the last accepted one; rejected clicks
	 * do not move this time.
	 */
	private long lastClickTime = 0; // 上一次点击的时间
	private SwitchButton setSendSwitchButton;// 设置定期发送
	private SwitchButton setSMTCSwitchButton;// 设置三秒退出
	private ShareHelper mShareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitleBarText("设置", 0);
		bindListeners();
		mShareHelper = new ShareHelper(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the intent that comes back to this activity to ShareHelper, so the Weibo share
		// response can be processed.
		mShareHelper.handleWeiboResponse(intent);
	}

	/**
	 * The email switch is on only when a user is cached, autoSend is 0 and the email is non-empty;
	 * for example, autoSend 0 with an empty email shows it off. The exit switch defaults to true
	 * when "isThreeExit" was never stored.
	 */
	private void refreshSwitch() {
		UserInfo info = UserInfo.getCurUserInfo(this);
		if (info != null) {
			if (info.getAutoSend() == 0
					&& !CommonUtils.isEmpty(info.getEmail())) {
				// 本地状态为开启，邮箱不为空
				setSendSwitchButton.setChecked(true);
			} else {
				// 其余情况，关闭定期邮箱
				setSendSwitchButton.setChecked(false);
			}
		} else {
			// 其余情况，关闭定期邮箱
			setSendSwitchButton.setChecked(false);
		}
		// 根据本地状态设置三秒退出
		boolean isThreeExit = settings.getBoolean("isThreeExit", true);
		setSMTCSwitchButton.setChecked(isThreeExit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads state on every resume, so changes made on the login or email screens show when
		// the user returns here.
		refreshSwitch();
	}

	@Override
	public void onRefresh2() {
		super.onRefresh2();
		refreshSwitch();
	}

	/**
	 * 绑定控件以及点击事件
	 */
	private void bindListeners() {
		LinearLayout ss = (LinearLayout) findViewById(R.id.setting_lin_aqsz);
		LinearLayout jk = (LinearLayout) findViewById(R.id.setting_lin_jztx);
		LinearLayout dy = (LinearLayout) findViewById(R.id.setting_lin_gyss);
		LinearLayout yj = (LinearLayout) findViewById(R.id.setting_lin_yjfk);
		LinearLayout bz = (LinearLayout) findViewById(R.id.setting_lin_bz);
		LinearLayout cfjz = (LinearLayout) findViewById(R.id.setting_lin_cfjz);
		ImageView share1 = (ImageView) findViewById(R.id.share1);
		ImageView share2 = (ImageView) findViewById(R.id.share2);
		ImageView share3 = (ImageView) findViewById(R.id.share3);
		ImageView share4 = (ImageView) findViewById(R.id.share4);
		setSendSwitchButton = (SwitchButton) findViewById(R.id.setting_sb_send);
		setSMTCSwitchButton = (SwitchButton) findViewById(R.id.setting_sb_smtc);
		ss.setOnClickListener(this);
		jk.setOnClickListener(this);
		dy.setOnClickListener(this);
		yj.setOnClickListener(this);
		bz.setOnClickListener(this);
		cfjz.setOnClickListener(this);
		share1.setOnClickListener(this);
		share2.setOnClickListener(this);
		share3.setOnClickListener(this);
		share4.setOnClickListener(this);
		setSendSwitchButton.setOnCheckedChangeListener(this);
		setSMTCSwitchButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if ((System.currentTimeMillis() - lastClickTime) < 100) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		UserInfo.getCurUserInfo(this);
		switch (v.getId()) {
		case R.id.setting_lin_aqsz: // 安全设置
			openActivity(SettingSafeActivity.class);
			break;
		case R.id.setting_lin_jztx: // 记账提醒
		    trackEvent("reminder"); // item1:记账提醒项
			openActivity(AccountRemindActivity.class);
			break;
		case R.id.setting_lin_cfjz: // 自动记账
			openActivity(AutoAccountActivity.class);
			break;
		case R.id.setting_lin_gyss: // 关于松鼠
			trackEvent("soonbookclick"); // item1:关于松鼠项
			openActivity(AboutusActivity.class);
			break;
		case R.id.setting_lin_yjfk: // 意见反馈
			openActivity(FeedBackActivity.class);
			break;
		case R.id.setting_lin_bz: // 帮助
		    trackEvent("helpcenter"); // item1:帮助项
			openActivity(HelpActivity.class);
			break;
		case R.id.share1:
		    trackEvent("sharetowechat"); // item1:微信好友分享图标
			mShareHelper.shareToWechatFriends();
			break;
		case R.id.share2:
		    trackEvent("sharetomoment"); // item1:朋友圈分享图标
			mShareHelper.shareToWechatMoments();
			break;
		case R.id.share3:
		    trackEvent("sharetoqq"); // item1:qq分享图标
			mShareHelper.shareToQq();
			break;
		case R.id.share4:
		    trackEvent("sharetoweibo"); // item1:微博分享图标
			// Weibo sharing needs the client app; without it only a toast is shown and nothing is
			// shared.
			if (mShareHelper.isWeiboInstalled()) {
				mShareHelper.shareToWeibo();
			} else {
				showToast("您还没有安装微博客户端~");
			}
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UserInfo info = UserInfo.getCurUserInfo(this);
		switch (buttonView.getId()) {
		case R.id.setting_sb_send: // 定期发送邮箱
			// The login and email checks apply only when turning the switch on; each failure sets
			// the switch back off and returns before any request is sent.
			if (isChecked) { // 只有成功打开的才可以继续
				if (info == null) {
					showToast("登录后才能设置哦亲...");
					buttonView.setChecked(false);
					openActivity(LoginActivity.class);
					return;
				}
				// 如果未绑定邮箱，则先跳转到绑定邮箱页面
				if (info.getEmail() == null || "".equals(info.getEmail())) {
					openActivity(EmailActivity.class);
					showToast("请先设置邮箱，我们会向您的邮箱发送账单");
					buttonView.setChecked(false);
					return;
				}
			}
			// A network type of -1 is treated as no network. The listener is detached while
			// refreshSwitch restores the stored state, so that reset does not re-enter this
			// method.
			if (CommonUtils.getNetworkType() == -1) {
				showToast("请先打开网络才能设置");
				buttonView.setOnCheckedChangeListener(null);
				refreshSwitch();
				buttonView.setOnCheckedChangeListener(this);
				return;
			}
			// The local value is flipped before the request is sent; for example, turning on with
			// autoSend 1 stores 0 and sends autoCount=0. If the switch already matches the stored
			// value, the final else returns without sending anything.
			if (info != null && isChecked && info.getAutoSend() == 1) {
				info.setAutoSend(0);
				UserInfo.setCurUserInfo(this, info);
				trackEvent("billsendoff");
			} else if (info != null && !isChecked && info.getAutoSend() == 0) { // 关闭
				info.setAutoSend(1);
				UserInfo.setCurUserInfo(this, info);
				trackEvent("billsendon");
			}else{
				return;
			}
			// The request sends the value just stored. The reply arrives in onSuccess or onFailure
			// under request code 1034.
			ApiRequest request = new ApiRequest(1034);
			request.addNVP("autoCount", UserInfo.getCurUserInfo(this)
					.getAutoSend());
			sendGetRequest(request);
			showLoading("正在设置...");
			break;
		case R.id.setting_sb_smtc: // 设置三秒退出
			// b is the negated stored flag, so a write happens only when isChecked differs from
			// what is stored. For example, with stored true and the switch turned off, b is false
			// and equals isChecked, so false is saved. A refresh that only re-applies the stored
			// value writes nothing.
			boolean b = settings.getBoolean("isThreeExit", true);
			b = !b;
			// 状态不一致才进行设置
			if (b == isChecked) {
				settings.putBoolean2("isThreeExit", isChecked);
				if (isChecked) {
					showToast("设置成功,记账完成后将自动退出");
				} else {
					showToast("设置成功");
				}
				trackEvent(isChecked ? "threequiton" : "threequitoff"); // item1:三秒退出
			}
			break;
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject o) {
		hideLoading();
		if (requestCode == 1034) {
			// A result of 0 means the server accepted the change. The message is chosen from the
			// value already stored locally, where 0 means bills will be sent. Any other result
			// undoes the local flip.
			if (o.optInt("result") == 0) {
				if(UserInfo.getCurUserInfo(this).getAutoSend()==0){
					showToast("设置成功，我们会每月1号向您的邮箱自动发送账单");
				}else{
					showToast("设置成功，我们将不会给您继续发送账单");
				}
			} else {
				revertAutoSend();
			}
		}
	}

	@Override
	public void onFailure(int requestCode, JSONObject o) {
		hideLoading();
		if (requestCode == 1034) {
			revertAutoSend();
			showToast("设置失败，请稍后再试...");
		}
	}

	/**
	 * onCheckedChanged changed autoSend before the request, so this flips it back (0 to 1, 1 to
	 * 0). It then redraws the switch with the listener detached, so the redraw does not send
	 * another request.
	 */
	private void revertAutoSend() {
		UserInfo info = UserInfo.getCurUserInfo(this);
		if (info != null) {
			info.setAutoSend(info.getAutoSend() == 0 ? 1 : 0);
			UserInfo.setCurUserInfo(this, info);
		}
		setSendSwitchButton.setOnCheckedChangeListener(null);
		refreshSwitch();
		setSendSwitchButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onResponse(BaseResponse arg0) {
		// Weibo share callback: errCodes 0, 1 and 2 each pass a text to CommonUtils.ignoreText,
		// and any other code does nothing.
		if (arg0 != null) {
			switch (arg0.errCode) {
			case 0:
			    CommonUtils.ignoreText("error");
                break;
            case 1:
                CommonUtils.ignoreText("取消");
                break;
            case 2:
                CommonUtils.ignoreText("失败");
                break;
            }	
		}
	}

}

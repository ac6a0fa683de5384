/*
 * Links a third-party account, passed in as the "info" extra, to a phone account in three steps:
 * the user requests an SMS code, then submits phone, code and password. A successful code request
 * (id 1002) starts a Timer that lowers countdownSeconds once a second and posts what=1 messages to
 * the handler, which updates the resend label. A successful bind request (id 6000) saves the
 * returned user as current, then posts what=2 so the handler starts SyncDownloadService. The local
 * receiver registered in onCreate waits for the download result, loads the default book, returns
 * result 16 and finishes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.model.UserInfo2;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.interfaces.LetterOrDigitWatcher;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定已有账号
 *
 */
public class BindAccountActivity extends BaseActivity{
	
	private EditText codeInput,mobileInput,passwordInput;
	private TextView sendCodeText;
	private TextView nameText;
	private ImageView codeOkIcon;
	/**
	 * Third-party account being bound; its type, openId, photo URL and nickname go into the bind
	 * request.
	 */
	private UserInfo2 accountInfo;
	private DownloadResultReceiver downloadReceiver;
	private Button commitButton;
	
	private Timer countdownTimer;
	//验证码倒计时
	int countdownSeconds = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int i = msg.arg1;
				sendCodeText.setText(i+"秒可重发");
				if(i == 0){
					//倒计时结束
					countdownTimer.cancel();
					sendCodeText.setEnabled(true);
					sendCodeText.setText("获取验证码");
					countdownSeconds = 60;
				}else if(i == 58){
					showToast("验证码已经发送，请注意查收");
				}
			}else if(msg.what == 2){
				hideLoading();
				showLoading("正在同步您的数据...");
				// The outcome of this service comes back as a local broadcast handled by
				// DownloadResultReceiver.
				startService(new Intent(BindAccountActivity.this, SyncDownloadService.class).putExtra("showToast", false));
			}else{
				hideLoading();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindaccount);
		initViews();
		initListeners();
		// Registered here so the broadcasts from the sync service started later are caught;
		// onDestroy unregisters it.
		registerDownloadReceiver();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		setTitleBarText("绑定现有账号", 0);
		mobileInput = (EditText)findViewById(R.id.bindaccount_et_mobil);
		codeInput = (EditText)findViewById(R.id.bindaccount_et_yzm);
		passwordInput = (EditText)findViewById(R.id.bindaccount_et_paw);
		nameText = (TextView)findViewById(R.id.bindaccount_tv_name);
		codeOkIcon = (ImageView)findViewById(R.id.bindaccount_iv_yamok);
		commitButton = (Button)findViewById(R.id.bindaccount_btn_commit);
		sendCodeText = (TextView)findViewById(R.id.bindaccount_tv_yzm);
		
		mobileInput.requestFocus();
		
		passwordInput.addTextChangedListener(new LetterOrDigitWatcher(passwordInput));
		
		accountInfo = (UserInfo2)getIntent().getSerializableExtra("info");
		// finish() does not return early, so onCreate still sets up the listeners and the receiver
		// after this branch.
		if(accountInfo == null){
			showToast("数据错误");
			finish();
		}
	}
	
	private void initListeners(){
		sendCodeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobileString = mobileInput.getText().toString().trim();
				if(!CommonUtils.isPhoneNumber(mobileString)){
					showToast("请输入正确的手机号！");
					return;
				}
				// Requests an SMS code for the typed number, sending the current time in
				// milliseconds and type 7.
				ApiRequest request = new ApiRequest(1002);
				request.addNVP("mobile", mobileString);
				request.addNVP("time", System.currentTimeMillis());
				request.addNVP("type", 7);
				sendGetRequest(request);
				sendCodeText.setText("发送中...");
				// Stays disabled until onSuccess starts the countdown, or until a non-zero result
				// or onFailure re-enables it, which blocks repeat requests.
				sendCodeText.setEnabled(false);
			}
		});
		
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked: the icon shows for exactly 6 characters, whatever
				// they are.
				if(s.length() == 6){
					codeOkIcon.setVisibility(View.VISIBLE);
				}else{
					codeOkIcon.setVisibility(View.GONE);
				}
			}
		});
		
		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobileString = mobileInput.getText().toString().trim();
				String codeString = codeInput.getText().toString().trim();
				String pass = passwordInput.getText().toString().trim();
				// Checks run in order, and the first one that fails shows a toast and sends
				// nothing; for example, password "abc12" passes the empty check but fails the
				// length check (5 < 6).
				if(CommonUtils.isEmpty(mobileString)){
					showToast("请填写手机号");
				}else if(!CommonUtils.isPhoneNumber(mobileString)){
					showToast("请填写正确的手机号");
				}else if(CommonUtils.isEmpty(codeString)){
					showToast("请填写手机验证码");
				}
				else if(CommonUtils.isEmpty(pass)){
					showToast("请填写密码");
				}else if(pass.length() < 6){
					showToast("请填写至少6位数密码");
				}
				else{
					ApiRequest request = new ApiRequest(6000);
					request.addNVP("loginType", 2);
					// A "QQ" account is sent as 2 and any other type as 0.
					request.addNVP("type", accountInfo.getType().equals("QQ") ? 2 : 0);
					request.addNVP("openId", accountInfo.getOpinId());
					request.addNVP("photo", accountInfo.getPhotoUrl());
					request.addNVP("nickname", accountInfo.getNickName());
					request.addNVP("phoneCode", mobileString);
					// Only the MD5 hash of the password is sent.
					request.addNVP("pwd", Md5Util.md5(pass));
					request.addNVP("validateCode", codeString);
					// The push token is added only when the "push" setting is non-empty.
					if(!CommonUtils.isEmpty(settings.getString("push"))){
						request.addNVP("pushToken", settings.getString("push"));
					}
					sendGetRequest(request);
				}
			}
		});
	}
	
	private void registerDownloadReceiver(){
		downloadReceiver = new DownloadResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_PROGRESS_ACTION");  
		filter.addAction("com.squirrel.buckup.download");  
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
	}
	
	@Override
	public void onSuccess(int id, JSONObject response) {
		// Both ids are handled here first, and super.onSuccess runs afterwards in every case.
		if(id == 1002){
			try {
				if(response.optInt("result") == 0){
					//验证码发送成功
					countdownTimer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							countdownSeconds--;
							Message msg = Message.obtain();
							msg.arg1 = countdownSeconds;
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					// No delay and a 1000 ms period: the first tick runs at once, and the handler
					// cancels the timer when the count hits 0.
					countdownTimer.schedule(task, 0, 1000);
				}else{
					sendCodeText.setEnabled(true);
					sendCodeText.setText("获取验证码");
					showToast(response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(id == 6000){
			try {
				if(response.optInt("result") == 0){
					//绑定成功
					JSONObject obj = response.getJSONObject("data");
					UserInfo userInfo = new UserInfo();
					userInfo.setId(obj.optInt("id"));
					userInfo.setPassword(obj.optString("pwd"));
					userInfo.setName(obj.optString("name"));
					userInfo.setRomoteImagePath(obj.optString("photoURL"));
					userInfo.setUserToken(obj.optString("token"));
					userInfo.setMobile(obj.optString("phoneCode"));
					userInfo.setGRPAssword(obj.optString("imgPwd"));
					userInfo.setLocalImagePath("");
					userInfo.setEmail(obj.optString("email"));
					userInfo.setAutoSend(obj.optInt("autoCount"));
					userInfo.setWifiBackup(obj.optInt("wifi"));
					if(obj.has("backUpType")){
						userInfo.setAutoBackup(obj.getInt("backUpType"));
					}
					//本地没有该用户时记录首次登录
					Cursor cursor = database.query("PERSON", "_id=?", new String[]{userInfo.getId()+""});
					if(cursor == null || (cursor != null && cursor.getCount() == 0)){
						settings.putInt2("FirstLogin2.1.1", userInfo.getId());
						if(cursor != null){
							cursor.close();
						}
					}
					// The user is stored before message 2 is posted, so the sync and the
					// receiver's failure branch can read it through getCurUserInfo.
					UserInfo.setCurUserInfo(this, userInfo);
					showToast("登录成功！");
					handler.sendEmptyMessage(2);
				}else{
					showToast(response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onSuccess(id, response);
	}
	
	@Override
	public void onFailure(int id, JSONObject response) {
		// Only the code request needs its label restored; every id is still passed to super.
		if(id == 1002){
			sendCodeText.setEnabled(true);
			sendCodeText.setText("获取验证码");
		}
		super.onFailure(id, response);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		// Drops queued ticks so they do not reach the label after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	private class DownloadResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two exact message strings are acted on; any other message, or one without the
			// extra, is ignored.
			String msg = intent.getStringExtra("message");
			if(msg != null){
				if(msg.equals("数据下载成功")){
					//登陆成功
					hideLoading();
					MeApplication.getInstance().stopListening();
					MeApplication.getInstance().loadDefaultBook();
					MeApplication.getInstance().startSyncService();
					showToast("数据同步成功！");
					GesturePassActivity.gestureState = 0;
					BindAccountActivity.this.setResult(16, new Intent().putExtra("success", true));
					finish();
				}else if(msg.equals("数据下载失败")){
					//data error
					hideLoading();
					showToast("数据同步失败，请手动同步！");
					// On download failure, default data is created for the current user id first,
					// then the same result 16 with success=true is returned, so the caller handles
					// both outcomes alike.
					database.createDefaultData(UserInfo.getCurUserInfo(BindAccountActivity.this).getId());
					GesturePassActivity.gestureState = 0;
					MeApplication.getInstance().stopListening();
					MeApplication.getInstance().loadDefaultBook();
					MeApplication.getInstance().startSyncService();
					BindAccountActivity.this.setResult(16, new Intent().putExtra("success", true));
					finish();
				}
			}
		}
	}

}

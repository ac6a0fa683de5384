/*
 * Attaches a phone number and password to the signed-in user's account. The screen closes at once
 * if there is no current user or the user already has a mobile number; otherwise it wires up the
 * listeners. Requesting a code (id 1002) starts a 60-second Timer countdown that posts each
 * remaining second to the handler, which updates the send label. A successful bind request (id
 * 6001) writes the phone and the MD5 of the password into the stored current user and finishes.
 * onDestroy cancels the timer and clears queued messages.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定手机
 *
 */
public class BindPhoneActivity extends BaseActivity implements OnClickListener{

	private TextView sendCodeText;
	private EditText phoneInput,codeInput,passwordInput;
	private ImageView codeOkIcon;
	private Button bindButton;
	private TextView skipText;
	
	private Timer countdownTimer;
	//验证码倒计时
	private int countdownSeconds = 60;
	
	/**
	 * Read from the intent; any non-zero value shows the skip link, which just finishes the
	 * screen.
	 */
	private int startFrom = 0;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Every message is treated as a tick, with no check on what; arg1 holds the seconds left,
		// and 0 ends the countdown and resets it to 60.
		public void handleMessage(Message msg) {
			int i = msg.arg1;
			sendCodeText.setText(i+"秒可重发");
			if(i == 0){
				//倒计时结束
				countdownTimer.cancel();
				sendCodeText.setEnabled(true);
				sendCodeText.setText("发送验证码");
				countdownSeconds = 60;
			}else if(i == 58){
				Toast.makeText(BindPhoneActivity.this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindphone);
		initViews();
		initListeners();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		setTitleBarText("绑定手机", 0);
		sendCodeText = (TextView)findViewById(R.id.bindphone_tv_yzm);
		phoneInput = (EditText)findViewById(R.id.bindphone_et_xinshouji);
		passwordInput = (EditText)findViewById(R.id.bindphone_et_mima);
		codeInput = (EditText)findViewById(R.id.bindphone_et_yzm);
		codeOkIcon = (ImageView)findViewById(R.id.phonechange_iv_yzmok);
		skipText = (TextView)findViewById(R.id.phonechange_tv_tiaoguo);
		bindButton = (Button)findViewById(R.id.phonechange_btn_bangding);
	}
	
	private void initListeners(){
		UserInfo userInfo = UserInfo.getCurUserInfo(this);
		// When the screen finishes here, no listeners are attached, so the views do nothing until
		// it closes.
		if(userInfo == null){
			finish();
		}else{
			if(!CommonUtils.isEmpty(userInfo.getMobile())){
				//已经绑定手机
				finish();
			}else{
				startFrom = getIntent().getIntExtra("startFrom", 0);
				if(startFrom != 0){
					skipText.setVisibility(View.VISIBLE);
				}
				codeInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {
						if(s.length() == 6){
							codeOkIcon.setVisibility(View.VISIBLE);
						}else{
							codeOkIcon.setVisibility(View.GONE);
						}
					}
				});
				
				// The activity itself handles this click through onClick's switch on the view id.
				sendCodeText.setOnClickListener(this);
				
				bindButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order: phone format, then empty password, password shorter
						// than 6, and empty code; code length is not checked here.
						if(!CommonUtils.isPhoneNumber(phoneInput.getText().toString().trim())){
							Toast.makeText(BindPhoneActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
							return;
						}else if(CommonUtils.isEmpty(passwordInput.getText().toString().trim())){
							Toast.makeText(BindPhoneActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
							return;
						}else if(passwordInput.getText().toString().trim().length() < 6){
							Toast.makeText(BindPhoneActivity.this, "请输入至少6位数的密码", Toast.LENGTH_SHORT).show();
							return;
						}else if(CommonUtils.isEmpty(codeInput.getText().toString().trim())){
							Toast.makeText(BindPhoneActivity.this, "请填写手机验证码", Toast.LENGTH_SHORT).show();
							return;
						}
						// Sends the phone, the MD5 of the password and the code; only the hash
						// leaves the device.
						ApiRequest request = new ApiRequest(6001);
						request.addNVP("phoneCode", phoneInput.getText().toString().trim());
						request.addNVP("pwd", Md5Util.md5(passwordInput.getText().toString().trim()));
						request.addNVP("validateCode", codeInput.getText().toString().trim());
						sendGetRequest(request);
					}
				});
				
				skipText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_tv_yzm:// 获取验证码按钮
			if(!CommonUtils.isPhoneNumber(phoneInput.getText().toString().trim())){
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Requests an SMS code with type 8; unlike the bind-account screen, no time parameter
			// is sent.
			ApiRequest request = new ApiRequest(1002);
			request.addNVP("mobile", phoneInput.getText().toString().trim());
			request.addNVP("type", 8);
			sendGetRequest(request);
			sendCodeText.setText("发送中...");
			// Disabled until the countdown starts or a failure restores it, which prevents
			// duplicate requests.
			sendCodeText.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccess(int id, JSONObject response) {
		if(id == 1002){
			//短信验证码发送回调
			if(response.optInt("result") == 0){
				//发送验证码成功
				countdownTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						countdownSeconds--;
						Message msg = Message.obtain();
						msg.arg1 = countdownSeconds;
						handler.sendMessage(msg);
					}
				};
				countdownTimer.schedule(task, 0, 1000);
			}else{
				sendCodeText.setEnabled(true);
				sendCodeText.setText("发送验证码");
				showToast(response.optString("message"));
			}
		}else if(id == 6001){
			//绑定手机回调
			if(response.optInt("result") == 0){
				//修改成功
				showToast(response.optString("message"));
				// Updates the stored user from the input fields rather than the response: the
				// password as the MD5 of the typed text and the mobile as typed.
				UserInfo userInfo = UserInfo.getCurUserInfo(this);
				userInfo.setPassword(Md5Util.md5(passwordInput.getText().toString().trim()));
				userInfo.setMobile(phoneInput.getText().toString().trim());
				UserInfo.setCurUserInfo(this, userInfo);
				finish();
			}else{
				showToast(response.optString("message"));
			}
		}
		super.onSuccess(id, response);
	}
	
	@Override
	public void onFailure(int id, JSONObject response) {
		// The server message is shown for every failed request; the label is restored only for the
		// code request.
		showToast(response.optString("message"));
		if(id == 1002){
			//短信验证码发送回调
			sendCodeText.setEnabled(true);
			sendCodeText.setText("发送验证码");
		}
		super.onFailure(id, response);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only after a successful code request, hence the null check; cancelling
		// it stops ticks after the screen is gone.
		if(countdownTimer != null){
			countdownTimer.cancel();
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

}

/*
 * Password-reset screen. The mobile field is prefilled from the launching intent, an SMS code is
 * requested with type 1, and the new password is submitted as request 1007. A Timer thread posts
 * countdown ticks to the handler, which updates the resend button on the main thread. On success,
 * the phone number and new password go back to the caller through setResult with code 666, and the
 * screen closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lanvolin.squirrelaccountbook.database.UserDao;
import com.lanvolin.squirrelaccountbook.interfaces.LetterOrDigitWatcher;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 *
 */
public class ResettingActivity extends BaseActivity implements OnClickListener{
	
	private EditText mobileEdit, codeEdit, passwordEdit;
	private TextView codeButton;
	private Button commitButton;
	private ImageView checkImage, headImage;
	private Timer timer;
	int countdown = 60;
	/**
	 * Public static flag that becomes 1 after a successful reset, so it can be read without an
	 * instance.
	 */
	public static int resetSucceeded = 0;
	/**
	 * Result code passed to setResult on success.
	 */
	public static int resetResultCode = 666;
	/**
	 * Captured when commit is tapped so that the 1007 success callback can return them.
	 */
	private String phone, newPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget);
		initViews();
		String mobile = getIntent().getStringExtra("mobile");
		mobileEdit.setText(mobile);
		mobileEdit.requestFocus();
		bindListeners();
	}

	private void initViews() {
		mobileEdit = (EditText)findViewById(R.id.forget_et_mobil);// 手机号
		codeEdit = (EditText)findViewById(R.id.forget_et_yzm);// 验证码
		passwordEdit = (EditText)findViewById(R.id.forget_et_paw);// 密码
		commitButton = (Button)findViewById(R.id.forget_btn_commit);
		codeButton = (TextView)findViewById(R.id.forget_tv_yzm);// 获取验证码
		checkImage = (ImageView)findViewById(R.id.forget_iv_yamok);// 结果提示框
		headImage = (ImageView)findViewById(R.id.forget_iv_head);// 头像
		setTitleBarText("忘记密码", 0);
	}
	
	private void bindListeners() {
		mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// At 11 characters the local user with that mobile is looked up, and its avatar is
				// shown from the local file or else from the remote URL. Any other length restores
				// the default image; with no match, the current image is left unchanged.
				if (s.length() == 11) {
					// 显示头像
					UserInfo userInfo = UserDao.getInstance().findByMobile(s.toString());
					if (userInfo != null) {
						File imageFile = new File(userInfo.getLocalImagePath());
						if (imageFile.exists()) {
							GlideImageLoader.loadFile(ResettingActivity.this, imageFile, headImage);
						} else {
							GlideImageLoader.loadImage(ResettingActivity.this, userInfo.getRomoteImagePath(), headImage);
						}
					}
				}else {
					headImage.setImageResource(R.drawable.zhanghu_songshu);
				}
			}
		});
		
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 6) {
					checkImage.setVisibility(View.VISIBLE);
				} else {
					checkImage.setVisibility(View.GONE);
				}
			}
		});
		
		passwordEdit.addTextChangedListener(new LetterOrDigitWatcher(passwordEdit));
		
		codeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mobile = mobileEdit.getText().toString().trim();
				
				// Unlike the registration request (type 0, with a timestamp), this sends type 1
				// and no time. The button stays disabled until the 1002 reply arrives.
				if (CommonUtils.isPhoneNumber(mobile)) {
					showToast("正在发送...");
					ApiRequest request = new ApiRequest(1002);
					request.addNVP("mobile", mobile);
					request.addNVP("type", 1);
					sendGetRequest(request);
					codeButton.setText("发送中...");
					codeButton.setEnabled(false);
				} else {
					Toast.makeText(ResettingActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		commitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone = mobileEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				newPassword = passwordEdit.getText().toString().trim();
				
				// Same order as registration, without the agreement check; the first failing rule
				// shows its toast and stops.
				if (CommonUtils.isEmpty(phone)) {
					Toast.makeText(ResettingActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				} else if (!CommonUtils.isPhoneNumber(phone)) {
					Toast.makeText(ResettingActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				} else if (CommonUtils.isEmpty(code)) {
					Toast.makeText(ResettingActivity.this, "请填写手机验证码", Toast.LENGTH_SHORT).show();
				} else if (CommonUtils.isEmpty(newPassword)) {
					Toast.makeText(ResettingActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
				} else if (newPassword.length() < 6) {
					Toast.makeText(ResettingActivity.this, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
				} else {
					showToast("加载中...");
					// 提交修改密码请求
					ApiRequest request = new ApiRequest(1007);
					request.addNVP("phoneCode", phone);
					// The MD5 hash is sent, while the plain text stays in newPassword for the
					// result intent.
					request.addNVP("newpwd", Md5Util.md5(newPassword));
					request.addNVP("code", code);
					sendGetRequest(request);
				}
			}
		});
	}
	
	/**
	 * 处理验证码倒计时
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
        // Every message is treated as a tick, since the timer task is the only sender, and arg1
        // holds the seconds left. 0 stops the timer and resets countdown to 60; 58 arrives about a
        // second after the first tick.
        public void handleMessage(Message msg) {
        	final int count = msg.arg1;
        	codeButton.setText(count + "秒可重发");
			if (count == 0) {
				timer.cancel();
				codeButton.setEnabled(true);
				codeButton.setText("获取验证码");
				countdown = 60;
			}else if (count == 58) {
				Toast.makeText(ResettingActivity.this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
			}
        }
    };

	@Override
	public void onSuccess(int type, JSONObject response) {
		hideLoading();
		try {
			if (type == 1002) {
				 //获取验证码
				if (response.optInt("result") == 0){
					// Same mechanism as registration: an immediate first tick, then one each
					// second, decrementing on the Timer thread.
					timer = new Timer();
					TimerTask tt = new TimerTask() {
			            @Override
			            public void run() {
							countdown--;
			                Message m = Message.obtain();
			                m.arg1 = countdown;
			                handler.sendMessage(m);
			            }
			        };
			        timer.schedule(tt, 0, 1000);
				} else {
					codeButton.setEnabled(true);
					codeButton.setText("获取验证码");
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} else if (type == 1007) {
				//修改密码
				if (response.optInt("result") == 0){
					Toast.makeText(this, "您的密码已修改完毕", Toast.LENGTH_SHORT).show();
					
					// 回填数据
					resetSucceeded = 1;
					Intent intent =	new Intent();
					intent.putExtra("mobile", phone);
					intent.putExtra("password", newPassword);
					this.setResult(resetResultCode, intent);
					finish();
					
				} else {
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onSuccess(type, response);
	}

	@Override
	public void onFailure(int type, JSONObject response) {
		// Shows the server message for every failure, and for a code request also restores the
		// button.
		showToast(response.optString("message"));
		if (type == 1002) {
			codeButton.setEnabled(true);
			codeButton.setText("获取验证码");
		}
		super.onFailure(type, response);
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	protected void onDestroy() {
		// Stops any running countdown and drops queued ticks so none reach views after
		// destruction.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}

/*
 * Registration screen: the user requests an SMS code, fills in mobile, code and password, and may
 * pick a nickname and avatar before submitting. Replies arrive in onSuccess and onFailure, keyed
 * by request type. A Timer thread runs a 60-second resend countdown by posting ticks to the
 * handler, which updates the code button on the main thread. After a successful registration, a
 * worker thread prepares local data and then posts message 2, which moves the user to
 * HomeActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.dialog.NicknameDialog;
import com.lanvolin.squirrelaccountbook.interfaces.LetterOrDigitWatcher;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.RoundImageView;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 * 
 */
public class RegistActivity extends BaseActivity implements OnClickListener {

	private EditText mobileEdit, codeEdit, passwordEdit;
	private TextView codeButton, nameView, docText;
	private Button commitButton;
	private ImageView checkImage;
	private CheckBox agreeCheckBox;
	private Timer timer;
	private RoundImageView headImage;

	/**
	 * Seconds left before another code can be requested; the timer task decrements it and the
	 * handler puts it back to 60 when it reaches 0.
	 */
	int countdown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setTitleBarText("注册", 0);
		mobileEdit = (EditText) findViewById(R.id.regist_et_mobil);// 手机号
		codeEdit = (EditText) findViewById(R.id.regist_et_yzm);// 验证码
		passwordEdit = (EditText) findViewById(R.id.regist_et_paw);// 密码
		nameView = (TextView) findViewById(R.id.regist_tv_name);// 姓名
		checkImage = (ImageView) findViewById(R.id.regist_iv_yamok);// 正确提示
		commitButton = (Button) findViewById(R.id.regist_btn_commit);// 确定注册按钮
		codeButton = (TextView) findViewById(R.id.regist_tv_yzm);// 获取验证码按钮
		agreeCheckBox = (CheckBox) findViewById(R.id.regist_cb_me);// 阅读并同意协议
		docText = (TextView) findViewById(R.id.regist_tv_registdoc);// 用户协议
		headImage = (RoundImageView) findViewById(R.id.regist_iv_head);
		headImage.setOnClickListener(this);

		docText.setOnClickListener(this);
		nameView.setOnClickListener(this);
		mobileEdit.requestFocus();
		passwordEdit.addTextChangedListener(new LetterOrDigitWatcher(passwordEdit));
		// The commit button's state follows the agreement box: checked means full opacity and
		// enabled, unchecked means half opacity and disabled.
		agreeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					commitButton.setAlpha(1f);
					commitButton.setEnabled(true);
				} else {
					commitButton.setAlpha(0.5f);
					commitButton.setEnabled(false);
				}
			}
		});
	}

	private void bindListeners() {

		codeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mobile = mobileEdit.getText().toString().trim();

				// The button stays disabled with a sending label until the 1002 reply either
				// starts the countdown or restores it.
				if (CommonUtils.isPhoneNumber(mobile)) {
					ApiRequest request = new ApiRequest(1002);
					request.addNVP("mobile", mobile);
					request.addNVP("time", System.currentTimeMillis());
					// Type 0 marks a registration code request; the password-reset screen sends
					// type 1 to the same request.
					request.addNVP("type", 0);
					sendGetRequest(request);
					codeButton.setText("发送中...");
					codeButton.setEnabled(false);
				} else {
					showToast("请输入正确的手机号！");
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tick appears only at exactly six characters and any other length hides it;
				// it is a visual hint only, since submission does not check the code length.
				if (s.length() == 6) {
					checkImage.setVisibility(View.VISIBLE);
				} else {
					checkImage.setVisibility(View.GONE);
				}
			}
		});

		commitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = nameView.getText().toString().trim();
				String mobile = mobileEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();

				// The checks run in order and stop at the first failure. The nickname is optional
				// and may be sent empty.
				if (agreeCheckBox.isChecked()) {
					if (CommonUtils.isEmpty(mobile)) {
						showToast("请填写手机号");
					} else if (!CommonUtils.isPhoneNumber(mobile)) {
						showToast("请填写正确的手机号");
					} else if (CommonUtils.isEmpty(code)) {
						showToast("请填写手机验证码");
					} else if (CommonUtils.isEmpty(password)) {
						showToast("请填写密码");
					} else if (password.length() < 6) {
						showToast("请填写至少6位数密码");
					} else {
						ApiRequest request = new ApiRequest(1001);
						request.addNVP("phoneCode", mobile);
						request.addNVP("pwd", Md5Util.md5(password));
						request.addNVP("code", code);
						request.addNVP("name", name);
						request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
						request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
						// If an avatar file exists, the request is posted as multipart with the
						// file under "file" and a loading dialog is shown; otherwise the same
						// fields go out as a GET.
						File file = new File(imagePath);
						if (file.exists()) {
							showLoading("正在注册，请稍候...");
							request.addFile("file", file);
							sendPostRequest(request);
						} else {
							sendGetRequest(request);
						}
					}
				} else {
					showToast("请阅读用户协议");
				}
			}
		});
	}

	/**
	 * 处理验证码倒计时及注册完成后的跳转
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Message codes: 1 is a countdown tick carrying the seconds left in arg1, and 2 means the
		// post-registration data work has finished. Any other code replays obj as a type 1001
		// reply.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				final int count = msg.arg1;
				codeButton.setText(count + "秒可重发");
				// At 0 the timer stops, the button is restored and countdown returns to 60 for the
				// next run. Because the first tick fires at once and yields 59, the 58 notice
				// appears about one second after the code is accepted.
				if (count == 0) {
					timer.cancel();
					codeButton.setEnabled(true);
					codeButton.setText("获取验证码");
					countdown = 60;
				} else if (count == 58) {
					showToast("验证码已经发送，请注意查收");
				}

			} else if (msg.what == 2) {
				// Runs on the main thread after the worker finishes. It loads the default book,
				// starts the upload service and replaces this screen with HomeActivity.
				hideLoading();
				MeApplication.getInstance().loadDefaultBook();// 取得默认帐本

				// 上传数据
				startService(new Intent(RegistActivity.this, SyncUploadService.class));
				MeApplication.getInstance().stopListening();

				openActivity(HomeActivity.class);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.push_bottom_out);

			} else {
				hideLoading();
				onSuccess(1001, (JSONObject) msg.obj);
			}
		}
	};

	@Override
	public void onSuccess(int type, final JSONObject response) {
		try {
			if (type == 1002) {
				// 获取验证码
				if (response.optInt("result") == 0) {

					// Ticks every 1000 ms starting immediately, on the Timer's own thread, so it
					// only decrements and posts the value. Starting from 60, it posts 59 down to 0
					// over about a minute.
					timer = new Timer();
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							countdown--;
							Message m = Message.obtain();
							m.arg1 = countdown;
							m.what = 1;
							handler.sendMessage(m);
						}
					};
					timer.schedule(tt, 0, 1000);
				} else {
					codeButton.setEnabled(true);
					codeButton.setText("获取验证码");
					showToast(response.getString("message"));
				}
			} else if (type == 1036) {
				// A non-zero 1036 result stores a true "reloadClaim" flag keyed by the current
				// user's id; onFailure sets the same flag.
				if (response.getInt("result") != 0) {
					SharedPrefsUtil.getInstance(this).putBoolean2("reloadClaim" + UserInfo.getCurUserInfo(this).getId(), true);
				}
			} else if (type == 1001) {
				// 注册用户
				if (response.optInt("result") == 0) {
					// Fields from "data" fill a new UserInfo that becomes the current user. The
					// local avatar path comes from this screen's imagePath, and backUpType is
					// applied only when present.
					final JSONObject obj = response.getJSONObject("data");
					final UserInfo userInfo = new UserInfo();
					userInfo.setId(obj.optInt("id"));
					userInfo.setPassword(obj.optString("pwd"));
					userInfo.setRomoteImagePath(obj.optString("photoURL"));
					userInfo.setUserToken(obj.optString("token"));
					userInfo.setName(obj.optString("name"));
					userInfo.setEmail(obj.optString("email"));
					userInfo.setLocalImagePath(imagePath);
					userInfo.setMobile(obj.optString("phoneCode"));
					userInfo.setAutoSend(obj.optInt("autoCount"));
					userInfo.setWifiBackup(obj.optInt("wifi"));
					if (obj.has("backUpType")) {
						userInfo.setAutoBackup(obj.getInt("backUpType"));
					}
					UserInfo.setCurUserInfo(this, userInfo);

					// 判断匿名账号有没有数据
					int curid = 8888;
					boolean hasData = true;
					final AccountDao2 accountDao = AccountDao2.getInstance();
					// Seven tables are counted for user id 8888; hasData stays true if any one of
					// them has a row.
					if (accountDao.countByUserId("ACCOUNT", curid + "") <= 0 && accountDao.countByUserId("ACCOUNTBOOK", curid + "") <= 0
							&& accountDao.countByUserId("BOOKCATEGORY", curid + "") <= 0 && accountDao.countByUserId("TASK", curid + "") <= 0
							&& accountDao.countByUserId("CATEGORY", curid + "") <= 0 && accountDao.countByUserId("LABLE", curid + "") <= 0
							&& accountDao.countByUserId("MESSAGE", curid + "") <= 0) {
						hasData = false;
					}

					showToast("注册成功！");
					// Both branches work off the main thread and end by posting message 2. With
					// data present, reassignUserId is called with the new id and default data is
					// created for 8888; otherwise default data is created for the new id.
					if (hasData) {
						showLoading("正在认领匿名数据...");
						new Thread() {
							@Override
							public void run() {

								accountDao.reassignUserId(userInfo.getId());
								database.createDefaultData(8888);

								handler.sendEmptyMessage(2);
							}
						}.start();
					} else {
						showLoading("正在创建新用户...");
						new Thread() {
							@Override
							public void run() {

								database.createDefaultData(obj.optInt("id"));
								handler.sendEmptyMessage(2);

							}
						}.start();
					}

				} else {
					showToast(response.getString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onSuccess(type, response);
	}

	@Override
	public void onFailure(int type, JSONObject response) {
		// A failed code request restores the button so the user can retry.
		if (type == 1002) {
			codeButton.setEnabled(true);
			codeButton.setText("获取验证码");
		} else if (type == 1036) {
			SharedPrefsUtil.getInstance(this).putBoolean2("reloadClaim" + UserInfo.getCurUserInfo(this).getId(), true);
		}
		super.onFailure(type, response);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.regist_tv_name:
			final NicknameDialog dlg = new NicknameDialog(this, "");
			dlg.show();
			dlg.setListener(new NicknameDialog.NicknameInputListener() {
				@Override
				public void onNicknameEntered(String name) {
					nameView.setText(name);
				}
			});
			break;
		case R.id.regist_iv_head:
			CommonUtils.hideKeyboardForActivity(this);
			// With no remote path set, tapping the avatar opens SelectPhotoActivity (request 1);
			// otherwise ImageActivity shows the remote image (request 10).
			if (remoteImagePath == null || remoteImagePath.equals("")) {
				// 选择照片
				startActivityForResult(new Intent(this, SelectPhotoActivity.class), 1);
			} else {
				// 显示网络图片
				Intent intent = new Intent(RegistActivity.this, ImageActivity.class);
				intent.putExtra("path", remoteImagePath);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.regist_tv_registdoc:
			startActivity(new Intent(this, RegistDocActivity.class));
			// Ticking the box here fires the checkbox listener, which enables the commit button.
			agreeCheckBox.setChecked(true);
			break;

		default:
			break;
		}
	}

	private String imagePath = "", remoteImagePath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// For request 1 the chosen path goes to cropImageForActivity. For request 10 the
			// returned path is decoded into headImage, and a null result restores the default
			// avatar. Any exception is printed and swallowed.
			if (requestCode == 1) {
				// 选择相册
				Bundle extras = data.getExtras();
				imagePath = extras.getString("path"); // 图片文件路径
				if (!CommonUtils.isEmpty(imagePath)) {
					CommonUtils.cropImageForActivity(imagePath, this);
				}
			} else if (requestCode == 10) {
				// 查看大图
				if (data != null) {
					imagePath = data.getStringExtra("path");
					if (!CommonUtils.isEmpty(imagePath)) {
						Bitmap image = BitmapFactory.decodeFile(imagePath); // 生成bitmap
						headImage.setImageBitmap(image);
					}
				} else {
					showToast("文件格式错误");
					headImage.setImageResource(R.drawable.zhanghu_songshu);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		this.startActivity(new Intent(this, LoginActivity.class));
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The timer exists only after a successful code request. Cancelling it and clearing queued
		// messages keeps ticks from reaching views after destruction.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}

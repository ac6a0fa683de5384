/*
 * Runs the login screen: phone-and-password login, QQ or WeChat login, and, when started with type
 * 1, a local account check that clears the gesture pattern instead of logging in. Clicks build
 * ApiRequest objects that go out through sendGetRequest, and the answers return through onSuccess
 * keyed by request code (1003 password, 2200 token, 6000 third party). onSuccess either finishes
 * the work itself or posts numbered messages to the handler. A successful login stores the user
 * with UserInfo.setCurUserInfo and starts SyncDownloadService, and DownloadReceiver then waits for
 * the download broadcast and closes the screen. errorCount, lockedUntil, token, thirdPartyUser and
 * isNewAccountMode carry state between these callbacks.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.cangshu.wxapi.WXEntryActivity;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.database.UserDao;
import com.lanvolin.squirrelaccountbook.interfaces.TypedCallbacks;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.model.UserInfo2;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.repository.ThirdPartyLogin;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the forgot-password, register, QQ and WeChat views share one
 * onClick switch, while the commit and clear buttons get their own anonymous listeners.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * 布局用控件声明
	 */
	private ImageView ivHead, ivQq, ivWx;
	private EditText etMobile, etPassword;
	private TextView tvForgetPassword, tvRegister;
	private Button btnCommit;
	private ImageView btnClearMobile, btnClearPassword;
	private RelativeLayout thirdPartyLayout;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it is what ends the password-login
	 * flow once the data download reports back.
	 */
	private DownloadReceiver downloadReceiver;
	
	/**
	 * 0为默认值，1表示验证账号后清除手势密码
	 */
	private int loginType = 0;
	/**
	 * 密码错误超过5次，提示找回密码再登陆
	 */
	private int errorCount = 0;
	/**
	 * 锁定时间点
	 */
	private long lockedUntil = 0L;
	/**
	 * Set only by an old-format password response (dataVersion below 2.0), and reused when handler
	 * code 4 retries the token login.
	 */
	private String token;
	private UserDao userManager;

	/**
	 * 选择不绑定已有账号、以第三方账号新建账号时为true
	 */
    private boolean isNewAccountMode = false;

    /**
     * Kept from the last QQ or WeChat authorisation so the buttons of the later dialog can resend
     * its openId, type, photo and nickname.
     */
    private UserInfo2 thirdPartyUser;

	/**
	 * Runs on the main thread, so worker threads and delayed posts use it to touch the UI. Codes:
	 * 1 start the data download, 2 go home, 3 rejected password with the server message in obj, 4
	 * retry the token login, 5 token-login failure toast, 6 finish a new third-party account, and
	 * anything else is forwarded to onSuccess.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 1 follows a successful login: the failure counter restarts and
			// SyncDownloadService is started with showToast false; DownloadReceiver handles the
			// outcome.
			if (msg.what == 1) {
				errorCount = 0;
				showLoading("\u6b63\u5728\u540c\u6b65\u60a8\u7684\u6570\u636e...");
				startService(new Intent(LoginActivity.this, SyncDownloadService.class).putExtra("showToast", false));
			} else if (msg.what == 2) {
				hideLoading();
				MeApplication.getInstance().loadDefaultBook();
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
			} else if (msg.what == 3) {
				// Code 3 counts a rejected password. At 5 a hint is shown. At 10 lockedUntil is
				// stamped with the current time and the count restarts, so the commit button
				// refuses logins for the next 60 seconds. The server message in obj is toasted
				// every time.
				hideLoading();
				errorCount++;
				if (errorCount == 5) {
					showToast("\u60a8\u5df2\u7ecf\u8fde\u7eed5\u6b21\u8f93\u5165\u9519\u8bef\u54af\uff0c\u8bd5\u8bd5\u70b9\u51fb\u5fd8\u8bb0\u5bc6\u7801");
				} else if (errorCount == 10) {
					showToast("\u60a8\u5df2\u7ecf\u8fde\u7eed10\u6b21\u8f93\u5165\u9519\u8bef\uff0c1\u5206\u949f\u540e\u518d\u8bd5");
					lockedUntil = System.currentTimeMillis();
					errorCount = 0;
				}
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			} else if (msg.what == 4) {
				// Reached 5 seconds after a token login answers with result 2, using the token
				// saved from the 1003 response.
				requestLoginByToken(token);
			} else if (msg.what == 5) {
				showToast("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5...");
			} else if (msg.what == 6) {
				// Code 6 is posted by the worker threads that set up a new third-party account. It
				// marks the upload as done, stops local monitoring, starts SyncUploadService and
				// opens BindPhoneActivity with startFrom 1 before closing.
				hideLoading();
				showToast("\u767b\u5f55\u6210\u529f\uff01");
				settings.putBoolean2("upldatesuccess2.0", Boolean.valueOf(true));
				settings.putInt2("upldatecount2.0", -1);
				// 加载默认账本
				MeApplication.getInstance().loadDefaultBook();
				// 停止本地监控
				MeApplication.getInstance().stopListening();
				startService(new Intent(LoginActivity.this, SyncUploadService.class));
				startActivity(new Intent(LoginActivity.this, BindPhoneActivity.class).putExtra("startFrom", 1));
				finish();
			} else {
				hideLoading();
				// Any other code passes obj to onSuccess as request 1001, which matches none of
				// its branches, so only the analytics event and super.onSuccess run.
				onSuccess(1001, (JSONObject) msg.obj);
			}

		};

	}; ThirdPartyLogin thirdPartyHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏程序标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before this call, because window features cannot
		// be requested once content is set.
		setContentView(R.layout.activity_login);
		initViews();
		initListeners();

		this.registerDownloadReceiver();
	}

	/**
	 * 初始化各控件引用和属性
	 */
	private void initViews() {
		setTitleBarText("\u767b\u5f55", View.VISIBLE);
		// Read once here; the commit button branches on it, and a missing extra gives the default
		// 0.
		loginType = getIntent().getIntExtra("type", 0);
		ivHead = (ImageView) findViewById(R.id.login_iv_head);
		ivQq = (ImageView)findViewById(R.id.login_iv_qq);
		ivQq.setVisibility(View.GONE);
		ivWx = (ImageView)findViewById(R.id.login_iv_wx);
		ivWx.setVisibility(View.GONE);
		etMobile = (EditText) findViewById(R.id.login_et_mobil);
		etPassword = (EditText) findViewById(R.id.login_et_paw);
		tvForgetPassword = (TextView) findViewById(R.id.login_tv_forgetpaw);
		tvRegister = (TextView) findViewById(R.id.login_tv_regist);
		btnCommit = (Button) findViewById(R.id.login_btn_commit);
		btnClearMobile = (ImageView) findViewById(R.id.login_btn_clear1);
		btnClearPassword = (ImageView) findViewById(R.id.login_btn_clear2);
		thirdPartyLayout = (RelativeLayout) this.findViewById(R.id.sanfang_logon);

		tvForgetPassword.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		ivQq.setOnClickListener(this);
		ivWx.setOnClickListener(this);

		// Singleton DAO used by the mobile watcher to find a stored avatar for a typed number.
		userManager = UserDao.getInstance();
	}

	/**
	 * 初始化各控件监听行为
	 */
	private void initListeners() {
		etMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnClearMobile.setVisibility(View.VISIBLE);
				} else {
					btnClearMobile.setVisibility(View.GONE);
				}

				// An 11-character entry is treated as a full mobile number. A locally stored user
				// with that number shows its avatar, taken from the local image file when it
				// exists and from the remote path otherwise. Any other length restores the default
				// avatar, and an 11-character entry with no stored user leaves the image
				// unchanged.
				if (s.length() == 11) {
					UserInfo info = userManager.findByMobile(s.toString());
					if (info != null) {
						File f = new File(info.getLocalImagePath());
						if (f.exists()) {
							GlideImageLoader.loadFile(LoginActivity.this, f, ivHead);
						} else {
							GlideImageLoader.loadImage(LoginActivity.this, info.getRomoteImagePath(), ivHead);
						}
					}
				} else {
					ivHead.setImageResource(R.drawable.zhanghu_songshu);
				}
			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnClearPassword.setVisibility(View.VISIBLE);
				} else {
					btnClearPassword.setVisibility(View.GONE);
				}
			}
		});

		btnClearMobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etMobile.setText("");
			}
		});

		btnClearPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etPassword.setText("");
			}
		});

		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("phonelogin");
				// lockedUntil starts at 0, so this passes until the tenth failure stamps it. With
				// a stamp at t, a click at t+30000 gives 30000, which is not above 60000, so the
				// lock toast is shown instead.
				if (System.currentTimeMillis() - lockedUntil > 60 * 1000) {
					// Both fields are trimmed, so input made only of spaces counts as empty.
					String mobile = etMobile.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					if (CommonUtils.isEmpty(mobile)) {
						Toast.makeText(LoginActivity.this, "\u8bf7\u586b\u5199\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
						return;
					}
					if (CommonUtils.isEmpty(password)) {
						Toast.makeText(LoginActivity.this, "\u8bf7\u586b\u5199\u5bc6\u7801", Toast.LENGTH_SHORT).show();
					} else if (UserInfo.getCurUserInfo(LoginActivity.this) != null && loginType == 1) {
						UserInfo userInfo = UserInfo.getCurUserInfo(LoginActivity.this);
						if (userInfo != null) {
							// This check is local and sends no login request. The typed password
							// is MD5-hashed and compared with the stored hash. On a match the
							// pattern is cleared and AppUploadService is started with id 1024
							// before the screen closes.
							if (mobile.equals(userInfo.getMobile()) && Md5Util.md5(password).equals(userInfo.getPassword())) {
								PatternPreferences p = new PatternPreferences(LoginActivity.this);
								p.clearPattern();
								startService(new Intent(LoginActivity.this, AppUploadService.class).putExtra("id", new int[]{1024}));
								showToast("\u624b\u52bf\u5bc6\u7801\u6e05\u9664\u6210\u529f");
								finish();
							} else {
								showToast("\u624b\u673a\u53f7\u6216\u5bc6\u7801\u9519\u8bef\uff01");
								// Same 5 and 10 counting as handler code 3, repeated here because
								// this path never reaches the handler.
								errorCount++;
								if (errorCount == 5) {
									showToast("\u60a8\u5df2\u7ecf\u8fde\u7eed5\u6b21\u8f93\u5165\u9519\u8bef\u54af\uff0c\u8bd5\u8bd5\u70b9\u51fb\u5fd8\u8bb0\u5bc6\u7801");
								} else if (errorCount == 10) {
									showToast("\u60a8\u5df2\u7ecf\u8fde\u7eed10\u6b21\u8f93\u5165\u9519\u8bef\uff0c1\u5206\u949f\u540e\u518d\u8bd5");
									lockedUntil = System.currentTimeMillis();
									errorCount = 0;
								}
							}
						}
					} else {
						// Server login is request 1003. The password goes out as its MD5 hash, and
						// the push token is added only when one is saved.
						showLoading("\u6b63\u5728\u767b\u5f55...");
						ApiRequest request = new ApiRequest(1003);
						request.addNVP("phoneCode", mobile);
						request.addNVP("pwd", Md5Util.md5(password));
						request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
						request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
						if (!CommonUtils.isEmpty(settings.getString("push")))
							request.addNVP("pushToken", settings.getString("push"));
						sendGetRequest(request);
					}
				} else {
					showToast("\u5df2\u88ab\u9501\u5b9a1\u5206\u949f\uff0c\u8bf7\u7b49\u5f85...");
				}
			}
		});
	}

	/**
	 * Registered on the local broadcast bus, so only broadcasts sent through LocalBroadcastManager
	 * in this process reach DownloadReceiver.
	 */
	private void registerDownloadReceiver() {
		this.downloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_PROGRESS_ACTION");
		filter.addAction("com.squirrel.buckup.download");
		LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		// A new ThirdPartyLogin is made on every click and replaces the one that onActivityResult
		// forwards results to.
		thirdPartyHelper = new ThirdPartyLogin(this);
		switch (v.getId()) {
		case R.id.login_cancel:
			onBackPressed();
			break;
		case R.id.login_tv_forgetpaw:
			Intent intent = new Intent(LoginActivity.this, ResettingActivity.class);
			intent.putExtra("mobile", etMobile.getText().toString().trim());
			// The current mobile is passed on. The reset result comes back in onActivityResult and
			// is matched by ResettingActivity's result code.
			startActivityForResult(intent, 0);
			break;
		case R.id.login_tv_regist:
			trackEvent("registlogin");
			startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			finish();
			break;
		case R.id.login_iv_wx:
			trackEvent("wechatlogin");
			showLoading("\u6b63\u5728\u767b\u5f55...");
			thirdPartyHelper.sendWechatAuth();
			// The WeChat result arrives through the listener given to WXEntryActivity, not through
			// onActivityResult.
			WXEntryActivity.setListener(new WXEntryActivity.AuthCallback() {
				@Override
				public void onAuthResult(UserInfo2 info) {
					hideLoading();
					if (info != null) {
						thirdPartyUser = info;
						// Request 6000 with loginType 0 is the first third-party step. The type is
						// 2 when the info reports QQ and 0 otherwise.
						ApiRequest request = new ApiRequest(6000);
						request.addNVP("loginType", 0);// 登录方式 0：登录 1：注册
						request.addNVP("type", info.getType().equals("QQ") ? 2 : 0);// 0微信，1 微博，2 qq
						request.addNVP("openId", info.getOpinId());
						request.addNVP("photo", info.getPhotoUrl());
						request.addNVP("nickname", info.getNickName());
						if (!CommonUtils.isEmpty(settings.getString("push")))
							request.addNVP("pushToken", settings.getString("push"));
						sendGetRequest(request);
					} else {
						showToast("\u6388\u6743\u767b\u5f55\u5931\u8d25...");
						return;
					}
				}
			});
			break;
		case R.id.login_iv_qq:
			trackEvent("qqlogin");
			showLoading("\u6b63\u5728\u767b\u5f55...");
			// The QQ result comes back through createLoginCallback, the same handler that
			// onActivityResult passes on.
			thirdPartyHelper.loginQq(createLoginCallback());
			break;
		default:
			break;
		}
	}

	@NonNull
	private TypedCallbacks.ValueListener<UserInfo2> createLoginCallback() {
		return new TypedCallbacks.ValueListener<UserInfo2>() {
            @Override
            public void accept(UserInfo2 info) {
                hideLoading();
                if (info != null) {
                    thirdPartyUser = info;
                    ApiRequest request = new ApiRequest(6000);
                    request.addNVP("loginType", 0);// 登录方式 0：登录 1：注册
                    request.addNVP("type", 2);// 0微信，1 微博，2 qq
                    request.addNVP("openId", info.getOpinId());
                    request.addNVP("photo", info.getPhotoUrl());
                    request.addNVP("nickname", info.getNickName());
                    if (!CommonUtils.isEmpty(settings.getString("push")))
                        request.addNVP("pushToken", settings.getString("push"));
                    sendGetRequest(request);
                } else {
                    showToast("\u7b2c\u4e09\u65b9\u767b\u5f55\u53d6\u6d88~");
                }
            }
        };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper is still null when no third-party click has happened in this instance, for
		// example after the activity was recreated. Results are forwarded to it before the
		// request-specific checks below.
		if (thirdPartyHelper == null) {
			thirdPartyHelper = new ThirdPartyLogin(this);
		}
		thirdPartyHelper.onActivityResult(requestCode, resultCode, data, createLoginCallback());

		// A successful password reset logs in at once with the mobile and new password returned by
		// ResettingActivity, using the same 1003 request as the commit button.
		if (resultCode == ResettingActivity.resetResultCode && ResettingActivity.resetSucceeded == 1) {
			showLoading("\u6b63\u5728\u767b\u5f55...");
			ApiRequest request = new ApiRequest(1003);
			request.addNVP("phoneCode", data.getStringExtra("mobile"));
			request.addNVP("pwd", Md5Util.md5(data.getStringExtra("password")));
			request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
			request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
			if (!CommonUtils.isEmpty(settings.getString("push")))
				request.addNVP("pushToken", settings.getString("push"));
			sendGetRequest(request);
		} else if (resultCode == 16) {
			if (data != null && data.getBooleanExtra("success", false)) {
				finish();
			}
		}
	}

	@Override
	public void onSuccess(int requestCode, JSONObject response) {
		// 友盟统计登录的分析
        MobclickAgent.onEvent(this, "login");
		try {
			if (requestCode == 1003) {
				showLoading("\u6b63\u5728\u767b\u5f55...");
				uploadPushToken();
				if (response.getInt("result") == 0) { // 密码正确
					// optDouble gives NaN for a missing dataVersion, and NaN < 2.0 is false, so
					// such a response is read as the newer format. For example, 1.5 goes to the
					// token login (request 2200), while 2.0 reads the user from data directly.
					if (response.optDouble("dataVersion") < 2.0) {
						token = response.optString("token");
						requestLoginByToken(token);
					} else {
						JSONObject data = response.getJSONObject("data");
						UserInfo user = new UserInfo();
						user.setId(data.optInt("id"));
						user.setPassword(data.optString("pwd"));
						user.setName(data.optString("name"));
						user.setRomoteImagePath(data.optString("photoURL"));
						user.setUserToken(data.optString("token"));
						user.setMobile(data.optString("phoneCode"));
						user.setGRPAssword(data.optString("imgPwd"));
						user.setLocalImagePath("");
						user.setEmail(data.optString("email"));
						user.setAutoSend(data.optInt("autoCount"));
						user.setWifiBackup(data.optInt("wifi"));
						if (data.has("backUpType")) {
							user.setAutoBackup(data.getInt("backUpType"));
						}
						// No PERSON row for this id means the account has not been stored on this
						// device before, so its id is saved under FirstLogin2.1.1.
						Cursor c = database.query("PERSON", "_id=?", new String[]{user.getId() + ""});
						if (c == null || c.getCount() == 0) {
							// 新用户登录
							settings.putInt2("FirstLogin2.1.1", user.getId());
						}
						if (c != null) {
							c.close();
						}
						UserInfo.setCurUserInfo(this, user);
						showToast("\u767b\u5f55\u6210\u529f\uff01");
						// Code 1 starts the data download. The loading indicator it shows stays up
						// until DownloadReceiver reports.
						handler.sendEmptyMessage(1);
						settings.putBoolean2("upldatesuccess2.0", Boolean.valueOf(true));
						settings.putInt2("upldatecount2.0", -1);
					}
				} else {
					// A non-zero result is a rejected login. The server message goes to handler
					// code 3 for counting and display.
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = response.getString("message");
					handler.sendMessage(msg);
				}
			} else if (requestCode == 2200) {
				// Results 0 and 3 of the token login both lead to a fresh password login built
				// from the current field contents, so those fields must still hold the
				// credentials.
				if (response.getInt("result") == 0 || response.getInt("result") == 3) {// 登录成功
					String mobile = etMobile.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					showLoading("\u6b63\u5728\u767b\u5f55...");
					ApiRequest request = new ApiRequest(1003);
					request.addNVP("phoneCode", mobile);
					request.addNVP("pwd", Md5Util.md5(password));
					request.addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
					request.addNVP("systemVersion", "Android" + Build.VERSION.RELEASE);
					if (!CommonUtils.isEmpty(settings.getString("push")))
						request.addNVP("pushToken", settings.getString("push"));
					sendGetRequest(request);
				} else if (response.getInt("result") == 1) {
					handler.sendEmptyMessage(5);
				} else if (response.getInt("result") == 2) {// 稍后再试
					// Result 2 schedules a retry after 5000 ms through handler code 4. Results
					// other than 0 to 3 are ignored.
					handler.sendEmptyMessageDelayed(4, 5 * 1000);
				}
			} else if (requestCode == 6000) {
				if (response.optInt("result") == 0) {
					// When isExist is 1 the user picks between two buttons. One opens
					// BindAccountActivity with request code 16. The other repeats request 6000
					// with loginType 1 and turns on isNewAccountMode.
					if (response.optInt("isExist") == 1) {
						new AlertDialog.Builder(this).setTitle("\u662f\u5426\u7ed1\u5b9a\u5df2\u6709\u8d26\u53f7").setMessage("\u5982\u4e0d\u7ed1\u5b9a\u5df2\u6709\u8d26\u53f7\uff0c\u5219\u5f53\u524d\u7b2c\u4e09\u65b9\u767b\u5f55\u8d26\u53f7\u4e3a\u5168\u65b0\u8d26\u53f7\uff0c\u4e0d\u540c\u8d26\u53f7\u6570\u636e\u4e0d\u80fd\u5408\u5e76\uff01")
								.setPositiveButton("\u7ed1\u5b9a", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivityForResult(new Intent(LoginActivity.this, BindAccountActivity.class)
												.putExtra("info", thirdPartyUser), 16);
									}
								}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									    // 发送之前 loginType 为1
										ApiRequest request = new ApiRequest(6000);
										request.addNVP("loginType", 1);// 登录方式 0：登录 1：注册
										request.addNVP("type", thirdPartyUser.getType().equals("QQ") ? 2 : 0);// 0微信，1 微博，2 qq
										request.addNVP("openId", thirdPartyUser.getOpinId());
										request.addNVP("photo", thirdPartyUser.getPhotoUrl());
										request.addNVP("nickname", thirdPartyUser.getNickName());
										if (!CommonUtils.isEmpty(settings.getString("push")))
											request.addNVP("pushToken", settings.getString("push"));
										sendGetRequest(request);
                                        // Read by the next successful 6000 response, which then
                                        // takes the new-account branch below.
                                        isNewAccountMode = true;
                                    }
								}).create().show();
					} else {
						final JSONObject data = response.getJSONObject("data");

						final UserInfo user = new UserInfo();
						user.setId(data.optInt("id"));
						user.setPassword(data.optString("pwd"));
						user.setName(data.optString("name"));
						user.setRomoteImagePath(data.optString("photoURL"));
						user.setUserToken(data.optString("token"));
						user.setMobile(data.optString("phoneCode"));
						user.setGRPAssword(data.optString("imgPwd"));
						user.setLocalImagePath("");
						user.setEmail(data.optString("email"));
						user.setAutoSend(data.optInt("autoCount"));
						user.setWifiBackup(data.optInt("wifi"));
						if (data.has("backUpType")) {
							user.setAutoBackup(data.getInt("backUpType"));
						}
						Cursor c = database.query("PERSON", "_id=?", new String[]{user.getId() + ""});
						if(c==null||c.getCount()==0){
							//新用户登录
							settings.putInt2("FirstLogin2.1.1", user.getId());
						}
						if (c != null) {
							c.close();
						}
						UserInfo.setCurUserInfo(this, user);

						// In new-account mode, rows stored under user id 8888 are looked for in
						// seven tables. If any exist they are reassigned to the new id on a worker
						// thread; otherwise default data is created for the new id. Both threads
						// end by posting handler code 6, because UI calls must run on the main
						// thread.
						if (isNewAccountMode) {
							final AccountDao2 dao = AccountDao2.getInstance();
							boolean hasData = dao.countByUserId("ACCOUNT", "8888") > 0
									|| dao.countByUserId("ACCOUNTBOOK", "8888") > 0
									|| dao.countByUserId("BOOKCATEGORY", "8888") > 0
									|| dao.countByUserId("TASK", "8888") > 0
									|| dao.countByUserId("CATEGORY", "8888") > 0
									|| dao.countByUserId("LABLE", "8888") > 0
									|| dao.countByUserId("MESSAGE", "8888") > 0;

							if (hasData) {
								showLoading("\u6b63\u5728\u8ba4\u9886\u533f\u540d\u6570\u636e...");
								new Thread() {
									@Override
									public void run() {
										// 认领
										dao.reassignUserId(user.getId());
										// 创建一些默认数据
										database.createDefaultData(8888);
										// 完成后要做的事情
										handler.sendEmptyMessage(6);
									}
								}.start();
							} else {
								showLoading("\u6b63\u5728\u521b\u5efa\u65b0\u7528\u6237...");
								new Thread() {
									@Override
									public void run() {
										// 创建一些默认数据
										database.createDefaultData(data.optInt("id"));
										// 完成后要做的事情
										handler.sendEmptyMessage(6);
									}
								}.start();
							}
						} else {
							// An account that is already linked follows the password-login path:
							// it marks the upload as done and starts the data download through
							// code 1.
							settings.putBoolean2("upldatesuccess2.0", Boolean.valueOf(true));
							settings.putInt2("upldatecount2.0", -1);
							showToast("\u767b\u5f55\u6210\u529f\uff01");
							handler.sendEmptyMessage(1);
						}

					}
				} else {
					// A non-zero result only shows a toast. The loading indicator was already
					// hidden by the auth callback.
					showToast("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onSuccess(requestCode, response);
	}

	/**
	 * Token login is request 2200. Its answer is handled in onSuccess, which may schedule this
	 * method again after 5 seconds.
	 */
	private void requestLoginByToken(String token) {
		showLoading("\u6b63\u5728\u767b\u5f55...");
		ApiRequest request = new ApiRequest(2200);
		request.addNVP("token", token);
		sendGetRequest(request);
	}

	/**
	 * Starts AppUploadService with id 1041 only when a push token is saved. It is called on every
	 * 1003 response, before the result is checked.
	 */
	private void uploadPushToken() {
		if (!CommonUtils.isEmpty(settings.getString("push"))) {
			startService(new Intent(this, AppUploadService.class)
					.putExtra("id", new int[]{1041}));
		}
	}

	@Override
	public void onFailure(int requestCode, JSONObject response) {
		// Every failed request ends the loading state and shows the response's message field, or
		// an empty text if that field is absent.
		hideLoading();
		showToast(response.optString("message"));
	}

	/**
	 * Handles the download broadcasts and ignores a null message and any text other than the two
	 * it compares. The first text reloads the default book and restarts sync. The second also
	 * creates default data for the current user before doing the same. Both reset
	 * GesturePassActivity.gestureState to 0 and close the screen.
	 */
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (message != null) {
				if (message.equals("\u6570\u636e\u4e0b\u8f7d\u6210\u529f")) {
					hideLoading();
					// 停止本地监控
					MeApplication.getInstance().stopListening();
					MeApplication.getInstance().loadDefaultBook();
					MeApplication.getInstance().startSyncService();
					showToast("\u6570\u636e\u540c\u6b65\u6210\u529f\uff01");
					GesturePassActivity.gestureState = 0;
					finish();
				} else if (message.equals("\u6570\u636e\u4e0b\u8f7d\u5931\u8d25")) {
					hideLoading();
					showToast("\u6570\u636e\u540c\u6b65\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u540c\u6b65\uff01");
					database.createDefaultData(UserInfo.getCurUserInfo(LoginActivity.this).getId());
					GesturePassActivity.gestureState = 0;
					// 停止本地监控
					MeApplication.getInstance().stopListening();
					MeApplication.getInstance().loadDefaultBook();
					MeApplication.getInstance().startSyncService();
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops a delayed code 4 retry from sending a request after the
		// screen is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.downloadReceiver);
		handler.removeCallbacksAndMessages(null);
	}
}

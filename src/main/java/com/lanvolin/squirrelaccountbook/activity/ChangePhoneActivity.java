/*
 * Lets a logged-in user move their account to a new mobile number, which needs the account
 * password and an SMS code sent to the new number. The code button checks the number and fires
 * request 1002. A successful reply starts a one-second Timer whose ticks go through
 * countdownHandler to relabel the button and later re-enable it. The title bar's confirm action
 * checks all three fields and fires request 1040. onSuccess then stores the new number in the
 * saved UserInfo and closes the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  描述：修改手机号界面
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sends the verification code. It is disabled from the moment a send starts until the
     * countdown reaches zero or the send fails.
     */
    private TextView codeButton;

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;

    private ImageView passwordMatchIcon;
    private ImageView codeValidIcon;

    /**
     * Seconds left before another code may be requested. It is decremented on the timer thread,
     * read by the handler, and put back to 60 when it reaches zero.
     */
    private int countdown = 60;
    /**
     * Created anew for each successful 1002 reply, and cancelled at zero or in onDestroy.
     */
    private Timer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phonechange);
        initViews();
        setupListeners();
    }

    private void initViews() {
        setTitleBar("更改手机", 2,"确定");
        codeButton = (TextView)findViewById(R.id.changephone_tv_yzm);
        phoneInput = (EditText)findViewById(R.id.changephone_et_xinshouji);
        passwordInput = (EditText)findViewById(R.id.changephone_et_mima);
        codeInput = (EditText)findViewById(R.id.changephone_et_yzm);

        passwordMatchIcon = (ImageView)findViewById(R.id.phonechange_iv_mmok);
        codeValidIcon = (ImageView)findViewById(R.id.phonechange_iv_yzmok);
    }

    private void setupListeners() {
        // Without a logged-in user the screen closes before any listener is attached, because the
        // watchers and the confirm action all read the current user.
        UserInfo curUserInfo = UserInfo.getCurUserInfo(this);
        if(curUserInfo == null){
            showToast("您已退出登录...");
            finish();
            return;
        }

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored password is compared as an MD5 hash, so the typed text is trimmed and
                // hashed the same way first. The icon shows only on an exact match.
                String curPwd = UserInfo.getCurUserInfo(ChangePhoneActivity.this).getPassword();
                String pwd = Md5Util.md5(s.toString().trim());
                if(curPwd.equals(pwd)){
                    passwordMatchIcon.setVisibility(View.VISIBLE);
                }else{
                    passwordMatchIcon.setVisibility(View.GONE);
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here: any six characters show the icon, and the
                // server decides whether the code is right.
                if(s.length() == 6){
                    codeValidIcon.setVisibility(View.VISIBLE);
                }else{
                    codeValidIcon.setVisibility(View.GONE);
                }
            }
        });

        codeButton.setOnClickListener(this);
        titleBar.setRightTextClickListener(new TitleBarView.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Checks run in the order password, code, phone, and only the first failure is
                // toasted. The request is built only when all three pass.
                String pwd = passwordInput.getText().toString().trim();
                if (CommonUtils.isEmpty(pwd)) {
                    Toast.makeText(ChangePhoneActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String code = codeInput.getText().toString().trim();
                    if (CommonUtils.isEmpty(code)) {
                        Toast.makeText(ChangePhoneActivity.this, "请填写手机验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        String phone = phoneInput.getText().toString().trim();
                        if (!CommonUtils.isPhoneNumber(phone)) {
                            Toast.makeText(ChangePhoneActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                        } else {
                            showLoading("加载中...");
                            ApiRequest request = new ApiRequest(1040);
                            request.addNVP("mobile", phoneInput.getText().toString().trim());
                            request.addNVP("token", UserInfo.getCurUserInfo(ChangePhoneActivity.this).getUserToken());
                            request.addNVP("code", codeInput.getText().toString().trim());
                            // The password is sent in the same trimmed MD5 form that the watcher
                            // compares.
                            request.addNVP("pwd", Md5Util.md5(passwordInput.getText().toString().trim()));
                            sendGetRequest(request);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changephone_tv_yzm:
                String phone = phoneInput.getText().toString().trim();
                if (CommonUtils.isPhoneNumber(phone)) {
                    UserInfo curUserInfo = UserInfo.getCurUserInfo(this);
                    String curPhone = curUserInfo.getMobile();
                    // A number equal to the one already on the account is refused before any code
                    // is requested.
                    if (curPhone.equals(phoneInput.getText().toString().trim())) {
                        Toast.makeText(this, "您的手机号已经注册，请直接登录", Toast.LENGTH_SHORT).show();
                    } else {
                        showLoading("正在发送...");
                        ApiRequest request = new ApiRequest(1002);
                        request.addNVP("mobile", phoneInput.getText().toString().trim());
                        request.addNVP("type", 0);
                        sendGetRequest(request);
                        // The button is relabelled and disabled at once so another tap cannot send
                        // a second request while this one is pending. onSuccess or onFailure
                        // re-enables it if the send fails.
                        codeButton.setText("发送中...");
                        codeButton.setEnabled(false);
                    }
                } else {
                    Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the remaining seconds from the timer task. The timer's first run has no
            // delay, so the label reads 59 at once.
            int what = msg.arg1;
            codeButton.setText(what+"秒可重发");
            if(what==0){
                countdownTimer.cancel();
                codeButton.setEnabled(true);
                codeButton.setText("发送验证码");
                countdown = 60;
            }else if(what==58){
                Toast.makeText(ChangePhoneActivity.this,"验证码已经发送，请注意查收",Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    public void onSuccess(int what, org.json.JSONObject jo) {
        hideLoading();
        if (what == 1002) {
            // A result of 0 means the code was sent. Any other result restores the button and
            // shows the server's message.
            if (jo.optInt("result") == 0) {
                countdownTimer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        countdown--;
                        Message msg = Message.obtain();
                        msg.arg1 = countdown;
                        // The TimerTask runs off the main thread, so the count reaches the UI only
                        // through the handler.
                        countdownHandler.sendMessage(msg);
                    }
                };
                // Delay 0 and period 1000 ms: with countdown starting at 60 the handler sees 59,
                // 58 … 0, sixty ticks in all, and the timer is cancelled on the 0 tick.
                countdownTimer.schedule(timerTask, 0, 1000);
            } else {
                codeButton.setEnabled(true);
                codeButton.setText("发送验证码");
                showToast(jo.optString("message"));
            }
        }else if(what == 1040){
            int result = jo.optInt("result");
            if(result==0) {
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                UserInfo userInfo = UserInfo.getCurUserInfo(this);
                // The number is read again from the field, so whatever it holds when the reply
                // arrives is what gets saved locally.
                userInfo.setMobile(this.phoneInput.getText().toString().trim());
                UserInfo.setCurUserInfo(this, userInfo);
                finish();
            }else{
                showToast(jo.optString("message"));
            }
        }
        super.onSuccess(what, jo);
    }

    @Override
    public void onFailure(int what, org.json.JSONObject jo) {
        showToast(jo.optString("message"));
        // Only the code request owns the button state, so only a failed 1002 re-enables it.
        if(what==1002){
            codeButton.setEnabled(true);
            codeButton.setText("发送验证码");
        }
        super.onFailure(what, jo);
    }

    @Override
    protected void onDestroy() {
        // The timer may still be running when the screen closes. Cancelling it and clearing queued
        // messages stops the handler from touching views after destroy.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

/*
 * Lets a signed-in user change the account password. onResume loads the stored user; with none, it
 * opens the login screen once and closes on the next resume if there is still no user. The
 * old-password field shows a check icon while the MD5 of its text matches the stored hash.
 * Confirming validates the new passwords and sends request 1006 with MD5 hashes of the old and new
 * passwords; a result of 0 stores the new hash in the saved user and closes the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.interfaces.LetterOrDigitWatcher;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private ImageView checkIcon;

    private UserInfo userInfo;
    /**
     * Limits the login prompt to one time. When the user comes back still signed out, the next
     * resume finishes the screen.
     */
    private boolean hasShownLoginPrompt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_passwordchange);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInfo = UserInfo.getCurUserInfo(this);
        if (userInfo == null) {
            if (!hasShownLoginPrompt) {
                openActivity(LoginActivity.class);
                showToast("请先登录后操作");
                hasShownLoginPrompt = true;
            }else {
                finish();
            }
        }else {
            // Runs again on each resume that finds a user, so the views and listeners are set up
            // after a login too.
            initViews();
            bindListeners();
        }
    }

    private void initViews() {
        setTitleBar("修改密码", 2, "确定");
        oldPasswordInput = (EditText) findViewById(R.id.changepass_et_mima);
        newPasswordInput = (EditText) findViewById(R.id.changepass_et_mima1);
        confirmPasswordInput = (EditText) findViewById(R.id.changepass_et_mima2);
        checkIcon = (ImageView) findViewById(R.id.changepass_iv_mmok);

    }

    private void bindListeners() {
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the MD5 of the trimmed input with the stored password hash. userInfo is
                // set in onResume, before any typing can happen.
                if (userInfo.getPassword().equals(Md5Util.md5(s.toString().trim()))) {
                    checkIcon.setVisibility(View.VISIBLE);
                }else {
                    checkIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        newPasswordInput.addTextChangedListener(new LetterOrDigitWatcher(newPasswordInput));
        confirmPasswordInput.addTextChangedListener(new LetterOrDigitWatcher(confirmPasswordInput));

        titleBar.setRightTextClickListener(new TitleBarView.OnRightClickListener() {
            @Override
            public void onRightClick() {
                trackEvent("passseton");
                // Checks in order: both new fields non-empty and equal, then at least 6 characters
                // after trimming. The request is sent only when both checks pass.
                if (CommonUtils.isEmpty(newPasswordInput.getText().toString().trim())
                        || CommonUtils.isEmpty(confirmPasswordInput.getText().toString().trim())
                        || !newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                    showToast("两次密码输入不一致或密码为空");
                }else if(newPasswordInput.getText().toString().trim().length()<6){
                    showToast("请输入至少6位密码");
                }else {
                    showToast("加载中...");
                    ApiRequest apiRequest = new ApiRequest(1006);
                    apiRequest.addNVP("phoneCode", userInfo.getMobile());
                    apiRequest.addNVP("oldpwd", Md5Util.md5(""+oldPasswordInput.getText().toString().trim()));
                    apiRequest.addNVP("newpwd", Md5Util.md5(newPasswordInput.getText().toString().trim()));
                    // The reply comes back in onSuccess or onFailure with request id 1006.
                    sendGetRequest(apiRequest);
                }
            }
        });
    }

    @Override
    public void onSuccess(int reqID, JSONObject response) {
        hideLoading();
        switch (reqID) {
            case 1006:
                try {
                    // A result of 0 means success. The new hash is read from the field again, so
                    // the field must still hold the submitted password.
                    if (response.optInt("result") == 0) {
                        userInfo.setPassword(Md5Util.md5(newPasswordInput.getText().toString().trim()));
                        UserInfo.setCurUserInfo(ChangePasswordActivity.this, userInfo);
                        showToast("您的密码已修改完毕");
                        finish();
                    }else {
                        showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    showToast("数据解析错误");
                }
                break;
        }
        // The base handler runs after this one for every request id.
        super.onSuccess(reqID, response);
    }

    @Override
    public void onFailure(int reqID, JSONObject response) {
        super.onFailure(reqID, response);
        // Shows the failure response's message after the base handling.
        showToast(response.optString("message"));
    }
}

/*
 * Screen where the user binds an email address, re-sends its verification mail, or unbinds it.
 * onResume loads the stored UserInfo, and initViews picks one of three display states. Requests go
 * out through sendGetRequest with codes 7000 (send the verification mail), 7002 (query activation)
 * and 1005 (unbind). onSuccess and onFailure map each code's result back onto a state, and for
 * 7000 and 1005 also update the stored email through saveEmail. The right title-bar text acts as
 * the mode switch: onRightClick binds when it equals the text set by showUnboundState and
 * otherwise offers to unbind.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.network.ApiRequest;
import com.lanvolin.squirrelaccountbook.myview.AutoComplete;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.json.JSONObject;

/**
 * @ClassName:	EmailActivity
 * @Function: 邮箱绑定界面
 */
public class EmailActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnRightClickListener {

    /**
     * 邮箱
     */
    private TextView emailText;
    /**
     * 状态
     */
    private TextView stateText;
    /**
     * 获取验证码
     */
    private TextView codeButton;
    /**
     * 邮箱输入
     */
    private AutoComplete emailInput;
    /**
     * 用户信息
     */
    private UserInfo userInfo;
    /**
     * 是否已提示登录
     */
    private boolean promptShown = false;

    /**
     * Only inflates the layout. Views are looked up in initViews on every resume, because a
     * logged-out user is first sent to LoginActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取用户信息
        userInfo = UserInfo.getCurUserInfo(this);
        // promptShown makes the first resume without a user open LoginActivity. If the user comes
        // back still logged out, the second resume closes this screen instead of looping.
        if (userInfo == null) {
            if (!promptShown) {
                openActivity(LoginActivity.class);
                showToast("\u8bf7\u5148\u767b\u5f55\u540e\u64cd\u4f5c");
                promptShown = true;
            } else {
                finish();
            }
        } else {
            // Runs on every resume, so each return to the screen with a stored email sends a new
            // 7002 query.
            initViews();
        }
    }

    /************************************************************************
     * @Description: 初始化数据
     ************************************************************************/
    private void initViews() {
        emailInput = findViewById(com.lanvolin.squirrelaccountbook.R.id.email_atv_emailinput);
        emailText = findViewById(com.lanvolin.squirrelaccountbook.R.id.email_tv_email);
        stateText = findViewById(com.lanvolin.squirrelaccountbook.R.id.email_tv_state);
        codeButton = findViewById(com.lanvolin.squirrelaccountbook.R.id.email_tv_yzm);
        emailInput.setFilters(new InputFilter[]{CommonUtils.textInputFilter});
        // An empty stored email means the unbound state. Any other email starts in the pending
        // state until the 7002 reply decides it.
        if (CommonUtils.isEmpty(userInfo.getEmail())) {
            /**
             * 邮箱没有绑定
             */
            showUnboundState();
        } else {
            /**
             * 邮箱绑定的是未激活状态
             */
            showPendingState();
            // 查询邮箱激活状态
            queryActivationState();
        }
        // 初始化按钮点击事件
        titleBar.setRightTextClickListener(this);
        // codeButton is visible only in the pending state, so its click re-sends the mail to the
        // stored address.
        codeButton.setOnClickListener(this);
    }

    /************************************************************************
     * @Description: 显示绑定之后邮箱未激活状态
     ************************************************************************/
    private void showPendingState() {
        // 显示解绑按钮
        setTitleBar("\u90ae\u7bb1", 2, "\u89e3\u7ed1");
        // Pending: the email is shown as text, the input is hidden, and the re-send button is
        // visible.
        stateText.setText("\u5f85\u9a8c\u8bc1\u672a\u6fc0\u6d3b");
        stateText.setTextColor(ContextCompat.getColor(this, R.color.color_55));
        emailText.setText(userInfo.getEmail());
        emailInput.setText(userInfo.getEmail());
        emailText.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);
        codeButton.setVisibility(View.VISIBLE);
    }

    /************************************************************************
     * @Description: 显示邮箱绑定并激活后的状态
     ************************************************************************/
    private void showActivatedState() {
        setTitleBar("\u90ae\u7bb1", 2, "\u89e3\u7ed1");
        stateText.setText("\u5df2\u6fc0\u6d3b");
        stateText.setTextColor(ContextCompat.getColor(this, R.color.color_60));
        emailText.setText(userInfo.getEmail());
        emailInput.setText(userInfo.getEmail());
        emailText.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);
        // Activated differs from pending only in its state text and colour and in hiding the
        // re-send button.
        codeButton.setVisibility(View.GONE);
    }

    /************************************************************************
     * @Description: 显示邮箱未绑定的状态
     ************************************************************************/
    private void showUnboundState() {
        // Sets the right-hand text that onRightClick compares against to choose binding over
        // unbinding.
        setTitleBar("\u90ae\u7bb1", 2, "\u7ed1\u5b9a");
        stateText.setText("");
        stateText.setTextColor(ContextCompat.getColor(this, R.color.color_60));
        emailText.setText("");
        emailInput.setText("");
        emailText.setVisibility(View.GONE);
        emailInput.setVisibility(View.VISIBLE);
        codeButton.setVisibility(View.GONE);
    }

    /************************************************************************
     * @Description: 查询激活状态
     ************************************************************************/
    private void queryActivationState() {
        showLoading("\u6b63\u5728\u83b7\u53d6\u6fc0\u6d3b\u72b6\u6001...");
        // Its reply arrives in onSuccess or onFailure under code 7002.
        ApiRequest request = new ApiRequest(7002);
        request.addNVP("email", userInfo.getEmail());
        sendGetRequest(request);
    }

    /************************************************************************
     * @Description: 发送验证邮件
     * @param:@param email 邮箱
     ************************************************************************/
    private void sendVerifyCode(final String email) {
        showLoading("\u6b63\u5728\u53d1\u9001\u9a8c\u8bc1\u90ae\u4ef6...");
        // The reply arrives under code 7000. onSuccess saves the address from emailInput, not from
        // this parameter.
        ApiRequest request = new ApiRequest(7000);
        request.addNVP("email", email);
        sendGetRequest(request);
    }

    /************************************************************************
     * @Description: 保存邮箱信息
     * @param:@param email
     ************************************************************************/
    private void saveEmail(String email) {
        userInfo.setEmail(email);
        // Stores the email with autoSend reset to 0, then reads the record back so userInfo
        // reflects what was saved.
        userInfo.setAutoSend(0);
        UserInfo.setCurUserInfo(this, userInfo);
        userInfo = UserInfo.getCurUserInfo(this);
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        hideLoading();
        if (requestCode == 7000) {

            // Result 0 binds the address typed in emailInput. When codeButton re-sends, emailInput
            // already holds the stored email because showPendingState copied it there, so the
            // saved value does not change.
            if (response.optInt("result") == 0) {
                saveEmail(emailInput.getText().toString());
                showPendingState();
                setTitleBar("\u90ae\u7bb1", 2, "\u89e3\u7ed1");
            } else {
                showToast(response.optString("message"));
            }
        } else if (requestCode == 7002) {
            int result = response.optInt("result");
            // Only result 0 counts as activated; any other result keeps the pending state.
            if (result == 0) {
                showActivatedState();
            } else {
                showPendingState();
            }
        } else if (requestCode == 1005) {
            //解绑邮箱
            int result = response.optInt("result");
            if (result == 0) {
                showToast("\u90ae\u7bb1\u5df2\u89e3\u9664\u7ed1\u5b9a");
                saveEmail("");
                showUnboundState();
            } else if (result == 3) {
                saveEmail("");
                showToast("\u90ae\u7bb1\u5df2\u89e3\u9664\u7ed1\u5b9a");
                //解绑成功
                showUnboundState();
            } else {
                showToast(response.optString("message"));
            }
        }
        // Runs after the screen has been updated for every code, including codes this class does
        // not handle.
        super.onSuccess(requestCode, response);
    }

    @Override
    public void onFailure(int requestCode, JSONObject response) {
        super.onFailure(requestCode, response);
        // The loading indicator is hidden for every failed code before the network toast is shown.
        hideLoading();
        showToast("\u5f53\u524d\u7f51\u7edc\u4e0d\u5728\u670d\u52a1\u533a");
        // A failed 7000 request falls back to the pending state while an email is stored, and a
        // failed 7002 request always does. A failed 1005 request leaves the screen unchanged.
        if (requestCode == 7000 && !CommonUtils.isEmpty(userInfo.getEmail()))
            showPendingState();
        else if (requestCode == 7002)
            showPendingState();
    }

    /************************************************************************
     * @Description: 绑定或解绑邮箱
     ************************************************************************/
    @Override
    public void onRightClick() {
        // Binding requires a well-formed address; otherwise a toast is shown and nothing is sent.
        if (titleBar.getRightText().equals("\u7ed1\u5b9a")) {
            if (!CommonUtils.isEmail(emailInput.getText().toString())) {
                showToast("\u90ae\u7bb1\u5730\u5740\u683c\u5f0f\u4e0d\u6b63\u786e");
            } else {
                // sendVerifyCode immediately replaces this loading message with its own.
                showLoading("\u6b63\u5728\u7ed1\u5b9a...");
                sendVerifyCode(emailInput.getText().toString());
            }
        } else {
            // The dialog cannot be cancelled by tapping outside it, and the unbind request is sent
            // only from its confirm button.
            CommonUtils.showConfirmDialogNotCancelable(this, "\u90ae\u7bb1\u89e3\u9664\u7ed1\u5b9a\u540e\uff0c\u60a8\u5c06\u4e0d\u80fd\u63a5\u6536\u6708\u5ea6\u8d26\u5355\u5230\u60a8\u90ae\u7bb1\uff0c\u60a8\u786e\u5b9a\u5417\uff1f", "\u89e3\u9664\u7ed1\u5b9a",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 记录统计事件
                            trackEvent("mailoff");
                            dialog.dismiss();
                            showLoading("\u6b63\u5728\u89e3\u7ed1\u60a8\u7684\u90ae\u7bb1...");
                            ApiRequest request = new ApiRequest(1005);
                            // Unbinding identifies the user by id rather than by email; the reply
                            // arrives under code 1005.
                            request.addNVP("id", userInfo.getId());
                            sendGetRequest(request);
                        }
                    });
        }
    }

    /************************************************************************
     * @Description: 发送验证邮件
     ************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The only view with this listener is codeButton.
            case R.id.email_tv_yzm:
                // 记录统计事件
                trackEvent("mailsend");
                sendVerifyCode(userInfo.getEmail());
                break;
        }
    }
}

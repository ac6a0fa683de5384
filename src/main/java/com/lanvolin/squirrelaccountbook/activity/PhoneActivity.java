/*
 * Shows whether the logged-in user has a phone number and offers binding or changing it. Every
 * onResume reloads the current user. If no one is logged in, the first resume opens LoginActivity
 * and a later resume closes the screen. Otherwise showPhoneStatus fills the text and title button,
 * and setupRightText sends taps to BindPhoneActivity or ChangePhoneActivity depending on that
 * button's text.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

/**
 * 手机设置界面
 */
public class PhoneActivity extends BaseActivity{

    /**是否已打开过登录界面 */
    private boolean loginPrompted = false;

    /**
     * Reloaded on each resume, so a login or bind done on another screen shows up on return.
     */
    private UserInfo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1.布局
        setContentView(R.layout.activity_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 2.标题
        // 3.手机号码状态
        currentUser = UserInfo.getCurUserInfo(this);
        if(currentUser == null) {
            // On the first resume with no user, the login screen opens and the flag is set.
            // Returning without logging in then finds the flag set and finishes.
            if (!loginPrompted) {
                //1.打开登录界面
                openActivity(LoginActivity.class);
                //2.弹出提示
                showToast("请先登录后操作");
                //3.设置已打开过登录界面
                loginPrompted = true;
            } else {
                finish();
            }
        }else {
            showPhoneStatus();
            // 4.右文本按钮的实现
            setupRightText();
        }
    }

    private void showPhoneStatus(){
        TextView codeTxt= (TextView) findViewById(R.id.phone_tv_code);
        TextView hintTxt= (TextView) findViewById(R.id.phone_tv_hint);
        // An empty mobile makes the title button read "绑定"; otherwise it reads "更改".
        if (CommonUtils.isEmpty(currentUser.getMobile())) {//未绑定手机号
            hintTxt.setText(" 当前未绑定手机号");
            codeTxt.setText("");
            setTitleBar("手机",2, "绑定");
        } else {
            hintTxt.setText("当前注册手机号");
            codeTxt.setText(currentUser.getMobile());
            // 设置标题
            setTitleBar("手机",2, "更改");
        }
    }

    private void setupRightText(){
        titleBar.setRightTextClickListener(new TitleBarView.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The button's action depends on the label chosen in showPhoneStatus, so these
                // strings must stay identical.
                if (titleBar.getRightText().equals("绑定")) {
                    openActivity(BindPhoneActivity.class);
                } else {
                    // The event is tracked only on the change path.
                    trackEvent("changephone");
                    openActivity(ChangePhoneActivity.class);
                }
            }
        });
    }

}

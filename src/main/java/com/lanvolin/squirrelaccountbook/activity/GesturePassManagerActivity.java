/*
 * Settings screen for the pattern lock that requires a logged-in user. Each resume checks the
 * login and the saved pattern, and a missing pattern sends the user to GesturePassActivity with
 * type 1 to set one. The title bar's right action opens type 2 to change the pattern, and
 * unchecking the switch deletes it after confirmation.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;

public class GesturePassManagerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TitleBarView.OnRightClickListener {
    private CheckBox gestureSwitch;
    private PatternPreferences gestureStore;
    /**
     * Lets the login screen open only once. If the user comes back still logged out, the next
     * resume closes this screen.
     */
    private boolean loginPrompted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geaspassmanager);
        setTitleBar("手势密码", 2, "修改");
        initViews();

    }

    private void initViews() {
        gestureSwitch = (CheckBox) findViewById(R.id.shoushi_cb_main);
        gestureSwitch.setOnCheckedChangeListener(this);
        titleBar.setRightTextClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    private void refreshState() {
        if (UserInfo.getCurUserInfo(this) == null) {
            if (!loginPrompted) {
                openActivity(LoginActivity.class);
                showToast("请先登录后操作");
                loginPrompted = true;
            } else {
                finish();
            }
        } else {
            // Created here, so it exists only after a resume with a logged-in user.
            // onCheckedChanged relies on it in the delete path.
            gestureStore = new PatternPreferences(this);
            String strPassword = gestureStore.getPattern();

            if (strPassword != null && !strPassword.equals("")) {
                gestureSwitch.setChecked(true);
            } else {
                // With no saved pattern, the screen is swapped for setup mode instead of showing
                // an unchecked switch.
                startActivity(new Intent(GesturePassManagerActivity.this, GesturePassActivity.class)
                        .putExtra("type", 1));
                finish();
            }
        }
    }

    @Override
    public void onRightClick() {
        //修改手势密码,type=2
        startActivity(new Intent(GesturePassManagerActivity.this, GesturePassActivity.class)
                .putExtra("type", 2));
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!isChecked) {
            CommonUtils.showConfirmDialog(this, "你确定要删除手势密码吗？删除后您的数据安全将存在风险。", "删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gestureStore.clearPattern();
                    showToast("手势密码删除成功！");
                    if (UserInfo.getCurUserInfo(GesturePassManagerActivity.this) != null) {
                        startService(new Intent(GesturePassManagerActivity.this, AppUploadService.class)
                                .putExtra("id", new int[]{1024}));
                    }
                    trackEvent("handpassoff");
                    finish();
                }
            });
            // Turns the box back on at once, so it stays checked unless the deletion is confirmed.
            // This call re-enters onCheckedChanged with true, which does nothing.
            compoundButton.setChecked(true);
        }
    }
}

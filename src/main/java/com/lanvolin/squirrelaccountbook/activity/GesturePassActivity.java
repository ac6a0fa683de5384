/*
 * Pattern lock screen whose mode comes from the integer extra "type": 0 checks the saved pattern
 * before opening HomeActivity, 1 clears any pattern and sets a new one, 2 sets a replacement, 3
 * clears the pattern and closes, and any other value goes straight to HomeActivity. onResume
 * chooses the mode and then installs the pattern listener. The listener reads step and firstInput
 * to tell whether an entry is a first setup entry, a confirmation or an unlock attempt. The static
 * gestureState drops to 0 after a successful unlock or setup, so later type 0 launches skip the
 * check.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.view.LockPatternView;
import com.lanvolin.squirrelaccountbook.view.PatternPreferences;

import java.util.List;

import org.json.JSONObject;

public class GesturePassActivity extends BaseActivity implements View.OnClickListener {

    private TextView hintText;
    private TextView subHintText;
    private TextView fingerprintTip;

    private LockPatternView lockPatternView;

    private PatternPreferences gestureStore;
    /**
     * A value of 0 means unlock by checking the saved pattern, and 1 means setup, where the
     * pattern is entered twice.
     */
    private int step = 0;
    /**
     * True until the first setup entry is accepted. It stays false after a mismatch, so later
     * entries are compared with that first entry again.
     */
    boolean firstInput = true;
    /**
     * Static and shared across instances. A value of 1 makes a type 0 launch ask for the pattern,
     * and any other value lets the launch go straight through to HomeActivity.
     */
    public static int gestureState = 1;
    private int passType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturepass);
        initViews();
        passType = getIntent().getIntExtra("type", -1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        String strPassword = gestureStore.getPattern();

        // Type 0 with a saved pattern asks for it only while gestureState is 1. With no saved
        // pattern, or a check already passed, the screen opens HomeActivity and closes.
        if (passType != -1 && passType == 0) {
            if (strPassword != null && !strPassword.equals("")) {
                if (gestureState == 1) {
                    step = 0;
                    hideTitleBar();
                    hintText.setText("请输入手势密码");
                } else {
                    startActivity(new Intent(GesturePassActivity.this, HomeActivity.class));
                    finish();
                }

            } else {
                startActivity(new Intent(GesturePassActivity.this, HomeActivity.class));
                finish();
            }
        } else if (passType != -1 && passType == 1) {
            gestureStore.clearPattern();
            setTitleBarText("设置手势密码", 0);
            hintText.setText("请设置手势密码");
            subHintText.setText("(最少连接4个点)");
            step = 1;
            trackEvent("handpasson");

        } else if (passType != -1 && passType == 2) {
            // Type 2 does not clear the old pattern here; it is replaced only after the new
            // pattern is confirmed below.
            step = 1;
            setTitleBarText("修改手势密码", 0);
            hintText.setText("请输入新手势密码");
            subHintText.setText("(最少连接4个点)");

        } else if (passType != -1 && passType == 3) {
            gestureStore.clearPattern();
            finish();
        } else {
            startActivity(new Intent(GesturePassActivity.this, HomeActivity.class));
            finish();
        }

        // The callbacks read step and firstInput when a pattern is finished, not when the listener
        // is created.
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            int count = 0;

            @Override
            public void onPatternStart() {

            }

            // 输入完毕，检测输入的手势是否和创建的手势一致
            @Override
            public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
                if (step == 1) {
                    // 需要输入两次密码
                    if (firstInput) {
                        // A first entry needs more than 3 cells, so 4 is the shortest pattern
                        // accepted. It is kept as the repeat pattern that the second entry is
                        // compared against.
                        if (lockPatternView.pattern.size() > 3) {
                            gestureStore.saveRepeatPattern(lockPatternView.pattern);
                            lockPatternView.clearPattern();
                            firstInput = false;
                            hintText.setText("请再次输入手势密码");
                            subHintText.setText("");
                        } else {
                            lockPatternView.clearPattern();
                            Toast.makeText(GesturePassActivity.this, "请输入合法的手势", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // 校验两次输入的是否一致
                        int result = gestureStore.checkRepeatPattern(pattern);
                        // A result of 1 means both entries match. The old pattern is then cleared
                        // and the new one saved, and for a logged-in user AppUploadService is
                        // started with id 1024.
                        if (result == 1) {
                            gestureStore.clearPattern();
                            gestureStore.savePattern(lockPatternView.pattern);
                            if (UserInfo.getCurUserInfo(GesturePassActivity.this) != null) {
                                startService(new Intent(GesturePassActivity.this, AppUploadService.class)
                                        .putExtra("id", new int[]{1024}));
                            }
                            gestureState = 0;
                            showToast("手势密码设置成功！");
                            finish();

                        } else {
                            lockPatternView.clearPattern();
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            hintText.setText("您两次输入的密码不一致");
                            subHintText.setText("(请重新输入)");
                        }
                    }
                } else if (gestureStore.checkPattern(pattern) == 1) {
                    gestureState = 0;
                    startActivity(new Intent(GesturePassActivity.this, HomeActivity.class));
                    finish();
                } else {
                    lockPatternView.clearPattern();
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    showToast("密码错误");
                }
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

            }
        });

    }


    private void initViews() {
        hintText = (TextView) findViewById(R.id.gesture_tv_hint);
        subHintText = (TextView) this.findViewById(R.id.gesture_tv_hint1);
        fingerprintTip = (TextView) findViewById(R.id.gesture_tv_fp);

        lockPatternView = (LockPatternView) this.findViewById(R.id.lpv_lock);

        gestureStore = new PatternPreferences(this);
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Back does nothing here, so the screen is left only through one of the finish paths above.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        super.onSuccess(statusCode, response);
    }
}

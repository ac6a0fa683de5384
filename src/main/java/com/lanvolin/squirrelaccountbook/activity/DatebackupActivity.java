/*
 * Lets the signed-in user choose an automatic backup mode and a Wi‑Fi setting, and start a manual
 * backup. On every resume the stored user settings are loaded into the check boxes. Check-box
 * changes only edit the local autobackup and wifibackup fields. The title bar's right button
 * writes those fields to the PERSON table, and only when they differ from the stored user record.
 * A manual backup starts DateCheckedService, and a local broadcast receiver shows each reported
 * message and starts SyncUploadService once the check step reports success or failure.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

public class DatebackupActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TitleBarView.OnRightClickListener {

    private CheckBox cb_onoff;// 自动备份开关
    private LinearLayout lin_backuptime;
    private CheckBox cb_shishi;// 实时备份
    private CheckBox cb_week;// 每周备份
    private CheckBox cb_month;// 每月备份
    private CheckBox cb_wifi;// wifi
    private TextView cb_shoudong;// 手动备份
    private int autobackup = 0;// 数据备份方式（0=实时，1=每周，2=每月，3=关闭）
    private UserInfo userInfo;
    /**
     * Stays false until the first resume without a user sends the user to login; a later resume
     * that still finds no user closes the screen.
     */
    private boolean isfirst;
    /**
     * 0 means the Wi‑Fi box is ticked and 1 means it is unticked, both when loading and in
     * onCheckedChanged.
     */
    private int wifibackup = 0;// WiFi备份设置
    private BackupReceiver backupReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datebukup);
        setTitleBar("数据备份", 2, "完成");
        titleBar.setRightTextClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so views are looked up and listeners set again each time the
        // screen returns.
        initView();
        initViewDate();
    }

    private void initView() {
        cb_onoff = (CheckBox) findViewById(R.id.datebackup_cb_onoff);
        cb_shishi = (CheckBox) findViewById(R.id.datebackup_cb_shishi);
        cb_week = (CheckBox) findViewById(R.id.datebackup_cb_week);
        cb_month = (CheckBox) findViewById(R.id.datebackup_cb_month);
        cb_wifi = (CheckBox) findViewById(R.id.datebackup_cb_wifi);
        lin_backuptime = (LinearLayout) findViewById(R.id.datebackup_lin_backuptime);
        cb_shoudong = (TextView) findViewById(R.id.datebackup_cb_shoudong);
    }

    /**
     * 初始化界面数据
     */
    private void initViewDate() {
        // Listeners are attached before the setChecked calls below, so those calls also run
        // onCheckedChanged whenever a box actually changes state, and that updates autobackup and
        // unticks the other interval boxes.
        cb_shoudong.setOnClickListener(this);
        cb_onoff.setOnCheckedChangeListener(this);
        cb_shishi.setOnCheckedChangeListener(this);
        cb_week.setOnCheckedChangeListener(this);
        cb_month.setOnCheckedChangeListener(this);
        cb_wifi.setOnCheckedChangeListener(this);
        userInfo = UserInfo.getCurUserInfo(DatebackupActivity.this);
        // With no user, the first pass opens login and sets isfirst; coming back still logged out
        // finishes the activity, so the settings are never shown.
        if (userInfo == null) {
            if (isfirst == false) {
                openActivity(LoginActivity.class);
                showToast("登录后才能备份您的数据哦亲...");
                isfirst = true;
            } else {
                finish();
            }
        } else {
            autobackup = userInfo.getAutoBackup();
            wifibackup = userInfo.getWifiBackup();
            if (wifibackup == 0) {
                cb_wifi.setChecked(true);
            } else {
                cb_wifi.setChecked(false);
            }
            // For stored mode 1: the switch is ticked first and onCheckedChanged picks a mode from
            // the boxes as they are at that moment; ticking weekly then sets autobackup to 1 and
            // unticks the other two.
            switch (autobackup) {
                case 0:
                    cb_onoff.setChecked(true);
                    cb_shishi.setChecked(true);
                    break;
                case 1:
                    cb_onoff.setChecked(true);
                    cb_week.setChecked(true);
                    break;
                case 2:
                    cb_onoff.setChecked(true);
                    cb_month.setChecked(true);
                    break;
                // Mode 3 unticks the switch but leaves real-time ticked, which is the choice the
                // switch picks up if it is turned back on with neither weekly nor monthly ticked.
                case 3:
                    cb_onoff.setChecked(false);
                    cb_shishi.setChecked(true);
                    break;
                default:
                    break;
            }

            // Registered once, because onResume repeats; it is removed in onDestroy.
            if (backupReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.squirrel.buckup.check");
                intentFilter.addAction("com.squirrel.buckup.upload");
                backupReceiver = new BackupReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(backupReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 表示当前没有网络
        if (CommonUtils.getNetworkType() == -1) {
            ToastUtils.show("请先打开网络哦亲...");
        } else {
            // The service runs the check, and its results come back as local broadcasts handled by
            // BackupReceiver.
            startService(new Intent(this, DateCheckedService.class));
            showToast("正在后台备份您的数据...");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking one interval box sets autobackup and unticks the other two, so they act as a
        // single choice. Those untick calls re-enter this method with isChecked false, which
        // changes nothing.
        if (cb_onoff == buttonView) {
            if (isChecked) {
                lin_backuptime.setVisibility(View.VISIBLE);
                cb_wifi.setVisibility(View.VISIBLE);
                // Turning the switch on takes the mode from the ticked interval box, real-time (0)
                // when neither weekly nor monthly is ticked.
                autobackup = cb_week.isChecked() ? 1 : (cb_month.isChecked() ? 2 : 0);
            } else {
                // Turning the switch off stores mode 3 and hides both the interval choices and the
                // Wi‑Fi box.
                autobackup = 3;
                lin_backuptime.setVisibility(View.GONE);
                cb_wifi.setVisibility(View.GONE);
            }
        } else if (cb_month == buttonView) {
            if (isChecked) {
                autobackup = 2;
                cb_shishi.setChecked(false);
                cb_week.setChecked(false);
            }
        } else if (cb_shishi == buttonView) {
            if (isChecked) {
                autobackup = 0;
                cb_month.setChecked(false);
                cb_week.setChecked(false);
            }
        } else if (cb_week == buttonView) {
            if (isChecked) {
                autobackup = 1;
                cb_shishi.setChecked(false);
                cb_month.setChecked(false);
            }
        } else if (cb_wifi == buttonView) {
            if (isChecked) {
                wifibackup = 0;
            } else {
                wifibackup = 1;
            }
        }
    }


    @Override
    public void onRightClick() {
        if (userInfo == null) {
            showToast("请登录后设置");
            openActivity(LoginActivity.class);
            finish();
        } else {
            // Example: the stored mode is 1, weekly is still ticked and Wi‑Fi is unchanged, so
            // nothing is written and the no-change toast is shown. Every branch ends by finishing
            // the activity.
            if (autobackup != userInfo.getAutoBackup() || wifibackup != userInfo.getWifiBackup()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_auto_backup", autobackup);
                contentValues.put("is_wifi_backup", wifibackup);
                // The numeric id is turned into a string with + "" so it can serve as the
                // selection argument.
                boolean update = database.update2("PERSON", contentValues, "_id=?", new String[]{userInfo.getId() + ""});
                if (update) {
                    UserInfo.updateCurUserInfo(DatebackupActivity.this);
                    showToast("修改设置成功!");
                    finish();
                } else {
                    showToast("修改失败，请稍后再试...");
                    finish();
                }
            } else {
                showToast("您此次没有修改");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if no user was ever loaded, because then no receiver was registered.
        if (backupReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(backupReceiver);
        }
    }

    /**
     * Shows the "message" extra of each local broadcast. A success or a failure of the data check
     * both start the upload service, while upload results are only shown.
     */
    private class BackupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                showToast(message);
                switch (message) {
                    case "数据校验成功":
                        startService(new Intent(DatebackupActivity.this, SyncUploadService.class));
                        break;
                    case "数据校验失败":
                        startService(new Intent(DatebackupActivity.this, SyncUploadService.class));
                        break;
                    case "数据备份成功":
                        break;
                    case "数据备份失败":
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

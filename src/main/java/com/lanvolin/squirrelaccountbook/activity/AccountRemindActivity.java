/*
 * Lets the user turn a daily bookkeeping reminder on or off, pick its time and edit its message,
 * then saves the choice and keeps one repeating AlarmManager alarm in step with it. The stored
 * "accountRemindTime" also acts as the on/off state: when it is absent, reading it yields -1,
 * which means off, and any other value is the reminder time in epoch milliseconds. onCreate builds
 * the views, then loadReminder reads the settings and either re-registers or cancels the alarm.
 * onRightClick later writes the edited state back. scheduleAlarm and cancelAlarm build matching
 * PendingIntents, so one can remove what the other registered.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.dialog.TimeHmsSelectDialog;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.thread.NotifiServices;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

public class AccountRemindActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        TitleBarView.OnRightClickListener {

    private LinearLayout timeLayout, cycleLayout, messageLayout;
    private TextView timeText, cycleText;
    private TextInputEditText messageInput;
    /**
     * Divider views that are shown and hidden together with the three option rows.
     */
    private View line1, line2, line3, line4;
    private SwitchButton switchButton;
    /**
     * The next reminder in epoch milliseconds, or -1 when none is stored or picked; scheduleAlarm
     * may move it forward before it is saved.
     */
    private long remindTime;
    private AlarmManager alarmManager;
    /**
     * Text passed to the notification service as the "messageText" extra; it is read from settings
     * on load and from the input on save.
     */
    private String messageText;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jizhangtixing);
        initViews();
        // Must come after initViews, because loadReminder fills in views that initViews looks up.
        loadReminder();
    }

    private void initViews() {
        setTitleBar("记账提醒", 2, "完成");

        // LinearLayout
        timeLayout = (LinearLayout) findViewById(R.id.jizhangtixing_lin_time);
        cycleLayout = (LinearLayout) findViewById(R.id.jizhangtixing_lin_zhouqi);
        messageLayout = (LinearLayout) findViewById(R.id.jizhangtixing_lin_message);

        // TextView
        timeText = (TextView) findViewById(R.id.jizhangtixing_tv_time);
        cycleText = (TextView) findViewById(R.id.jizhangtixing_tv_zhouqi);

        // SwitchButton
        switchButton = (SwitchButton) findViewById(R.id.jizhangtixing_sb_kaiguan);
        messageInput = (TextInputEditText) findViewById(R.id.setbudget_et_message);

        // View
        line1 = findViewById(R.id.jizhangtixing_v_line1);
        line2 = findViewById(R.id.jizhangtixing_v_line2);
        line3 = findViewById(R.id.jizhangtixing_v_line3);
        line4 = findViewById(R.id.jizhangtixing_v_line4);

        // set listener
        switchButton.setOnCheckedChangeListener(this);
        titleBar.setRightTextClickListener(this);
        timeLayout.setOnClickListener(this);
        cycleLayout.setOnClickListener(this);

    }

    private void loadReminder() {
        remindTime = settings.getLong("accountRemindTime", -1L);
        if (remindTime == -1) {
            switchButton.setChecked(false);
            // Clears any alarm still registered with the same PendingIntent identity, so the alarm
            // state matches the stored off state.
            cancelAlarm();
        } else {
            switchButton.setChecked(true);
            // Re-registers the repeating alarm, with the stored message, every time the screen
            // opens. A stored time that has already passed is moved to its next occurrence inside
            // scheduleAlarm.
            messageText = settings.getString("accountRemindText", "叮！约好这个时间来记账，不准再拖啦~");
            scheduleAlarm();
            timeText.setText(CommonUtils.shortTimeFormat.format(new Date(remindTime)));
            messageInput.setText(messageText);
        }
    }

    /**
     * Only the reminder switch is handled. Turning it on shows the time, cycle and message rows
     * with their dividers; turning it off sets them to GONE so they take no space. Saving reads
     * the switch itself, not these views.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.jizhangtixing_sb_kaiguan:
                if (isChecked) {
                    // 打开开关
                    timeLayout.setVisibility(View.VISIBLE);
                    cycleLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                    line4.setVisibility(View.VISIBLE);
                } else {
                    timeLayout.setVisibility(View.GONE);
                    cycleLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                    line4.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void scheduleAlarm() {

        // create pending intent
        Intent intent = new Intent(this, NotifiServices.class);
        // PendingIntents are matched without their extras, so the message does not create a
        // separate alarm. FLAG_UPDATE_CURRENT puts this message into an existing matching one.
        intent.setAction("com.lanvolin.squirrelaccountbook.AccountRemindActivity");
        // Android matches PendingIntents by action, package, target class and request code 0;
        // cancelAlarm sets the same four, so its cancel removes this alarm.
        intent.setPackage(getPackageName());
        intent.putExtra("messageText", messageText);
        PendingIntent pendingIntent = PendingIntent.getService(AccountRemindActivity.this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With no stored or picked time, the default is tomorrow at 20:00, built as a date string
        // with the current day plus one and then parsed back to milliseconds.
        if (remindTime == -1) {
            // set default remind time
            remindTime = CommonUtils.parseDateTime(CommonUtils.getCurrentYear() + "年"
                    + (CommonUtils.getCurrentMonth() + 1) + "月"
                    + (CommonUtils.getCurrentDay() + 1) + "日20:00:00");
        }
        // A past time keeps its time of day and moves to today, or to tomorrow if that has also
        // passed. For example, a stored 21:00 from yesterday, checked at 10:00, becomes today 21:00.
        if (remindTime < System.currentTimeMillis()) {
            // remind time already passed, keep its time of day
            remindTime = CommonUtils.parseDateTime(CommonUtils.getCurrentYear() + "年"
                    + (CommonUtils.getCurrentMonth() + 1) + "月"
                    + CommonUtils.getCurrentDay() + "日"
                    + CommonUtils.timeFormat.format(new Date(remindTime)));
            // This second check catches a time of day that has already passed today. For example,
            // a stored 08:00 from yesterday, checked at 10:00, becomes today 08:00, which is still
            // past, so one day (86,400,000 ms) is added to give tomorrow 08:00.
            if (remindTime < System.currentTimeMillis()) {
                remindTime += 24 * 60 * 60 * 1000;
            }
        }
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps, then repeats every 24
        // hours. Registering with an equal PendingIntent replaces any earlier alarm rather than
        // adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                remindTime, 24 * 60 * 60 * 1000, pendingIntent);
    }

    private void cancelAlarm() {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, NotifiServices.class);
        intent.putExtra("messageText", messageText);
        intent.setAction("com.lanvolin.squirrelaccountbook.AccountRemindActivity");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent =
                PendingIntent.getService(AccountRemindActivity.this, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jizhangtixing_lin_time:
                showTimePicker();
                break;
            default:
                break;
        }
    }

    private void showTimePicker() {
        TimeHmsSelectDialog timeDialog = new TimeHmsSelectDialog(this, remindTime);
        timeDialog.setOnTimeSelectListener(new TimeHmsSelectDialog.TimeHmsSelectListener() {

            @Override public void onTimeSelected(String[] timeYMDHM) {
                CommonUtils.ignoreText(timeYMDHM.toString());
                timeText.setText(timeYMDHM[0] + " " + timeYMDHM[1] + ":" + timeYMDHM[2]);

                // Converts the dialog's 12-hour reading to 24-hour time: afternoon 3 becomes 15,
                // afternoon 12 stays 12, and morning 12 becomes 0.
                int h = Integer.parseInt(timeYMDHM[1]);
                int m = Integer.parseInt(timeYMDHM[2]);
                if (timeYMDHM[0].equals("下午")) {
                    h += 12;
                    if (h == 24) h = 12;
                } else if (h == 12) h = 0;
                String temp = h + ":" + m + ":00";
                // The chosen time is placed on today's date; if it has already passed,
                // scheduleAlarm moves it to tomorrow when the user saves.
                remindTime = CommonUtils.parseDateTime(
                        CommonUtils.chineseDateFormat.format(new Date()) + temp);
            }
        });
        timeDialog.show();
    }

    /**
     * Saving checks the message and stores it. It then either schedules the alarm and stores its
     * possibly adjusted time, or cancels the alarm and removes the stored time so the next load
     * treats the reminder as off.
     */
    @Override public void onRightClick() {

        // save text
        messageText = messageInput.getText().toString();
        if (CommonUtils.isEmpty(messageText)) {
            messageText = "叮！约好这个时间来记账，不准再拖啦~";
        }

        // Over 30 characters nothing is saved, and the screen stays open so the text can be
        // shortened.
        if (messageText.length() > 30) {
            showToast("最多输入30个字哦亲~");
        } else {
            settings.putString2("accountRemindText", messageText);
            if (switchButton.isChecked()) {
                scheduleAlarm();
                // Stored after scheduleAlarm, so the saved value is the rolled-forward time that
                // was actually registered.
                settings.putLong("accountRemindTime", remindTime);
            } else {
                cancelAlarm();
                settings.remove("accountRemindTime");
            }
            finish();
            showToast("保存成功！");
        }
    }
}

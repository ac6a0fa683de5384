/*
 * Walks the reminder settings screen through switching on, picking a time and saving with an
 * over-long and then a normal message, and checks the stored time, the alarm scheduled, the
 * notification it raises and where tapping it leads. Helpers wrap the time picker, the save button
 * and the expected trigger time; save drains events before clicking so it returns only what the
 * save caused. After a relaunch the saved values must reappear, an empty message falls back to a
 * default text, and switching off removes the alarm and resets the stored time to -1.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Settings' 记账提醒: a daily alarm at the time picked, whose notification carries the message and opens the app; turned off, it is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AccountRemindTest {
    private final AppHost host = new AppHost();

    /**
     * Robolectric's record of alarms on the app's AlarmManager; the test expects it empty once the
     * reminder is off.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) MeApplication.getInstance().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Picks 上午 (0) or 下午 (1), the hour on the 12-hour clock and the minute. */
    private void pickTime(int amPm, int hour, int minute) {
        // Opens the picker sheet; values are set directly on each picker instead of by scrolling.
        host.click(R.id.jizhangtixing_lin_time);
        ((NumberPickerView) host.find(R.id.bs_timesel_np_shangwu)).setValue(amPm);
        ((NumberPickerView) host.find(R.id.bs_timesel_np_hour)).setValue(hour);
        ((NumberPickerView) host.find(R.id.bs_timesel_np_minute)).setValue(minute);
        host.click(R.id.bs_timesel_btn_ok);
    }

    /** Saves, with this message when the message is shown. */
    private String save(String message) {
        // null leaves the message field alone, as when the reminder is switched off.
        if (message != null) {
            ((EditText) host.find(R.id.setbudget_et_message)).setText(message);
        }
        // Drains earlier events so the returned text holds only this click's.
        host.events();
        host.click(R.id.titlebar_fl_right);
        return host.events().toString();
    }

    /** The next time the clock shows this hour and minute. */
    private static long next(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time already passed today moves to tomorrow; at 13:00, next(12, 30) is tomorrow 12:30.
        if (time.getTimeInMillis() < System.currentTimeMillis()) {
            time.add(Calendar.DATE, 1);
        }
        return time.getTimeInMillis();
    }

    private static long savedTime() {
        // -1 when no reminder time is stored.
        return SharedPrefsUtil.getInstance(MeApplication.getInstance()).getLong("accountRemindTime", -1L);
    }

    @Test
    public void theReminderRingsDailyWithItsMessageUntilTurnedOff() throws Exception {
        start(host);
        openSetting(host, R.id.setting_lin_jztx);
        assertEquals("记账提醒 | 完成 | 记账提醒", host.text());
        host.click(R.id.jizhangtixing_sb_kaiguan);
        assertEquals("记账提醒 | 完成 | 记账提醒 | 提醒时间 | [请选择] | 提醒周期 | 每天 | [提醒内容]", host.text());
        // 下午 with hour 12 is shown as 下午 12:30 and stored as 12:30 on the 24-hour clock, hence
        // next(12, 30).
        pickTime(1, 12, 30);
        assertTrue(host.text(), host.text().contains("| 提醒时间 | 下午 12:30 |"));
        // Thirty-one characters, one past the 30 the toast names, so this save is refused.
        assertTrue(save("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一").contains("toast: 最多输入30个字哦亲~"));
        assertTrue(save("记得记账").contains("toast: 保存成功！"));

        assertTrue(host.top() instanceof SettingActivity);
        assertEquals(next(12, 30), savedTime());
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(next(12, 30), alarm.getTriggerAtMs());
        // Repeats every 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Fires the alarm's PendingIntent by hand; settle lets what it starts run before
        // notification 1 is read.
        alarm.operation.send();
        host.settle();
        Notification shown = shadowOf((NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("松鼠记账", shown.extras.getString(Notification.EXTRA_TITLE));
        // The message followed by 点击进入。
        assertEquals("记得记账点击进入。", shown.extras.getString(Notification.EXTRA_TEXT));
        // Drained so only the tap's activity start is checked.
        host.events();
        shown.contentIntent.send();
        host.settle();
        assertTrue(host.events().contains("activity: com.lanvolin.squirrelaccountbook.activity.WelcomeActivity"));

        relaunch(host);
        openSetting(host, R.id.setting_lin_jztx);
        assertTrue(host.text(), host.text().contains("| 提醒时间 | 12:30 | 提醒周期 | 每天 | 记得记账"));
        // 上午 with hour 12 means 00:05, so next(0, 5).
        pickTime(0, 12, 5);
        assertTrue(save("").contains("toast: 保存成功！"));
        assertEquals(next(0, 5), savedTime());
        // The empty message was replaced by this default in the alarm's intent.
        assertEquals("叮！约好这个时间来记账，不准再拖啦~", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("messageText"));

        host.click(R.id.setting_lin_jztx);
        host.click(R.id.jizhangtixing_sb_kaiguan);
        // null because the message field is not filled with the reminder off.
        assertTrue(save(null).contains("toast: 保存成功！"));
        assertEquals(0, alarms().size());
        assertEquals(-1L, savedTime());
    }
}

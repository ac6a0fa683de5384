/*
 * Fills in a new recurring record from Settings one field at a time. Each save in between must be
 * stopped by the first check that still fails, in a fixed order: category, account, amount, cycle,
 * start, end, start in the past, equal dates, end before start, then amount. The test then saves a
 * weekly 3000.00 income into 支付宝 and checks the AUTOACCOUNT row and one TASK row per weekly date.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' 周期记账, 新建: each check with its message, then a weekly income saved with its occurrences. */
@RunWith(RobolectricTestRunner.class)
public class AutoAccountSetTest {
    private final AppHost host = new AppHost();
    /**
     * All dates are picked in the next year, so they lie in the future once the start-in-the-past
     * check has been dealt with.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /**
     * Discards earlier events, taps 完成 and returns only the events that the save produced.
     */
    private String save() {
        host.events();
        host.click(R.id.titlebar_fl_right);
        return host.events().toString();
    }

    /** Picks a date of next year on the start or end row, then saves. */
    private String pickAndSave(int row, int month, int day) {
        host.click(row);
        pickDate(host, year, month, day);
        return save();
    }

    @Test
    public void aRecurringRecordIsCheckedThenSavedWithEachOccurrence() {
        start(host);
        assertTrue(openSetting(host, R.id.setting_lin_cfjz) instanceof AutoAccountActivity);
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof AutoAccountSetActivity);
        // A new plan starts on the 日常 book as an expense.
        assertTrue(host.text(), host.text().startsWith("周期记账 | 完成 | 账本 | 日常 | 收支 | 支出 | 金额 | 类别 | 账户 |"));
        assertTrue(save().contains("toast: 请先选择类别~"));
        host.click(R.id.autoaccountset_lin_leibie);
        host.click("餐饮");
        host.click(R.id.autoaccountset_lin_fangshi);
        host.click("收入");
        // Switching from expense to income drops 餐饮, an expense category, so the category check
        // fails again.
        assertTrue(save().contains("toast: 请先选择类别~"));
        host.click(R.id.autoaccountset_lin_leibie);
        host.click("工资");
        assertTrue(save().contains("toast: 请先选择所属账户~"));
        host.click(R.id.autoaccountset_lin_zhanghu);
        host.click("支付宝");
        assertTrue(save().contains("toast: 请输入记账金额~"));
        host.click(R.id.autoaccountset_lin_jine);
        // A zero amount gets through the amount-missing check. It is refused only after every date
        // check passes.
        amount(host, "0");
        assertTrue(save().contains("toast: 请选择记账周期~"));
        host.click(R.id.autoaccountset_lin_zhouqi);
        host.click("每周");
        assertTrue(save().contains("toast: 请选择记账开始时间~"));
        host.click(R.id.autoaccountset_lin_kaishishijian);
        // Confirming without choosing a date fills the start row, but that start is already in the
        // past by the time the plan is saved.
        host.click(R.id.bs_timesel_btn_ok);
        assertTrue(save().contains("toast: 请选择记账结束时间~"));
        assertTrue(pickAndSave(R.id.autoaccountset_lin_jieshushijian, 1, 5).contains("toast: 开始时间不能小于当前时间哦亲~"));
        assertTrue(pickAndSave(R.id.autoaccountset_lin_kaishishijian, 1, 5).contains("toast: 开始时间和结束时间不能相同~"));
        // An end of 1 January against a start of 5 January is earlier than the start.
        assertTrue(pickAndSave(R.id.autoaccountset_lin_jieshushijian, 1, 1).contains("toast: 结束时间不能早于开始时间~"));
        assertTrue(pickAndSave(R.id.autoaccountset_lin_jieshushijian, 2, 2).contains("toast: 金额输入有误~"));
        host.click(R.id.autoaccountset_lin_jine);
        amount(host, "3000");
        assertTrue(save().contains("toast: 新建周期记账成功~"));

        assertTrue(host.top() instanceof AutoAccountActivity);
        assertTrue(host.text(), host.text().contains("周期记账 | 新建 | 工资 | 每周 | 3000.00"));
        String bindId = row("select bindId from AUTOACCOUNT");
        // totalAccountCount 5 comes from weekly dates running from 5 January to 2 February: the
        // 5th, 12th, 19th and 26th of January and 2 February. Account 11 is 支付宝, and
        // alreadyAccountCount starts at 0.
        assertEquals("1 2 3000.00 " + category("工资").getId() + " " + MeApplication.currentBook.get_id() + " 11 5 0 8888",
                row("select type, timeType, money, categoryId, bookId, accountId, totalAccountCount, alreadyAccountCount, userId from AUTOACCOUNT"));
        Calendar day = Calendar.getInstance();
        // Each expected occurrence falls at 08:08:08 with zero milliseconds, and each is 7 days
        // after the one before.
        day.set(year, Calendar.JANUARY, 5, 8, 8, 8);
        day.set(Calendar.MILLISECOND, 0);
        StringBuilder weekly = new StringBuilder();
        for (int week = 0; week < 5; week++) {
            weekly.append(week == 0 ? "" : " ").append(day.getTimeInMillis());
            day.add(Calendar.DATE, 7);
        }
        // Each occurrence must have one unkept TASK row tied to the plan's bindId, with the
        // amount, the account and the text '自动记账'.
        assertEquals(weekly.toString(), row("select keepAccountTime from TASK where bindId=? and isKeep=0 and type=1 and money='3000.00' and accountId=11 and textInfo='自动记账' order by keepAccountTime", bindId));
    }
}

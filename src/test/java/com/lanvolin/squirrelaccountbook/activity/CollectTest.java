/*
 * Lends 500 and drives MyShouKuanActivity through its checks in order: no account, no amount,
 * zero, then a date before the loan, before a valid collection is saved. The loan and that
 * collection are then edited from the wallet's account screens, each with its own date check. The
 * rest is collected to settle the loan, which is then deleted from the history together with its
 * collections. Finally, collections of 0.1 and 0.2 must settle a 0.3 loan.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money lent is collected from the lend list with the collect screen's checks; the loan and a collection are edited from the accounts' screens with their date checks; the settled loan is in the history and deleted whole. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private final AppHost host = new AppHost();

    /**
     * Fills the amount and the day of the month, then saves through saveReturn. The asserts search
     * the returned string for each check's toast.
     */
    private String collect(String money, int day) {
        return saveReturn(host, R.id.myshoukuan_ev_money, R.id.myshoukuan_tv_time, money, day);
    }

    @Test
    public void aLoanIsCollectedEditedSettledAndDeleted() {
        start(host);
        openWallet(host);
        // The loan is dated day 10 of this month, which is the day later shown as monthDay(10).
        newLoan(host, "借出", "500", "李四", 10);
        assertTrue(host.click("李四") instanceof MyShouKuanActivity);
        assertEquals("收款 | 完成 | " + CommonUtils.chineseMonthDayFormat.format(new Date()) + " | [选择账户] | [收款金额]", host.text());
        // The checks answer in this order: the account first, then an empty amount, zero, and the
        // date.
        assertTrue(collect("", 0).contains("toast: 请先选择一个账户哦亲~"));
        host.click(R.id.myshoukuan_tv_account);
        host.click("微信");
        assertTrue(collect("", 0).contains("toast: 必须输入金额哦~"));
        assertTrue(collect("0", 0).contains("toast: 收款金额不能为0哦亲~"));
        // Day 5 is before the loan's day 10 and is refused. Day 12 passes and leaves 500 - 200 =
        // 300 owed.
        assertTrue(collect("200", 5).contains("toast: 收款时间不能比借款时间早哦亲~"));
        assertTrue(collect("200", 12).contains("toast: 收款成功！"));
        assertTrue(host.text(), host.text().matches("我的借出 \\| 历史 \\| 300.00 \\| .* \\| 李四 \\| 300.00"));
        host.back();
        assertTrue(host.text(), host.text().endsWith("| 借出 | 我得要 | 300.00"));

        walletRow(host, "现金");
        // The loan's row is edited from the 现金 account, which paid it out.
        host.longClick(host.find("借出"));
        assertTrue(host.click(R.id.accountedit_edit) instanceof UpdateJieKuanActivity);
        assertEquals("修改借出 | 完成 | 借出金额 | 500.0 | 李四 | " + monthDay(10) + " | 现金", host.text());
        // Day 14 would put the loan after the day-12 collection, so it is refused. Day 9 with 600
        // passes.
        assertTrue(saveLoanOn(host, 14, "600", "李四").contains("toast: 借款时间不能大于收款时间哦亲~"));
        assertTrue(saveLoanOn(host, 9, "600", "李四").contains("toast: 修改借款成功..."));
        // The loan's AccountDetail row now holds -600.00 with updateState 1, and 现金's balance
        // follows it.
        assertEquals("-600.00 1", row("select money, updateState from AccountDetail where type=4"));
        assertTrue(host.text(), host.text().startsWith("现金 | -600.00 |"));
        host.back();

        walletRow(host, "微信");
        host.longClick(host.find("收到[李四]的还款200元"));
        assertTrue(host.click(R.id.accountedit_edit) instanceof MyUpdateShouKuanActivity);
        assertEquals("编辑收款 | 完成 | " + monthDay(12) + " | 微信 | 200.0", host.text());
        // The collection may not move before the loan, which is now on day 9, so day 8 is refused
        // and day 11 passes. The row's text is rewritten with the new 250.
        assertTrue(collect("250", 8).contains("toast: 收款时间不能早于借款时间哦亲~"));
        assertTrue(collect("250", 11).contains("toast: 修改成功！"));
        assertEquals("250 收到[李四]的还款250元 1", row("select money, textInfo, updateState from AccountDetail where type=5"));
        assertTrue(host.text(), host.text().startsWith("微信 | 250.00 |"));
        host.back();

        // 600 - 250 = 350 is still owed, so collecting 350 settles the loan and the lend list
        // shows 0.00.
        walletRow(host, "借出");
        host.click("李四");
        host.click(R.id.myshoukuan_tv_account);
        host.click("微信");
        collect("350", 12);
        assertEquals("我的借出 | 历史 | 0.00", host.text());
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof MyHistoryJieChuActivity);
        assertTrue(host.text(), host.text().matches("已还完的借出 \\| 0.00 \\| .* \\| 李四 \\| 已还完"));
        host.longClick(host.find("李四"));
        assertTrue(host.text(), host.text().endsWith("您将要删除此条借出记录，那么与之相关的收款记录也将被删除，您确定吗？ | 取消 | 删除"));
        host.click("删除");
        // Deleting the settled loan takes the loan and its two collections, three rows in all, and
        // each is left with isDel 1 rather than removed.
        assertTrue(host.events().contains("toast: 删除了3条记录"));
        assertEquals("1 1 1", row("select isDel from AccountDetail"));
        assertEquals("已还完的借出 | 0.00", host.text());

        // collections whose sum leaves a floating residue settle the loan all the same
        host.back();
        // The add button on the lend list starts a new loan of 0.3.
        host.click(R.id.myjieru_flb_add);
        saveLoanOn(host, 10, "0.3", "王五");
        // In double arithmetic 0.1 + 0.2 is 0.30000000000000004, not 0.3. The list must still show
        // 0.00 owed after both collections.
        for (String money : new String[]{"0.1", "0.2"}) {
            host.click("王五");
            host.click(R.id.myshoukuan_tv_account);
            host.click("微信");
            collect(money, 12);
        }
        assertEquals("我的借出 | 历史 | 0.00", host.text());
    }
}

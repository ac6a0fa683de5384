/*
 * Records two expenses in different months into 现金, opens that account from the wallet and checks
 * the month view's header, totals and rows. It then adjusts the balance, checks the AccountDetail
 * row this writes and that it cannot be edited, switches to last month, edits that record through
 * the input page and deletes it. Each expected balance follows from the step before, so the steps
 * must run in this order.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account's screen: the month's rows under day headers with the out and in totals, the balance adjusted, another month, and a record edited and deleted from there. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    private final AppHost host = new AppHost();

    /**
     * Formats a date the way the day headers show it.
     */
    private static String day(Calendar day) {
        return CommonUtils.chineseDateFormat.format(day.getTime());
    }

    @Test
    public void anAccountShowsItsMonthsAndItsRowsAreEditedFromThere() {
        start(host);
        Calendar today = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        record("30", "餐饮", lastMonth, "上月");
        record("100", "交通", today, "地铁");
        openWallet(host);
        assertTrue(walletRow(host, "现金") instanceof UserAccountActivity);
        // The balance -130.00 counts both records, while this month's out total is 100.00 only.
        assertEquals("现金 | -130.00 | " + today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月 | 100.00 | 0.00 | " + day(today) + " | 流出 | -100.00 | 交通 | 地铁 | 100.00", host.text());

        host.click(R.id.useraccount_tv_yue);
        ((EditText) host.find(R.id.yueedit_et_main)).setText("500");
        host.click(R.id.yueedit_btn_ok);
        // The adjustment is 500 - (-130) = 630, stored as a type 6 detail row with its message.
        assertEquals("630.0 账户余额由[-130.0]元调整为[500.0]元", row("select money, textInfo from AccountDetail where type=6"));
        assertTrue(host.text(), host.text().startsWith("现金 | 500.00 |") && host.text().endsWith("| 流出 | -100.00 | 流入 | 630.00 | 交通 | 地铁 | 100.00 | 余额调整 | 账户余额由[-130.0]元调整为[500.0]元 | 630.00"));
        host.longClick(host.find("余额调整"));
        // Drained so the next check sees only the edit click's toast.
        host.events();
        host.click(R.id.accountedit_edit);
        assertTrue(host.events().contains("toast: 余额调整不能编辑哦亲~"));

        // The month picker is 1-based, hence MONTH + 1.
        host.click(R.id.useraccount_tv_time);
        ((NumberPickerView) host.find(R.id.bs_timesel_np_year)).setValue(lastMonth.get(Calendar.YEAR));
        ((NumberPickerView) host.find(R.id.bs_timesel_np_month)).setValue(lastMonth.get(Calendar.MONTH) + 1);
        host.click(R.id.bs_timesel_btn_ok);
        assertTrue(host.text(), host.text().endsWith("| 30.00 | 0.00 | " + day(lastMonth) + " | 流出 | -30.00 | 餐饮 | 上月 | 30.00"));
        host.longClick(host.find("餐饮"));
        // Editing goes back to HomeActivity's input page.
        assertTrue(host.click(R.id.accountedit_edit) instanceof HomeActivity);
        host.click(android.R.id.button2);
        // The amount becomes 40 instead of 30, so the balance drops by 10 to 490.
        keys(host, "40=");
        assertTrue(host.click(R.id.input_tv_save) instanceof UserAccountActivity);
        assertTrue(host.events().contains("toast: 修改账目成功"));
        assertTrue(host.text(), host.text().startsWith("现金 | 490.00 |") && host.text().endsWith("| 餐饮 | 上月 | 40.00"));

        host.longClick(host.find("餐饮"));
        host.click(R.id.accountedit_del);
        assertTrue(host.text(), host.text().contains("此条账目将被删除，并且无法恢复"));
        host.click("删除");
        assertTrue(host.events().contains("toast: 删除成功！"));
        // Deleting sets isDel to 1 instead of removing the row.
        assertEquals("1", row("select isDel from ACCOUNT where textInfo='上月'"));
        // The deleted 40 returns: 490 + 40 = 530.
        assertTrue(host.text(), host.text().startsWith("现金 | 530.00 |"));
        host.back();
        // The wallet shows the same 530 balance after going back.
        assertTrue(host.text(), host.text().contains("| 现金 | 530.00 |"));
    }
}

/*
 * Drives one borrowed loan of 1000 through the loan detail, the repayment form and both edit
 * screens on a single host, checking each screen's text and toast as it goes. The repay helper
 * fills and saves the repayment form and returns the events of that save as text, so one call both
 * acts and yields what is asserted. repayMore first opens a fresh form from the detail with the
 * 支付宝 account. The steps must run in this order, because each balance asserted depends on every
 * repayment and edit before it.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A loan's detail: repayments with their checks, the loan and a repayment edited with their date checks, an overpaid loan with its warning and one repayment deleted, the settled loan in the history and deleted whole. */
@RunWith(RobolectricTestRunner.class)
public class RepayTest {
    /**
     * A single host carries all screens, clicks and texts, so state from one step is what the next
     * step sees.
     */
    private final AppHost host = new AppHost();

    private String repay(String money, int day) {
        // Fills the amount and picks the day of the month, then saves. The calls with day 0 expect
        // a toast that comes before any date check.
        return saveReturn(host, R.id.myhuankuan_et_money, R.id.myhuankuan_tv_time, money, day);
    }

    /** The detail's button, the account 支付宝 and a repayment on the 12th. */
    private void repayMore(String money) {
        host.click(R.id.myjierudetail_flb_main);
        host.click(R.id.myhuankuan_tv_account);
        host.click("支付宝");
        repay(money, 12);
    }

    @Test
    public void aLoanIsRepaidEditedSettledAndDeleted() {
        start(host);
        openWallet(host);
        newLoan(host, "借入", "1000", "张三", 10);
        assertTrue(host.click("张三") instanceof MyJieRuDetailActivity);
        // The balance equals the loan amount of 1000 while nothing has been repaid.
        assertEquals("张三 | 1000.00 | " + monthDay(10) + " | 借入 | 1000.00", host.text());

        assertTrue(host.click(R.id.myjierudetail_flb_main) instanceof MyHuanKuanActivity);
        // The toasts show the check order: the account first, then an empty or lone "." amount,
        // then zero, then a date before the loan's 10th.
        assertTrue(repay("", 0).contains("toast: 请先选择一个账户哦亲~"));
        host.click(R.id.myhuankuan_tv_account);
        host.click("支付宝");
        assertTrue(repay("", 0).contains("toast: 必须输入金额哦~"));
        assertTrue(repay(".", 0).contains("toast: 必须输入金额哦~"));
        assertTrue(repay("0", 0).contains("toast: 还款金额不能为0哦亲~"));
        assertTrue(repay("400", 5).contains("toast: 还款时间不能比借款时间早哦亲~"));
        assertTrue(repay("400", 12).contains("toast: 还款成功！"));
        // 1000 − 400 leaves 600, and the repayment's row follows the loan's row.
        assertEquals("张三 | 600.00 | " + monthDay(10) + " | 借入 | 1000.00 | " + monthDay(12) + " | 还款 | 还给[张三]400元 | 400.00", host.text());

        host.click("借入");
        assertTrue(host.click(R.id.accountedit_edit) instanceof UpdateJieKuanActivity);
        assertEquals("修改借入 | 完成 | 借入金额 | 1000.0 | 张三 | " + monthDay(10) + " | 现金", host.text());
        // The loan can't move to the 14th, past the repayment on the 12th. Moving it to the 9th
        // with 1200 is accepted, and 1200 − 400 gives 800.
        assertTrue(saveLoanOn(host, 14, "1200", "张三").contains("toast: 借款时间不能大于还款时间哦亲~"));
        assertTrue(saveLoanOn(host, 9, "1200", "张三").contains("toast: 修改借款成功..."));
        assertTrue(host.text(), host.text().startsWith("张三 | 800.00 | " + monthDay(9) + " | 借入 | 1200.00"));

        host.click("还给[张三]400元");
        assertTrue(host.click(R.id.accountedit_edit) instanceof MyUpdateHuanKuanActivity);
        assertEquals("编辑还款 | 完成 | " + monthDay(12) + " | 支付宝 | 400.0", host.text());
        // The 8th would fall before the loan's new date, the 9th. The 11th is accepted.
        assertTrue(repay("500", 8).contains("toast: 还款时间不能早于借款时间哦亲~"));
        assertTrue(repay("500", 11).contains("toast: 修改成功！"));
        // The edited repayment is stored as −500 with updateState 1, and 1200 − 500 leaves 700.
        assertEquals("-500 还给[张三]500元 1", row("select money, textInfo, updateState from AccountDetail where type=3"));
        assertTrue(host.text(), host.text().startsWith("张三 | 700.00 |"));

        repayMore("800");
        // 700 − 800 gives −100, and the warning icon then explains the negative balance.
        assertTrue(host.text(), host.text().startsWith("张三 | -100.00 |"));
        host.click(R.id.myjierudetail_iv_tanhao);
        assertTrue(host.text(), host.text().contains("为什么出现负数 | 当借入金额出现负数，说明您还款金额已多于借入金额"));
        host.click("关闭");
        host.click("还给[张三]800元");
        host.click(R.id.accountedit_del);
        assertTrue(host.text(), host.text().endsWith("此条还款记录将被删除，您确定吗？ | 取消 | 删除"));
        host.click("删除");
        assertTrue(host.events().contains("toast: 删除了1条记录"));
        // Deleting the 800 repayment brings the balance back to 700.
        assertTrue(host.text(), host.text().startsWith("张三 | 700.00 |"));

        repayMore("700");
        // Repaying exactly 700 settles the loan at 0.00, so it leaves the list and appears under
        // 历史.
        assertTrue(host.text(), host.text().startsWith("张三 | 0.00 |"));
        host.back();
        assertEquals("我的借入 | 历史 | 0.00", host.text());
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof MyHistoryJieRu);
        assertTrue(host.text(), host.text().matches("已还完的借款 \\| 0.00 \\| .* \\| 张三 \\| 已还完"));
        host.click("张三");
        host.click("借入");
        host.click(R.id.accountedit_del);
        assertTrue(host.text(), host.text().endsWith("您将要删除此条借入记录，那么与之相关的还款记录也将被删除，您确定吗？ | 取消 | 删除"));
        host.click("删除");
        // The loan and its two remaining repayments make 3 records. All four rows, the 800
        // repayment deleted earlier included, stay in the table with isDel 1.
        assertTrue(host.events().contains("toast: 删除了3条记录"));
        assertEquals("1 1 1 1", row("select isDel from AccountDetail"));
        assertTrue(host.top() instanceof MyHistoryJieRu);
    }
}

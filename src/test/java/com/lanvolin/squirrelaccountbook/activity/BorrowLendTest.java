/*
 * Creates one borrowing and one lending from the wallet's loan rows and checks the form's guards
 * along the way: bad, zero or too large amounts, a missing name and a name over five characters.
 * The borrowing of 1000.00 goes into cash with a remark, and the lending of 500.00 comes from 信用卡.
 * Both lists, the wallet's loan section, the AccountDetail rows and the credit card's balance are
 * checked afterward.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet's loan rows: money borrowed from the 借入 row and lent from the 借出 row, with the form's checks, listed and counted in the wallet. */
@RunWith(RobolectricTestRunner.class)
public class BorrowLendTest {
    private final AppHost host = new AppHost();

    @Test
    public void moneyIsBorrowedAndLentAndTheWalletFollows() {
        start(host);
        openWallet(host);
        assertTrue(walletRow(host, "借入") instanceof MyJieRuActivity);
        assertEquals("我的借入 | 历史 | 0.00", host.text());
        assertTrue(host.click(R.id.myjieru_flb_add) instanceof CreateJieKuanActivity);
        // The expected date is formatted the same way the form shows today's date.
        String today = CommonUtils.chineseMonthDayFormat.format(new Date());
        assertEquals("新建借入 | 完成 | 借入金额 | [0.00] | [借钱给你的人] | " + today + " | 现金", host.text());
        assertTrue(saveLoan(host, "", "张三").contains("toast: 金额输入错误~"));
        assertTrue(saveLoan(host, "0", "张三").contains("toast: 借出金额不能为0啊亲~"));
        assertTrue(saveLoan(host, "1000000000", "张三").contains("toast: 借出金额太多了啊土豪~"));
        assertTrue(saveLoan(host, "1000", "").contains("toast: 必须输入对方名称哦~"));
        // 张三李四王五 has six characters, one more than the limit of five.
        assertTrue(saveLoan(host, "1000", "张三李四王五").contains("toast: 借款人姓名不能超过5个字哦亲，您可以选择输入备注..."));
        // The remark field is opened here so the saved borrowing carries 买车.
        host.click(R.id.createjiekuan_iv_beizhu);
        ((EditText) host.find(R.id.createjiekuan_et_textinfo)).setText("买车");
        assertTrue(saveLoan(host, "1000", "张三").contains("toast: 新建借款成功..."));
        // The middle part of the pattern stands for the date column.
        assertTrue(host.text(), host.text().matches("我的借入 \\| 历史 \\| 1000.00 \\| .* \\| 张三 \\| 买车 \\| 1000.00"));
        host.back();
        // The 1000.00 borrowed goes into cash, so the wallet total rises from 0.00 to 1000.00.
        assertTrue(host.text(), host.text().startsWith("我的钱包 | 转账 | 1000.00 |") && host.text().contains("| 借入 | 我得还 | 1000.00 |"));

        assertTrue(walletRow(host, "借出") instanceof MyJieChuActivity);
        host.click(R.id.myjieru_flb_add);
        assertEquals("新建借出 | 完成 | 借出金额 | [0.00] | [收到借款的人] | " + today + " | 现金", host.text());
        host.click(R.id.createjiekuan_tv_account);
        host.click("信用卡");
        assertTrue(saveLoan(host, "500", "李四").contains("toast: 新建借款成功..."));
        assertTrue(host.text(), host.text().matches("我的借出 \\| 历史 \\| 500.00 \\| .* \\| 李四 \\| 500.00"));
        host.back();
        assertTrue(host.text(), host.text().endsWith("| 我的借款 | 借入 | 我得还 | 1000.00 | 借出 | 我得要 | 500.00"));
        // Ordered by type: the borrowing is on account 8 (cash) with type 2 and +1000.00, and the
        // lending is on account 10 (信用卡) with type 4 and -500.00 and an empty remark.
        assertEquals("8 2 1000.00 张三 买车 10 4 -500.00 李四 ", row("select accountId, type, money, bindName, textInfo from AccountDetail order by type"));
        walletRow(host, "信用卡");
        assertTrue(host.text(), host.text().startsWith("信用卡 | -500.00 |"));
    }
}

/*
 * Walks one account through its settings screen: a 30.00 meal recorded from cash drives its
 * balance to -30.00, and deleting it is refused while that record uses it. It is then renamed,
 * retyped, switched on its 计入总余额 switch and given a new balance, and both the database row and the
 * wallet are checked. A second account with no rows is deleted softly. The last check clears every
 * other account straight in the table, so that deleting the one left hits the only-account guard.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.database.DatabaseManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account's settings: rename, type, counted or not and balance are saved; deleting is refused while rows use the account and for the only account, and done otherwise. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * A single host drives every screen in the test, so each click lands on whichever activity is
     * on top at that moment.
     */
    private final AppHost host = new AppHost();

    @Test
    public void anAccountIsChangedAndDeletedOnlyWhenNothingUsesIt() {
        start(host);
        // The record is made before any account screen opens, which is why the first balance shown
        // is -30.00 rather than 0.00.
        record("30", "餐饮", Calendar.getInstance(), "");
        openWallet(host);
        walletRow(host, "现金");
        assertTrue(host.click(R.id.useraccount_ib_set) instanceof UserAccountSetActivity);
        assertEquals("设置账户 | 完成 | 名称 | 现金 | 余额 | -30.00 | 类型 | 现金账户 | 计入总余额 | 删除账户", host.text());
        host.click(R.id.useraccountset_btn_del);
        // This refusal only happens because the earlier record still points at the cash account.
        assertTrue(host.text(), host.text().endsWith("此账户下含有关联的账目和账单数据，请删除后重试！ | 知道了"));
        host.click("知道了");

        host.click(R.id.useraccountset_lin_name);
        ((EditText) host.find(R.id.inputdialogplus_et_main)).setText("零钱");
        host.click(R.id.inputdialogplus_btn_ok);
        host.click(R.id.useraccountset_lin_leixing);
        host.click("储值卡账户");
        host.click(R.id.useraccountset_sb_jiruyue);
        host.click(R.id.useraccountset_lin_yue);
        ((EditText) host.find(R.id.yueedit_et_main)).setText("100");
        host.click(R.id.yueedit_btn_ok);
        // The events are read and discarded here so that the check after saving sees only what the
        // save produced.
        host.events();
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof UserAccountActivity);
        assertTrue(host.events().contains("toast: 保存成功！"));
        // The type-6 detail row holds the change rather than the new balance: the balance moves
        // from -30.00 to 100.00, so it stores 100 - (-30) = 130.00. Account 8 is the cash account
        // renamed to 零钱.
        assertEquals("零钱 6 1 1 130.00", row("select a.name, a.type, a.isReckon, a.updateState, d.money from UserAccount a join AccountDetail d on d.accountId=a._id and d.type=6 where a._id=8"));
        assertTrue(host.text(), host.text().startsWith("零钱 | 100.00 |"));
        // The balance is set to zero and then back to 100, which shows that a zero balance is
        // accepted and saved.
        setBalance("0");
        assertTrue(host.text(), host.text().startsWith("零钱 | 0.00 |"));
        setBalance("100");
        host.back();
        // The wallet total reads 0.00 even though 零钱 shows 100.00, so after its switch was flipped
        // the account no longer counts toward the total.
        assertTrue(host.text(), host.text().startsWith("我的钱包 | 转账 | 0.00 | 我的账户 | 零钱 | 100.00 | 储蓄卡"));

        walletRow(host, "储蓄卡");
        host.click(R.id.useraccount_ib_set);
        host.click(R.id.useraccountset_btn_del);
        // 储蓄卡 has no records, so the delete passes the in-use check and asks for confirmation
        // instead.
        assertTrue(host.text(), host.text().endsWith("您将要删除此账户，并且不可恢复，您确定吗？ | 取消 | 删除"));
        host.events();
        assertTrue(host.click("删除") instanceof WalletActivity);
        assertTrue(host.events().contains("toast: 删除成功！"));
        // Deleting is soft: the row stays in UserAccount with isDel set to 1.
        assertEquals("1 2", row("select isDel, updateState from UserAccount where name='储蓄卡' and userId=8888"));
        assertTrue(host.text(), host.text().contains("| 零钱 | 100.00 | 信用卡 | 0.00 |"));

        // The other accounts go straight from the table: 信用卡 is left as the only one.
        DatabaseManager.getInstance().acquireDatabase().execSQL("update UserAccount set isDel=1 where userId=8888 and name<>'信用卡'");
        walletRow(host, "信用卡");
        host.click(R.id.useraccount_ib_set);
        host.click(R.id.useraccountset_btn_del);
        // Each row in use has been cleared by now, so the only guard left to stop the delete is
        // the one for the last remaining account.
        assertTrue(host.text(), host.text().endsWith("这是您唯一的账户，不能被删除~ | 知道了"));
    }

    /** From the account's screen, its balance set and saved. */
    private void setBalance(String amount) {
        host.click(R.id.useraccount_ib_set);
        host.click(R.id.useraccountset_lin_yue);
        ((EditText) host.find(R.id.yueedit_et_main)).setText(amount);
        host.click(R.id.yueedit_btn_ok);
        // Saving lands back on the account's screen, which lets the caller check the new balance
        // there and call this method again straight away.
        host.click(R.id.titlebar_fl_right);
    }
}

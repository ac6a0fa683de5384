/*
 * Walks the wallet's "+ 添加账户" flow. A template is picked on the first screen; the second screen's
 * name, balance and type rows are then set with their checks, and the account is switched out of
 * the total balance. The new account's UserAccount row and its opening-balance AccountDetail row
 * are then read back.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet's "+ 添加账户": a template, then the name, opening balance, type and whether it counts, each with its checks. */
@RunWith(RobolectricTestRunner.class)
public class CreateWalletAccountTest {
    private final AppHost host = new AppHost();

    /**
     * Drains events before confirming, so the returned string holds only what this confirmation
     * caused. balance and save follow the same pattern.
     */
    private String name(String name) {
        ((EditText) host.find(R.id.inputdialogplus_et_main)).setText(name);
        host.events();
        host.click(R.id.inputdialogplus_btn_ok);
        return host.events().toString();
    }

    private String balance(String amount) {
        ((EditText) host.find(R.id.yueedit_et_main)).setText(amount);
        host.events();
        host.click(R.id.yueedit_btn_ok);
        return host.events().toString();
    }

    private String save() {
        host.events();
        host.click(R.id.titlebar_fl_right);
        return host.events().toString();
    }

    @Test
    public void anAccountIsCreatedWithItsTypeBalanceAndCount() {
        start(host);
        openWallet(host);
        assertTrue(walletRow(host, "+ 添加账户") instanceof CreateUserAccountStap1Activity);
        assertEquals("新建账户 | 现金账户 | 储蓄卡账户 | 信用卡账户 | 网络账户 | 股票账户 | 理财账户 | 储值卡账户", host.text());
        assertTrue(host.click("网络账户") instanceof CreateUserAccountStap2Activity);
        assertEquals("新建账户 | 完成 | 名称 | 未命名 | 余额 | 0.00 | 类型 | 网络账户 | 计入总余额", host.text());
        // Saving with the default 未命名 is refused until a name is entered.
        assertTrue(save().contains("toast: 请先输入账户名称吧亲~"));
        host.click(R.id.createuseraccountstap2_lin_name);
        assertTrue(name("").contains("toast: 账户名称不能为空哦亲"));
        assertTrue(name("零钱通零钱通零").contains("toast: 账户名称最多为8个字"));
        assertEquals("零钱通零钱通", ((EditText) host.find(R.id.inputdialogplus_et_main)).getText().toString());
        host.click(R.id.inputdialogplus_btn_quxiao);
        host.click(R.id.createuseraccountstap2_lin_name);
        name("现金");
        // The duplicate 现金 is accepted by the dialog and refused only when the form is saved.
        assertTrue(save().contains("toast: 已存在此账户名，请换个名字吧~"));
        host.click(R.id.createuseraccountstap2_lin_name);
        name("零钱通");

        host.click(R.id.createuseraccountstap2_lin_yue);
        assertTrue(balance("").contains("toast: 金额不能为空"));
        // The balance dialog refuses an empty value, non-numeric text, and values past the upper
        // and lower bounds before 250.5 is accepted.
        assertTrue(balance("abc").contains("toast: 金额输入有误"));
        assertTrue(balance("1000000000").contains("toast: 金额输入过大"));
        assertTrue(balance("-1000000000").contains("toast: 金额输入过小"));
        balance("250.5");
        host.click(R.id.createuseraccountstap2_lin_leixing);
        host.click("股票账户");
        host.events();
        // Flipping the switch is confirmed only by its toast; the switch's label stays in the text
        // either way.
        host.click(R.id.createuseraccountstap2_sb_jiruyue);
        assertTrue(host.events().contains("toast: 此账户将不会计入总余额中"));
        assertEquals("新建账户 | 完成 | 名称 | 零钱通 | 余额 | 250.50 | 类型 | 股票账户 | 计入总余额", host.text());
        assertTrue(save().contains("toast: 新建账户成功"));

        assertTrue(host.top() instanceof WalletActivity);
        // Joins the account to its opening detail row: account type 4 and isReckon 1, detail type
        // 6 with 250.50 and its text.
        assertEquals("4 1 6 250.50 账户余额默认设置为[250.5]元", row("select a.type, a.isReckon, d.type, d.money, d.textInfo from UserAccount a join AccountDetail d on d.accountId=a._id where a.name='零钱通' and a.userId=8888"));
        // The wallet's header still reads 0.00.
        assertTrue(host.text(), host.text().startsWith("我的钱包 | 转账 | 0.00 |"));
        // Opening the add screen and backing out returns to the wallet, where the new account is
        // listed just before "+ 添加账户".
        walletRow(host, "+ 添加账户");
        host.back();
        assertTrue(host.text(), host.text().contains("| 零钱通 | 250.50 | + 添加账户 |"));
    }
}

/*
 * Drives the transfer screen through AppHost and the RecordSteps helpers in one continuous run, so
 * later steps depend on earlier ones. First each rejected save is checked by its toast. Then a
 * full transfer is saved and checked on the wallet screen and in the AccountDetail rows. Finally
 * that transfer is edited and deleted from the cash account's list. ok() presses "=" and returns
 * only the events that press produced.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The wallet's 转账: its checks, a transfer with remark, date and photo that both balances follow, then edited and deleted from the account's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferTest {
    /**
     * JUnit makes a new instance for each test method, so each test drives a fresh host.
     */
    private final AppHost host = new AppHost();

    private String ok() {
        // The result of this call is dropped, so it serves only to clear events queued by earlier
        // steps; the second call then holds just what "=" raised.
        host.events();
        keys(host, "=");
        return host.events().toString();
    }

    @Test
    public void aTransferMovesMoneyAndIsEditedAndDeletedWhole() {
        // Registers AppHost.Gallery under the "media" authority so the 拍照 step has a media store
        // to write to.
        Robolectric.buildContentProvider(AppHost.Gallery.class).create("media");
        // The photo step writes to storage, so storage permission is granted up front to avoid a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(host);
        openWallet(host);
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof ExChangeActivity);
        // The checks fire in this order: zero amount, too large, no source, no destination, same
        // account. Each step supplies just enough input to pass the earlier checks.
        assertTrue(ok().contains("toast: 转账金额不能为0啊亲~"));
        keys(host, "1000000000");
        assertTrue(ok().contains("toast: 转账金额太多了啊土豪~"));
        // Empties the oversized amount before typing 50.
        host.click(R.id.num_tv_clear);
        keys(host, "50");
        assertTrue(ok().contains("toast: 请先选择转出账户"));
        host.click(R.id.exchange_lin_zhuanchu);
        host.click("现金");
        assertTrue(ok().contains("toast: 请先选择转入账户"));
        host.click(R.id.exchange_lin_zhuanru);
        // Picking 现金 on both sides is what reaches the same-account check.
        host.click("现金");
        assertTrue(ok().contains("toast: 转入和转出账户不能相同哦亲"));
        host.click(R.id.exchange_lin_zhuanru);
        host.click("支付宝");
        host.click(R.id.exchange_iv_beizhu);
        ((EditText) host.find(R.id.exchange_et_textinfo)).setText("充值");
        host.click(R.id.exchange_tv_time);
        // Sets the transfer to the 3rd of the month; the assertion on DAY_OF_MONTH checks this.
        pickDay(host, 3);
        host.click(R.id.exchange_iv_imagebtn);
        host.click("拍照");
        assertTrue(ok().contains("toast: 新建转账成功..."));

        assertTrue(host.top() instanceof WalletActivity);
        // Cash −50 and 支付宝 +50 while the other accounts stay at 0.00, so a transfer moves money
        // without counting as spending.
        assertTrue(host.text(), host.text().contains("| 现金 | -50.00 | 储蓄卡 | 0.00 | 信用卡 | 0.00 | 支付宝 | 50.00 |"));
        // Ordered by type, the outgoing record (0) comes first and the incoming record (1) second,
        // with 8 columns each. Split on spaces, row two therefore starts at index 8. This works
        // only while no stored value contains a space.
        String[] rows = row("select accountId, type, money, bindName, textInfo, localCreateTime, localImagePath, bindId from AccountDetail order by type").split(" ");
        assertEquals("8 0 -50 转出到支付宝 充值", String.join(" ", Arrays.copyOfRange(rows, 0, 5)));
        assertEquals("11 1 50 由现金转入 充值", String.join(" ", Arrays.copyOfRange(rows, 8, 13)));
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(Long.parseLong(rows[5]));
        assertEquals(3, saved.get(Calendar.DAY_OF_MONTH));
        assertTrue(new File(rows[6]).length() > 1000);
        // Both records carry the same bindId (indices 7 and 15), which ties them together for the
        // joint edit and delete below.
        assertEquals(rows[7], rows[15]);

        walletRow(host, "现金");
        host.longClick(host.find("转账转出"));
        assertTrue(host.click(R.id.accountedit_edit) instanceof UpdateExChangeActivity);
        // The edit screen loads both sides of the pair and the old amount of 50.00.
        assertTrue(host.text(), host.text().startsWith("转账 | 转出账户 | 现金 | 转入账户 | 支付宝 | 50.00"));
        host.click(R.id.num_tv_clear);
        keys(host, "80");
        assertTrue(ok().contains("toast: 修改转账成功..."));
        // Editing the outgoing record to 80 changes both records: −80 and 80.
        assertEquals("-80 80", row("select money from AccountDetail order by type"));
        assertTrue(host.text(), host.text().startsWith("现金 | -80.00 |"));

        host.longClick(host.find("转账转出"));
        host.click(R.id.accountedit_del);
        assertTrue(host.text(), host.text().contains("您将要删除此条转账记录，那么与之相关的另一条转账记录也将被删除，您确定吗？"));
        host.click("删除");
        // Deleting one record removes its bound partner too, so the toast reports 2.
        assertTrue(host.events().contains("toast: 删除了2条记录"));
        // The rows stay in the table with isDel=1 rather than being removed.
        assertEquals("1 1", row("select isDel from AccountDetail"));
        host.back();
        // Soft-deleted records no longer count, so every balance returns to 0.00.
        assertTrue(host.text(), host.text().contains("| 现金 | 0.00 | 储蓄卡 | 0.00 | 信用卡 | 0.00 | 支付宝 | 0.00 |"));
    }
}

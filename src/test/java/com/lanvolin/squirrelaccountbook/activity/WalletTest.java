/*
 * Checks the wallet screen against records entered through RecordSteps. It checks the balances,
 * the scrolled-in loan rows, and that a drag reorders UserAccount.accountIndex in a way that
 * survives reopening the screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's wallet: each account's balance from its records, the total, the loan rows, and the accounts' order by drag. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final AppHost host = new AppHost();

    @Test
    public void theWalletShowsTheBalancesAndKeepsTheDraggedOrder() {
        start(host);
        // A 100 expense and a 300 income on the default account net 200 on 现金, and the 转账 total
        // matches.
        record("100", "餐饮", Calendar.getInstance(), "");
        record("300", "工资", Calendar.getInstance(), "");
        openWallet(host);
        assertTrue(host.text(), host.text().startsWith("我的钱包 | 转账 | 200.00 | 我的账户 | 现金 | 200.00 | 储蓄卡 | 0.00 | 信用卡 | 0.00"));
        RecyclerView list = (RecyclerView) host.find(R.id.wallet_rc_main);
        // Only bound rows have text, so the list is scrolled to its last item and settled before
        // reading the bottom of the screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        assertTrue(host.text(), host.text().endsWith("+ 添加账户 | 我的借款 | 借入 | 我得还 | 0.00 | 借出 | 我得要 | 0.00"));

        list.scrollToPosition(0);
        host.settle();
        // Dragging child 1 (现金) onto child 3 places it after 储蓄卡 and 信用卡, as the query on
        // accountIndex confirms.
        drag(host, list, list.getChildAt(1), list.getChildAt(3));
        assertEquals("储蓄卡 信用卡 现金 支付宝 微信", row("select group_concat(name, ' ') from (select name from UserAccount where userId=8888 and isDel=0 order by accountIndex)"));
        host.back();
        // Reopening reads the order back from the database, so it shows the drag was saved.
        openWallet(host);
        assertTrue(host.text(), host.text().contains("我的账户 | 储蓄卡 | 0.00 | 信用卡 | 0.00 | 现金 | 200.00"));
    }
}

/*
 * Signs up, sets the pattern 0-1-2-5, and checks that the lock appears only after the app leaves
 * and returns. This is tried on Home and again on the wallet page, where a wrong drawing gets a
 * toast and the right one removes the lock. On the wallet, five wrong drawings bring up the forget
 * link. Its dialog leads to the password login, and a correct login there clears the pattern
 * locally and on the server.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** The gesture lock: shown when the app comes back to Home or the wallet, a wrong pattern refused, the right one lets in; after five wrong ones the password login clears it. */
@RunWith(RobolectricTestRunner.class)
public class GestureUnlockTest {
    private final AppHost host = new AppHost();

    @Test
    public void theLockAsksForThePatternWhenTheAppComesBack() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        openSetting(host, R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_ssmm);
        // Drawing the same pattern twice sets it, as on the settings page's own flow.
        drawPattern(host, 0, 1, 2, 5);
        drawPattern(host, 0, 1, 2, 5);
        host.back();
        host.back();
        // Coming back from settings inside the app doesn't show the lock.
        assertFalse(host.text().contains("请输入手势密码"));

        host.leaveAndReturn();
        assertTrue(host.text(), host.text().endsWith("| 请输入手势密码"));
        // A wrong pattern gets only a toast and the lock stays on screen.
        assertEquals("[toast: 密码错误]", drawPattern(host, 3, 4, 5, 8));
        drawPattern(host, 0, 1, 2, 5);
        assertFalse(host.text().contains("请输入手势密码"));

        openWallet(host);
        host.leaveAndReturn();
        assertTrue(host.text(), host.text().endsWith("| 请输入手势密码"));
        // Four wrong drawings aren't enough for the forget link; the fifth, below, brings it up.
        for (int i = 0; i < 4; i++) {
            drawPattern(host, 3, 4, 5, 8);
        }
        assertFalse(host.text().contains("忘记手势密码"));
        drawPattern(host, 3, 4, 5, 8);
        host.click("忘记手势密码");
        assertTrue(host.text().endsWith("| 您是否忘记了手势密码？试试常规登录吧，登录验证成功可自动清除手势密码。 | 取消 | 确定"));
        assertTrue(host.click(R.id.positiveButton) instanceof LoginActivity);
        fill(host, R.id.login_et_mobil, "13800138000");
        // A wrong password is refused and the pattern stays as it is.
        fill(host, R.id.login_et_paw, "abc124");
        assertEquals("[toast: 手机号或密码错误！]", press(host, R.id.login_btn_commit));
        fill(host, R.id.login_et_paw, "abc123");
        // The right password clears the pattern and returns to the wallet page, where the lock
        // started.
        assertTrue(press(host, R.id.login_btn_commit).endsWith("toast: 手势密码清除成功]"));
        assertTrue(host.top() instanceof WalletActivity);
        assertEquals("", row("select GRPAssword from PERSON"));
        assertEquals("", server.byPhone("13800138000").optString("imgPwd"));
        host.leaveAndReturn();
        // With no pattern stored, leaving and coming back no longer shows the lock.
        assertFalse(host.text().contains("请输入手势密码"));
    }
}

/*
 * Registers against a LedgerServer instance and opens 修改密码 from the safety settings. Mismatched or
 * empty confirmations, a five-character password and a wrong old password are each refused, and
 * the old-password icon is expected to show or hide after each try. A valid change returns to the
 * safety settings. The local PERSON row must then hold the MD5 of the new password, and a login
 * posted to the server with that MD5 must succeed.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** 修改密码 in the safety settings: the old password, the new one twice; the server and the app keep the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private final AppHost host = new AppHost();

    /**
     * Fills the old password and the new one twice, presses 完成 and returns the events the press
     * produced.
     */
    private String change(String old, String first, String second) {
        fill(host, R.id.changepass_et_mima, old);
        fill(host, R.id.changepass_et_mima1, first);
        fill(host, R.id.changepass_et_mima2, second);
        return press(host, R.id.titlebar_fl_right);
    }

    @Test
    public void theOldPasswordIsCheckedAndTheNewOneIsKept() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        openSetting(host, R.id.setting_lin_aqsz);
        assertTrue(host.click(R.id.setting_lin_xgmm) instanceof ChangePasswordActivity);
        assertEquals("[toast: 两次密码输入不一致或密码为空]", change("abc123", "abc456", ""));
        // After a try with the right old password, the check icon next to it is visible.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.changepass_iv_mmok).getVisibility());
        assertEquals("[toast: 两次密码输入不一致或密码为空]", change("abc123", "abc456", "abc457"));
        // The passwords match, but five characters is below the minimum of six.
        assertEquals("[toast: 请输入至少6位密码]", change("abc123", "abc45", "abc45"));
        assertTrue(change("abc124", "abc456", "abc456").contains("toast: 原密码错误"));
        // A wrong old password hides the check icon again.
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.changepass_iv_mmok).getVisibility());
        assertTrue(change("abc123", "abc456", "abc456").contains("toast: 您的密码已修改完毕"));
        assertTrue(host.top() instanceof SettingSafeActivity);

        // The app stores the MD5 hex of the new password, not the password itself.
        assertEquals(Md5Util.md5("abc456"), row("select pwd from PERSON"));
        String login = "{\"requestId\":1003,\"phoneCode\":\"13800138000\",\"pwd\":\"" + Md5Util.md5("abc456") + "\"}";
        // A login request carrying the new MD5 returns result 0, so the server has taken the new
        // password.
        assertEquals(0, post(server, login).getInt("result"));
        server.stop();
    }
}

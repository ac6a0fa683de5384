/*
 * Points the app at a local ledger server, then shows that 手势密码 is refused before a login and
 * sends the user to sign up. The pattern is then set by drawing it twice; a three-point pattern
 * and a mismatched second drawing are each refused first. Later steps change the pattern and
 * delete it behind a confirmation dialog. After each stage the pattern is compared in the PERSON
 * row and in the server's copy for the user's phone number.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** 安全设置's 手势密码: refused before a login; set by drawing twice, with the too-short and mismatch answers; changed; deleted after its confirmation; each stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
    private final AppHost host = new AppHost();

    @Test
    public void aPatternIsSetChangedAndDeleted() throws Exception {
        LedgerServer server = new LedgerServer(0);
        // The server address is stored in preferences before the app starts so every request goes
        // to the test server.
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        start(host);
        host.events();
        openSetting(host, R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_ssmm);
        assertTrue(host.events().contains("toast: 请先登录后操作"));
        assertTrue(host.top() instanceof LoginActivity);
        // Signing up from the login page that the refusal opened leaves the user ready for the
        // settings page.
        registerFromLogin(host, server);
        openSetting(host, R.id.setting_lin_aqsz);
        assertTrue(host.click(R.id.setting_lin_ssmm) instanceof GesturePassActivity);
        assertEquals("设置手势密码 | 请设置手势密码 | (最少连接4个点)", host.text());
        // Three points fall under the four-point minimum shown on the page, so only a toast comes
        // back.
        assertEquals("[toast: 请输入合法的手势]", drawPattern(host, 0, 1, 2));
        drawPattern(host, 0, 1, 2, 5);
        assertEquals("设置手势密码 | 请再次输入手势密码", host.text());
        // The second drawing differs in its last point, so the page asks for a new first drawing.
        drawPattern(host, 0, 1, 2, 4);
        assertEquals("设置手势密码 | 您两次输入的密码不一致 | (请重新输入)", host.text());
        // The retry starts again from the first drawing; after the mismatch the two drawings here
        // match and save.
        assertTrue(drawPattern(host, 0, 1, 2, 5).endsWith("toast: 手势密码设置成功！]"));
        // The pattern is stored as a bracketed list of point indexes, the same form the server
        // keeps in imgPwd.
        assertEquals("[0,1,2,5]", row("select GRPAssword from PERSON"));
        assertEquals("[0,1,2,5]", server.byPhone("13800138000").optString("imgPwd"));

        host.click(R.id.setting_lin_ssmm);
        // The title bar's right button switches the page to changing the pattern.
        host.click(R.id.titlebar_fl_right);
        assertEquals("修改手势密码 | 请输入新手势密码 | (最少连接4个点)", host.text());
        drawPattern(host, 6, 7, 8, 5, 2);
        drawPattern(host, 6, 7, 8, 5, 2);
        // A matching pair of drawings saves the new five-point pattern and returns to the security
        // settings.
        assertTrue(host.top() instanceof SettingSafeActivity);
        assertEquals("[6,7,8,5,2]", server.byPhone("13800138000").optString("imgPwd"));

        host.click(R.id.setting_lin_ssmm);
        host.click(R.id.shoushi_cb_main);
        assertTrue(host.text().endsWith("| 你确定要删除手势密码吗？删除后您的数据安全将存在风险。 | 取消 | 删除"));
        // Confirming the dialog empties the pattern both locally and on the server.
        assertTrue(press(host, R.id.positiveButton).contains("toast: 手势密码删除成功！"));
        assertEquals("", row("select GRPAssword from PERSON"));
        assertEquals("", server.byPhone("13800138000").optString("imgPwd"));
    }
}

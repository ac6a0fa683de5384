/*
 * Signs up against a local ledger server and runs the 邮箱绑定 page from start to end. A malformed
 * address is refused; a good one is bound and then verified through the link the server mails. The
 * user logs out and back in to test the 定期发送邮箱 switch, which is refused without a login and again
 * without a bound address. Between those steps the address is unbound. A final bind against the
 * stopped server must leave the typed address on the bind form. Each stage is checked through
 * screen text, toasts, the PERSON row and the server's log.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** 邮箱绑定 and Settings' 定期发送邮箱: an address bound, verified and unbound; the monthly bill switched off and on, refused without an address or a user. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    private final AppHost host = new AppHost();

    /**
     * Drains old events, flips the monthly-bill switch and settles, so the returned string holds
     * only what this change caused.
     */
    private String monthlyBill(boolean on) {
        host.events();
        ((CompoundButton) host.find(R.id.setting_sb_send)).setChecked(on);
        host.settle();
        return host.events().toString();
    }

    @Test
    public void anEmailIsBoundVerifiedAndUnboundAndTheMonthlyBillFollowsIt() throws Exception {
        // Port 0 lets the server take any free port; its url() then gives the address the app
        // talks to.
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        openSetting(host, R.id.setting_lin_aqsz);
        assertTrue(host.click(R.id.setting_lin_yjbd) instanceof EmailActivity);
        assertEquals("邮箱 | 绑定 | [邮箱]", host.text());
        fill(host, R.id.email_atv_emailinput, "me@example");
        // An address without a dot after the @ is refused before anything is sent.
        assertEquals("[toast: 邮箱地址格式不正确]", press(host, R.id.titlebar_fl_right));
        fill(host, R.id.email_atv_emailinput, "me@example.com");
        host.click(R.id.titlebar_fl_right);
        assertEquals("邮箱 | 解绑 | me@example.com | 待验证未激活 | 发送验证邮件", host.text());
        // Right after binding, the local row keeps is_auto_send at 0.
        assertEquals("me@example.com 0", row("select email, is_auto_send from PERSON"));
        host.click(R.id.email_tv_yzm);
        // The verification mail is the latest server log line, and the link in it starts at its
        // first "http".
        String mail = server.log.get(server.log.size() - 1);
        assertTrue(mail, mail.startsWith("mail to me@example.com: "));
        // Opening the mailed link with a plain HTTP request returns 200, and the page then shows
        // the address as 已激活.
        assertEquals(200, ((HttpURLConnection) new URL(mail.substring(mail.indexOf("http"))).openConnection()).getResponseCode());
        host.back();
        host.click(R.id.setting_lin_yjbd);
        assertEquals("邮箱 | 解绑 | me@example.com | 已激活", host.text());

        host.back();
        // setting_lin_tcdl followed by its positive button logs the user out; the two backs return
        // to the settings switch.
        host.click(R.id.setting_lin_tcdl);
        host.click(R.id.positiveButton);
        host.back();
        host.back();
        String refused = monthlyBill(true);
        // Turning the switch on without a user gives a toast and leaves the login page on top.
        assertTrue(refused, refused.contains("toast: 登录后才能设置哦亲...") && host.top() instanceof LoginActivity);
        fill(host, R.id.login_et_mobil, "13800138000");
        fill(host, R.id.login_et_paw, "abc123");
        host.click(R.id.login_btn_commit);
        // the server's user has the monthly bill on since the address was bound
        assertTrue(((CompoundButton) host.find(R.id.setting_sb_send)).isChecked());
        assertTrue(monthlyBill(false).contains("toast: 设置成功，我们将不会给您继续发送账单"));
        // The stored flag runs opposite to the switch: off writes 1 and on writes 0.
        assertEquals("1", row("select is_auto_send from PERSON"));
        assertTrue(monthlyBill(true).contains("toast: 设置成功，我们会每月1号向您的邮箱自动发送账单"));
        assertEquals("0", row("select is_auto_send from PERSON"));

        host.click(R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_yjbd);
        host.click(R.id.titlebar_fl_right);
        assertTrue(host.text(), host.text().endsWith("| 邮箱解除绑定后，您将不能接收月度账单到您邮箱，您确定吗？ | 取消 | 解除绑定"));
        host.click(R.id.positiveButton);
        assertTrue(host.events().contains("toast: 邮箱已解除绑定"));
        assertEquals("邮箱 | 绑定 | [邮箱]", host.text());
        // Unbinding empties the address column on the PERSON row.
        assertEquals("", row("select email from PERSON"));
        host.back();
        host.back();
        assertFalse(((CompoundButton) host.find(R.id.setting_sb_send)).isChecked());
        refused = monthlyBill(true);
        // With no address bound, turning the switch on opens the email page, where the bind below
        // happens.
        assertTrue(refused, refused.contains("toast: 请先设置邮箱，我们会向您的邮箱发送账单") && host.top() instanceof EmailActivity);

        // a bind that can't reach the server leaves the address to bind again
        server.stop();
        fill(host, R.id.email_atv_emailinput, "me@example.com");
        host.click(R.id.titlebar_fl_right);
        // The failed bind runs its network call off the main thread, so the test waits before
        // settling to see its outcome.
        Thread.sleep(500);
        host.settle();
        assertEquals("邮箱 | 绑定 | me@example.com", host.text());
    }
}

/*
 * Drives one scenario end to end. The test registers against a LedgerServer. It then posts a
 * phone-and-password request for the same user straight to the server, as a second device would.
 * Finally it closes and relaunches the app. The asserts check four things: the toast, that
 * LoginActivity is on top, that no current user is left, and that the current book carries user id
 * 8888.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** The same user logs in on another device: the server no longer takes this app's token, and the app logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInElsewhereTest {
    private final AppHost host = new AppHost();

    @Test
    public void theNextStartAfterALoginElsewhereLogsTheUserOut() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        post(server, "{\"requestId\":1003,\"phoneCode\":\"13800138000\",\"pwd\":\"" + Md5Util.md5("abc123") + "\"}");
        host.close();
        // Drains the events recorded so far, so the next events() call holds only what the
        // relaunch caused.
        host.events();
        host.launch();
        assertTrue(host.events().contains("toast: 您的账号已在别的设备登录，您已退出"));
        assertTrue(host.top() instanceof LoginActivity);
        assertNull(UserInfo.getCurUserInfo(MeApplication.getInstance()));
        // 8888 is the user id the current book carries with nobody logged in; LogoutTest checks
        // the same value after a confirmed logout.
        assertEquals(8888, MeApplication.currentBook.getUserId());
        server.stop();
    }
}

/*
 * Runs one login screen through all of its checks in turn. First the test registers, saves an 88
 * record under 购物 and logs out. It then empties the local ACCOUNT table, so the only copy of that
 * record is the server's. The login helper fills the password, presses commit and returns the
 * events the press caused. Missing phone and missing password are checked first, then ten wrong
 * passwords. A fresh login opened from the drawer then succeeds, and the record comes back under
 * the server's user id.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ledgerserver.LedgerServer;

/** Logging in with phone and password: the user and the data come from the server; wrong passwords bring a hint at 5 and a lock at 10. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String HINT5 = "您已经连续5次输入错误咯，试试点击忘记密码";
    private static final String HINT10 = "您已经连续10次输入错误，1分钟后再试";
    private final AppHost host = new AppHost();

    private String login(String password) {
        fill(host, R.id.login_et_paw, password);
        return press(host, R.id.login_btn_commit);
    }

    @Test
    public void theServersDataComesBackWithTheUserAndWrongPasswordsLockTheScreen() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        String firstToken = UserInfo.getCurUserInfo(MeApplication.getInstance()).getUserToken();
        inputPage(host);
        host.click("购物");
        keys(host, "88=");
        host.click(R.id.input_tv_save);
        host.click(R.id.exit_tv_look);
        assertTrue(logout(host) instanceof LoginActivity);
        // this install loses the record; the server keeps it
        row("delete from ACCOUNT");

        assertEquals("[toast: 请填写手机号]", login("abc123"));
        fill(host, R.id.login_et_mobil, "13800138000");
        assertEquals("[toast: 请填写密码]", login(""));
        // Tries 1 to 4 each get only the plain wrong-password toast; the assert after the loop
        // shows the five-try hint has not appeared yet.
        for (int i = 1; i <= 4; i++) {
            String events = login("wrong" + i);
            assertTrue(events, events.contains("toast: 手机号或密码错误"));
        }
        assertFalse(ShadowToast.showedToast(HINT5));
        login("wrong5");
        // showedToast searches every toast shown during the test, so this passes once the fifth
        // wrong try has raised the hint.
        assertTrue(ShadowToast.showedToast(HINT5));
        for (int i = 6; i <= 10; i++) {
            login("wrong" + i);
        }
        assertTrue(ShadowToast.showedToast(HINT10));
        // Once locked, even the right password is refused with the lock toast.
        assertEquals("[toast: 已被锁定1分钟，请等待...]", login("abc123"));

        // The test goes back to Home and reopens the login from the drawer's head button. That
        // LoginActivity logs in successfully, so the test does not wait out the one-minute lock.
        host.back();
        host.back();
        host.back();
        host.click(R.id.home_ib_zhanghu);
        assertTrue(host.click(R.id.homeleft_ib_head) instanceof LoginActivity);
        fill(host, R.id.login_et_mobil, "13800138000");
        String loggedIn = login("abc123");
        assertTrue(loggedIn, loggedIn.contains("toast: 登录成功！") && loggedIn.contains("toast: 数据同步成功！"));
        UserInfo user = UserInfo.getCurUserInfo(MeApplication.getInstance());
        assertEquals(10001, user.getId());
        // A new login must hand out a different token from the one issued at registration.
        assertNotEquals(firstToken, user.getUserToken());
        // The row deleted locally is back, stored as 88.0 with userId 10001, so it came down with
        // the sync.
        assertEquals("10001 88.0", row("select userId, money from ACCOUNT"));
        assertEquals(10001, MeApplication.currentBook.getUserId());
        server.stop();
    }
}

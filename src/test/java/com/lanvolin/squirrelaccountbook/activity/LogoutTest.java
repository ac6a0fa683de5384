package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** 退出登录 in the safety settings: confirmed, the user is cleared on the app and the server, and the anonymous book comes back; the login screen it opens says when the server is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final AppHost host = new AppHost();

    @Test
    public void theConfirmedLogoutClearsTheUserAndOpensTheLogin() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        String token = UserInfo.getCurUserInfo(MeApplication.getInstance()).getUserToken();
        openSetting(host, R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_tcdl);
        assertTrue(host.text(), host.text().endsWith("| 退出后记录的账目将不能同步到您的账户中，确定退出吗？ | 取消 | 确定"));
        host.events();
        assertTrue(host.click(R.id.positiveButton) instanceof LoginActivity);
        assertTrue(host.events().contains("toast: 您已退出登录"));
        assertNull(UserInfo.getCurUserInfo(MeApplication.getInstance()));
        assertEquals(8888, MeApplication.currentBook.getUserId());
        assertEquals(100, post(server, "{\"requestId\":1039,\"token\":\"" + token + "\"}").getInt("result"));

        // the login it opens, with the server out of reach
        server.stop();
        fill(host, R.id.login_et_mobil, "13800138000");
        fill(host, R.id.login_et_paw, "abc123");
        assertEquals("[toast: 您的网络不在服务区~]", press(host, R.id.login_btn_commit));
        host.back();
        assertEquals("[toast: 您还未登录松鼠记账]", press(host, R.id.setting_lin_tcdl));
    }
}

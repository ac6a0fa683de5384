/*
 * Registers a user on a local LedgerServer, logs out, and walks the 忘记密码 screen's checks. It then
 * sets a new password with the code the server sent by SMS. After the reset the app logs in by
 * itself. The test checks the stored user and what the server answers to a login with the old
 * password's hash.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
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

/** 忘记密码 on the login screen: a new password with the SMS code, then the login with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private final AppHost host = new AppHost();

    private String commit() {
        return press(host, R.id.forget_btn_commit);
    }

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsTheUserIn() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        logout(host);
        fill(host, R.id.login_et_mobil, "13800138000");
        // The number typed on the login screen is carried into the reset form.
        assertTrue(host.click(R.id.login_tv_forgetpaw) instanceof ResettingActivity);
        assertEquals("忘记密码 | 13800138000 | [验证码] | 获取验证码 | [新密码] | 确定", host.text());
        // With no code filled in, the commit stops on the code before any other check.
        assertEquals("[toast: 请填写手机验证码]", commit());
        fill(host, R.id.forget_et_mobil, "13600136000");
        host.click(R.id.forget_tv_yzm);
        // Asking for a code for an unregistered number is refused.
        assertTrue(host.events().contains("toast: 该手机号未注册"));
        fill(host, R.id.forget_et_mobil, "13800138000");
        host.click(R.id.forget_tv_yzm);
        // the countdown, on a timer of real seconds, says the code was sent at its second tick
        Thread.sleep(1500);
        host.settle();
        assertTrue(host.events().contains("toast: 验证码已经发送，请注意查收"));
        fill(host, R.id.forget_et_yzm, sms(server));
        fill(host, R.id.forget_et_paw, "new12");
        // Five characters are below the six-character minimum.
        assertEquals("[toast: 请输入至少6位密码]", commit());
        fill(host, R.id.forget_et_paw, "new123");
        String events = commit();
        assertTrue(events, events.contains("toast: 登录成功！") && !(host.top() instanceof LoginActivity));

        UserInfo user = UserInfo.getCurUserInfo(MeApplication.getInstance());
        // The logged-in user is the registered account, and the password it stores is the MD5 of
        // the new one.
        assertEquals(10001, user.getId());
        assertEquals(Md5Util.md5("new123"), user.getPassword());
        // A raw login request with the phone number and the MD5 of the earlier password abc123.
        // Its result field is expected to be 1.
        String oldLogin = "{\"requestId\":1003,\"phoneCode\":\"13800138000\",\"pwd\":\"" + Md5Util.md5("abc123") + "\"}";
        assertEquals(1, post(server, oldLogin).getInt("result"));
        server.stop();
    }
}

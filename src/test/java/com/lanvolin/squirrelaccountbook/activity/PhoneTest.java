/*
 * Runs two flows on one registered user. In the change flow each missing field is reported in
 * turn, and the registered number is refused at the code button. A new number with the server's
 * code then goes through and is saved both in PERSON and on the server. PERSON's mobile is then
 * blanked and the cached user reloaded, so the phone page offers 绑定. The bind flow checks the
 * phone, the password and its length, and the code, then stores the new phone and the hashed
 * password. The login helper builds a phone-and-password request, hashed with Md5Util, for posting
 * straight to the server.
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

/** 手机绑定 in the safety settings: the phone changed with an SMS code, and a phone bound to a user who has none. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private final AppHost host = new AppHost();

    private static String login(String phone, String password) {
        return "{\"requestId\":1003,\"phoneCode\":\"" + phone + "\",\"pwd\":\"" + Md5Util.md5(password) + "\"}";
    }

    @Test
    public void thePhoneIsChangedAndAPhonelessUserBindsOne() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        openSetting(host, R.id.setting_lin_aqsz);
        assertTrue(host.click(R.id.setting_lin_sjbd) instanceof PhoneActivity);
        assertEquals("手机 | 更改 | 当前注册手机号 | 13800138000", host.text());
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof ChangePhoneActivity);
        // With both fields empty, the password is reported before the code.
        assertEquals("[toast: 密码不能为空]", press(host, R.id.titlebar_fl_right));
        fill(host, R.id.changephone_et_mima, "abc123");
        assertEquals("[toast: 请填写手机验证码]", press(host, R.id.titlebar_fl_right));
        fill(host, R.id.changephone_et_xinshouji, "13800138000");
        // Asking for a code for the number already registered to this user is refused at the code
        // button.
        assertEquals("[toast: 您的手机号已经注册，请直接登录]", press(host, R.id.changephone_tv_yzm));
        fill(host, R.id.changephone_et_xinshouji, "13900139000");
        host.click(R.id.changephone_tv_yzm);
        fill(host, R.id.changephone_et_yzm, sms(server));
        assertTrue(press(host, R.id.titlebar_fl_right).contains("toast: 修改成功"));
        assertEquals("手机 | 更改 | 当前注册手机号 | 13900139000", host.text());
        assertEquals("13900139000", row("select mobile from PERSON"));
        // The server now refuses a new registration of the changed number, which shows the change
        // reached it.
        assertEquals("该手机号已注册", post(server, "{\"requestId\":1002,\"mobile\":\"13900139000\",\"type\":0}").getString("message"));

        // a user who signed up without a phone, as a third-party login leaves one
        host.back();
        // Blanking mobile and then calling updateCurUserInfo makes the app's cached user match the
        // table, so the phone page reads the user as unbound.
        row("update PERSON set mobile = ''");
        UserInfo.updateCurUserInfo(MeApplication.getInstance());
        host.click(R.id.setting_lin_sjbd);
        // The expected text has two spaces before 当前未绑定手机号.
        assertEquals("手机 | 绑定 |  当前未绑定手机号", host.text());
        assertTrue(host.click(R.id.titlebar_fl_right) instanceof BindPhoneActivity);
        // With the phone still empty, the first check that fails is the phone format check.
        assertEquals("[toast: 请填写正确的手机号]", press(host, R.id.phonechange_btn_bangding));
        fill(host, R.id.bindphone_et_xinshouji, "13700137000");
        assertEquals("[toast: 密码不能为空]", press(host, R.id.phonechange_btn_bangding));
        fill(host, R.id.bindphone_et_mima, "abc78");
        // abc78 has five characters, one short of the six the toast asks for.
        assertEquals("[toast: 请输入至少6位数的密码]", press(host, R.id.phonechange_btn_bangding));
        fill(host, R.id.bindphone_et_mima, "abc789");
        assertEquals("[toast: 请填写手机验证码]", press(host, R.id.phonechange_btn_bangding));
        host.click(R.id.bindphone_tv_yzm);
        fill(host, R.id.bindphone_et_yzm, sms(server));
        String bound = press(host, R.id.phonechange_btn_bangding);
        assertTrue(bound, bound.contains("toast: 绑定成功"));
        assertEquals("手机 | 更改 | 当前注册手机号 | 13700137000", host.text());
        // The bind also sets the password: PERSON stores its MD5 hash next to the new phone.
        assertEquals("13700137000 " + Md5Util.md5("abc789"), row("select mobile, pwd from PERSON"));
        // a login elsewhere, last: it ends this app's session
        assertEquals(0, post(server, login("13700137000", "abc789")).getInt("result"));
        server.stop();
    }
}

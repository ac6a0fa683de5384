/*
 * Registers from the drawer's avatar against a local server and steps through each form check in
 * the order the form reports them. It then sends a real SMS code, sets a nickname and a gallery
 * avatar, and commits. At the end the PERSON row, the anonymous record and the current book must
 * all belong to user 10001.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ledgerserver.LedgerServer;

/** Registration from the drawer's avatar: its checks, the nickname, the avatar and the agreement; the new user claims what was recorded anonymously. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    private final AppHost host = new AppHost();

    /**
     * Returns the toasts and other app events raised by one press of the commit button.
     */
    private String commit() {
        return press(host, R.id.regist_btn_commit);
    }

    /**
     * Submits the nickname dialog and returns the events it raised.
     */
    private String nickname(String name) {
        fill(host, R.id.addaccount_et_main, name);
        return press(host, R.id.addaccount_btn_ok);
    }

    @Test
    public void aNewUserWithNicknameAndAvatarClaimsTheAnonymousRecords() throws Exception {
        LedgerServer server = new LedgerServer(0);
        // The server and the gallery album Me must be in place before start, for the SMS code and
        // the avatar pick.
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        gallery("Me", Color.BLUE);
        start(host);
        // This record is stored before anyone logs in, so it starts out anonymous.
        record("12", "餐饮", Calendar.getInstance(), "早饭");
        host.click(R.id.home_ib_zhanghu);
        assertTrue(host.click(R.id.homeleft_ib_head) instanceof LoginActivity);
        assertTrue(host.click(R.id.login_tv_regist) instanceof RegistActivity);

        // With every field empty, the first complaint is about the agreement, so the form checks
        // it before the phone number.
        assertEquals("[toast: 请阅读用户协议]", commit());
        assertTrue(host.click(R.id.regist_tv_registdoc) instanceof RegistDocActivity);
        assertEquals("用户协议 | 我已仔细阅读", host.text());
        host.click("我已仔细阅读");
        assertTrue(((CheckBox) host.find(R.id.regist_cb_me)).isChecked());
        assertEquals("[toast: 请填写手机号]", commit());
        // Eleven digits alone pass the presence check but fail the format check.
        fill(host, R.id.regist_et_mobil, "12345678901");
        assertEquals("[toast: 请填写正确的手机号]", commit());
        // Asking for a code with the bad number fails its own check, with its own toast text.
        host.click(R.id.regist_tv_yzm);
        assertEquals("[toast: 请输入正确的手机号！]", host.events().toString());
        fill(host, R.id.regist_et_mobil, "13800138000");
        assertEquals("[toast: 请填写手机验证码]", commit());
        fill(host, R.id.regist_et_yzm, "111111");
        assertEquals("[toast: 请填写密码]", commit());
        // A non-alphanumeric character triggers a toast and empties the password field at once,
        // without a commit.
        fill(host, R.id.regist_et_paw, "abc-123");
        assertTrue(ShadowToast.showedToast("请输入字母或数字"));
        assertEquals("", ((TextView) host.find(R.id.regist_et_paw)).getText().toString());
        // Five characters fall short of the six-character minimum.
        fill(host, R.id.regist_et_paw, "abc12");
        assertEquals("[toast: 请填写至少6位数密码]", commit());
        fill(host, R.id.regist_et_paw, "abc123");
        // No code has been sent yet, so 111111 is reported as the wrong code.
        assertEquals("[toast: 验证码错误]", commit());

        host.click(R.id.regist_tv_yzm);
        // The code request goes through the server, so the test polls for its toast for up to 10 ×
        // 500 ms.
        for (int wait = 0; wait < 10 && !ShadowToast.showedToast("验证码已经发送，请注意查收"); wait++) {
            Thread.sleep(500);
            host.settle();
        }
        assertTrue(ShadowToast.showedToast("验证码已经发送，请注意查收"));
        // The send button now shows a resend countdown.
        assertTrue(host.text(), host.text().contains("秒可重发 |"));
        fill(host, R.id.regist_et_yzm, sms(server));
        host.click(R.id.regist_tv_name);
        // An 11-character name is refused, and the next line shows the field cut back to its first
        // ten characters.
        assertEquals("[toast: 昵称最多输入10个字哦亲]", nickname("一二三四五六七八九十百"));
        assertTrue(host.text(), host.text().contains("| 一二三四五六七八九十 |"));
        assertEquals("[toast: 昵称不能为空]", nickname(" "));
        nickname("小松鼠");
        assertTrue(host.click(R.id.regist_iv_head) instanceof SelectPhotoActivity);
        assertTrue(pickPhoto(host) instanceof RegistActivity);
        // A successful commit leaves HomeActivity on top.
        assertTrue(commit(), host.top() instanceof HomeActivity);
        assertTrue(ShadowToast.showedToast("注册成功！"));

        // The values are split on spaces, which assumes none of them contain one.
        String[] person = row("select _id, name, mobile, headRomoteImagePath from PERSON").split(" ");
        assertEquals("10001 小松鼠 13800138000", person[0] + " " + person[1] + " " + person[2]);
        // The avatar was uploaded, and its remote path lies under the server's /files/.
        assertTrue(person[3], person[3].startsWith(server.url() + "/files/"));
        // The record made anonymously before registration now carries the new user's id.
        assertEquals("10001 12 早饭", row("select userId, money, textInfo from ACCOUNT"));
        assertEquals(10001, MeApplication.currentBook.getUserId());
        server.stop();
    }
}

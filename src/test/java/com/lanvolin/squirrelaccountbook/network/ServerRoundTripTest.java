package com.lanvolin.squirrelaccountbook.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.RegistActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {
    @Test
    public void aUserRegistersLogsOutAndLogsInAgainThroughTheServerTheSettingNames() throws Exception {
        LedgerServer server = new LedgerServer(0);
        MeApplication app = MeApplication.getInstance();
        SharedPrefsUtil.getInstance(app).putString2("server", server.url());
        AppHost host = new AppHost();
        host.launch();
        host.click(android.R.id.button2);
        host.click(R.id.loading_btn_jump);
        assertTrue(host.click(R.id.login_tv_regist) instanceof RegistActivity);

        ((EditText) host.find(R.id.regist_et_mobil)).setText("13800138000");
        host.click(R.id.regist_tv_yzm);
        String sms = server.log.get(server.log.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to 13800138000: "));
        ((EditText) host.find(R.id.regist_et_yzm)).setText(sms.substring(sms.length() - 6));
        ((EditText) host.find(R.id.regist_et_paw)).setText("abc123");
        ((CheckBox) host.find(R.id.regist_cb_me)).setChecked(true);
        assertTrue(host.click(R.id.regist_btn_commit) instanceof HomeActivity);
        UserInfo registered = UserInfo.getCurUserInfo(app);
        assertEquals("13800138000", registered.getMobile());

        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_sz);
        host.click(R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_tcdl);
        assertTrue(host.click(R.id.positiveButton) instanceof LoginActivity);
        assertNull(UserInfo.getCurUserInfo(app));

        ((EditText) host.find(R.id.login_et_mobil)).setText("13800138000");
        ((EditText) host.find(R.id.login_et_paw)).setText("abc124");
        host.click(R.id.login_btn_commit);
        List<String> events = host.events();
        assertTrue(events.toString(), events.contains("toast: 手机号或密码错误"));
        ((EditText) host.find(R.id.login_et_paw)).setText("abc123");
        host.click(R.id.login_btn_commit);
        UserInfo loggedIn = UserInfo.getCurUserInfo(app);
        assertEquals(registered.getId(), loggedIn.getId());
        assertNotEquals(registered.getUserToken(), loggedIn.getUserToken());
        server.stop();
    }
}

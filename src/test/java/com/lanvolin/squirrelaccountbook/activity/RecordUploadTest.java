package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** A logged-in user's new record goes to the server as soon as it is saved. */
@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {
    private final AppHost host = new AppHost();

    @Test
    public void aRegisteredUsersNewRecordReachesTheServer() throws Exception {
        LedgerServer server = new LedgerServer(0);
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        host.launch();
        host.click(android.R.id.button2);
        host.click(R.id.loading_btn_jump);
        host.click(R.id.login_tv_regist);
        ((EditText) host.find(R.id.regist_et_mobil)).setText("13800138000");
        host.click(R.id.regist_tv_yzm);
        String sms = server.log.get(server.log.size() - 1);
        ((EditText) host.find(R.id.regist_et_yzm)).setText(sms.substring(sms.length() - 6));
        ((EditText) host.find(R.id.regist_et_paw)).setText("abc123");
        ((CheckBox) host.find(R.id.regist_cb_me)).setChecked(true);
        assertTrue(host.click(R.id.regist_btn_commit) instanceof HomeActivity);
        host.click(android.R.id.button2);
        inputPage(host);
        host.click("购物");
        keys(host, "88=");
        host.click(R.id.input_tv_save);
        Thread.sleep(1000);
        host.settle();
        assertTrue(server.log.toString(), server.log.contains("record " + row("select uuid from ACCOUNT") + " from u10001: 88"));
        server.stop();
    }
}

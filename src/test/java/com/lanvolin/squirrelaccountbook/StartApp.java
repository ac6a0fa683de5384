/*
 * Drives the app through two scripted launches under Robolectric and logs each screen it reaches
 * as a numbered picture plus one line of its visible text. One AppHost does the launching,
 * clicking and settling. show reads the host's top activity and the events since the previous
 * call, so each report entry covers only what the steps before it caused. The onShown callback
 * also calls show, so entries the host triggers are interleaved with the scripted ones. The report
 * writer has to be open before that callback is set and before the first launch, since say writes
 * to it.
 */
package com.lanvolin.squirrelaccountbook;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ledgerserver.LedgerServer;

/**
 * The start command (see README): starts the server stand-in and the app from its launcher under
 * Robolectric, pointed at it, twice: walks it to HomeActivity's pages and drawer, then registers a
 * user, logs out and logs in. Each screen's visible text goes to
 * target/screens/screens.txt and its picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {
    private final AppHost host = new AppHost();
    private PrintWriter report;
    /**
     * Numbers the pictures in the order they are taken; with %02d the third shot of HomeActivity
     * becomes 03-HomeActivity.png, so names sort in sequence.
     */
    private int count = 0;

    private void say(String line) {
        report.println(line);
        System.out.println(line);
    }

    private void show(String what) throws Exception {
        Activity top = host.top();
        // Events are drained first so they are printed above the screen they led to.
        for (String event : host.events()) {
            say("   (" + event + ")");
        }
        File file = new File(String.format("target/screens/%02d-%s.png", ++count, top.getClass().getSimpleName()));
        host.screenshot(file);
        say("== " + what + ": " + top.getClass().getSimpleName() + "  [" + file + "]");
        say("   " + host.text());
    }

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        report = new PrintWriter("target/screens/screens.txt", "UTF-8");
        host.onShown = activity -> {
            try {
                show("shown");
            } catch (Exception e) {
                // Rethrown unchecked because the callback body cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
        };
        // Port 0 is passed and the real address is read back from url(), then stored under the
        // "server" preference before launch so the app uses it.
        LedgerServer server = new LedgerServer(0);
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        say("First launch, fresh install, against the server stand-in at " + server.url());
        host.launch();
        show("settled");
        // button2 is the dialog's negative button.
        host.click(android.R.id.button2);
        show("取消 on the permission dialog");
        host.click(R.id.loading_btn_jump);
        host.back();
        show("Back from login");
        // Tab children are indexed from 0, so child 1 is the centre tab.
        host.click(((ViewGroup) host.find(R.id.view_tablayoutroot)).getChildAt(1));
        show("centre tab: the input page");
        ((HomeActivity) host.top()).setCurrentPage(0);
        // Lets the page change finish before its button is clicked.
        host.settle();
        host.click(R.id.home_ib_zhanghu);
        show("the list page's book icon: the drawer");

        say("Second launch: register, log out, log in");
        // Ends the first session so the second starts from the launcher again.
        host.close();
        host.launch();
        show("settled");
        host.click(R.id.login_tv_regist);
        ((EditText) host.find(R.id.regist_et_mobil)).setText("13800138000");
        host.click(R.id.regist_tv_yzm);
        // The newest log entry is read as the SMS just sent; its last six characters are typed in
        // as the code.
        String sms = server.log.get(server.log.size() - 1);
        say("   (server: " + sms + ")");
        ((EditText) host.find(R.id.regist_et_yzm)).setText(sms.substring(sms.length() - 6));
        ((EditText) host.find(R.id.regist_et_paw)).setText("abc123");
        ((CheckBox) host.find(R.id.regist_cb_me)).setChecked(true);
        show("the register page filled in");
        host.click(R.id.regist_btn_commit);
        show("注册");
        host.click(android.R.id.button2);
        host.click(R.id.home_ib_zhanghu);
        show("the drawer");
        host.click(R.id.homeleft_tv_sz);
        host.click(R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_tcdl);
        host.click(R.id.positiveButton);
        show("退出登录");
        ((EditText) host.find(R.id.login_et_mobil)).setText("13800138000");
        ((EditText) host.find(R.id.login_et_paw)).setText("abc123");
        host.click(R.id.login_btn_commit);
        show("登录");
        // Closing the writer flushes screens.txt.
        server.stop();
        report.close();
    }
}

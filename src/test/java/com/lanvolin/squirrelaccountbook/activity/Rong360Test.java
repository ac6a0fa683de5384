/*
 * Points the app at a local LedgerServer through the saved "server" preference, saves one record
 * so the exit screen appears, and opens the loan page from it. The URL loaded carries the device
 * id, os, app version and package version. Calling the page's JavaScript bridge with an id and
 * then going back loads an Out URL with that id. It also returns to HomeActivity with showpage 1.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ledgerserver.LedgerServer;

/** The exit screen's loan link: the server's loan page for this device; leaving it reports the page's log id and comes back to the list page. */
@RunWith(RobolectricTestRunner.class)
public class Rong360Test {
    private final AppHost host = new AppHost();

    @Test
    public void theLoanPageOpensAndLeavesWithItsLogId() throws Exception {
        LedgerServer server = new LedgerServer(0);
        // The preference is set before the app starts, so the URLs checked below begin with the
        // local server's address.
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        start(host);
        inputPage(host);
        host.click("餐饮");
        // The record of 12 in 餐饮 is saved only to reach the exit screen, which holds the loan
        // link.
        keys(host, "12=");
        host.click(R.id.input_tv_save);
        assertTrue(host.click(R.id.exit_tv_rong360) instanceof Rong360Activity);
        WebView page = page(host);
        assertEquals(server.url() + "/service/r360/Index.jhtml?mobileId=" + CommonUtils.getDeviceId() + "&os=1&appVersion=1.0&packageVersion=3",
                Shadows.shadowOf(page).getLastLoadedUrl());
        ((BaseRong360Activity.JsBridge) Shadows.shadowOf(page).getJavascriptInterface("local_obj")).getId("77");
        // Going back is what loads the Out page, and the id passed to the bridge, 77, comes back
        // as its logId.
        HomeActivity home = (HomeActivity) host.back();
        assertEquals(1, home.getIntent().getIntExtra("showpage", 0));
        assertEquals(server.url() + "/service/r360/Out.jhtml?logId=77&appVersion=1.0&packageVersion=3", Shadows.shadowOf(page).getLastLoadedUrl());
        server.stop();
    }
}

/*
 * Signs up against a local ledger server and opens Settings' 帮助 and 意见反馈, each a web page on that
 * server. It checks each page's first address, built from the user's token and the device id. Back
 * must step back through the help page's history before it leaves the screen. A songshu:: link in
 * the feedback page opens the record input screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ledgerserver.LedgerServer;

/** Settings' 帮助 and 意见反馈: the server's pages for the signed-in user and this device; Back steps back through a page's history first, and an app link in a page opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {
    private final AppHost host = new AppHost();

    @Test
    public void thePagesOpenForTheUserAndDeviceOnTheServer() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        String token = row("select token from PERSON");
        String device = CommonUtils.getDeviceId();
        assertTrue(openSetting(host, R.id.setting_lin_bz) instanceof HelpActivity);
        // The help address carries both the token and the device id, then the fixed os, appVersion
        // and packageVersion parameters.
        assertEquals(server.url() + "/app/m/help/Index.jhtml?token=" + token + "&mobileId=" + device + "&os=1&appVersion=1.0&packageVersion=3",
                Shadows.shadowOf(page(host)).getLastLoadedUrl());
        follow(host, server.url() + "/app/m/help/Question.jhtml?id=3");
        assertEquals(server.url() + "/app/m/help/Question.jhtml?id=3", Shadows.shadowOf(page(host)).getLastLoadedUrl());
        // With a page in the history, Back goes back in the web view and stays on the help screen.
        assertTrue(host.back() instanceof HelpActivity);
        assertTrue(page(host).getOriginalUrl().contains("/app/m/help/Index.jhtml?"));
        // Once the history is back at the index page, Back leaves for Settings.
        assertTrue(host.back() instanceof SettingActivity);

        assertTrue(host.click(R.id.setting_lin_yjfk) instanceof FeedBackActivity);
        // The feedback page uses a different path and puts mobileId before token, with no version
        // parameters.
        assertEquals(server.url() + "/testv2/m/ask/Index.jhtml?mobileId=" + device + "&token=" + token,
                Shadows.shadowOf(page(host)).getLastLoadedUrl());
        assertTrue(follow(host, "songshu::jizhang") instanceof AccountInputActivity);
        server.stop();
    }
}

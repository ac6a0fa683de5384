/*
 * Signs up, opens the list page's 发现 and checks the web page's loaded address, built from the
 * user's token. It calls the JavaScript bridge's share and sendToApp directly, follows an app link
 * and a bare SS: link, and fakes an offline network to bring up the error view and its refresh.
 * After a logout the same page must load with the device id instead of a token. The TitledPage
 * shadow supplies the page title the app reads once a load finishes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.html5.JsBridge;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import ledgerserver.LedgerServer;

/** The list page's 发现: the server's find page for the user, or for this device when no one is signed in; the page's share and app calls, its app links, and the view shown offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindTest.TitledPage.class)
public class FindTest {
    private final AppHost host = new AppHost();

    /** A loaded page's title is its own, the find page's; Robolectric's is the page's address, whose random token or port can hold 404 or 500, which the app reads as a server's error page. */
    @Implements(WebView.class)
    public static class TitledPage extends ShadowWebView {
        @Implementation
        protected String getTitle() {
            return "发现";
        }
    }

    @Test
    public void theFindPageSharesRoutesLinksAndShowsWhenOffline() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        // The find page's address carries the PERSON row's token plus fixed os, appVersion and
        // packageVersion parameters.
        String start = server.url() + "/app/m/find_static/Find.jhtml?token=" + row("select token from PERSON") + "&os=1&appVersion=1.0&packageVersion=3";
        assertTrue(host.click(R.id.home_iv_fengche) instanceof CFind);
        WebView page = page(host);
        assertEquals(start, Shadows.shadowOf(page).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name squirrel, so the test calls
        // its methods just as the page would.
        JsBridge bridge = (JsBridge) Shadows.shadowOf(page).getJavascriptInterface("squirrel");
        host.events();
        bridge.share("{\"title\":\"记账\",\"content\":\"好用\",\"url\":\"http://share.example/a\"}", 1);
        host.settle();
        // A share of type 1 is refused with a toast here, because the app it needs isn't installed
        // on the test device.
        assertEquals("[toast: 您还没有安装微信~]", host.events().toString());

        File logo = new File(Environment.getExternalStorageDirectory(), "Songshu/Image/logo.png");
        host.click(R.id.titlebarweb_iv_rightimagemore);
        host.click(R.id.share3);
        // The title bar's share3 item asks the page for its share data by loading
        // javascript:sendToApp(); the page would answer through the bridge, as the next lines do
        // by hand.
        assertEquals("javascript:sendToApp()", Shadows.shadowOf(page).getLastLoadedUrl());
        // The logo must be absent before the answer so the later length check proves the share
        // wrote it.
        assertTrue(!logo.exists());
        bridge.sendToApp("{\"_app_call_title\":\"记账\",\"_app_call_content\":\"好用\",\"_app_call_url\":\"http://share.example/a\"}");
        host.settle();
        assertTrue(logo.length() > 0);

        // A songshu:: link opens the matching screen, here the record input page.
        assertTrue(follow(host, "songshu::jizhang") instanceof AccountInputActivity);
        host.back();
        follow(host, "SS:jizhang");
        // The SS: form followed in this page is only loaded into the web view, which keeps it as
        // its last address.
        assertEquals("SS:jizhang", Shadows.shadowOf(page).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) MeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = Shadows.shadowOf(connectivity);
        // Clearing the active network makes the app treat the device as offline the next time a
        // load finishes.
        network.setActiveNetworkInfo(null);
        // No real load happens under the test runner, so the client's finish callback is called
        // directly.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, "SS:jizhang");
        host.settle();
        assertEquals(View.GONE, page.getVisibility());
        assertEquals("错误 | 网络错误，点击刷新", host.text());
        network.setActiveNetworkInfo(online);
        // With the network back, the refresh reloads the starting address rather than the failed
        // SS: one.
        host.click(R.id.refresh_btn2);
        assertEquals(start, Shadows.shadowOf(page).getLastLoadedUrl());
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, start);
        // The page shows again and the screen text is the title given by TitledPage.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("发现", host.text());

        host.back();
        host.back();
        logout(host);
        // Backs out until Home is on top, however many screens the logout left on the stack.
        while (!(host.top() instanceof HomeActivity)) {
            host.back();
        }
        host.click(R.id.home_iv_fengche);
        // With no one signed in, the address uses mobileId with the device id in place of token.
        assertEquals(server.url() + "/app/m/find_static/Find.jhtml?mobileId=" + CommonUtils.getDeviceId() + "&os=1&appVersion=1.0&packageVersion=3",
                Shadows.shadowOf(page(host)).getLastLoadedUrl());
        server.stop();
    }
}

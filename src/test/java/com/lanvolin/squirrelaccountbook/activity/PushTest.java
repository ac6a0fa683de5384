/*
 * Payloads are fed to ReceivePushIntentService as UTF-8 JSON bytes under the payload extra, all
 * with messageId gt-1, and each is settled before the checks. shown finds a notification by its
 * title and reports three things: its text, what its intent opens, and its link extra. Type 0
 * notifies and raises the unread dot, but none of the three type-0 pushes leaves a MESSAGE row.
 * Types 7, 5 and 1 are stored with their goTo. Type 5 also saves the download url, type 1 adds a
 * HELLO row, and type 2 logs the user out.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.services.ReceivePushIntentService;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;

import ledgerserver.LedgerServer;

/** Push messages as the push SDK hands them to the app's intent service: each payload type the code knows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final AppHost host = new AppHost();

    @Test
    public void eachPayloadTypeIsShownStoredOrActedOn() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        host.click(R.id.home_ib_zhanghu);
        View unread = host.top().findViewById(R.id.homeleft_v_tx);
        assertEquals(View.GONE, unread.getVisibility());
        push("{\"title\":\"T0\",\"content\":\"c0\",\"type\":0}");
        // A type-0 push with no click opens MessageActivity and carries no link extra.
        assertEquals("c0 -> .activity.MessageActivity null", shown("T0"));
        assertEquals(View.VISIBLE, unread.getVisibility());
        push("{\"title\":\"T0b\",\"content\":\"c0b\",\"click\":\"SS:jizhang\",\"type\":0}");
        // An SS: link gives an intent with the app's jizhang action and no component, so shown
        // prints the action.
        assertEquals("c0b -> com.lanvolin.squirrelaccountbook.manager.jizhang SS:jizhang", shown("T0b"));
        push("{\"title\":\"T0c\",\"content\":\"c0c\",\"click\":\"https://example.com/y\",\"type\":0}");
        assertEquals("c0c -> .activity.WebViewActivity https://example.com/y", shown("T0c"));
        // The count is taken after all three type-0 pushes, so none of them was stored.
        assertEquals("0", row("select count(*) from MESSAGE"));
        push("{\"title\":\"T7\",\"content\":\"c7\",\"click\":\"https://example.com/x\",\"type\":7}");
        assertEquals("c7 -> .activity.WebViewActivity https://example.com/x", shown("T7"));
        push("{\"title\":\"T5\",\"content\":\"c5\",\"url\":\"https://example.com/new.apk\",\"type\":5,\"newestVersion\":999}");
        assertEquals("c5 -> .activity.HomeActivity null", shown("T5"));
        // Type 5 keeps its url under newVisionPath, and its notification opens Home.
        assertEquals("https://example.com/new.apk", SharedPrefsUtil.getInstance(MeApplication.getInstance()).getString("newVisionPath"));
        push("{\"title\":\"T1\",\"content\":\"c1\",\"url\":\"https://example.com/hello.png\",\"click\":\"SS:jizhang\",\"type\":1}");
        // Type 1 is stored in HELLO with the image url, the current user id 10001, the content and
        // the click link.
        assertEquals("https://example.com/hello.png 10001 c1 SS:jizhang", row("select imageUrl, userId, textInfo, link from HELLO"));
        // Each row takes gt-1 from the messageId extra as messageUuid. Type 5 has an empty goTo,
        // which leaves two spaces in the joined row.
        assertEquals("gt-1 7 https://example.com/x gt-1 5  gt-1 1 SS:jizhang", row("select messageUuid, type, goTo from MESSAGE"));
        host.events();
        push("{\"title\":\"T2\",\"content\":\"c2\",\"type\":2}");
        // Type 2 raises a toast and also a notification titled 温馨提示 that opens the login, and it
        // clears the current user.
        assertTrue(host.events().contains("toast: 哎呦~你怎么退出了？记得登录上线后再记账哦！"));
        assertEquals("哎呦~你怎么退出了？记得登录上线后再记账哦！ -> .activity.LoginActivity null", shown("温馨提示"));
        assertNull(UserInfo.getCurUserInfo(MeApplication.getInstance()));
        server.stop();
    }

    private void push(String payload) {
        MeApplication app = MeApplication.getInstance();
        app.startService(new Intent(app, ReceivePushIntentService.class)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)).putExtra("messageId", "gt-1"));
        // settle lets the service finish its work and any UI updates it posts before the caller
        // checks them.
        host.settle();
    }

    /** The notification of this title: its text and what tapping it opens. */
    private static String shown(String title) {
        NotificationManager manager = (NotificationManager) MeApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if (title.equals(Shadows.shadowOf(notification).getContentTitle().toString())) {
                Intent opens = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
                // A notification intent has either a component or, for SS: links, only an action;
                // the ternary prints whichever of the two is set.
                return Shadows.shadowOf(notification).getContentText() + " -> " + (opens.getComponent() != null ? opens.getComponent().getShortClassName() : opens.getAction()) + " " + opens.getStringExtra("link");
            }
        }
        // Returning null when no title matches makes the caller's assertEquals fail and show the
        // expected text.
        return null;
    }
}

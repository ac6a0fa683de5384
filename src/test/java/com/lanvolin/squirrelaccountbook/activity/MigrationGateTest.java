/*
 * Before each relaunch, the test resets two shared-preference entries, so the app starts as if its
 * logged-in user has not been migrated. It does this once for each reply the server can give. The
 * JSONObject that byPhone returns is edited in place to choose the reply, setting dataVersion and
 * oldData; the test relies on that object being the server's own record. The cases run in order on
 * one registration, so each relaunch reuses the user and token the previous one left. After each
 * case the test checks the upldatesuccess2.0 flag, which stays false only in the unreadable-data
 * case.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import ledgerserver.LedgerServer;

/** The data-migration gate: a logged-in user of the old version starts the app, and UpdateActivity answers each migration reply. */
@RunWith(RobolectricTestRunner.class)
public class MigrationGateTest {
    private final AppHost host = new AppHost();
    /**
     * These are the app's own preferences, so the flags written here are the ones the relaunched
     * app reads.
     */
    private final SharedPrefsUtil settings = SharedPrefsUtil.getInstance(MeApplication.getInstance());

    /** The app as an old version left it, started again: its logged-in user not yet migrated. */
    private void startNotMigrated(int tries) {
        host.close();
        settings.putBoolean2("upldatesuccess2.0", false);
        // tries seeds the count of earlier failed attempts: -1 for an ordinary start, and 4 where
        // the next failure is the fifth.
        settings.putInt2("upldatecount2.0", tries);
        // Drains earlier events so each case's checks see only its own relaunch.
        host.events();
        host.launch();
    }

    @Test
    public void eachMigrationReplyLeadsOnAndFailedTriesEndInTheSkip() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        JSONObject user = server.byPhone("13800138000");

        // no network
        ConnectivityManager connectivity = (ConnectivityManager) MeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The saved NetworkInfo is restored
        // after the check so the later cases have network.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        startNotMigrated(-1);
        assertTrue(host.events().contains("toast: 因升级需要，请先打开网络..."));
        // No activity is left on top: the gate ends the start instead of opening a screen.
        assertNull(host.top());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);

        // 1: the old data can't be read, so the user logs in again
        user.put("dataVersion", 1.0).put("oldData", "?");
        startNotMigrated(-1);
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.events().contains("toast: 数据迁移失败，请重新登录"));
        assertFalse(settings.getBoolean("upldatesuccess2.0"));

        // 4: there was no old data, so Home follows at once
        user.remove("oldData");
        startNotMigrated(-1);
        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(settings.getBoolean("upldatesuccess2.0"));
        // After the empty migration, the server has raised this user's dataVersion to 2.0.
        assertEquals(2.0, user.getDouble("dataVersion"), 0);

        // 2, then 0 five seconds later: the old record is moved, and the sync brings it
        JSONObject old = new JSONObject().put("uuid", "old-record-1").put("cost", 42.5).put("description", "旧账")
                .put("bookUuid", MeApplication.currentBook.getUuid()).put("categoryUuid", category("餐饮").getUuid())
                .put("type", 0).put("insertTime", 1500000000000L).put("updateTime", 1500000000000L);
        user.put("dataVersion", 1.0).put("oldData", new JSONArray().put(old));
        startNotMigrated(-1);
        assertTrue(host.top() instanceof UpdateActivity);
        // UpdateActivity shows no text while it handles the reply; settle runs the delayed step
        // that follows and leads to Home.
        assertEquals("", host.text());
        host.settle();
        assertTrue(ShadowToast.showedToast("数据同步功能启动..."));
        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(settings.getBoolean("upldatesuccess2.0"));
        // isUpdate 1 and userId 10001 show the old record arrived through the sync, not as a local
        // entry.
        assertEquals("42.5 旧账 10001 1", row("select money, textInfo, userId, isUpdate from ACCOUNT where uuid='old-record-1'"));

        // the fifth try fails: its retry shows the skip, which passes the gate
        String token = row("select token from PERSON");
        // When UpdateActivity appears, this hook polls the server with the PERSON token until the
        // result is 100, every 20 ms. It then waits 300 ms more and stops the server, so the app's
        // requests after that cannot reach it.
        host.onShown = activity -> {
            if (activity instanceof UpdateActivity) {
                try {
                    while (post(server, "{\"requestId\":1039,\"token\":\"" + token + "\"}").getInt("result") != 100) {
                        Thread.sleep(20);
                    }
                    Thread.sleep(300);
                } catch (Exception e) {
                    // Wrapping the exception in AssertionError fails the test from inside the
                    // hook.
                    throw new AssertionError(e);
                }
                server.stop();
            }
        };
        // With the count at 4, this failure is the fifth; pressing its retry button turns it into
        // 跳过 instead of another try.
        startNotMigrated(4);
        assertTrue(host.events().contains("toast: 数据校验失败"));
        assertEquals("正在修复数据.. | 重试", host.text());
        host.click(R.id.update_btn_errot);
        assertEquals("正在修复数据.. | 跳过", host.text());
        assertTrue(host.click(R.id.update_rl_skip) instanceof HomeActivity);
        // Skipping sets the success flag even though the data check failed.
        assertTrue(settings.getBoolean("upldatesuccess2.0"));
    }
}

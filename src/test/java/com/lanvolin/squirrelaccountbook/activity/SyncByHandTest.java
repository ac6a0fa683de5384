/*
 * Registers on a local LedgerServer, saves one record, and taps the drawer's 同步 twice before the
 * services run. The events then show one date check, the busy toast for the second tap, and a
 * single upload and download, so the second tap started nothing. The server's copy is read back
 * with a raw request. A later sync, a sync with no network and a sync by a logged-out user are
 * then each checked for their toasts.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Calendar;

import ledgerserver.LedgerServer;

/** The drawer's 同步: the data check, the upload and the download, with their messages, and the checks before it starts. */
@RunWith(RobolectricTestRunner.class)
public class SyncByHandTest {
    private final AppHost host = new AppHost();

    @Test
    public void theSyncUploadsWhatIsPendingOnceAtATime() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        record("12", "餐饮", Calendar.getInstance(), "早饭");
        // The record's uuid is kept so the uploaded copy can be found on the server.
        String uuid = row("select uuid from ACCOUNT");
        host.click(R.id.home_ib_zhanghu);
        // Drains the events so far, so the list below holds only the sync's events.
        host.events();
        View sync = host.find(R.id.homeleft_tv_tb);
        sync.performClick();
        // Two clicks with no settle between them, so the second arrives while the first sync is
        // still going.
        sync.performClick();
        host.settle();
        assertEquals("[service: " + DATE_CHECK + ", toast: 正在同步中,请等待, service: " + UPLOAD + ", toast: 正在备份数据..., service: " + DOWNLOAD + ", toast: 数据同步成功...]", host.events().toString());
        // isUpdate is 1 once the record has been uploaded.
        assertEquals("1", row("select isUpdate from ACCOUNT"));
        String token = UserInfo.getCurUserInfo(MeApplication.getInstance()).getUserToken();
        // requestId 1137 with the user's token returns the server's records under "data". The
        // record shows up in addGeneralCounts with cost 12.
        JSONObject records = post(server, "{\"requestId\":1137,\"token\":\"" + token + "\"}").getJSONObject("data");
        assertEquals(uuid, records.getJSONArray("addGeneralCounts").getJSONObject(0).getString("uuid"));
        assertEquals(12.0, records.getJSONArray("addGeneralCounts").getJSONObject(0).getDouble("cost"), 0);
        // A later sync also begins with the date check, but shows a different toast.
        assertTrue(press(host, R.id.homeleft_tv_tb).startsWith("[service: " + DATE_CHECK + ", toast: 数据同步功能启动..."));

        ConnectivityManager connectivity = (ConnectivityManager) MeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the sync stops before any service starts. The saved network is
        // put back afterwards.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("[toast: 请先打开网络，才能同步您的数据]", press(host, R.id.homeleft_tv_tb));
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        host.back();
        logout(host);
        host.back();
        host.back();
        host.back();
        host.click(R.id.home_ib_zhanghu);
        // Once logged out, the sync is refused with its own toast.
        assertEquals("[toast: 您还没有登录，暂时不能同步数据]", press(host, R.id.homeleft_tv_tb));
        server.stop();
    }

    /**
     * These are the service class names as the events report them.
     */
    private static final String DATE_CHECK = "com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService";
    private static final String UPLOAD = "com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService";
    private static final String DOWNLOAD = "com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService";
}

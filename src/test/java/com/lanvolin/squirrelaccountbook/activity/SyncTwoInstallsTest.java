/*
 * Registers on a local LedgerServer and makes one of each kind of change in the first install: a
 * budget, a loan, a recurring plan, a record with a note, and a new category with a record that is
 * then deleted. uuids takes a snapshot of every synced table for the user before a reinstall.
 * Logging in on the fresh install must bring back the same rows with the same update times. A
 * deletion then sent straight to the server, as from another device, must be applied at the next
 * login.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** Sync by itself: what one install's edits upload, a login on another install downloads, deletions from another device included. */
@RunWith(RobolectricTestRunner.class)
public class SyncTwoInstallsTest {
    /**
     * These are the tables that uuids compares across the two installs.
     */
    private static final String[] TABLES = {"ACCOUNTBOOK", "CATEGORY", "BOOKCATEGORY", "LABLE", "UserAccount", "AccountDetail", "ACCOUNT", "AUTOACCOUNT", "BookBudget"};
    private final AppHost host = new AppHost();

    @Test
    public void anotherInstallDownloadsWhatTheEditsUploaded() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        host.click(R.id.home_lin_budget);
        fill(host, R.id.setbudget_et_jine, "2400");
        host.click(R.id.titlebar_fl_right);
        openWallet(host);
        newLoan(host, "借入", "300", "小王", 3);
        host.back();
        host.back();
        openSetting(host, R.id.setting_lin_cfjz);
        newPlan(host, "餐饮", "25", "每天", 1, 5, 1, 8);
        host.back();
        host.back();
        inputPage(host);
        host.click("餐饮");
        host.click(R.id.inputcenter_tv_textinfo);
        ((EditText) host.find(R.id.lableselect_et_input)).setText("午饭");
        host.click(R.id.lableselect_ib_ok);
        keys(host, "18=");
        host.click(R.id.input_tv_save);
        host.click(R.id.exit_tv_look);
        host.click(android.R.id.button2);
        inputPage(host);
        RecyclerView grid = (RecyclerView) host.find(R.id.accounttype_rv_main);
        // The 新增 tile sits at the end of the grid, so the grid is scrolled there first.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        host.settle();
        host.click("新增");
        saveCategory(host, "夜宵");
        host.click("夜宵");
        keys(host, "7=");
        host.click(R.id.input_tv_save);
        host.click(R.id.exit_tv_look);
        host.click(android.R.id.button2);
        // The 夜宵 record of 7 is list row 1 and is deleted, which leaves only the 18 午饭 record,
        // with isUpdate 1.
        host.longClick(listRow(host, 1));
        host.click(R.id.accountedit_del);
        assertEquals("18 午饭 1", row("select money, textInfo, isUpdate from ACCOUNT"));
        // The snapshot is taken before the reinstall, to be compared with the state after the
        // download.
        String before = uuids();

        reinstall(host, server);
        host.launch();
        host.click(android.R.id.button2);
        host.click(R.id.loading_btn_jump);
        fill(host, R.id.login_et_mobil, "13800138000");
        fill(host, R.id.login_et_paw, "abc123");
        // The login on the fresh install ends with the download's success toast.
        assertTrue(press(host, R.id.login_btn_commit).endsWith("toast: 数据同步成功！]"));
        assertEquals(before, uuids());
        // The category made by this user came down as well.
        assertEquals("夜宵", row("select name from CATEGORY where userId=10001"));

        String uuid = row("select uuid from ACCOUNT");
        // A login sent straight to the server gives the token for the deletion request below.
        String token = post(server, "{\"requestId\":1003,\"phoneCode\":\"13800138000\",\"pwd\":\"" + Md5Util.md5("abc123") + "\"}").getJSONObject("data").getString("token");
        // requestId 1113 sends delitems with the record's uuid and the current time as updateTime,
        // as another device would.
        post(server, "{\"requestId\":1113,\"token\":\"" + token + "\",\"delitems\":[{\"uuid\":\"" + uuid + "\",\"updateTime\":" + System.currentTimeMillis() + "}]}");
        host.close();
        // Drains the old events so the toast checked next comes from the relaunch.
        host.events();
        host.launch();
        assertTrue(host.events().contains("toast: 您的账号已在别的设备登录，您已退出"));
        fill(host, R.id.login_et_mobil, "13800138000");
        fill(host, R.id.login_et_paw, "abc123");
        host.click(R.id.login_btn_commit);
        // After logging in again, the deletion has been downloaded and ACCOUNT is empty.
        assertEquals("0", row("select count(*) from ACCOUNT"));
        server.stop();
    }

    private static String uuids() {
        StringBuilder rows = new StringBuilder();
        for (String table : TABLES) {
            // group_concat joins the user's rows as uuid:updateTime pairs, taken from a subquery
            // ordered by uuid. An empty table yields the same empty result on both sides.
            rows.append("\n").append(table).append(": ").append(row("select group_concat(uuid || ':' || updateTime) from (select * from " + table + " where userId=10001 order by uuid)"));
        }
        return rows.toString();
    }
}

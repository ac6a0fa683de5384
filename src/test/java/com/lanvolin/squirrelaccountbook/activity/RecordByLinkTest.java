/*
 * Opens the full-screen entry from a server message's link and records an income through it. A
 * local ledger server supplies one message whose link is SS:jizhang. The app is pointed at that
 * server before it starts, and the test goes through the drawer's message list to the entry. It
 * checks the shown sum, the screen it returns to and the stored row.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** Recording on the full-screen entry that the app's link SS:jizhang opens, here from a message. */
@RunWith(RobolectricTestRunner.class)
public class RecordByLinkTest {
    private final AppHost host = new AppHost();

    @Test
    public void aMessagesLinkOpensTheFullScreenEntryWhichRecordsAnIncome() throws Exception {
        LedgerServer server = new LedgerServer(0);
        // toPageContentClick carries the link that the message's go button follows.
        server.messages.put(new JSONObject().put("id", 1).put("title", "记一笔").put("message", "今天记账了吗")
                .put("toPageContentClick", "SS:jizhang").put("type", 0).put("insertTime", System.currentTimeMillis()));
        // Set before start so that the app fetches its messages from this server.
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        start(host);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_tx);
        assertTrue(host.click(R.id.message_btn_go) instanceof AccountInputActivity);
        host.click(R.id.jizhang_rb_in);
        host.click("奖金");
        // The first '=' only evaluates the sum: 50+25 gives 75, which the next line expects as
        // 75.00.
        keys(host, "50+25=");
        assertTrue(host.text(), host.text().contains("奖金 | 75.00"));
        // Pressing the same OK key a second time saves the record and returns to the message
        // screen.
        assertTrue(host.click(R.id.num_tv_ok) instanceof MessageActivity);
        // row joins the columns with spaces, so "75.00 1 奖金" is the money, type 1 for income and
        // the category name.
        assertEquals("75.00 1 奖金", row("select a.money,a.type,c.name from ACCOUNT a join CATEGORY c on c._id=a.categoryId"));
        server.stop();
    }
}

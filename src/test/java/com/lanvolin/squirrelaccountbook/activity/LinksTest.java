/*
 * Loads five messages into a local ledger server, each with a different 前往 target: a web page,
 * three SS: names and one in lower-case ss:. It then opens the drawer's message list and presses
 * 前往 on each row in turn. Each press must open the screen the link names, and the feedback page
 * must load with this device's id.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import ledgerserver.LedgerServer;

/** The app's links, here on the messages' 前往: a web link opens the in-app web view, and each SS: name its screen. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private final AppHost host = new AppHost();

    @Test
    public void eachLinkOpensTheScreenItNames() throws Exception {
        LedgerServer server = new LedgerServer(0);
        // The last entry repeats the one before it in lower case, so the prefix is matched without
        // regard to case.
        String[] links = {server.url() + "/news/1.html", "SS:denglu", "SS:yusuanshezhi", "SS:fankui", "ss:fankui"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < links.length; i++) {
            // Ids count up from 1 and insert times fall a minute further back per index, so the
            // newest message comes first and row i carries links[i].
            server.messages.put(new JSONObject().put("id", i + 1).put("title", "消息" + i).put("message", "看看")
                    .put("toPageContentClick", links[i]).put("type", 0).put("insertTime", now - i * 60000));
        }
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        start(host);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_tx);
        // A web address opens the in-app web view, which loads that address as given.
        assertTrue(go(0) instanceof WebViewActivity);
        assertEquals(links[0], Shadows.shadowOf(page(host)).getLastLoadedUrl());
        host.back();
        assertTrue(go(1) instanceof LoginActivity);
        host.back();
        assertTrue(go(2) instanceof BudgetSetActivity);
        host.back();
        assertTrue(go(3) instanceof FeedBackActivity);
        // No one is signed in, so the feedback address ends with an empty token.
        assertEquals(server.url() + "/testv2/m/ask/Index.jhtml?mobileId=" + CommonUtils.getDeviceId() + "&token=",
                Shadows.shadowOf(page(host)).getLastLoadedUrl());
        host.back();
        assertTrue(go(4) instanceof FeedBackActivity);
        server.stop();
    }

    /** 前往 on this row of the message list. */
    private android.app.Activity go(int row) {
        RecyclerView list = (RecyclerView) host.find(R.id.meaasge_rv_main);
        // Scrolling first is needed because findViewHolderForAdapterPosition returns null for a
        // row that hasn't been laid out.
        list.scrollToPosition(row);
        host.settle();
        return host.click(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.message_btn_go));
    }
}

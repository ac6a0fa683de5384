/*
 * The test seeds the server with three messages before registering. Message 1 has a 72-character
 * body and an in-app link and is a minute old; message 2 is short and newest; message 3 has type
 * 1. After registration all three are stored in MESSAGE with isRead 0 and userId 10001. The list
 * begins with 公告 and ends with the long message cut short. Opening its detail marks only message 1
 * read, and 查看详情 opens the input page. 清空 marks only the two type-0 rows deleted, and a second 清空
 * reports nothing left.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** The drawer's 消息: the server's messages stored and listed, the unread dot, a message's detail and its link, 清空. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final AppHost host = new AppHost();

    @Test
    public void theServersMessagesAreListedReadAndCleared() throws Exception {
        LedgerServer server = new LedgerServer(0);
        StringBuilder text = new StringBuilder();
        // Six copies of a 12-character sentence make a 72-character body, which the list shows cut
        // with ... and a 查看全文 entry.
        for (int i = 0; i < 6; i++) {
            text.append("这是一条很长的消息内容。");
        }
        long now = System.currentTimeMillis();
        server.messages.put(new JSONObject().put("id", 1).put("title", "新功能").put("message", text)
                .put("toPageContentClick", "SS:jizhang").put("type", 0).put("insertTime", now - 60000));
        server.messages.put(new JSONObject().put("id", 2).put("title", "公告").put("message", "短消息").put("type", 0).put("insertTime", now));
        server.messages.put(new JSONObject().put("id", 3).put("title", "其他").put("message", "类型1").put("type", 1).put("insertTime", now));
        register(host, server);
        host.click(R.id.home_ib_zhanghu);
        // The dot is hidden right after registration, although the messages already exist; it
        // shows only after the detail visit below.
        assertEquals(View.GONE, host.top().findViewById(R.id.homeleft_v_tx).getVisibility());
        assertTrue(host.click(R.id.homeleft_tv_tx) instanceof MessageActivity);
        assertTrue(host.text(), host.text().startsWith("消息 | 清空 | 公告 | ") && host.text().endsWith("... | 查看全文 | 前往"));
        assertEquals("1 0 0 10001 2 0 0 10001 3 1 0 10001", row("select messageId, type, isRead, userId from MESSAGE order by messageId"));
        assertTrue(host.click("查看全文") instanceof MessageDetailActivity);
        assertTrue(host.text(), host.text().startsWith("消息 | 新功能 | ") && host.text().endsWith(text + " | 查看详情"));
        // Only the opened message becomes read; 2 and 3 stay at 0.
        assertEquals("1 1 2 0 3 0", row("select messageId, isRead from MESSAGE order by messageId"));
        assertTrue(host.click(R.id.messagedetail_btn_go) instanceof AccountInputActivity);
        host.back();
        host.back();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.homeleft_v_tx).getVisibility());
        host.click(R.id.homeleft_tv_tx);
        assertEquals("[toast: 清除成功]", press(host, R.id.titlebar_fl_right));
        assertEquals("消息 | 清空", host.text());
        // isDel is 1 for both type-0 messages and 0 for the type-1 one, so 清空 leaves type 1 rows
        // in place.
        assertEquals("1 1 2 1 3 0", row("select messageId, isDel from MESSAGE order by messageId"));
        // With nothing left to clear, the same button answers with 暂无消息 instead of 清除成功.
        assertEquals("[toast: 暂无消息]", press(host, R.id.titlebar_fl_right));
        server.stop();
    }
}

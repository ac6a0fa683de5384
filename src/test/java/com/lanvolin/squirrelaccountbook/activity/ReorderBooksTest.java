/*
 * Reorders a registered user's books by dragging in the drawer's edit mode. The test checks the
 * stored bookIndex order and the order message logged by the server. It also checks that deleting
 * the moved default book is refused and that the order survives closing and relaunching the app.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** Dragging a book in the drawer's edit mode stores the order, sends it to the server and keeps it after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ReorderBooksTest {
    private final AppHost host = new AppHost();

    @Test
    public void aDraggedBookKeepsItsPlace() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_edit);
        RecyclerView books = (RecyclerView) host.find(R.id.homeleft_rv_book);
        // drag carries the first row, 日常, 1.25 times the distance to the third row's centre, so it
        // drops past that row.
        drag(host, books, books.getChildAt(0), books.getChildAt(2));
        // The order upload does not finish within the drag, so the test waits before reading the
        // server's log.
        Thread.sleep(500);
        host.settle();

        // After the drop, 日常 sits third by bookIndex.
        assertEquals("校园 出差 日常 装修", row("select group_concat(name, ' ') from (select name from ACCOUNTBOOK where userId=10001 and isDel=0 order by bookIndex)"));
        // The expected body is rebuilt from the stored uuids and bookIndex values, joined by
        // group_concat's default comma.
        String sent = "{\"orders\":[" + row("select group_concat('{\"uuid\":\"' || uuid || '\",\"sequence\":' || bookIndex || '}') from ACCOUNTBOOK where userId=10001 and isDel=0") + "]}";
        assertTrue(server.log.toString(), server.log.contains("order from u10001: " + sent));
        // ✕ on a moved row acts on the book it shows: 日常, the default book
        host.events();
        // Rows have moved, so the test finds 日常 by its shown name, not by its position.
        for (int i = 0; i < books.getChildCount(); i++) {
            View row = books.getChildAt(i);
            if (((TextView) row.findViewById(R.id.book_rb_name)).getText().toString().equals("日常")) {
                host.click(row.findViewById(R.id.book_iv_del));
            }
        }
        // Confirms the delete dialog.
        host.click("删除");
        assertTrue(host.events().contains("toast: 默认账本不能删除！"));

        // Closes and relaunches the app and dismisses the start dialog, so the drawer is rebuilt
        // from stored data.
        host.close();
        host.launch();
        host.click(android.R.id.button2);
        host.click(R.id.home_ib_zhanghu);
        assertTrue(host.text(), host.text().contains("校园 | 出差 | 日常 | 装修"));
        server.stop();
    }
}

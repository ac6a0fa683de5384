/*
 * Saves a record in the default book, then taps the second book in the drawer and checks that 校园
 * becomes current both in memory and in the stored id. The list, the input grid and the charts are
 * each checked for that book's 饭卡 and for the absence of 餐饮. A close and a relaunch then show the
 * same book still checked, with its data.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping a book in the drawer makes it current: the list, the input grid and the charts show its data, and a restart keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SwitchBookTest {
    private final AppHost host = new AppHost();

    @Test
    public void theTappedBookIsShownEverywhereAndStaysCurrent() {
        start(host);
        record("20", "餐饮", Calendar.getInstance(), "");
        host.click(R.id.home_ib_zhanghu);
        // Child 1 is the second book row, and the click goes to its radio button.
        host.click(((RecyclerView) host.find(R.id.homeleft_rv_book)).getChildAt(1).findViewById(R.id.book_rb_name));

        assertEquals("校园", MeApplication.currentBook.getName());
        assertEquals(MeApplication.currentBook.get_id(), AccountBookInfo.getCurrentBookId());
        // The list no longer shows the first book's 餐饮 record.
        assertFalse(host.text(), host.text().contains("餐饮"));
        assertFalse("the drawer closes", host.text().contains("同步"));
        record("30", "饭卡", Calendar.getInstance(), "");
        inputPage(host);
        assertTrue(host.text(), host.text().startsWith("校园 | 今天 | 饭卡"));
        host.back();
        openCharts(host);
        assertTrue(host.text(), host.text().contains("饭卡") && !host.text().contains("餐饮"));
        host.back();

        host.close();
        // The relaunch opens on LoginActivity. Going back and pressing the dialog's negative
        // button reaches home.
        assertTrue(host.launch() instanceof LoginActivity);
        host.back();
        host.click(android.R.id.button2);
        host.click(R.id.home_ib_zhanghu);
        RecyclerView books = (RecyclerView) host.find(R.id.homeleft_rv_book);
        // The second row's radio button is still checked after the restart.
        assertTrue(((RadioButton) books.getChildAt(1).findViewById(R.id.book_rb_name)).isChecked());
        assertTrue(host.text(), host.text().contains("饭卡") && !host.text().contains("餐饮"));
    }
}

/*
 * Chooses the 出差 book from the drawer, records an expense in it, and deletes it in the drawer's
 * edit mode after its confirmation dialog. The book, its category links and its record are marked
 * deleted, and the current book falls back to 日常. Deleting 日常 the same way is refused.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ✕ deletes a book with its records and category links, after its confirmation, and the default book comes back; the default book stays. */
@RunWith(RobolectricTestRunner.class)
public class DeleteBookTest {
    private final AppHost host = new AppHost();

    /**
     * Opens the drawer, switches it to edit mode, and returns the book list so that a row's ✕ can
     * be reached.
     */
    private RecyclerView editMode() {
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_edit);
        return (RecyclerView) host.find(R.id.homeleft_rv_book);
    }

    @Test
    public void aBookGoesWithItsDataButTheDefaultBookStays() throws Exception {
        start(host);
        host.click(R.id.home_ib_zhanghu);
        // Child 2 is 出差. Selecting it makes it the current book, so the next record goes into it.
        host.click(((RecyclerView) host.find(R.id.homeleft_rv_book)).getChildAt(2).findViewById(R.id.book_rb_name));
        String id = "" + MeApplication.currentBook.get_id();
        // The record uses the first category of type 0 linked to that book.
        record("30", CategoryDao.getInstance().getCategoriesByBookAndType(Integer.parseInt(id), 0).get(0).getName(), Calendar.getInstance(), "");

        host.click(editMode().getChildAt(2).findViewById(R.id.book_iv_del));
        assertTrue(host.text(), host.text().endsWith("确定要删除该账本？删除后该账本数据将无法恢复！ | 取消 | 删除"));
        host.events();
        host.click("删除");
        // The wait and settle let the delete's toast arrive before events are read.
        Thread.sleep(300);
        host.settle();

        assertTrue(host.events().contains("toast: 账本删除成功！"));
        // The book row stays in place with isDel 1, and its record is marked the same way below.
        assertEquals("出差 1", row("select name, isDel from ACCOUNTBOOK where _id=?", id));
        assertEquals("0", row("select count(*) from BOOKCATEGORY where bookId=? and isDel=0", id));
        assertEquals("1", row("select isDel from ACCOUNT where accountBookId=?", id));
        assertEquals("日常", MeApplication.currentBook.getName());

        RecyclerView books = editMode();
        assertFalse(host.text(), host.text().contains("出差"));
        // Child 0 is now 日常, and its delete is refused with a toast while its row keeps isDel 0.
        host.click(books.getChildAt(0).findViewById(R.id.book_iv_del));
        host.click("删除");
        assertTrue(host.events().contains("toast: 默认账本不能删除！"));
        assertEquals("0", row("select isDel from ACCOUNTBOOK where name='日常' and userId=8888"));
    }
}

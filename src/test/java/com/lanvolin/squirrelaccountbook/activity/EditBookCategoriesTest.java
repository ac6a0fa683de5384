/*
 * Walks the book editor's category grid through one full session on a single book. It first saves
 * a record under 服饰, so that category has records. It then adds 早餐, renames it to 早点 after the
 * duplicate-name refusal, and deletes it. Deleting 服饰 is refused while its record exists. Last, it
 * drags 服饰 before 餐饮 and saves. Each step is checked through toasts, the screen text and rows read
 * back from the CATEGORY, BOOKCATEGORY and ACCOUNTBOOK tables.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book editor adds a category, edits and deletes it through its popup (refused while records use one), and saves a dragged order. */
@RunWith(RobolectricTestRunner.class)
public class EditBookCategoriesTest {
    private final AppHost host = new AppHost();

    @Test
    public void categoriesAreManagedInTheBookEditor() throws Exception {
        start(host);
        // The record made here is what later makes the delete of 服饰 fail with the linked-records
        // message.
        record("12", "服饰", Calendar.getInstance(), "");
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_edit);
        // The drawer must be in edit mode first (the click on homeleft_tv_edit) for the edit icon
        // on the first book row to be clicked.
        host.click(((RecyclerView) host.find(R.id.homeleft_rv_book)).getChildAt(0).findViewById(R.id.book_iv_edit));
        host.click("新增");
        assertTrue(saveCategory(host, "早餐").contains("toast: 新增类别成功！"));
        // The new category lands just before the trailing 新增 tile, after the existing 押金.
        assertTrue(host.text(), host.text().endsWith("押金 | 早餐 | 新增"));

        host.click("早餐");
        assertTrue(host.text(), host.text().endsWith("新增 | 编辑 | 删除 | 取消"));
        host.click(R.id.tv_edit);
        // Saving the name the category already has counts as a duplicate, so the rename only
        // succeeds with a different name, as on the next line.
        assertTrue(saveCategory(host, "早餐").contains("toast: 已经存在此类别了哦亲..."));
        assertTrue(saveCategory(host, "早点").contains("toast: 类别编辑成功！"));
        // An edit sets updateState to 1 on the category row.
        assertEquals("1", row("select updateState from CATEGORY where name='早点'"));
        host.click(R.id.tv_cancel);

        host.click("服饰");
        host.click(R.id.tv_del);
        assertTrue(host.text(), host.text().endsWith("删除错误，此类别下有关联的账目，请先删除此类别下的账目 | 确定"));
        host.click("确定");
        host.click(R.id.tv_cancel);
        host.click("早点");
        host.click(R.id.tv_del);
        host.click("删除");
        assertTrue(host.events().contains("toast: 删除类别成功！"));
        // The delete sets isDel on both the CATEGORY row and its BOOKCATEGORY link rather than
        // removing them, yet the tile leaves the grid.
        assertEquals("1 1", row("select c.isDel, bc.isDel from CATEGORY c join BOOKCATEGORY bc on bc.categoryId=c._id where c.name='早点'"));
        assertFalse(host.text(), host.text().contains("早点"));

        RecyclerView grid = (RecyclerView) host.find(R.id.updatebook_rv_main);
        // The drag moves 服饰 onto 餐饮's place, which the query below reads back as 服饰 ordered before
        // 餐饮.
        drag(host, grid, host.find("服饰"), host.find("餐饮"));
        host.click(R.id.titlebar_fl_right);
        // The short sleep lets work started by the save finish before settle runs what it posted,
        // so the toast and the stored order are both in place.
        Thread.sleep(300);
        host.settle();
        assertTrue(host.events().contains("toast: 编辑成功"));
        // Takes the first two live expense categories (type 0, isDel 0) of the user's 日常 book in
        // categoryIndex order and joins their names.
        assertEquals("服饰 餐饮", row("select group_concat(name, ' ') from (select c.name from BOOKCATEGORY bc join CATEGORY c on c._id=bc.categoryId join ACCOUNTBOOK b on b._id=bc.bookId where b.name='日常' and b.userId=8888 and bc.isDel=0 and c.type=0 order by bc.categoryIndex limit 2)"));
    }
}

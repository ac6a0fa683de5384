/*
 * Checks the "新增" tile at the end of the input page's category grid. A blank name, an income
 * category's name and a name the current book already has are each refused with their own toast,
 * in that order. A name with the fourth icon is then saved. The new CATEGORY row and its single
 * live BOOKCATEGORY link to the current book are read back, and the new category is expected to
 * show in the grid just before "新增".
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input grid's "新增" tile adds a category with a name and an icon to the current book only; an empty name, an income name and one the book has are refused. */
@RunWith(RobolectricTestRunner.class)
public class AddCategoryTest {
    private final AppHost host = new AppHost();

    /**
     * Scrolls the grid to its last item and settles, so that the tiles at the end are laid out and
     * can be found by their text.
     */
    private void lastPage() {
        RecyclerView grid = (RecyclerView) host.find(R.id.accounttype_rv_main);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        host.settle();
    }

    @Test
    public void aNewCategoryJoinsTheCurrentBooksGrid() {
        start(host);
        inputPage(host);
        lastPage();
        assertTrue(host.click("新增") instanceof EditCategoryActivity);
        // A single space counts as an empty name.
        assertTrue(saveCategory(host, " ").contains("toast: 请输入类别名称啊亲..."));
        assertTrue(saveCategory(host, "工资").contains("toast: 收入类别不能被添加..."));
        // After the income name is refused, the name field is cleared, so the next attempt starts
        // from empty.
        assertEquals("", ((EditText) host.find(R.id.updatecategory_iv_categoryname)).getText().toString());
        assertTrue(saveCategory(host, "餐饮").contains("toast: 此账本中已存在此类别"));
        GridView icons = (GridView) host.find(R.id.updatecategory_gv_main);
        // Tapping position 3 selects the fourth icon in the picker grid.
        icons.performItemClick(icons.getChildAt(3), 3, 3);
        assertTrue(saveCategory(host, "夜宵").contains("toast: 类别添加完成"));

        String icon = CategoryDao.getInstance().getCategoryImageNames().get(3);
        // The stored image name must be entry 3 of the DAO's image list, the same position tapped
        // in the picker.
        assertEquals(icon + " 0 1", row("select imagename, type, usertype from CATEGORY where name='夜宵'"));
        // group_concat over the live links returns just the current book's name only when the
        // category is linked to that one book.
        String books = row("select group_concat(b.name) from BOOKCATEGORY bc join CATEGORY c on c._id=bc.categoryId join ACCOUNTBOOK b on b._id=bc.bookId where c.name='夜宵' and bc.isDel=0");
        assertEquals(MeApplication.currentBook.getName(), books);
        inputPage(host);
        lastPage();
        // The new category sits right before the "新增" tile, at the end of the grid.
        assertTrue(host.text(), host.text().contains("夜宵 | 新增"));
    }
}

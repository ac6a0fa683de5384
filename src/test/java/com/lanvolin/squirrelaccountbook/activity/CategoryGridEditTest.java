/*
 * Long-presses the input grid to enter edit mode and works the ✕ on 零食. The first removal is
 * undone from its Snackbar, and the book's link must stay live. The second is left to finish,
 * which sets the link's isDel. Then 交通 is dragged onto 餐饮, and the saved categoryIndex must put 交通
 * first among the live expense categories.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A long press puts the input grid in edit mode: ✕ removes a category from the book once its Snackbar passes unless "撤销" is tapped, and dragging reorders. */
@RunWith(RobolectricTestRunner.class)
public class CategoryGridEditTest {
    private final AppHost host = new AppHost();

    /**
     * Returns the isDel of the link between the named category and the current book, as text.
     */
    private String link(String name) {
        return row("select bc.isDel from BOOKCATEGORY bc join CATEGORY c on c._id=bc.categoryId where c.name=? and bc.bookId=?", name, "" + MeApplication.currentBook.get_id());
    }

    @Test
    public void aCategoryIsDeletedUnlessUndoneAndDraggedIntoPlace() {
        start(host);
        inputPage(host);
        host.longClick(host.find("餐饮"));
        View snacks = host.find("零食");
        assertEquals(View.VISIBLE, snacks.findViewById(R.id.mytype_iv_del).getVisibility());

        snacks.findViewById(R.id.mytype_iv_del).performClick();
        // The main looper is advanced by 300 ms so that the Snackbar posted by the removal is on
        // screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(host.text(), host.text().endsWith("类别 “零食” 将被删除 | 撤销"));
        host.find("撤销").performClick();
        host.settle();
        assertTrue(host.text(), host.text().contains("餐饮 | 零食 | 交通"));
        // After undo, the BOOKCATEGORY link stays live with isDel 0.
        assertEquals("0", link("零食"));

        host.click(host.find("零食").findViewById(R.id.mytype_iv_del));
        // Without undo, the link is kept but its isDel is set to 1, and 零食 leaves the grid.
        assertEquals("1", link("零食"));
        assertTrue(host.text(), host.text().contains("餐饮 | 交通"));

        RecyclerView grid = (RecyclerView) host.find(R.id.accounttype_rv_main);
        drag(host, grid, host.find("交通"), host.find("餐饮"));
        host.click("服饰");
        // The first three live expense links by categoryIndex must read 交通 餐饮 服饰: the drag moved
        // 交通 ahead of 餐饮, and 零食 is gone.
        assertEquals("交通 餐饮 服饰", row("select group_concat(name, ' ') from (select c.name from BOOKCATEGORY bc join CATEGORY c on c._id=bc.categoryId where bc.bookId=? and bc.isDel=0 and c.type=0 order by bc.categoryIndex limit 3)", "" + MeApplication.currentBook.get_id()));
    }
}

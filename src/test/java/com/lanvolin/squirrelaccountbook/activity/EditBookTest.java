/*
 * Opens the editor for the drawer's second book, which shows as 校园 with 饭卡 in its list. It tries
 * the name 出差, which another book holds, and checks the refusal toast. It then renames the book to
 * 学校, switches the shown list and saves with the title bar's right button. The new name is checked
 * in the toast, in updateState on the ACCOUNTBOOK row and in the drawer's book list.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's edit mode opens a book's editor: a taken name is refused, the expense and income lists show, "完成" saves the new name. */
@RunWith(RobolectricTestRunner.class)
public class EditBookTest {
    private final AppHost host = new AppHost();

    /**
     * Opens the name dialog, types into its field and confirms; on a refusal the dialog stays
     * open, so the caller cancels it itself.
     */
    private void rename(String name) {
        host.click(R.id.updatebook_tv_bookname);
        ((EditText) host.find(R.id.addaccount_et_main)).setText(name);
        host.click(R.id.addaccount_btn_ok);
    }

    @Test
    public void aBookIsRenamedAndATakenNameRefused() throws Exception {
        start(host);
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_edit);
        assertTrue(host.click(((RecyclerView) host.find(R.id.homeleft_rv_book)).getChildAt(1).findViewById(R.id.book_iv_edit)) instanceof EditBookActivity);
        assertTrue(host.text(), host.text().startsWith("编辑账本 | 校园 | 饭卡"));

        // Draining the events here means the toast check below sees only what the rename produced.
        host.events();
        rename("出差");
        assertTrue(host.events().contains("toast: 修改错误，已存在此名称的账本"));
        host.click(R.id.addaccount_btn_quxiao);
        rename("学校");
        // After this click the header lists 工资 and 奖金 where 饭卡 stood, so the other list is on
        // show.
        host.click(R.id.updatebook_btn_change);
        assertTrue(host.text(), host.text().startsWith("编辑账本 | 学校 | 工资 | 奖金"));
        host.click(R.id.titlebar_fl_right);
        // A short wait lets the save's work finish before settle delivers its toast.
        Thread.sleep(300);
        host.settle();

        assertTrue(host.events().contains("toast: 编辑成功"));
        // The renamed book is matched by name and by the user id the test signs in with.
        assertEquals("1", row("select updateState from ACCOUNTBOOK where name='学校' and userId=8888"));
        host.click(R.id.home_ib_zhanghu);
        // The drawer keeps the renamed book in its place between 日常 and 出差.
        assertTrue(host.text(), host.text().contains("日常 | 学校 | 出差"));
    }
}

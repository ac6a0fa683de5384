/*
 * Points the app at a local LedgerServer and shows that a logged-out user who taps "+" in the
 * drawer is sent to LoginActivity. After registering from there, the user fills the new-book form:
 * a name, the 汽车 template, a 5000 budget and a quarterly cycle. The saved book is then checked: it
 * belongs to the user, it links as many categories as its template, it holds the budget, and it
 * becomes the current book shown on HomeActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.CategoryDao;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** The drawer's "+" asks a logged-out user to log in; a logged-in user creates a book from a template, with a quarterly budget. */
@RunWith(RobolectricTestRunner.class)
public class CreateBookTest {
    private final AppHost host = new AppHost();

    @Test
    public void aLoggedInUserCreatesABookFromATemplateAndItBecomesTheCurrentBook() throws Exception {
        LedgerServer server = new LedgerServer(0);
        // The server address is stored before start so that login and registration reach the local
        // server.
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putString2("server", server.url());
        start(host);
        host.click(R.id.home_ib_zhanghu);
        RecyclerView books = (RecyclerView) host.find(R.id.homeleft_rv_book);
        host.events();
        // Child 4 of the book list holds "+". Tapping it while logged out opens LoginActivity with
        // a toast.
        assertTrue(host.click(books.getChildAt(4).findViewById(R.id.book_iv_add)) instanceof LoginActivity);
        assertTrue(host.events().contains("toast: 登录后才能添加账本哦亲..."));
        registerFromLogin(host, server);

        host.click(R.id.home_ib_zhanghu);
        // The book list is looked up again after logging in rather than reusing the earlier
        // reference.
        books = (RecyclerView) host.find(R.id.homeleft_rv_book);
        assertTrue(host.click(books.getChildAt(4).findViewById(R.id.book_iv_add)) instanceof CreateBookActivity);
        host.click(R.id.createbook_lin_name);
        ((EditText) host.find(R.id.addaccount_et_main)).setText("旅行");
        host.click(R.id.addaccount_btn_ok);
        host.click(R.id.createbook_lin_moban);
        // Child 6 is the 汽车 template. Its id is found among ACCOUNTBOOK rows with userId -1 and
        // type 2, and the form must show that template's first category.
        host.click(((ViewGroup) host.find(R.id.selectbookmodel_lin_books)).getChildAt(6));
        String template = row("select _id from ACCOUNTBOOK where userId=-1 and type=2 and name='汽车'");
        String firstCategory = CategoryDao.getInstance().getCategoriesByBook(Integer.parseInt(template)).get(0).getName();
        assertTrue(host.text(), host.text().contains(firstCategory));
        host.click(R.id.titlebar_fl_right);
        host.click(R.id.createbook_lin_jine);
        ((EditText) host.find(R.id.yueedit_et_main)).setText("5000");
        host.click(R.id.yueedit_btn_ok);
        host.click(R.id.createbook_lin_leixing);
        host.click("周期预算");
        host.click(R.id.createbook_lin_zhouqi);
        host.click("每季度");
        assertTrue(host.text(), host.text().contains("旅行 | 模板 | 汽车 | 预算金额 | 5000.00 | 预算类型 | 周期预算 | 预算周期 | 每季度"));
        host.events();
        host.click(R.id.titlebar_fl_right);
        // The wait and settle let the save's toast arrive before events are read.
        Thread.sleep(500);
        host.settle();

        assertTrue(host.events().contains("toast: 新账本添加成功!"));
        String id = "" + MeApplication.currentBook.get_id();
        assertEquals("旅行 10001 1 0 1", row("select name, userId, type, bookBudgetType, bookCurrentBudgetType from ACCOUNTBOOK where _id=?", id));
        // The new book links as many live categories as its template has.
        assertEquals(row("select count(*) from BOOKCATEGORY where bookId=?", template), row("select count(*) from BOOKCATEGORY where bookId=? and isDel=0", id));
        // The quarterly cycle is stored as budgetType 1 with the 5000 budget.
        assertEquals("1 5000", row("select budgetType, budget from BookBudget where bookId=?", id));
        assertTrue(host.text(), host.top() instanceof HomeActivity && host.text().contains("5000.00"));
        host.click(R.id.home_ib_zhanghu);
        // The drawer now lists 旅行 after 装修.
        assertTrue(host.text(), host.text().contains("装修 | 旅行"));
        server.stop();
    }
}

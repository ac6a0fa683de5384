/*
 * Registers and opens the new-book form from the drawer. It then triggers each check in turn: a
 * missing, blank or taken name, an empty, oversized, zero, negative or too-large budget, the
 * template, the budget type and the cycle. It ends with a permanent-budget book, whose budget is
 * then edited without a cycle.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** The new-book form answers each missing or wrong input with its message; a permanent budget book then has its budget set without a cycle. */
@RunWith(RobolectricTestRunner.class)
public class CreateBookChecksTest {
    private final AppHost host = new AppHost();

    /**
     * Drains earlier events, then presses the title bar's right button. It waits 300 ms and
     * settles, so a toast that arrives after a short wait is caught in the returned events.
     */
    private String save() throws InterruptedException {
        host.events();
        host.click(R.id.titlebar_fl_right);
        Thread.sleep(300);
        host.settle();
        return host.events().toString();
    }

    /**
     * Opens the name dialog, types the name, confirms, and returns the events seen so far.
     */
    private String name(String name) {
        host.click(R.id.createbook_lin_name);
        ((EditText) host.find(R.id.addaccount_et_main)).setText(name);
        host.click(R.id.addaccount_btn_ok);
        return host.events().toString();
    }

    /**
     * Expects the amount dialog to be open already; callers click createbook_lin_jine first.
     */
    private String amount(String amount) {
        ((EditText) host.find(R.id.yueedit_et_main)).setText(amount);
        host.click(R.id.yueedit_btn_ok);
        return host.events().toString();
    }

    @Test
    public void eachCheckAnswersAndAPermanentBookKeepsOneBudget() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        host.click(R.id.home_ib_zhanghu);
        // Child 4 of the drawer's book list holds the add button.
        host.click(((RecyclerView) host.find(R.id.homeleft_rv_book)).getChildAt(4).findViewById(R.id.book_iv_add));

        assertTrue(save().contains("toast: 请输入账本名称..."));
        // Drains the events so that name() returns only the next check's toast.
        host.events();
        // A name made of a single space counts as no name.
        assertTrue(name(" ").contains("toast: 请输入账本名称"));
        assertTrue(name("出差").contains("toast: 此名称账本已存在，请输入其他名称"));
        name("旅行");
        assertTrue(save().contains("toast: 预算金额不能为空..."));
        host.click(R.id.createbook_lin_jine);
        assertTrue(amount("").contains("toast: 金额不能为空"));
        // The amount dialog itself refuses 1000000000. 100000000 passes the dialog but is refused
        // by save as too large for a budget.
        assertTrue(amount("1000000000").contains("toast: 金额输入过大"));
        amount("0");
        assertTrue(save().contains("toast: 预算金额不能为0"));
        host.click(R.id.createbook_lin_jine);
        amount("-5");
        assertTrue(save().contains("toast: 预算金额不能为负数"));
        host.click(R.id.createbook_lin_jine);
        amount("100000000");
        assertTrue(save().contains("toast: 预算金额太大了亲~"));
        host.click(R.id.createbook_lin_jine);
        amount("800");
        assertTrue(save().contains("toast: 账本模板选择有误"));
        host.click(R.id.createbook_lin_moban);
        ViewGroup templates = (ViewGroup) host.find(R.id.selectbookmodel_lin_books);
        // The last template is chosen and confirmed with the title bar's right button.
        host.click(templates.getChildAt(templates.getChildCount() - 1));
        host.click(R.id.titlebar_fl_right);
        assertTrue(save().contains("toast: 请选择预算类型"));
        host.click(R.id.createbook_lin_leixing);
        // 周期预算 without a cycle is refused, while 永久预算 needs no cycle and the save goes through.
        host.click("周期预算");
        assertTrue(save().contains("toast: 请选择预算周期"));
        host.click(R.id.createbook_lin_leixing);
        host.click("永久预算");
        assertTrue(save().contains("toast: 新账本添加成功!"));

        String id = "" + MeApplication.currentBook.get_id();
        // The saved row holds modelType 9, bookBudgetType 1 and bookCurrentBudgetType 3, and no
        // categories are linked, which follows from the template chosen.
        assertEquals("旅行 9 1 3 0", row("select name, modelType, bookBudgetType, bookCurrentBudgetType, (select count(*) from BOOKCATEGORY where bookId=b._id) from ACCOUNTBOOK b where _id=?", id));
        host.click(R.id.home_lin_budget);
        assertTrue(host.text(), host.text().contains("永久 | 永久预算金额 | 800.00"));
        host.click(R.id.setbudget_lin_zhouqi);
        // A permanent budget offers no 每季度 cycle.
        assertFalse(host.text(), host.text().contains("每季度"));
        ((EditText) host.find(R.id.setbudget_et_jine)).setText("900");
        host.click(R.id.titlebar_fl_right);
        // The edit keeps budgetType 3, stores 900 and sets updateState 1.
        assertEquals("3 900 1", row("select budgetType, budget, updateState from BookBudget where bookId=?", id));
        assertTrue(host.text(), host.text().contains("900.00"));
        server.stop();
    }
}

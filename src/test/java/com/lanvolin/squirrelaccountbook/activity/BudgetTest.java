/*
 * Opens the budget screen from the home list, where the default is a monthly 3000.00. An empty, a
 * zero and a too-large amount are each refused. A yearly budget of 2400 is then saved, and the
 * book's budget type and its BookBudget row are read back. The list must show the year and what is
 * left after the 100.00 record.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list page's budget opens the budget screen: an empty, zero or too large amount is refused; a yearly budget is stored and the list shows what remains of it. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
    private final AppHost host = new AppHost();

    /**
     * Types the amount, discards earlier events, taps 完成 and returns only the events that the save
     * produced.
     */
    private String save(String amount) {
        ((EditText) host.find(R.id.setbudget_et_jine)).setText(amount);
        host.events();
        host.click(R.id.titlebar_fl_right);
        return host.events().toString();
    }

    @Test
    public void aYearlyBudgetIsSetAndTheListFollows() {
        start(host);
        record("100", "餐饮", Calendar.getInstance(), "");
        assertTrue(host.click(R.id.home_lin_budget) instanceof BudgetSetActivity);
        assertTrue(host.text(), host.text().contains("每月 | 每月预算金额 | 3000.00"));
        assertTrue(save("").contains("toast: 预算金额不能为空~"));
        assertTrue(save("0").contains("toast: 预算不能为0~"));
        assertTrue(save("100000000").contains("toast: 预算金额太大了亲~"));
        host.click(R.id.setbudget_lin_zhouqi);
        host.click("每年");
        assertTrue(host.text(), host.text().contains("每年 | 每年预算金额"));
        assertTrue(save("2400").contains("toast: 设置成功"));

        String book = "" + MeApplication.currentBook.get_id();
        // Budget type 2 is the yearly type chosen above, both on the book and on its BookBudget
        // row.
        assertEquals("2 2400", row("select bookCurrentBudgetType, (select budget from BookBudget where bookId=b._id and budgetType=2) from ACCOUNTBOOK b where _id=?", book));
        // The yearly budget less the 100.00 record leaves 2400 - 100 = 2300.00, shown under the
        // current year.
        assertTrue(host.text(), host.text().startsWith(Calendar.getInstance().get(Calendar.YEAR) + " | 2300.00"));
    }
}

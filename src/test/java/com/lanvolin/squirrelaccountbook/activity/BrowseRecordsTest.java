/*
 * Records a 7.00 交通 expense last month and a 3.00 餐饮 expense today, then moves the home list
 * between budget periods. It goes back and forward a month, unfolds a row and steps back from 31
 * March. It then switches the book to quarterly and then to type-3 periods by writing ACCOUNTBOOK
 * directly and reloading the book. Each period must show only its own records and the budget left,
 * and the type-3 view shows everything with no arrows.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.fragments.HomeListFragment;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the records by budget period. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRecordsTest {
    private final AppHost host = new AppHost();

    @Test
    public void theListStepsThroughTheBooksBudgetPeriodsAndUnfoldsARow() throws Exception {
        Calendar lastMonth = Calendar.getInstance();
        // The day is set to the 10th before going back a month, so the result never has to clamp a
        // day such as the 31st.
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        record("7.00", "交通", lastMonth, "");
        record("3.00", "餐饮", Calendar.getInstance(), "早饭");
        HomeActivity home = start(host);
        // Reflection exposes the list fragment's private calendar, so the test can later jump to a
        // date that does not depend on today.
        Field calendar = HomeListFragment.class.getDeclaredField("calendar");
        calendar.setAccessible(true);
        // With the default monthly budget of 3000.00, this month shows 3000 - 3 = 2997.00, and
        // last month's record is not listed.
        assertTrue(host.text(), host.text().contains("| 2997.00 |") && !host.text().contains("交通"));
        host.click(R.id.home_iv_leftTime);
        // Last month shows 3000 - 7 = 2993.00, and today's record is not listed.
        assertTrue(host.text(), host.text().startsWith(CommonUtils.formatMonthLabel(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH)) + " | 2993.00 |")
                && host.text().contains("交通") && !host.text().contains("餐饮"));
        host.click(R.id.home_iv_rightTime);
        assertTrue(host.text(), host.text().contains("餐饮") && !host.text().contains("交通"));
        host.click(listRow(host, 1));
        assertTrue(host.text(), host.text().contains("餐饮 | 3.00 | 早饭"));
        // from the 31st, the month before is February
        ((Calendar) calendar.get(home.homelistMain)).set(2024, Calendar.MARCH, 31);
        host.click(R.id.home_iv_leftTime);
        assertTrue(host.text(), host.text().startsWith(CommonUtils.formatMonthLabel(2024, Calendar.FEBRUARY)));

        ContentValues quarter = new ContentValues();
        quarter.put("bookCurrentBudgetType", 1);
        AccountDao2.getInstance().update2("ACCOUNTBOOK", quarter, "_id=?", new String[]{"" + MeApplication.currentBook.get_id()});
        // Switching to the same book reloads it, so the budget type just written to the table
        // takes effect.
        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
        host.settle();
        String page = host.text();
        assertTrue(page, page.matches("\\d{4},第.季度 \\| 无预算 \\|.*餐饮.*"));
        host.click(R.id.home_iv_leftTime);
        // The first ten characters hold the year and the quarter, so the label must change when
        // the list steps back a quarter.
        assertFalse(host.text(), host.text().contains("餐饮") || host.text().startsWith(page.substring(0, 10)));
        quarter.put("bookCurrentBudgetType", 3);
        AccountDao2.getInstance().update2("ACCOUNTBOOK", quarter, "_id=?", new String[]{"" + MeApplication.currentBook.get_id()});
        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
        host.settle();
        assertTrue(host.text(), host.text().startsWith("日常 | 无预算 |") && host.text().contains("餐饮") && host.text().contains("交通"));
        // With budget type 3 the list shows every record under the book's name, and the arrow for
        // the previous period is hidden.
        assertFalse(host.top().findViewById(R.id.home_iv_leftTime).isShown());
    }
}

/*
 * Puts a 12.00 record on today and a 300.00 record on another day of this month, then works the
 * calendar. The opening month shows today's records, and the marker sits only on the other day.
 * Tapping that day lists its record, which is edited to 250.00 by long press. The test steps a
 * month each way, then picks 3 January of last year from the year view and records 25.00 there.
 * The stored time must be that day at 06:06:06.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calendar: a month of days with their spending, a day's records, the year calendar and "记一笔". */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final AppHost host = new AppHost();

    /** The cell of this day in the calendar's month grid. */
    private View day(int day) {
        GridView grid = (GridView) host.find(R.id.calender_gv_days);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.days_tv_day)).getText().toString().equals("" + day)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(day);
    }

    private void tap(View cell) {
        // The cell's position is its index among the grid's children, and it is passed to
        // performItemClick as a real tap would pass it.
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        host.settle();
    }

    @Test
    public void theMonthShowsEachDaysSpendingAndItsRecordsAndTheYearCalendarPicksADayToRecordOn() {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // The other day is the 1st, or the 2nd when today is the 1st, so it is always in the same
        // month but never today.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        record("12.00", "餐饮", today, "午饭");
        record("300.00", "交通", other, "打车");
        start(host);
        host.click(R.id.home_tv_month);
        String month = CommonUtils.formatMonthLabel(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        assertTrue(host.text(), host.text().startsWith(month) && host.text().contains("餐饮 | 午饭 | 12.00") && !host.text().contains("交通"));
        // Only the day holding the 300.00 record shows the marker, not today with its 12.00.
        assertTrue(day(other.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.days_iv_jiao).isShown());
        assertFalse(day(today.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.days_iv_jiao).isShown());

        tap(day(other.get(Calendar.DAY_OF_MONTH)));
        assertTrue(host.text(), host.text().contains("交通 | 打车 | 300.00") && !host.text().contains("午饭"));
        host.longClick(((RecyclerView) host.find(R.id.calender_lv_cast)).getChildAt(1).findViewById(R.id.account_rl_root));
        host.click(R.id.accountedit_edit);
        keys(host, "250=");
        host.click(R.id.input_tv_save);
        // After the edit is saved, the app returns to the calendar rather than the home page.
        assertTrue(host.top() instanceof CalendarActivity);
        assertTrue(host.text(), host.text().contains("交通 | 打车 | 250.00"));
        host.click(R.id.calender_iv_leftmonth);
        Calendar before = (Calendar) today.clone();
        before.add(Calendar.MONTH, -1);
        assertTrue(host.text(), host.text().startsWith(CommonUtils.formatMonthLabel(before.get(Calendar.YEAR), before.get(Calendar.MONTH))));
        host.click(R.id.calender_iv_rightmonth);
        assertTrue(host.text(), host.text().startsWith(month));

        int lastYear = today.get(Calendar.YEAR) - 1;
        host.click(R.id.calender_fl_year);
        assertTrue(host.text(), host.text().startsWith("日历 | " + (lastYear + 1) + "年 | 1月 | 1 | 2 | 3"));
        host.click(R.id.yearcal_tv_year);
        host.click("" + lastYear);
        // The year view lists January first, so the first "3" found is 3 January.
        host.click("3");
        assertTrue(host.top() instanceof CalendarActivity);
        assertTrue(host.text(), host.text().startsWith(CommonUtils.formatMonthLabel(lastYear, 0)) && !host.text().contains("交通"));
        host.click(R.id.mainbudget_iv_jiyibi);
        // The input page opened from the calendar is headed with the picked date 1-3.
        assertTrue(host.text(), host.text().startsWith("日常 | ▼ | 1-3 |"));
        host.click("餐饮");
        keys(host, "25=");
        assertTrue(host.top() instanceof CalendarActivity);
        assertTrue(host.text(), host.text().contains("01月03日 | 支出 | 25.00 | 餐饮 | 25.00"));
        // A record made on a picked day is stored at 06:06:06 on that day.
        assertEquals("" + CommonUtils.parseDateTime(lastYear + "年1月3日06:06:06"), row("select localCreateTime from ACCOUNT where money=?", "25"));
    }
}

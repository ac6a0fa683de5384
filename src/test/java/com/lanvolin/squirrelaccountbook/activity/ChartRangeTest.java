/*
 * Checks the range that TimeSelectActivity receives from the category chart and gives back. A past
 * month reached with the left arrow and confirmed unchanged runs from its first to its last day.
 * 本年 covers January 1 to December 31 of this year and leaves out a record dated on next New Year's
 * Day. The 本年 selection is still shown when the picker opens again.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The range a chart hands to TimeSelectActivity, confirmed with no change, and 本年. */
@RunWith(RobolectricTestRunner.class)
public class ChartRangeTest {
    private final AppHost host = new AppHost();

    @Test
    public void aPastMonthConfirmedKeepsItsOwnDaysAndThisYearEndsOnTheLastOfDecember() {
        Calendar lastMonth = Calendar.getInstance();
        // Day 10 is set before stepping back a month, so the result is day 10 of the previous
        // month whatever that month's length.
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        Calendar firstOfThisMonth = Calendar.getInstance();
        firstOfThisMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar nextNewYear = Calendar.getInstance();
        // nextNewYear is midnight on January 1 of next year, just past this year's range, so its
        // 5.00 must never reach the year total.
        nextNewYear.set(nextNewYear.get(Calendar.YEAR) + 1, 0, 1, 0, 0, 0);
        start(host);
        record("220.00", "餐饮", lastMonth, "");
        record("9.00", "娱乐", firstOfThisMonth, "");
        record("5.00", "交通", nextNewYear, "");
        openCharts(host);
        View page = chartPage(host, 0);
        host.click(page.findViewById(R.id.chart_iv_timeleft));
        host.click(page.findViewById(R.id.chart_tv_time));
        // The first eight characters of the dot format are the year, month and trailing dot, so
        // appending a day number gives a full dotted date.
        String month = CommonUtils.dotDateFormat.format(lastMonth.getTime()).substring(0, 8);
        host.click(R.id.timesel_btn_ok);
        // The confirmed range ends on last month's actual maximum day, for example 28, 30 or 31,
        // not on day 10 of the record.
        assertTrue(host.text(), host.text().contains(month + "01 ~ " + month + lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + " | 支出 | 220.00 |"));

        int year = firstOfThisMonth.get(Calendar.YEAR);
        host.click(page.findViewById(R.id.chart_tv_time));
        host.click(R.id.timesel_btn_year);
        assertTrue(host.find(R.id.timesel_btn_year).isSelected());
        host.click(R.id.timesel_btn_ok);
        // The year total is 9.00 from the first of this month, plus the 220.00 only when last
        // month is in the same year, giving 229.00. In January last month falls in the previous
        // year, so the total is just 9.00.
        assertTrue(host.text(), host.text().contains(year + ".01.01 ~ " + year + ".12.31 | 支出 | " + (lastMonth.get(Calendar.YEAR) == year ? "229.00" : "9.00") + " |"));
        host.click(page.findViewById(R.id.chart_tv_time));
        // Reopening the picker must show 本年 still selected, so the chosen mode is carried back in.
        assertTrue(host.find(R.id.timesel_btn_year).isSelected());
    }
}

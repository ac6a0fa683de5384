/*
 * Three entries are recorded before the app starts: 50 spent and 5000 earned today, and 40 spent
 * on January 10 of last year. The chart pager's third page shows this month and this year, each
 * with income 5000, spending 50 and 4950 net. The balance of 4910 also takes off last year's 40.
 * The detail page opens on the current year, and the arrow clicks move it to last year, whose rows
 * show the 40 spent in January.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The overview: this month's and this year's sums with the balance so far, and a year's monthly sums. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    private final AppHost host = new AppHost();

    @Test
    public void theOverviewSumsTheMonthAndTheYearAndItsDetailStepsThroughYears() {
        Calendar today = Calendar.getInstance();
        Calendar lastJanuary = Calendar.getInstance();
        // Calendar months count from 0, so month 0 is January; day 10 stays inside the month in
        // any year.
        lastJanuary.set(today.get(Calendar.YEAR) - 1, 0, 10);
        record("50.00", "餐饮", today, "");
        record("5000.00", "工资", today, "");
        record("40.00", "交通", lastJanuary, "");
        start(host);
        openCharts(host);
        ((ViewPager) host.find(R.id.chart_vp_main)).setCurrentItem(2);
        host.settle();
        int year = today.get(Calendar.YEAR);
        // 4910.00 is 5000 - 50 - 40: the balance includes last year's spending, while the month
        // and year sums do not.
        assertTrue(host.text(), host.text().contains("4950.00 | " + year + "年" + (today.get(Calendar.MONTH) + 1) + "月 | 5000.00 | 50.00 | 4910.00 | "
                + "4950.00 | " + year + "年 | 5000.00 | 50.00 | 4910.00 | 详情"));
        host.click(R.id.subtotal_tv_detail);
        assertTrue(host.text(), host.text().startsWith("总览详情 | " + year + " |"));
        // Two steps left and one right end one year back, using both arrows on the way.
        host.click(R.id.datesumfm_iv_left);
        host.click(R.id.datesumfm_iv_left);
        host.click(R.id.datesumfm_iv_right);
        assertTrue(host.text(), host.text().startsWith("总览详情 | " + (year - 1) + " | -40.00 | 1月 | 0.00 | 40.00 | -40.00 | 0.00 | 2月 | 0.00 | 0.00 | -40.00"));
    }
}

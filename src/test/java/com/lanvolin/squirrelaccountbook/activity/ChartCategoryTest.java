/*
 * Records expenses and incomes in this month and the last, then drives the category chart page
 * through its checks. It reads the month label and each category's share from the screen text,
 * then the pie's slice labels. It then steps a month back and forward, switches to income, and
 * opens one category's detail screen. Every expected share is worked by hand from the recorded
 * amounts.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charts by category: the pie and the list of a month's expenses or incomes, and a category's records. */
@RunWith(RobolectricTestRunner.class)
public class ChartCategoryTest {
    /**
     * One host per test instance drives the activities; its text() joins the visible texts with "
     * | ", which is the form every assertion matches against.
     */
    private final AppHost host = new AppHost();

    @Test
    public void thePieAndListShowEachCategorysShareAndACategoryOpensItsRecords() {
        Calendar today = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        // lastMonth is the first day of the previous month, so its single expense shows up only
        // after the chart steps back a month.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        // This month's expenses: 餐饮 30 + 12 = 42 and 交通 8, which is 50 in all.
        record("30.00", "餐饮", today, "");
        record("12.00", "餐饮", today, "午饭");
        record("8.00", "交通", today, "");
        record("100.00", "购物", lastMonth, "");
        // This month's incomes: 工资 5000 + 奖金 300 = 5300.
        record("5000.00", "工资", today, "");
        record("300.00", "奖金", today, "年终");
        start(host);
        openCharts(host);
        View page = chartPage(host, 0);
        // Shares are worked on this month alone: 42 / 50 = 84.00% and 8 / 50 = 16.00%. The 100.00
        // from last month is left out.
        assertTrue(host.text(), host.text().contains(CommonUtils.formatMonthLabel(today.get(Calendar.YEAR), today.get(Calendar.MONTH))
                + " | 支出 | 50.00 | 餐饮 | 84.00% | 42.00 | 交通 | 16.00% | 8.00"));
        List<String> slices = new ArrayList<>();
        // Each slice's label reads "category:amount", in the same order as the list below the pie.
        for (SliceValue slice : ((PieChartView) page.findViewById(R.id.chart)).getPieChartData().getValues()) {
            slices.add(String.valueOf(slice.getLabelAsChars()));
        }
        assertEquals("[餐饮:42.0, 交通:8.0]", slices.toString());

        // The left arrow steps back one month, where the only expense is 100.00, so its share is
        // 100.00%.
        host.click(page.findViewById(R.id.chart_iv_timeleft));
        assertTrue(host.text(), host.text().contains(CommonUtils.formatMonthLabel(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH))
                + " | 支出 | 100.00 | 购物 | 100.00% | 100.00"));
        // The right arrow returns to this month before change_btn switches to income. The shares
        // are 5000 / 5300 = 94.34% and 300 / 5300 = 5.66%, rounded to two places.
        host.click(page.findViewById(R.id.chart_iv_timeright));
        host.click(page.findViewById(R.id.change_btn));
        assertTrue(host.text(), host.text().contains("收入 | 5300.00 | 工资 | 94.34% | 5000.00 | 奖金 | 5.66% | 300.00"));

        // Child 1 is the list's second row, 奖金. Its detail screen lists only that category's
        // records, so 工资 must not appear.
        host.click(((RecyclerView) page.findViewById(R.id.chartcategory_rv_list)).getChildAt(1));
        assertTrue(host.top() instanceof ChartCategoryDetailActivity);
        assertTrue(host.text(), host.text().startsWith("返回 | 类别收入详情 | 奖金 | 收入金额 | 300.00 | 收入占比 | 5.66% |")
                && host.text().contains("收入 | 300.00 | 奖金 | 年终 | 300.00") && !host.text().contains("工资"));
    }
}

/*
 * Groups this month's expenses by their remark, with the records that have no remark put under 其它.
 * It then steps the label page back a month and forward again, and opens 其它's detail screen to
 * check that it holds only the remark-less record.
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

/** The charts by label: a month's expenses by remark, the ones without as "其它", and a label's records. */
@RunWith(RobolectricTestRunner.class)
public class ChartLabelTest {
    private final AppHost host = new AppHost();

    @Test
    public void theLabelsShareTheMonthAndOtherOpensTheRecordsWithoutARemark() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        // The remark becomes the label. 30 with no remark goes to 其它, 12 to 午饭 and 8 to 公交, for 50
        // in all. The shares are 30 / 50 = 60%, 12 / 50 = 24% and 8 / 50 = 16%.
        record("30.00", "餐饮", Calendar.getInstance(), "");
        record("12.00", "餐饮", Calendar.getInstance(), "午饭");
        record("8.00", "交通", Calendar.getInstance(), "公交");
        // The 20.00 公交 dated last month counts only after stepping back, where it is the whole
        // 100%.
        record("20.00", "交通", lastMonth, "公交");
        start(host);
        openCharts(host);
        ((ViewPager) host.find(R.id.chart_vp_main)).setCurrentItem(1);
        host.settle();
        assertTrue(host.text(), host.text().contains("| 支出 | 50.00 | 其它 | 60.00% | 30.00 | 午饭 | 24.00% | 12.00 | 公交 | 16.00% | 8.00"));
        host.click(chartPage(host, 1).findViewById(R.id.chartlabel_iv_timeleft));
        assertTrue(host.text(), host.text().contains("| 支出 | 20.00 | 公交 | 100.00% | 20.00"));
        host.click(chartPage(host, 1).findViewById(R.id.chartlabel_iv_timeright));
        // 其它's detail lists the 30.00 餐饮 record but not the 午饭 one, which has a remark and so
        // belongs to its own label.
        host.click("其它");
        assertTrue(host.top() instanceof ChartCategoryDetailActivity);
        assertTrue(host.text(), host.text().startsWith("返回 | 标签详情 | 其它 | 金额 | 30.00 | 占比 | 60.00% |")
                && host.text().contains("餐饮 | 30.00") && !host.text().contains("午饭"));
    }
}

/*
 * Opens the charts' time selector on an empty book and checks its default start, the all-time
 * button's toast, and the OK check when the start is dragged past the end. It then writes two
 * records years apart, sets the book's budget type to 3 straight in the database and reloads the
 * book. After that the charts show all time, and the selector's end and its all-time range follow.
 * pickers reads the six pickers' shown values as one string, and dragUp moves a picker by touch.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the charts' time range in TimeSelectActivity, and the charts over all time. */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectTest {
    private final AppHost host = new AppHost();

    private String pickers() {
        // The order is the start's year, month and day, then the end's, matching the strings
        // asserted.
        int[] ids = {R.id.timesel_np_from_year, R.id.timesel_np_from_month, R.id.timesel_np_from_day,
                R.id.timesel_np_go_year, R.id.timesel_np_go_month, R.id.timesel_np_go_day};
        StringBuilder values = new StringBuilder();
        for (int id : ids) {
            // Values are joined by single spaces, with none before the first value.
            values.append(values.length() == 0 ? "" : " ").append(((NumberPickerView) host.find(id)).getContentByCurrValue());
        }
        return values.toString();
    }

    /** Drags a finger up over a picker, which brings later values to its centre. */
    private void dragUp(View picker, float distance) {
        // All events share one down time. The moves come 100 ms apart and the lift comes at 1000
        // ms.
        long time = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            // There are five equal steps up. For distance 200, the finger sits 40, 80, 120, 160
            // and 200 pixels above the centre.
            picker.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE, x, y - distance * step / 5, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y - distance, 0));
        // settle lets the picker's scroll finish before its value is read.
        host.settle();
    }

    @Test
    public void theRangeIsPickedOrTakenFromTheRecordsAndItsChecksAnswer() {
        Calendar today = Calendar.getInstance();
        String year = "" + today.get(Calendar.YEAR);
        start(host);
        openCharts(host);
        host.click(chartPage(host, 0).findViewById(R.id.chart_tv_time));
        assertTrue(host.top() instanceof TimeSelectActivity);
        // By default the range starts on the first of the current month.
        assertTrue(pickers(), pickers().startsWith(year + " " + (today.get(Calendar.MONTH) + 1) + " 1 "));
        host.click(R.id.timesel_btn_all);
        // With no records there is no range to take.
        assertTrue(host.events().contains("toast: 您还没有记账"));
        // The start year moves to a later year than the end, so OK refuses and the selector stays
        // open.
        dragUp(host.find(R.id.timesel_np_from_year), 200);
        host.click(R.id.timesel_btn_ok);
        assertTrue(host.events().contains("toast: 时间选择错误"));
        assertTrue(host.top() instanceof TimeSelectActivity);
        host.back();
        host.back();

        Calendar old = Calendar.getInstance();
        // Month 5 is June because Calendar months are zero-based, which matches "2019 6 1" below.
        old.set(2019, 5, 1);
        record("7.00", "交通", old, "");
        record("12.00", "餐饮", today, "");
        ContentValues permanent = new ContentValues();
        permanent.put("bookCurrentBudgetType", 3);
        // Budget type 3 is written to the current book's row, and switchBook reloads the book so
        // the charts see it.
        AccountDao2.getInstance().update2("ACCOUNTBOOK", permanent, "_id=?", new String[]{"" + MeApplication.currentBook.get_id()});
        MeApplication.getInstance().switchBook(MeApplication.currentBook.get_id());
        openCharts(host);
        // 19.00 is 12 + 7, giving 12 / 19 = 63.16% and 7 / 19 = 36.84%.
        assertTrue(host.text(), host.text().contains("全部时间 | 支出 | 19.00 | 餐饮 | 63.16% | 12.00 | 交通 | 36.84% | 7.00"));
        host.click(chartPage(host, 0).findViewById(R.id.chart_tv_time));
        // With the all-time range the end pickers stand at 2065 12 30.
        assertTrue(pickers(), pickers().endsWith(" 2065 12 30"));
        host.click(R.id.timesel_btn_all);
        // The all-time button sets the range from the oldest record, 2019-06-01, to today.
        assertEquals("2019 6 1 " + year + " " + (today.get(Calendar.MONTH) + 1) + " " + today.get(Calendar.DAY_OF_MONTH), pickers());
        host.click(R.id.timesel_btn_ok);
        assertTrue(host.top() instanceof HomeChartActivity);
        assertTrue(host.text(), host.text().contains("2019.06.01 ~ " + CommonUtils.dotDateFormat.format(new Date()) + " | 支出 | 19.00 |"));
        // The chart_iv_timeleft view is not shown for this picked range.
        assertTrue(!chartPage(host, 0).findViewById(R.id.chart_iv_timeleft).isShown());
    }
}

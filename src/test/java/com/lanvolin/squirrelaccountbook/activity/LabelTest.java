/*
 * Records two 餐饮 records with the remark 午饭 on the input page. After one use 午饭 isn't offered as a
 * common label; after the second use it is, and LABLE counts 2 uses. Picking the label fills the
 * remark. A long press on the label, confirmed in its dialog, removes it from the list and sets
 * its count back to 0 rather than deleting the row.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A remark used on two records becomes a label to pick, until a long press drops it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTest {
    private final AppHost host = new AppHost();

    /**
     * Picks 餐饮, sets the remark, enters 1 and saves; the caller opens the next input through
     * exit_tv_again.
     */
    private void recordWithRemark(String remark) {
        host.click("餐饮");
        host.click(R.id.inputcenter_tv_textinfo);
        ((EditText) host.find(R.id.lableselect_et_input)).setText(remark);
        host.click(R.id.lableselect_ib_ok);
        keys(host, "1=");
        host.click(R.id.input_tv_save);
    }

    @Test
    public void aRemarkUsedTwiceIsOfferedAsALabelAndALongPressDropsIt() {
        start(host);
        inputPage(host);
        recordWithRemark("午饭");
        host.click(R.id.exit_tv_again);
        host.click(android.R.id.button2);
        host.click(R.id.inputcenter_tv_textinfo);
        // After a single use the remark isn't yet under 常用标签.
        assertFalse(host.text(), host.text().contains("常用标签 | 午饭"));
        host.click(R.id.lableselect_ib_ok);
        recordWithRemark("午饭");
        // The second record with the same remark brings its LABLE count to 2.
        assertEquals("午饭 2", row("select Content,Count from LABLE where Content=?", "午饭"));

        host.click(R.id.exit_tv_again);
        host.click(android.R.id.button2);
        host.click(R.id.inputcenter_tv_textinfo);
        host.click("午饭");
        // Picking the label puts 午饭 in the remark shown beside the category and the 支出 tab.
        assertTrue(host.text(), host.text().contains("学习 | 午饭 | 支出"));
        host.click(R.id.inputcenter_tv_textinfo);
        // The label chip is the first child of the label layout, which holds only 午饭 here.
        host.longClick(((ViewGroup) host.find(R.id.textinfo_taglayout_label)).getChildAt(0));
        assertTrue(host.text(), host.text().contains("您确定删除“午饭”标签吗？"));
        host.click(R.id.crash_btn_ok);
        assertFalse(host.text(), host.text().contains("常用标签 | 午饭"));
        // The dropped label keeps its LABLE row with its count set back to 0.
        assertEquals("午饭 0", row("select Content,Count from LABLE where Content=?", "午饭"));
    }
}

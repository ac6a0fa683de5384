/*
 * Makes a daily 12.00 交通 plan, marks two of its occurrences as due and relaunches the app. The
 * launch must turn each due occurrence into an ACCOUNT record stamped with that occurrence's time,
 * and mark its TASK row as kept. The plan's count must go to 2 while the later occurrences stay
 * pending. A second relaunch must add nothing.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start makes each recurring record that has come due, once. */
@RunWith(RobolectricTestRunner.class)
public class AutoRecordTest {
    private final AppHost host = new AppHost();

    @Test
    public void dueOccurrencesBecomeRecordsOnceAtTheStart() {
        start(host);
        openSetting(host, R.id.setting_lin_cfjz);
        assertTrue(newPlan(host, "交通", "12", "每天", 1, 5, 1, 8).contains("toast: 新建周期记账成功~"));
        // bindId ties the plan to its TASK rows and to the records it produces.
        String bindId = row("select bindId from AUTOACCOUNT");
        makeDue(2);

        relaunch(host);
        assertTrue(host.events().contains("toast: 自动记账成功"));
        // Each record's localCreateTime must equal the time of a kept task, so records take their
        // occurrence's time rather than the launch time.
        assertEquals(row("select keepAccountTime from TASK where isKeep=1 order by keepAccountTime"),
                row("select localCreateTime from ACCOUNT where money='12.00' and type=0 and categoryId=? and accountId=8 and isAutoRecode=1 and autoRecodeType=1 and autoRecodeId=? and textInfo='自动记账' order by localCreateTime", "" + category("交通").getId(), bindId));
        // Two occurrences still lie ahead of now, and neither of them is kept.
        assertEquals("2 0", row("select count(*), sum(isKeep) from TASK where keepAccountTime>?", "" + System.currentTimeMillis()));
        assertEquals("2 1", row("select alreadyAccountCount, updateState from AUTOACCOUNT"));
        assertTrue(host.text(), host.text().contains("| 交通 | 自动记账 | 12.00 |"));

        relaunch(host);
        assertFalse(host.events().contains("toast: 自动记账成功"));
        // The app started with no records, so a count of 2 means the second launch made no
        // duplicates.
        assertEquals("2", row("select count(*) from ACCOUNT"));
    }
}

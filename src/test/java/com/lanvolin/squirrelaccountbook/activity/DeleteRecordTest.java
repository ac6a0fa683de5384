/*
 * Deletes a 15.00 expense from the home list and checks that it leaves the list and the shown
 * 2985.00 goes back to 3000.00. Its ACCOUNT row stays, marked isDel 1 with updateState 2 and
 * isUpdate 0.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting a record from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteRecordTest {
    private final AppHost host = new AppHost();

    @Test
    public void aDeletedRecordLeavesTheListAndTheSumsAndStaysForTheSync() {
        record("15.00", "餐饮", Calendar.getInstance(), "");
        start(host);
        assertTrue(host.text(), host.text().contains("| 2985.00 |"));
        // Row 1 of the list is the record itself.
        host.longClick(listRow(host, 1));
        host.click(R.id.accountedit_del);
        assertFalse(host.text(), host.text().contains("餐饮"));
        assertTrue(host.text(), host.text().contains("| 3000.00"));
        assertEquals("1 2 0", row("select isDel,updateState,isUpdate from ACCOUNT"));
    }
}

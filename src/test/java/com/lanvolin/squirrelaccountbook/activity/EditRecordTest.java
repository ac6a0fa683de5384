/*
 * Saves a 15.00 餐饮 record and opens it from the list's long-press menu on the input page. It
 * changes the category to 交通, the remark to 午饭 and the amount to 8, then saves. The checks cover
 * the toast, the list row and the ACCOUNT row, which must keep the uuid it had before the edit.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing a record from the list. */
@RunWith(RobolectricTestRunner.class)
public class EditRecordTest {
    private final AppHost host = new AppHost();

    @Test
    public void aLongPressedRecordIsEditedOnTheInputPageAndKeepsItsUuid() {
        // The record is written before Home starts so the list already shows it when the screen
        // opens.
        record("15.00", "餐饮", Calendar.getInstance(), "");
        // Captured now so the final query can prove the edit updated this row instead of making a
        // new one.
        String uuid = row("select uuid from ACCOUNT");
        HomeActivity home = start(host);
        host.longClick(listRow(host, 1));
        host.click(R.id.accountedit_edit);
        // The dialog that opens is answered with its second button, after which the input page
        // shows the record's current values.
        host.click(android.R.id.button2);
        assertTrue(host.text(), host.text().contains("餐饮 | 15.00 | [备注]"));
        host.click("交通");
        host.click(R.id.inputcenter_tv_textinfo);
        ((EditText) host.find(R.id.lableselect_et_input)).setText("午饭");
        host.click(R.id.lableselect_ib_ok);
        // The typed 8 replaces the old 15.00, so the saved money becomes 8.
        keys(host, "8=");
        assertEquals(home, host.click(R.id.input_tv_save));
        assertTrue(host.events().contains("toast: 修改账目成功"));
        assertTrue(host.text(), host.text().contains("| 2992.00 |") && host.text().contains("支出 | 8.00 | 交通 | 午饭"));
        // Money reads back as 8 rather than 8.00, with updateState set to 1 and the original uuid.
        assertEquals("8 交通 午饭 1 " + uuid, row("select a.money,c.name,a.textInfo,a.updateState,a.uuid from ACCOUNT a join CATEGORY c on c._id=a.categoryId"));
    }
}

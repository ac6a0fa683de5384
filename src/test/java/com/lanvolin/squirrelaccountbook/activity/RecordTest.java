/*
 * Records an expense and then an income on the input page and checks the stored row and the list.
 * The expense sets a category, a remark, an account and yesterday's date, and its amount comes
 * from a calculator expression. The income follows through the exit screen's "again" button and is
 * checked on the list with the expense.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recording an expense and an income on the input page. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final AppHost host = new AppHost();

    @Test
    public void anExpenseAndAnIncomeAreRecordedOnTheInputPageWithTheirDateAccountAndRemark() {
        start(host);
        inputPage(host);
        host.click("交通");
        // The remark is entered in the label dialog and confirmed with its OK button.
        host.click(R.id.inputcenter_tv_textinfo);
        ((EditText) host.find(R.id.lableselect_et_input)).setText("地铁");
        host.click(R.id.lableselect_ib_ok);
        host.click(R.id.num_lin_useraccount);
        host.click("支付宝");
        Calendar today = Calendar.getInstance();
        host.click(R.id.accountinput_tv_time);
        host.click(R.id.bs_tv_year_down);
        host.click("" + today.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, hence the +1: on 5 March the header must begin "日常 | 3-5
        // |".
        assertTrue(host.text(), host.text().startsWith("日常 | " + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH) + " |"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        host.click(R.id.accountinput_tv_time);
        host.click(R.id.bs_tv_year_up);
        // When today is the 1st, yesterday falls in the previous month, so the picker must step
        // back a month before the day is tapped.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            host.click(R.id.bs_tv_month_down);
        }
        host.click("" + yesterday.get(Calendar.DAY_OF_MONTH));
        // The expression 6x2÷3+1 gives 12÷3+1 = 5, and the next line expects 5.00.
        keys(host, "6x2÷3+1=");
        assertTrue(host.text(), host.text().contains("昨天 | 餐饮") && host.text().contains("交通 | 5.00 | 地铁"));
        // A second '=' confirms the evaluated amount.
        keys(host, "=");
        assertTrue(host.click(R.id.input_tv_save) instanceof ExitActivity);

        // Type 0 marks an expense, and the account name comes from the UserAccount join.
        assertEquals("5.00 0 交通 支付宝 地铁", row("select a.money,a.type,c.name,u.name,a.textInfo from ACCOUNT a"
                + " join CATEGORY c on c._id=a.categoryId join UserAccount u on u._id=a.accountId"));
        // The stored time must be yesterday's date with the clock at 06:06:06.
        assertEquals(CommonUtils.chineseDateFormat.format(yesterday.getTime()) + "06:06:06",
                CommonUtils.chineseDateTimeFormat.format(Long.parseLong(row("select localCreateTime from ACCOUNT"))));

        // The exit screen's again button starts a new entry, and button2 dismisses the dialog that
        // follows.
        host.click(R.id.exit_tv_again);
        host.click(android.R.id.button2);
        host.click(R.id.num_lin_inorout);
        host.click("工资");
        keys(host, "200=");
        host.click(R.id.input_tv_save);
        assertTrue(host.click(R.id.exit_tv_look) instanceof HomeActivity);
        host.click(android.R.id.button2);
        assertTrue(host.text(), host.text().contains("收入 | 200.00 | 工资"));
        // The expense lies in the previous month when yesterday did, so the list moves back a
        // month before the check.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            host.click(R.id.home_iv_leftTime);
        }
        assertTrue(host.text(), host.text().matches(".*\\| 2995.00 \\|.*支出 \\| 5.00 \\| 交通 \\| 地铁 .*"));
    }
}

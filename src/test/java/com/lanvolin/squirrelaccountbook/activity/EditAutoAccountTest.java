/*
 * Creates a daily plan and lets one occurrence come due, then edits the plan from the 周期记账 list.
 * The edit changes the book, category, amount, cycle and dates, and the test checks that the same
 * AUTOACCOUNT row is updated and its TASK rows are replaced. After the plan's book is deleted,
 * editing it is refused. Deleting the plan clears its tasks, while the record it already made
 * stays.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recurring record edited from the 周期记账 list renews its occurrences, and can't be edited once its book is gone; deleted, it makes no more, and the records it made stay. */
@RunWith(RobolectricTestRunner.class)
public class EditAutoAccountTest {
    private final AppHost host = new AppHost();

    @Test
    public void editingRenewsTheOccurrencesAndDeletingKeepsTheRecords() {
        // The edited dates fall in next year, so none of the new occurrences is due during the
        // test.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        start(host);
        openSetting(host, R.id.setting_lin_cfjz);
        newPlan(host, "餐饮", "25", "每天", 1, 5, 1, 8);
        // The plan's _id, bindId and uuid are kept to show that the edit updates the same row.
        String plan = row("select _id, bindId, uuid from AUTOACCOUNT");
        // makeDue and relaunch make one occurrence come due, so a single auto-made record exists
        // before the edit.
        makeDue(1);
        relaunch(host);
        assertEquals("1", row("select count(*) from ACCOUNT where isAutoRecode=1"));

        openSetting(host, R.id.setting_lin_cfjz);
        host.longClick(host.find("餐饮"));
        assertTrue(host.click(R.id.accountedit_edit) instanceof AutoAccountSetActivity);
        assertTrue(host.text(), host.text().startsWith("周期记账 | 完成 | 账本 | 日常 | 收支 | 支出 | 金额 | 25.00 | 类别 | 餐饮 | 账户 | 现金 | 开始时间 |"));
        host.click(R.id.autoaccountset_lin_book);
        host.click("校园");
        // Changing the book clears the category, since 餐饮 belongs to the old book. The account
        // stays 现金.
        assertTrue(host.text(), host.text().contains("| 类别 | 账户 | 现金 |"));
        host.click(R.id.autoaccountset_lin_leibie);
        host.click("饭卡");
        host.click(R.id.autoaccountset_lin_jine);
        amount(host, "30");
        host.click(R.id.autoaccountset_lin_zhouqi);
        host.click("每月");
        host.click(R.id.autoaccountset_lin_kaishishijian);
        pickDate(host, year, 1, 10);
        host.click(R.id.autoaccountset_lin_jieshushijian);
        pickDate(host, year, 4, 10);
        host.events();
        host.click(R.id.titlebar_fl_right);
        assertTrue(host.events().contains("toast: 修改周期记账成功~"));

        assertTrue(host.text(), host.text().contains("周期记账 | 新建 | 饭卡 | 每月 | 30.00"));
        // The identity matches the saved plan, bookId is 校园's, the total is 3 with 0 made, and
        // updateState is 1.
        assertEquals(plan + " " + row("select _id from ACCOUNTBOOK where userId=8888 and name=?", "校园") + " 3 30.00 3 0 1",
                row("select _id, bindId, uuid, bookId, timeType, money, totalAccountCount, alreadyAccountCount, updateState from AUTOACCOUNT"));
        // The expected times are January 10 of next year at 08:08:08 with no milliseconds, then
        // two more a month apart, stepped with Calendar.add.
        Calendar month = Calendar.getInstance();
        month.set(year, Calendar.JANUARY, 10, 8, 8, 8);
        month.set(Calendar.MILLISECOND, 0);
        String monthly = month.getTimeInMillis() + " ";
        month.add(Calendar.MONTH, 1);
        monthly += month.getTimeInMillis() + " ";
        month.add(Calendar.MONTH, 1);
        monthly += month.getTimeInMillis();
        assertEquals(monthly, row("select keepAccountTime from TASK where isKeep=0 and money='30.00' order by keepAccountTime"));
        // Exactly three TASK rows remain, so the daily plan's earlier tasks are gone.
        assertEquals("3", row("select count(*) from TASK"));

        host.back();
        host.back();
        host.click(R.id.home_ib_zhanghu);
        host.click(R.id.homeleft_tv_edit);
        // Child 1 is 校园, the book the plan now points to.
        host.click(((RecyclerView) host.find(R.id.homeleft_rv_book)).getChildAt(1).findViewById(R.id.book_iv_del));
        host.click("删除");
        assertEquals("1", row("select isDel from ACCOUNTBOOK where userId=8888 and name=?", "校园"));
        openSetting(host, R.id.setting_lin_cfjz);
        host.longClick(host.find("饭卡"));
        host.events();
        host.click(R.id.accountedit_edit);
        // With its book deleted, the plan cannot be edited, and the screen stays on
        // AutoAccountActivity.
        assertTrue(host.events().contains("toast: 数据错误"));
        assertTrue(host.top() instanceof AutoAccountActivity);

        host.longClick(host.find("饭卡"));
        host.click(R.id.accountedit_del);
        assertTrue(host.text(), host.text().contains("删除条目 | 您将要删除此条自动记账设置，未来的帐目将不会为您继续记录，已经记录的账目将为您保留，要继续吗？ | 取消 | 确定"));
        host.click("确定");
        assertTrue(host.events().contains("toast: 删除成功！"));
        assertEquals("周期记账 | 新建", host.text());
        // The plan row is kept with isDel 1 and updateState 2, and no TASK rows remain.
        assertEquals("1 2 0", row("select isDel, updateState, (select count(*) from TASK) from AUTOACCOUNT"));
        // The 25.00 record the plan made before the edit is still live.
        assertEquals("25.00 0", row("select money, isDel from ACCOUNT where isAutoRecode=1"));
    }
}

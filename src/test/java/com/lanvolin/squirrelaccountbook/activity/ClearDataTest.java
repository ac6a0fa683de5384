/*
 * Registers against a local LedgerServer and fills the user's data: a record, a loan, a recurring
 * plan, a label, a message, a pattern and a reminder time. The state is taken as one string, which
 * 取消 on the clear-data dialog must leave identical. After 清空数据 the state is compared again, and
 * the current book is checked to have fallen back to 日常.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** 清空数据: 取消 leaves everything; 清空数据 takes the user's records, books, accounts, flows, plans, labels, messages, reminder and pattern, and gives back the default book. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {
    private final AppHost host = new AppHost();

    /**
     * Builds one string from every fact being checked, so a single equality covers them all. It
     * holds the live-row counts of the user's tables, the TASK and MESSAGE counts, the label's
     * updateState, PERSON's pattern and the stored reminder, which reads -1 when unset. A query
     * that finds no row leaves nothing after its name, as in "LABLE ,".
     */
    private static String kept() {
        StringBuilder kept = new StringBuilder();
        for (String table : new String[]{"ACCOUNT", "ACCOUNTBOOK", "BOOKCATEGORY", "UserAccount", "AccountDetail", "AUTOACCOUNT"}) {
            kept.append(table).append(" ").append(row("select count(*) from " + table + " where userId=10001 and isDel=0")).append(", ");
        }
        return kept.append("TASK ").append(row("select count(*) from TASK")).append(", MESSAGE ").append(row("select count(*) from MESSAGE"))
                .append(", LABLE ").append(row("select updateState from LABLE where userId=10001")).append(", pattern '").append(row("select GRPAssword from PERSON"))
                .append("', reminder ").append(SharedPrefsUtil.getInstance(MeApplication.getInstance()).getLong("accountRemindTime", -1L)).toString();
    }

    @Test
    public void theUsersDataGoesAndTheDefaultBookComesBack() throws Exception {
        register(host, new LedgerServer(0));
        record("12", "餐饮", Calendar.getInstance(), "早饭");
        openWallet(host);
        newLoan(host, "借入", "300", "小王", 1);
        host.back();
        host.back();
        openSetting(host, R.id.setting_lin_cfjz);
        newPlan(host, "餐饮", "25", "每天", 1, 1, 2, 1);
        host.back();
        // The label is inserted directly with updateState 0. After clearing, its row is gone, not
        // changed.
        row("insert into LABLE (Content, Count, userId, isUpdate, updateState, uuid) values ('午饭', 1, 10001, 1, 0, 'l1')");
        row("insert into MESSAGE (userId, messageId, title, content, type, isRead, isDel) values (10001, 5, '公告', '...', 0, 0, 0)");
        // The pattern and the reminder time are written directly so that kept() can show both
        // being reset.
        row("update PERSON set GRPAssword='[0,1,2,5]'");
        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putLong("accountRemindTime", 72000000L);
        String before = kept();
        // This is the baseline that 取消 must leave exactly as it is.
        assertEquals("ACCOUNT 1, ACCOUNTBOOK 4, BOOKCATEGORY 112, UserAccount 5, AccountDetail 1, AUTOACCOUNT 1, TASK 32, MESSAGE 1, LABLE 0, pattern '[0,1,2,5]', reminder 72000000", before);

        host.click(R.id.setting_lin_aqsz);
        host.click(R.id.setting_lin_qksj);
        assertEquals("清空数据 | 取消", host.text());
        // 取消 goes back to SettingSafeActivity without touching any table.
        assertTrue(host.click(R.id.cleardate_tv_no) instanceof SettingSafeActivity);
        assertEquals(before, kept());
        host.click(R.id.setting_lin_qksj);
        // press gathers what the button caused: clearing starts SyncUploadService and shows the
        // success toast.
        assertEquals("[service: com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService, toast: 清除成功！]", press(host, R.id.cleardate_tv_yes));
        // After clearing, one book is left with its 35 category links. UserAccount still counts 5.
        // The label row is gone, the pattern is empty and the reminder has returned to -1.
        assertEquals("ACCOUNT 0, ACCOUNTBOOK 1, BOOKCATEGORY 35, UserAccount 5, AccountDetail 0, AUTOACCOUNT 0, TASK 0, MESSAGE 0, LABLE , pattern '', reminder -1", kept());
        assertEquals("日常", MeApplication.currentBook.getName());
    }
}

/*
 * Picks a reminder type for a logged-out user from the active record count and whether any users
 * exist, saving the count that fired under accountCount so each multiple prompts only once.
 */
package com.lanvolin.squirrelaccountbook.repository;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.UserDao;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

/**
 * 未登录时根据记账条数返回提醒类型（2、1），否则返回 -1
 */
public class AccountReminder {

    public static int getReminderType() {
        int type = -1;
        if (UserInfo.getCurUserInfo(MeApplication.getInstance()) == null) {
            int userCount = UserDao.getInstance().countUsers();
            int recordCount = AccountDao.getInstance().countActive();
            // Zero records never prompt, even when the stored count differs.
            if (recordCount != 0) {
                int preRecordCount = SharedPrefsUtil.getInstance(MeApplication.getInstance()).getInt("accountCount", 0);
                if (userCount == 0) {
                    // With no users this fires on every tenth record: 20 records with 10 stored
                    // gives 2 and stores 20, so a repeat call returns -1.
                    if (recordCount % 10 == 0 && (preRecordCount != recordCount)) {
                        type = 2;
                        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putInt2("accountCount", recordCount);
                    }
                } else {
                    // Both branches share accountCount, so a count already stored by one branch
                    // cannot fire again in the other.
                    if (recordCount % 5 == 0 && preRecordCount != recordCount) {
                        type = 1;
                        SharedPrefsUtil.getInstance(MeApplication.getInstance()).putInt2("accountCount", recordCount);
                    }
                }
            }
        }
        return type;
    }
}

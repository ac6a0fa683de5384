/*
 * Inserts records for the current user and asks AccountReminder after each batch which nag is due:
 * −1 for none, 2 to register, 1 to log in. The saved user changes which rule applies.
 */
package com.lanvolin.squirrelaccountbook.repository;

import static org.junit.Assert.assertEquals;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao;
import com.lanvolin.squirrelaccountbook.database.UserDao;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the anonymous user is nagged: to register at every tenth record, to log in at every fifth once someone has. */
@RunWith(RobolectricTestRunner.class)
public class AccountReminderTest {
    /**
     * Each record is "1" in the current book with no type or category set; only the number of
     * records matters here.
     */
    private static void records(int count) {
        for (int i = 0; i < count; i++) {
            Account3 record = new Account3();
            record.setMoney("1");
            record.setUserId(CommonUtils.getCurrentUserId());
            record.setAccountBookId(MeApplication.currentBook.get_id());
            record.setUuid(CommonUtils.generateUuid());
            AccountDao.getInstance().insert(record);
        }
    }

    @Test
    public void theNagComesAtItsCountsOnceEachAndOnlyWithoutAUser() {
        assertEquals(-1, AccountReminder.getReminderType());
        records(9);
        assertEquals(-1, AccountReminder.getReminderType());
        records(1);
        // The 10th record triggers the register nag (2). The immediate second call returns −1, so
        // each count nags only once.
        assertEquals(2, AccountReminder.getReminderType());
        assertEquals(-1, AccountReminder.getReminderType());

        UserInfo someone = new UserInfo();
        someone.setId(10001);
        someone.setMobile("13800138000");
        // With a user with a mobile saved, the 14th record gives nothing and the 15th, a multiple
        // of five, gives the log-in nag (1).
        UserDao.getInstance().saveUser(someone);
        records(4);
        assertEquals(-1, AccountReminder.getReminderType());
        records(1);
        assertEquals(1, AccountReminder.getReminderType());
    }
}

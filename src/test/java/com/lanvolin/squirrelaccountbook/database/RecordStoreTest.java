/*
 * Inserts records through AccountDao into the schema MeApplication sets up and checks the day,
 * month, quarter and year sums. Only expense records (type 0) of the current book count in the
 * expense sums; income (type 1) has its own monthly sum.
 */
package com.lanvolin.squirrelaccountbook.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.Account3;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The schema of a fresh install, as MeApplication creates it, serves the record store.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
    private final AccountDao records = AccountDao.getInstance();

    /**
     * The month is a zero-based Calendar constant. Each record sits at noon in 2005, which keeps
     * it clear of the midnight boundaries the sums cut on.
     */
    private Account3 record(int bookId, int month, int day, String money, int type) {
        Account3 record = new Account3();
        record.setMoney(money);
        record.setType(type);
        record.setAccountBookId(bookId);
        record.setUserId(CommonUtils.getCurrentUserId());
        record.setCategoryId(1);
        record.setUuid(CommonUtils.generateUuid());
        record.setLocalCreateTime(new GregorianCalendar(2005, month, day, 12, 0).getTimeInMillis());
        return record;
    }

    @Test
    public void recordsAreSummedByDayMonthQuarterAndYearForTheCurrentBook() {
        int book = MeApplication.currentBook.get_id();
        // insert reports success as a boolean; only the first insert's result is checked.
        assertTrue(records.insert(record(book, Calendar.APRIL, 10, "12.5", 0)));
        records.insert(record(book, Calendar.JUNE, 30, "7.5", 0));
        records.insert(record(book, Calendar.JULY, 1, "100", 0));
        records.insert(record(book, Calendar.APRIL, 10, "30", 1));
        // This record is in another book, so none of the current book's sums may include its 1000.
        records.insert(record(book + 1, Calendar.APRIL, 10, "1000", 0));

        Calendar april = new GregorianCalendar(2005, Calendar.APRIL, 10);
        // The day is given as text in 年月日 form; only the 12.5 expense falls on it, not the 30
        // income.
        assertEquals(12.5, records.sumExpenseForDay("2005年04月10日"), 0.001);
        assertEquals(12.5, records.sumExpenseForMonth(april), 0.001);
        // The income sum takes a year and a zero-based month and finds only the 30.
        assertEquals(30, records.sumIncomeForMonth(2005, Calendar.APRIL), 0.001);
        // April to June; the July record starts the next quarter.
        assertEquals(20, records.sumExpenseForQuarter(april), 0.001);
        // Expense for 2005 is 12.5 + 7.5 + 100 = 120. The 30 income and the other book's 1000 are
        // left out.
        assertEquals(120, records.sumExpenseForYear(april), 0.001);
    }

    @Test
    public void aFreshInstallKeepsTheImageUploadFlagOfRecords() {
        // The record sets no upload field itself, so a positive count shows that the insert and
        // the fresh schema leave it pending.
        records.insert(record(MeApplication.currentBook.get_id() + 1, Calendar.MAY, 1, "1", 0));
        assertTrue(records.countPendingImageUploads() > 0);
    }
}

/*
 * Checks ExpressionEvaluator through CommonUtils.formatMoney, the current day against the default
 * time zone, and that the shared date formatter gives each thread its own dates under concurrent
 * use.
 */
package com.lanvolin.squirrelaccountbook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CommonRulesTest {

    /**
     * Evaluates the expression, then formats the result to two decimals; an expression that cannot
     * be worked out formats as "".
     */
    private String calculate(String expression) {
        return CommonUtils.formatMoney(ExpressionEvaluator.evaluate(expression));
    }

    @Test
    public void theCalculatorWorksOutExpressionsWithPrecedence() {
        // Multiplication binds first: 1 + 6 = 7.
        assertEquals("7.00", calculate("1+2*3"));
        // Division runs left to right: (8/2)/2 = 2, not 8/(2/2) = 8.
        assertEquals("2.00", calculate("8/2/2"));
        // A leading minus is unary: −3 + 8 = 5.
        assertEquals("5.00", calculate("-3+4*2"));
        // The binary sum of 0.1 and 0.2 is not exactly 0.3, but two-decimal formatting shows 0.30.
        assertEquals("0.30", calculate("0.1+0.2"));
    }

    @Test
    public void malformedExpressionsAndDivisionByZeroGiveNoResult() {
        // A trailing operator, a number with two points, and division by zero of either sign all
        // give no result.
        assertEquals("", calculate("1+"));
        assertEquals("", calculate("1.2.3+1"));
        assertEquals("", calculate("5/0"));
        assertEquals("", calculate("-5/0"));
    }

    @Test
    public void theCurrentDayFollowsTheClockAndZone() {
        // The default zone is global, so it is restored in finally for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            int west = CommonUtils.getCurrentDay();
            assertEquals(Calendar.getInstance().get(Calendar.DATE), west);
            // GMT−12 and GMT+14 are 26 hours apart, so at any instant their dates differ by one or
            // two days, and the day of the month can never match.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            assertNotEquals(west, CommonUtils.getCurrentDay());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A list's day headers are worked out on background threads at once, as AccountQuery does. */
    @Test
    public void daysWorkedOutOnSeveralThreadsAtOnceKeepTheirOwnDates() throws InterruptedException {
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Offsetting each thread by 7 days makes the four threads parse different dates at the
            // same moment.
            final int first = t * 7;
            threads[t] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 2000; i++) {
                        try {
                            // (first + i) % 28 + 1 keeps every day within 1..28, all valid January
                            // dates.
                            long day = CommonUtils.parseDateTime("2025年1月" + (1 + (first + i) % 28) + "日00:00:00");
                            // One hour (3600000 ms) past midnight is formatted with the shared
                            // static formatter and parsed back to its day. The result must equal
                            // the same midnight.
                            if (CommonUtils.parseDate(CommonUtils.chineseDateFormat.format(new Date(day + 3600000))) != day) {
                                wrong.incrementAndGet();
                            }
                        } catch (RuntimeException | LinkageError e) {
                            wrong.incrementAndGet();
                        }
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // Waits for all 4 × 2000 checks to finish before the count is read.
            thread.join();
        }
        assertEquals(0, wrong.get());
    }
}

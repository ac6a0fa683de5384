/*
 * Calls the static AutoAccountSetActivity.buildRepeatTimes directly, without an Android runner,
 * using the period codes 1 to 4. The start and end times are built in the local time zone. Each
 * expected time is its day at 08:08:08, whatever time of day the start had.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The days a recurring record falls on, by its period, between a start and an end picked as dates. */
public class RepeatTimesTest {

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        // Calendar months are zero-based, hence month − 1. Milliseconds are cleared so the times
        // compare exactly.
        time.set(year, month - 1, day, hour, minute, second);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static long day(int year, int month, int day) {
        return at(year, month, day, 0, 0, 0);
    }

    private static long booked(int year, int month, int day) {
        return at(year, month, day, 8, 8, 8);
    }

    @Test
    public void dailyAndWeeklyRunThroughTheEndDay() {
        // A start at 15:00 on the 5th still yields the 5th, and the end day, the 7th given at
        // midnight, is included.
        assertEquals(Arrays.asList(booked(2027, 1, 5), booked(2027, 1, 6), booked(2027, 1, 7)),
                AutoAccountSetActivity.buildRepeatTimes(1, at(2027, 1, 5, 15, 0, 0), day(2027, 1, 7)));
        assertEquals(Arrays.asList(booked(2027, 1, 5), booked(2027, 1, 12), booked(2027, 1, 19)),
                AutoAccountSetActivity.buildRepeatTimes(2, day(2027, 1, 5), day(2027, 1, 19)));
    }

    @Test
    public void monthlyFromALateDayFallsOnEachShorterMonthsLastDay() {
        // From 31 January the dates are 28 February, 31 March and 30 April, so after a shorter
        // month the date goes back to 31. From 30 January 2028 the next date is 29 February, which
        // is that leap year's last day.
        assertEquals(Arrays.asList(booked(2027, 1, 31), booked(2027, 2, 28), booked(2027, 3, 31), booked(2027, 4, 30)),
                AutoAccountSetActivity.buildRepeatTimes(3, day(2027, 1, 31), day(2027, 5, 1)));
        assertEquals(Arrays.asList(booked(2028, 1, 30), booked(2028, 2, 29)),
                AutoAccountSetActivity.buildRepeatTimes(3, day(2028, 1, 30), day(2028, 3, 1)));
    }

    @Test
    public void quarterlyFallsInJanuaryAprilJulyAndOctoberBeforeTheEndDay() {
        // Only 10 April and 10 July come out. March isn't a quarter month, and 10 October is left
        // out although the end falls on that day.
        List<Long> times = AutoAccountSetActivity.buildRepeatTimes(4, day(2027, 3, 10), day(2027, 10, 10));
        assertEquals(Arrays.asList(booked(2027, 4, 10), booked(2027, 7, 10)), times);
    }
}

package com.lanvolin.squirrelaccountbook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class CommonRulesTest {

    private String calculate(String expression) {
        return CommonUtils.formatMoney(ExpressionEvaluator.evaluate(expression));
    }

    @Test
    public void theCalculatorWorksOutExpressionsWithPrecedence() {
        assertEquals("7.00", calculate("1+2*3"));
        assertEquals("2.00", calculate("8/2/2"));
        assertEquals("5.00", calculate("-3+4*2"));
        assertEquals("0.30", calculate("0.1+0.2"));
    }

    @Test
    public void malformedExpressionsAndDivisionByZeroGiveNoResult() {
        assertEquals("", calculate("1+"));
        assertEquals("", calculate("1.2.3+1"));
        assertEquals("", calculate("5/0"));
        assertEquals("", calculate("-5/0"));
    }

    @Test
    public void theCurrentDayFollowsTheClockAndZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            int west = CommonUtils.getCurrentDay();
            assertEquals(Calendar.getInstance().get(Calendar.DATE), west);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            assertNotEquals(west, CommonUtils.getCurrentDay());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

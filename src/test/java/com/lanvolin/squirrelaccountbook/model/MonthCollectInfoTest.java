/*
 * Checks that sorting MonthCollectInfo puts the largest amount first, even when amounts differ by
 * less than 1.
 */
package com.lanvolin.squirrelaccountbook.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MonthCollectInfoTest {
    @Test
    public void categoriesSortByAmountEvenWhenLessThanOneApart() {
        List<MonthCollectInfo> list = new ArrayList<>();
        // Each pair differs by under 1 (0.9 − 0.5 = 0.4), so the order can only come from
        // comparing the values as doubles, not an int of their difference.
        for (double money : new double[]{0.2, 0.9, 0.5}) {
            MonthCollectInfo info = new MonthCollectInfo();
            info.setMoney(money);
            list.add(info);
        }
        Collections.sort(list);
        assertEquals(0.9, list.get(0).getMoney(), 0);
        assertEquals(0.5, list.get(1).getMoney(), 0);
        assertEquals(0.2, list.get(2).getMoney(), 0);
    }
}

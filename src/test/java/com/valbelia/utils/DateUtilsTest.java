/*
 * Checks DateUtils' label lists and its day count. getDays gives MM-dd labels and getMonths gives
 * MM labels, and both include the start and the end.
 */
package com.valbelia.utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DateUtilsTest {

    @Test
    public void dayListRunsFromStartToEndInclusiveAcrossMonths() {
        List<String> days = DateUtils.getDays("2024-02-27", "2024-03-02");
        assertEquals(Arrays.asList("02-27", "02-28", "02-29", "03-01", "03-02"), days);
        // a record's x is its index in the range's label list; times after the day are ignored
        assertEquals(3, DateUtils.getDays("2024-02-27", "2024-03-01 08:30:00").size() - 1);
        assertTrue(DateUtils.getDays("2024-03-02", "2024-02-27").isEmpty());
    }

    @Test
    public void monthListRunsOverYearEndAndCountsPartialMonths() {
        // Partial months at both ends count, and the labels wrap from 12 to 01.
        assertEquals(Arrays.asList("11", "12", "01", "02"), DateUtils.getMonths("2023-11-30", "2024-02-01"));
        assertEquals(12, DateUtils.getMonths("2024-01-01", "2024-12-31").size());
        assertEquals(5, DateUtils.getMonths("2024-01-01", "2024-05-12").size());
    }

    @Test
    public void daysBetweenCountsBothEnds() {
        // Both ends count. 2024 is a leap year, so its February gives 29 and the whole year gives
        // 366 labels.
        assertEquals(29, DateUtils.daysBetween(DateUtils.parseDate("2024-02-01"), DateUtils.parseDate("2024-02-29")));
        assertEquals(31, DateUtils.daysBetween(DateUtils.parseDate("2023-12-01"), DateUtils.parseDate("2023-12-31")));
        assertEquals(1, DateUtils.daysBetween(DateUtils.parseDate("2024-05-12"), DateUtils.parseDate("2024-05-12")));
        assertEquals(366, DateUtils.getDays("2024-01-01", "2024-12-31").size());
    }
}

/*
 * Checks Gregorian-to-Jalali conversion on either side of 1 March 2020, in a leap year, where the
 * extra February day only shifts dates from March on.
 */
package com.tellevex.tasdigh;

import com.tellevex.tasdigh.PersianCalendar.PersianDate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The Gregorian-to-Jalali conversion behind the news dates. */
public class PersianCalendarTest {

    @Test
    public void leapDayCountsOnlyFromMarch() {
        assertEquals("1398/11/26", PersianCalendar.gregorianToPersian(new PersianDate(2020, 2, 15)).toString());
        assertEquals("1398/12/11", PersianCalendar.gregorianToPersian(new PersianDate(2020, 3, 1)).toString());
    }
}

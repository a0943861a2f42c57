package com.tellevex.tasdigh;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A Calendar subclass used only for its static Gregorian-to-Persian conversion. Every instance
 * method below throws AbstractMethodError.
 */
public class PersianCalendar extends Calendar {

    /**
     * Number of days in every Gregorian month of a common year {1,.., 12}
     */
    public static int[] MONTH_DAYS_COMMON = new int[]{
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    /**
     * Number of days in every Persian month {1,.., 12}
     */
    public static int[] MONTH_DAYS_PERSIAN = new int[]{
            31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29
    };

    static {
        TimeZone.getDefault();
    }

    /**
     * This helper function converts Gregorian dates to Persian dates.
     *
     * @param g Gregorian date which must be converted to Persian
     * @return Equivalent date in Persian
     */
    public static PersianDate gregorianToPersian(PersianDate g) {
        int persianYear;
        int gd = 0; // days passed since the reference date
        int gy;

        // if the month is invalid:
        if (g.getMonth() > 12 || g.getMonth() < -11)
        {
            throw new IllegalArgumentException();
        }

        // The argument is changed in place: afterwards its year is 1600 lower and its day one
        // lower. Pass a copy if the caller still needs the original date.
        g.setYear(( g.getYear() - 1600));
        g.setDay((g.getDay() - 1));

        gd = g.getDay();

        // Adds the common-year lengths of the full months before g's 1-based month. Example: March
        // adds 31 + 28 = 59.
        for (int i = 0; i < g.getMonth() - 1; ++i) {
            gd += MONTH_DAYS_COMMON[i];
        }
        // Counts the days from 1600-01-01 to January 1 of the offset year: leap days by the
        // 4/100/400 rules, plus 365 per year. Example: year 2000 (offset 400) gives 100 - 4 + 1 +
        // 146000 = 146097.
        gy = (g.getYear() + 3) / 4;
        gy -= (g.getYear() + 99) / 100;
        gy += (g.getYear() + 399) / 400;
        gy += 365 * g.getYear();

        // if gregorian date is a leap year and if it's after February:
        if (g.getMonth() > 2 && (g.getYear() % 4 == 0 && g.getYear() % 100 != 0 || g.getYear() % 400 == 0)) {
            ++gd;
        }
        gd += gy;
        gd -= 79; // equivalent Persian is 79 days behind, start from this date
        // A 33-year cycle holds 8 leap years: 33 * 365 + 8 = 12053.
        gy = (int) Math.floor(gd / 12053); // 12053 days = 33 Persian years
        gd %= 12053;
        persianYear = 979 + 33 * gy + 4 * (gd / 1461); // 1461 = 365*4 + 1
        gd %= 1461;
        // The first year of each 1461-day block counts as 366 days and the next three as 365.
        // Example: gd = 400 adds one year and leaves day index 34.
        if (gd >= 366) {
            persianYear += (int) Math.floor(((gd - 1) / 365));
            gd = (gd - 1) % 365;
        }
        int persianMonth;
        int i;
        // Month 12 is never subtracted, so whatever remains stays in month 12 (up to day index 29
        // in a 366-day year).
        for (i = 0; i < 11 && gd >= MONTH_DAYS_PERSIAN[i]; ++i) {
            gd -= MONTH_DAYS_PERSIAN[i];
        }
        persianMonth = i + 1;
        // gd is a 0-based day within the month at this point.
        return new PersianDate(persianYear, persianMonth, gd + 1); // gd is less than a month then add 1 to date
    }

    // Only the static conversion is supported; the Calendar API is not implemented.
    @Override
    protected void computeFields() {
        throw new AbstractMethodError();
    }

    @Override
    protected void computeTime() {
        throw new AbstractMethodError();
    }

    @Override
    public void add(int field, int amount) {
        throw new AbstractMethodError();
    }

    @Override
    public void roll(int field, boolean up) {
        throw new AbstractMethodError();
    }

    @Override
    public int getMinimum(int field) {
        throw new AbstractMethodError();
    }

    @Override
    public int getMaximum(int field) {
        throw new AbstractMethodError();
    }

    @Override
    public int getGreatestMinimum(int field) {
        throw new AbstractMethodError();
    }

    @Override
    public int getLeastMaximum(int field) {
        throw new AbstractMethodError();
    }

    /**
     * A data structure which keeps a year, month and day.
     */
    public static class PersianDate {
        private int year;
        private int month;
        private int day;

        public PersianDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * @return Day
         */
        public int getDay() {
            return day;
        }

        /**
         * @param day Day
         */
        public void setDay(int day) {
            this.day = day;
        }

        /**
         * @return Month
         */
        public int getMonth() {
            return month;
        }

        /**
         * @param year Year
         */
        public void setYear(int year) {
            this.year = year;
        }

        /**
         * @return Year
         */
        public int getYear() {
            return year;
        }

        @Override
        public String toString() {
            // Formats as zero-padded year/month/day. Example: year 979, month 3, day 7 gives
            // "0979/03/07".
            return String.format("%04d", getYear()) + "/" + String.format("%02d", getMonth()) + "/" + String.format("%02d", getDay());
        }
    }


}

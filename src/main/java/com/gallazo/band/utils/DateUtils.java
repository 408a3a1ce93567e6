/*
 * Moves a date one day back or forward with a Calendar in the default time zone, so month and year
 * boundaries roll over: 31 January plus one gives 1 February.
 */
package com.gallazo.band.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Steps a date by whole calendar days.
 */
public class DateUtils {
    public static Date getPreDay(Date date) {
        return addDays(date, -1);
    }

    public static Date getNextDay(Date date) {
        return addDays(date, 1);
    }

    private static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }
}

/*
 * Formats a millisecond timestamp as text with a US-locale SimpleDateFormat in the default time
 * zone.
 */
package com.quavitor.player.statistics.statisticutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeChecker {
    public static String getDateForTime(long time) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(time));
        // In this pattern dddd is the day of month padded to four digits, and MMMM is the full
        // month name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dddd.MMMM.yyyy/HH:mm:ss", Locale.US);
        return simpleDateFormat.format(calendar.getTime());
    }
}

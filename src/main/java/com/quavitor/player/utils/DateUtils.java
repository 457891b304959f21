/*
 * Computes age in whole years from a birth date, measured against the current time.
 */
package com.quavitor.player.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static int getAge(Date dateOfBirth) {
        Calendar dob = getCalendar(dateOfBirth),
                now = getCalendar(new Date(System.currentTimeMillis()));

        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Subtracts a year when this year's birthday is still ahead. For example, born on month 6
        // day 15 and checked 24 years later on month 6 day 14 gives 24 - 1 = 23.
        if (dob.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
                (dob.get(Calendar.MONTH) == now.get(Calendar.MONTH) && dob.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }
}

/*
 * Converts timestamps into the boundaries of day, week, month and year periods, using a US-locale
 * Calendar in the default time zone. moveTimeToStartEvent truncates a date to the first
 * millisecond of its period, and moveTimeToEventEnd takes such a start and extends it to the last
 * millisecond of the same period. getTimeForWeekAgo and getStartCurrentWeekTime both call
 * moveTimeToStartEvent with DAY, which only zeroes the time of day.
 */
package com.quavitor.player.statistics.statisticutils;

import com.quavitor.player.statistics.statisticenums.StatisticEventType;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatisticsTimeManager {

    public static long moveTimeToStartEvent(StatisticEventType eventType, Date date) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);

        // The US locale starts the week on Sunday (1), so dayOfWeek - firstDayOfWeek is 0 to 6.
        // For example, a Wednesday (4) moves back 3 days to Sunday.
        if (eventType.isItWeek()) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int firstDayOfWeek = calendar.getFirstDayOfWeek();
            calendar.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - firstDayOfWeek));
        } else if (eventType.isItMonth()) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (eventType.isItYear()) {
            // Month 0 is January, so this lands on 1 January of the same year.
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        // Every type reaches these lines. A type matching none of the branches above, such as DAY,
        // keeps its date and only loses its time of day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime().getTime();
    }

    public static long moveTimeToEventEnd(StatisticEventType eventType, Long start) {
        if (eventType == null) {
            return -1L;
        }

        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(start));

        // Stays -1 when the type matches none of the branches below, which is the same value
        // returned for a null type.
        long result = -1;
        if (eventType.isItOverall()) {
            // For the overall type the end is the current time, and start is ignored.
            result = Calendar.getInstance(Locale.US).getTimeInMillis();
        } else if (eventType.isItDay()) {
            result = moveCalendarInEndOfDay(calendar).getTime().getTime();
        } else if (eventType.isItWeek()) {
            // This expects start to be the first day of a week, as moveTimeToStartEvent gives it.
            // Adding 6 days turns a Sunday into the following Saturday.
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            result = moveCalendarInEndOfDay(calendar).getTime().getTime();
        } else if (eventType.isItMonth()) {
            // getActualMaximum reads the length of the month the calendar is in. For example,
            // February of a leap year gives 29, while April gives 30.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            result = moveCalendarInEndOfDay(calendar).getTime().getTime();
        } else if (eventType.isItYear()) {
            // Month 11 is December, so day 31 is always valid here.
            calendar.set(Calendar.MONTH, 11);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            result = moveCalendarInEndOfDay(calendar).getTime().getTime();
        }
        return result;
    }

    /**
     * Mutates the calendar it is given and returns that same instance, so callers can chain
     * getTime on the result.
     */
    private static Calendar moveCalendarInEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    /**
     * Takes midnight today and steps back one calendar week, giving midnight on the same weekday
     * seven days earlier.
     */
    public static long getTimeForWeekAgo() {
        long date = moveTimeToStartEvent(StatisticEventType.DAY, new Date(System.currentTimeMillis()));
        Calendar calendarWeekAgo = Calendar.getInstance(Locale.US);
        calendarWeekAgo.setTimeInMillis(date);
        calendarWeekAgo.add(Calendar.WEEK_OF_YEAR, -1);
        return calendarWeekAgo.getTimeInMillis();
    }

    public static long getStartCurrentWeekTime(long currentDate) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(currentDate));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = calendar.getFirstDayOfWeek();
        // Uses the same Sunday shift as the week branch of moveTimeToStartEvent. The DAY call on
        // the next line then zeroes the time.
        calendar.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - firstDayOfWeek));

        return moveTimeToStartEvent(StatisticEventType.DAY, calendar.getTime());
    }
}

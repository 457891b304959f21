/*
 * Maps an event time to a row index in the day, week, month and year picker lists, and works out
 * how many rows the day list starts with. The week, month and year lists end at the current
 * period, so their index is counted back from the last row, while the day list counts forward from
 * the first day of the month. Every calendar is built fresh from the system clock in the US
 * locale, so results depend on the moment of the call.
 */
package com.quavitor.player.statistics.adapters;

import com.quavitor.player.statistics.statisticenums.StatisticEventType;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class AdaptersCalendarManager {

    /**
     * The day branch ignores itemCount and returns the day of the month minus one. The other
     * branches return itemCount - 1 minus the number of periods between the event and now. An
     * event type that matches no branch gives 0. For example, with 12 months, now in March (month
     * 2) and the event in November (month 10) of the previous year, the month gap is (11 - 10) +
     * (2 + 1) = 4, so the index is 11 - 4 = 7.
     */
    static Integer getActualPositionForSelectionByTime(StatisticEventType event, long timeMillis, int itemCount){
        Calendar actualCalendarEventTime = getCalendarInstanceWithTime(timeMillis);
        int itemCountWithCorrection = itemCount - 1;
        Integer selectedPositionForItem = 0;
        if (event.isItDay()) {
            selectedPositionForItem = actualCalendarEventTime.get(Calendar.DAY_OF_MONTH) - 1;
        } else if (event.isItWeek()) {
            // The week gap is the elapsed time truncated toward zero. An event 13 days ago gives
            // 1, so it lands on the second-to-last row.
            int differenceInWeeks = getDifferenceInWeeksForTime(timeMillis);
            selectedPositionForItem = itemCountWithCorrection - differenceInWeeks;
        } else if (event.isItMonth()) {
            Integer dateMonth;
            // Across a year boundary, the months left in the event's year are added to the months
            // elapsed in the current year. This only fits an event in the year just before the
            // current one.
            if (isItDifferentYears(actualCalendarEventTime)){
                dateMonth = getDifferenceByMonthFromEndOfYear(actualCalendarEventTime)
                        + (getCalendarWithCurrentDate().get(Calendar.MONTH) + 1);
            } else {
                dateMonth = getCalendarWithCurrentDate().get(Calendar.MONTH) -
                        actualCalendarEventTime.get(Calendar.MONTH);
            }
            selectedPositionForItem = itemCountWithCorrection - dateMonth;
        } else if (event.isItYear()) {
            // The year gap is a plain difference of year numbers. With 5 rows, an event two years
            // back lands on index 4 - 2 = 2.
            Integer currentYear = getCalendarWithCurrentDate().get(Calendar.YEAR) -
                    actualCalendarEventTime.get(Calendar.YEAR);
            selectedPositionForItem = itemCountWithCorrection - currentYear;
        }
        return selectedPositionForItem;
    }

    /**
     * For the current month the list stops at today, so future days are not offered. For any other
     * month it holds the full month, for example 29 rows for a leap February.
     */
    static int getDaysInitialListSize(long timeMillis){
        int startListSize;
        Calendar currentCalendarTime = getCalendarInstanceWithTime(timeMillis);
        int pickedMonth = currentCalendarTime.get(Calendar.MONTH);
        int pickedYear = currentCalendarTime.get(Calendar.YEAR);
        if (isPickedMonthCurrentInThisYear(pickedMonth, pickedYear)){
            startListSize = getCurrentDayOfMonth();
        }else{
            startListSize = currentCalendarTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return startListSize;
    }


    /**
     * The calendar uses the device's default time zone. Only the locale is fixed to US.
     */
    static Calendar getCalendarInstanceWithTime(long time){
        Date eventDate = new Date(time);
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(eventDate);
        return calendar;
    }

    static boolean isPickedMonthCurrentInThisYear(int pickedMonth, int pickedYear){
        Calendar calendar = Calendar.getInstance(Locale.US);
        return calendar.get(Calendar.MONTH) == pickedMonth
                && calendar.get(Calendar.YEAR) == pickedYear;
    }

    static int getCurrentDayOfMonth() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Counts the months after the event's month up to December, zero-based. A December event gives
     * 0.
     */
    private static int getDifferenceByMonthFromEndOfYear(Calendar actualCalendarEventTime) {
        return 11 - actualCalendarEventTime.get(Calendar.MONTH);
    }


    private static boolean isItDifferentYears(Calendar actualCalendarEventTime) {
        return actualCalendarEventTime.get(Calendar.YEAR)
                != getCalendarWithCurrentDate().get(Calendar.YEAR);
    }

    private static Calendar getCalendarWithCurrentDate(){
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date());
        return calendar;
    }

    /**
     * A time later than now gives a negative difference, which truncates toward zero.
     */
    private static int getDifferenceInWeeksForTime(long timeMillis){
        long differenceUnix = System.currentTimeMillis() - timeMillis;
        // 604800000 ms = one week
        float differenceInWeek = (float) differenceUnix / 604800000L;
        return (int) differenceInWeek;
    }
}

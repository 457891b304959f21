package com.quavitor.player.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.quavitor.player.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Formats and parses dates, durations, heights, names and ordinals, and builds styled spannable
 * text for time and duration labels. All formatting uses Locale.US. formatDate renders in UTC,
 * while formatDateTime and the spannable builders that use it render in the device's default time
 * zone.
 */
public class FormatUtils {
    public static final long SECONDS_IN_A_MINUTE = 60;
    public static final long MINUTES_IN_AN_HOUR = 60;
    public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    public static final String JUST_TIME_FORMAT = "hh:mm a";
    public static final String LONG_DATE_FORMAT = "MMMM d, yyyy";
    public static final String DATE_WITH_TIME_FORMAT = "MM/dd/yyyy hh:mm a";

    /**
     * Allows runs of letters and digits joined by at most one underscore, space or hyphen at a
     * time, with no separator at either end. So ab_c and a-b c match, while a__b and _a do not.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9]+([_ -]?[a-zA-Z0-9])*$");

    public static boolean isValidUsername(CharSequence str) {
        return !TextUtils.isEmpty(str) && USERNAME_PATTERN.matcher(str).matches();
    }

    /**
     * @return parse date with format MM/dd/yyyy
     */
    @Nullable
    public static Date parseDateDefault(String date) throws ParseException {
        return parseDate(date, DEFAULT_DATE_FORMAT);
    }

    @Nullable
    public static Date parseDate(String str, String format) throws ParseException {
        // Null or empty text returns null instead of throwing ParseException.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // SimpleDateFormat is lenient by default and parses in the device's default time zone. An
        // out-of-range month such as 13 therefore rolls into the following year instead of
        // failing.
        return new SimpleDateFormat(format, Locale.US).parse(str);
    }

    public static String formatDateDefault(Date date) {
        return formatDate(date, DEFAULT_DATE_FORMAT);
    }

    public static Date getDateFromDefaultFormattedString(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        // Unlike parseDate, this formatter uses the device's default locale.
        return new SimpleDateFormat(DEFAULT_DATE_FORMAT).parse(str);
    }

    @Nullable
    public static String formatDate(@Nullable Date date, String format) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // Because it renders in UTC, the printed calendar date is the UTC one, which can differ
        // from the local date near midnight.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    @Nullable
    public static String formatDateTime(@Nullable Date date, String format) {
        if (date == null) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(date);
    }

    public static String formatDuration(long seconds) {
        return formatDuration(seconds, true);
    }

    public static int secondsToHours(long totalSecs) {
        // Truncates toward zero: 7199 seconds gives 1.
        return (int) (totalSecs * 1d / (SECONDS_IN_A_MINUTE * MINUTES_IN_AN_HOUR));
    }

    public static String formatDuration(long seconds, boolean alwaysShowHours) {
        // Splits using doubles and truncation. For 3725 s: hours 1, minutes 62.08 - 60 → 2,
        // totalMinutes 62, sec 3725 - 3720 = 5. Result is 01:02:05, or 62:05 when hours are
        // hidden.
        int hours = (int) (seconds * 1d / (SECONDS_IN_A_MINUTE * MINUTES_IN_AN_HOUR));
        int minutes = (int) (seconds * 1d / SECONDS_IN_A_MINUTE - hours * MINUTES_IN_AN_HOUR);
        long totalMinutes = hours * MINUTES_IN_AN_HOUR + minutes;
        int sec = (int) (seconds - totalMinutes * SECONDS_IN_A_MINUTE);

        if (alwaysShowHours) {
            return String.format("%02d:%02d:%02d", hours, minutes, sec);
        } else {
            return String.format("%02d:%02d", totalMinutes, sec);
        }
    }

    public static String formatMilliSecondsDuration(long milliSeconds) {
        // The third field is hundredths, not milliseconds. For 61234 ms: minutes 1, seconds 61.234
        // - 60 → 1, and (61234 - 61000) / 10 = 23, giving 01:01:23. Minutes are not capped, so one
        // hour prints as 60:00:00.
        int minutes = (int) (milliSeconds * 1d / (SECONDS_IN_A_MINUTE * 1000));
        int seconds = (int) (milliSeconds * 1d / 1000 - minutes * SECONDS_IN_A_MINUTE);
        int millis = (int) (milliSeconds - (seconds + minutes * SECONDS_IN_A_MINUTE) * 1000) / 10;

        return String.format("%02d:%02d:%02d", minutes, seconds, millis);
    }

    public static String formatTime(Date date) {
        return formatDateTime(date, JUST_TIME_FORMAT);
    }

    public static Spannable getDurationSpannableString(Context context, int minutes, @StyleRes int minutesNumberStyle, @StyleRes int minsStringStyle) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        TextAppearanceSpan minutesNumberSpan = new TextAppearanceSpan(context, minutesNumberStyle);
        TextAppearanceSpan minsStringSpan = new TextAppearanceSpan(context, minsStringStyle);

        String minsAbbr = context.getString(R.string.mins);

        str.append(String.valueOf(minutes))
                .append(" ")
                .append(minsAbbr);

        // The first span covers the number and the separating space; the second covers only the
        // abbreviation. For 45 the split falls at index 3.
        int firstPartEnd = str.length() - minsAbbr.length();

        int second = str.length();

        str.setSpan(minutesNumberSpan, 0, firstPartEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(minsStringSpan, firstPartEnd, second, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return str;
    }

    public static Spannable getTimeSpannableString(Context context, Date date, @StyleRes int timeStyle, @StyleRes int amPmStyle) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        TextAppearanceSpan timeSpan = new TextAppearanceSpan(context, timeStyle);
        TextAppearanceSpan amPmSpan = new TextAppearanceSpan(context, amPmStyle);

        str.append(formatTime(date));

        // Under Locale.US the pattern ends with the two-letter AM/PM marker, so the last two
        // characters get the second style. For 09:30 PM the split is at index 6, leaving the space
        // with the time.
        int splitPos = str.length() - 2;

        int end = str.length();

        str.setSpan(timeSpan, 0, splitPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(amPmSpan, splitPos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return str;
    }

    public static Spannable getDateTimeSpannableString(Context context, Date date, @StyleRes int timeStyle, @StyleRes int amPmStyle) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        TextAppearanceSpan timeSpan = new TextAppearanceSpan(context, timeStyle);
        TextAppearanceSpan amPmSpan = new TextAppearanceSpan(context, amPmStyle);

        // Three spaces separate date and time. The split again relies on the trailing AM/PM
        // marker.
        str.append(formatDateTime(date, "MM/dd/yyyy   hh:mm a"));

        int splitPos = str.length() - 2;

        int end = str.length();

        str.setSpan(timeSpan, 0, splitPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Unlike the time-only version, this span is inclusive at its end, so text appended later
        // would take the AM/PM style.
        str.setSpan(amPmSpan, splitPos, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return str;
    }

    public static String formatInches(int totalInches) {
        int ft = totalInches / 12;
        // Produces the same output as FeetInchesAdapter.toString: 70 gives 5' 10''.
        int inch = totalInches - ft * 12;

        return ft + "' " + inch + "''";
    }

    public static String[] splitFullName(String fullName) {
        String firstName = null;
        String lastName = null;
        if (fullName != null) {
            // Only leading spaces are removed, and the split is at the first remaining space. A B
            // C gives A and B C. A single word leaves the last name null, a trailing space gives
            // an empty last name, and null input gives two nulls.
            fullName = fullName.replaceAll("^ +", "");
            int dividerIndex = fullName.indexOf(" ");
            if (dividerIndex > 0) {
                firstName = fullName.substring(0, dividerIndex);
                lastName = fullName.substring(dividerIndex + 1);
            } else {
                firstName = fullName;
            }
        }
        return new String[]{firstName, lastName};
    }

    public static String getEngOrdinalEnding(int day) {
        int j = day % 10;
        int k = day % 100;
        // Checking the last two digits sends 11, 12, 13, 111 and the like to th, while 21, 22 and
        // 23 get st, nd and rd.
        if (j == 1 && k != 11) {
            return "st";
        }
        if (j == 2 && k != 12) {
            return "nd";
        }
        if (j == 3 && k != 13) {
            return "rd";
        }
        return "th";
    }

    public static void setText(View parentView, int textViewId, String text) {
        // The id must resolve within parentView; otherwise findViewById returns null and setText
        // throws NullPointerException.
        TextView textView = parentView.findViewById(textViewId);
        textView.setText(text);
    }
}

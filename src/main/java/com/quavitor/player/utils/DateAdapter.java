/*
 * Converts between Date and MM/dd/yyyy text. Null or empty input maps to null, and parse failures
 * are wrapped in RuntimeException.
 */
package com.quavitor.player.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAdapter {
    /**
     * Parsing uses this formatter in the device's default locale and time zone, while formatting
     * goes through FormatUtils.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    public static String dateToText(Date date) {
        return date != null ? FormatUtils.formatDateDefault(date) : null;
    }

    public static Date dateFromText(String text) {
        try {
            return !TextUtils.isEmpty(text) ? DEFAULT_DATE_FORMAT.parse(text) : null;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}

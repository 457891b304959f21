/*
 * Null-and-empty conversions between CharSequence, String and null.
 */
package com.quavitor.player.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String emptyStringToNull(String s) {
        // Both null and "" map to null; whitespace such as " " is returned unchanged.
        if(TextUtils.isEmpty(s))
            return null;

        return s;
    }

    public static String textToString(CharSequence charSequence) {
        return charSequence != null ? charSequence.toString() : null;
    }

    public static String toNonNullString(String string) {
        return (string == null) ? "" : string;
    }

}

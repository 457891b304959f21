/*
 * Converts a height in total inches to and from text of the form 5' 10''.
 */
package com.quavitor.player.utils;

public class FeetInchesAdapter {
    private static final String DELIMITER_FT = "' ";
    private static final String DELIMITER_INCHES = "''";

    private static final int INCHES_PER_FT = 12;

    public static String toString(int inchesTotal) {
        int ft = inchesTotal / INCHES_PER_FT;
        // Takes the remainder after whole feet: 70 gives ft 5 and inches 70 - 60 = 10.
        int inches = inchesTotal - ft * INCHES_PER_FT;
        return toString(ft, inches);
    }

    public static String toString(int ft, int inches) {
        return ft + DELIMITER_FT + inches + DELIMITER_INCHES;
    }

    public static int fromString(String str) {
        // Needs both delimiters: for 5' 10'' this gives 5 * 12 + 10 = 70. If either delimiter is
        // missing, indexOf returns -1 and substring throws.
        int idx = str.indexOf(DELIMITER_FT);
        int ft = Integer.valueOf(str.substring(0, idx).trim());
        int idxInches = str.indexOf(DELIMITER_INCHES);
        int inches = Integer.valueOf(str.substring(idx + DELIMITER_FT.length(), idxInches).trim());
        return ft * INCHES_PER_FT + inches;
    }

}

/*
 * Holds a height as total inches and converts between that and feet-and-inches, including the text
 * form that toString writes and the string constructor parses.
 */
package com.quavitor.player.model;

import java.util.Locale;

public class PlayerHeight {

    public final int inches;
    private static final int INCHES_PER_FT = 12;

    public PlayerHeight(int ft, int inches) {
        this.inches = ft*INCHES_PER_FT + inches;
    }

    public PlayerHeight(final int inches) {
        this.inches = inches;
    }

    /**
     * Parses the toString form: "6' 2''" loses its trailing '' to become "6' 2", splits on "' "
     * into "6" and "2", and gives 6*12+2 = 74.
     */
    public PlayerHeight(final String heightView) {
        String stringWithoutDelimiters = heightView.replace(DELIMITER_INCHES, "");
        String[] footsAndInches = stringWithoutDelimiters.split(DELIMITER_FT);
        inches = Integer.valueOf(footsAndInches[0])*INCHES_PER_FT + Integer.valueOf(footsAndInches[1]);
    }

    public Integer[] getFtAndInches() {
        // Integer division and remainder split the total, for example 74 into {6, 2}.
        return new Integer[] {inches / INCHES_PER_FT, inches % INCHES_PER_FT};
    }

    @Override
    public String toString() {
        return String.format(Locale.US, toStringFormat, (Object[]) getFtAndInches());
    }

    private static final String DELIMITER_FT = "' ";
    private static final String DELIMITER_INCHES = "''";
    private static final String toStringFormat = "%1$d" + DELIMITER_FT + "%2$d" + DELIMITER_INCHES;
}

/*
 * Maps server gender strings to M or F and back.
 */
package com.quavitor.player.model;

import android.util.Log;

public enum Gender {
    M, F;

    /**
     * Null or unrecognised strings fall back to M, and an unrecognised string is logged first.
     * Matching is case-sensitive, so "X" and "m" both log an error and return M.
     */
    static Gender formServerFormat(String genderString) {
        if (genderString != null) {
            try {
                return Gender.valueOf(genderString);
            } catch (IllegalArgumentException e) {
                Log.e(Gender.class.getName(), "Can't parse gender string: " + genderString);
            }
        }

        return M;
    }

    String toServerFormat(Gender gender) {
        switch (this) {
            case M:
                return "M";
            case F:
                return "F";
            default:
                throw new RuntimeException("Don't know correct format for gender: " + gender);
        }
    }
}

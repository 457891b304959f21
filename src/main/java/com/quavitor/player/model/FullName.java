/*
 * Holds a first and last name, either given separately or split from one string, and prints them
 * joined by a space.
 */
package com.quavitor.player.model;

import android.text.TextUtils;

import com.quavitor.player.utils.StringUtils;

public class FullName {
    public final String firstName;
    public final String lastName;

    public FullName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public FullName(String fullName) {
        // Collapses runs of spaces so split yields no empty parts. For example, "  alpha   beta
        // gamma " becomes "alpha beta gamma", giving first "alpha" and last "beta"; the third word
        // is dropped.
        fullName = fullName.trim().replaceAll(" +", " ");
        if (!TextUtils.isEmpty(fullName)) {
            final String[] parts = fullName.split(" ");
            this.firstName = parts[0];
            this.lastName = parts.length > 1 ? parts[1] : null;
        } else {
            this.firstName = null;
            this.lastName = null;
        }
    }

    @Override
    public String toString() {
        // trim removes the leftover joining space when one part is empty.
        final String s = StringUtils.toNonNullString(firstName) + " " + StringUtils.toNonNullString(lastName);
        return s.trim();
    }
}

/*
 * Helpers that check a query cursor has at least one row, leaving it on the first row, and that
 * close a cursor while tolerating null.
 */
package com.quavitor.player.model;

import android.database.Cursor;

public class CursorHelper {

    /**
     * This form does not close the cursor when it is empty, so the caller still owns it after the
     * exception.
     */
    @Deprecated // Use ensureCursor(cursor, source) instead
    public static void ensureCursor(Object traceTag, Cursor c) throws STModelException {
        if (!c.moveToFirst()) {
            throw new NoCachedDataException("No cached data for: " + traceTag.getClass().getName());
        }
    }

    public static void ensureCursor(Cursor c, String source) throws STModelException {
        if (c == null) {
            throw new DBAccessException("Can't get cursor for: " + source);
        } else {
            if (!c.moveToFirst()) {
                // The cursor is closed before throwing, so a caller that gets
                // NoCachedDataException has nothing left to close.
                c.close();

                throw new NoCachedDataException("No cached data for: " + source);
            }
        }
    }

    /**
     * Safe to call with a null cursor, such as one from a failed query; it does nothing in that
     * case.
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}

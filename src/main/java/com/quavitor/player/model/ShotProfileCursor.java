/*
 * Wraps a shot-profile cursor and exposes the key, name and description columns of its current
 * row, looking up their indexes once when the wrapper is built.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Wrapper around Cursor containing shot profile properties
 */
public class ShotProfileCursor extends CursorWrapper {

    /**
     * Taken from the wrapped cursor in the constructor; a column missing from the query gets -1.
     */
    private final int shotProfileKeyColumnIdx;
    private final int shotProfileNameColumnIdx;
    private final int shotProfileDescColumnIndex;

    /**
     * Creates a new ShotProfileCursor.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public ShotProfileCursor(Cursor cursor) {
        // The parent is set up first, then the column names are resolved against the cursor being
        // wrapped.
        super(cursor);
        shotProfileKeyColumnIdx = cursor.getColumnIndex("PROFILE_KEY");
        shotProfileNameColumnIdx = cursor.getColumnIndex("PROFILE_VALUE");
        shotProfileDescColumnIndex = cursor.getColumnIndex("PROFILE_DESCRIPTION");
    }

    /**
     * Reads PROFILE_KEY from whichever row the cursor is on now.
     */
    public String getKey() {
        return getString(shotProfileKeyColumnIdx);
    }

    /**
     * The name comes from the PROFILE_VALUE column.
     */
    public String getProfileName() {
        return getString(shotProfileNameColumnIdx);
    }

    public String getProfileDesc() {
        return getString(shotProfileDescColumnIndex);
    }
}

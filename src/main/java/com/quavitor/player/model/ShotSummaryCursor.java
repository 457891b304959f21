/*
 * Wraps a shot-summary cursor so each row can be read as a location, a make count and an attempt
 * count, with column indexes looked up once.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

public class ShotSummaryCursor extends CursorWrapper {

    /**
     * Resolved in the constructor; a column missing from the query gets -1.
     */
    private final int shotLocationColumnIndex;
    private final int makeCountColumnIndex;
    private final int attemptColumnIndex;

    public ShotSummaryCursor(Cursor cursor)
    {
        super(cursor);
        shotLocationColumnIndex = cursor.getColumnIndex("SHOT_LOCATION");
        makeCountColumnIndex = cursor.getColumnIndex("MAKE_COUNT");
        attemptColumnIndex = cursor.getColumnIndex("ATTEMPT_COUNT");
    }

    /**
     * Returns SHOT_LOCATION from the current row; callers move the cursor themselves.
     */
    public int getLocation() {
        return getInt(shotLocationColumnIndex);
    }

    /**
     * Returns MAKE_COUNT from the current row.
     */
    public int getMakeCount() {
        return getInt(makeCountColumnIndex);
    }

    /**
     * Returns ATTEMPT_COUNT from the current row.
     */
    public int getAttemptCount() {
        return getInt(attemptColumnIndex);
    }
}

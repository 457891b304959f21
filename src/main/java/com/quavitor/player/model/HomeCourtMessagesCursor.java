/*
 * Wraps a messages cursor and resolves the creation timestamp column index once, so getDate reads
 * it as a long from the current row.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

public class HomeCourtMessagesCursor extends CursorWrapper {

    private final int dateTSColumnIndex;

    public HomeCourtMessagesCursor(Cursor cursor) {
        super(cursor);
        this.dateTSColumnIndex = getColumnIndex("COLUMN_MESSAGE_DATE_TS_CREATED");
    }

    public long getDate() {
        return getLong(dateTSColumnIndex);
    }
}

/*
 * Wraps a drill query cursor and resolves the NAME, DESCRIPTION, VIDEO_URL and SYSTEM_ID column
 * indexes once at construction. The typed getters then read the current row without repeated name
 * lookups.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

class DrillCursor extends CursorWrapper {

    private final int nameColumnIndex;
    private final int descriptionColumnIndex;
    private final int videoUrlColumnIndex;
    private final int idColumnIndex;

    DrillCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a column absent from the projection, and the matching
        // getter then reads with that index.
        this.nameColumnIndex = cursor.getColumnIndex("NAME");
        this.descriptionColumnIndex = cursor.getColumnIndex("DESCRIPTION");
        this.videoUrlColumnIndex = cursor.getColumnIndex("VIDEO_URL");
        this.idColumnIndex = cursor.getColumnIndex("SYSTEM_ID");
    }

    String getID() {
        return getString(idColumnIndex);
    }

    String getName() {
        return getString(nameColumnIndex);
    }

    String getDescription() {
        return getString(descriptionColumnIndex);
    }

    String getVideoUrl() {
        return getString(videoUrlColumnIndex);
    }
}

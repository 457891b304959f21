/*
 * Wraps a team query cursor and finds the SYSTEM_ID and TEAM_NAME column positions once, so
 * reading a row does not look up the names each time.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;

public class TeamCursor extends CursorWrapper {

    private final int systemIdColumnIndex;

    private final int teamNameColumnIndex;

    TeamCursor(Cursor cursor) throws STModelException {
        super(cursor);
        systemIdColumnIndex = cursor.getColumnIndex("SYSTEM_ID");
        teamNameColumnIndex = cursor.getColumnIndex("TEAM_NAME");
    }

    /**
     * Reads the current row, so the cursor must already be positioned on one.
     */
    Long getTeamId() {
        return getLong(systemIdColumnIndex);
    }

    String getTeamName() {
        return getString(teamNameColumnIndex);
    }

    @Override
    public String toString() {
        // Also reads the current row's values, so it needs a valid position, as the getters do.
        return "TeamCursor{" +
                "systemIdColumnIndex=" + systemIdColumnIndex +
                ", teamId = " + getLong(systemIdColumnIndex) +
                ", teamNameColumnIndex=" + teamNameColumnIndex +
                ", teamName =" + getString(teamNameColumnIndex) +
                '}';
    }
}

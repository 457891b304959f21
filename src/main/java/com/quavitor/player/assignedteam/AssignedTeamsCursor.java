/*
 * Wraps a query cursor and reads the current row's team id and name through column indexes
 * resolved once by column name.
 */
package com.quavitor.player.assignedteam;

import android.database.Cursor;
import android.database.CursorWrapper;

public class AssignedTeamsCursor extends CursorWrapper {
    private final int teamNameColumnIndex;
    private final int teamIdColumnIndex;

    public AssignedTeamsCursor(Cursor cursor) {
        super(cursor);
        // getColumnIndex gives -1 for an absent column; caching the indexes spares a name lookup
        // on every row read.
        teamNameColumnIndex = cursor.getColumnIndex("TEAM_NAME");
        teamIdColumnIndex = cursor.getColumnIndex("TEAM_ID");
    }

    public long getTeamId() {
        return getLong(teamIdColumnIndex);
    }

    public String getTeamName() {
        return getString(teamNameColumnIndex);
    }

    @Override
    public String toString() {
        return "AssignedTeamsCursor{" +
                "teamNameColumnIndex=" + teamNameColumnIndex + "teamName=" + getString(teamNameColumnIndex) +
                ", teamIdColumnIndex=" + teamIdColumnIndex + ", teamId=" + getInt(teamIdColumnIndex) + "}";
    }
}

/*
 * Loads the current user's team from the local content provider. It queries the player-team table
 * for rows with the user's id, ordered by team name, and keeps only the first row. It returns null
 * when the query gives no cursor or no rows.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.Lookup;

@SuppressWarnings("WeakerAccess")
public class Teams {
    public final long teamId;
    public final String teamName;

    private Teams(long teamId, String teamName) {
        this.teamId = teamId;
        this.teamName = teamName;
    }

    @SuppressWarnings("unused")
    static Teams load(Context context) throws STModelException {
        Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        long userId = model2x.user.getUserData(context).getId();

        Uri uri = QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class);
        String[] columns = new String[]{
                "_id",
                "SYSTEM_ID",
                "TEAM_NAME"
        };
        String[] selArgs = new String[]{
                String.valueOf(userId)
        };
        String selection = "USER_ID = ? ";
        String orderBy = "TEAM_NAME ASC ";

        // Ascending name order means the returned team is the alphabetically first one.
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, selArgs, orderBy);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new Teams(
                            cursor.getLong(cursor.getColumnIndex("SYSTEM_ID")),
                            cursor.getString(cursor.getColumnIndex("TEAM_NAME"))
                    );
                }
            } finally {
                // Closed in finally, so the cursor is released both on the return path and on the
                // exception path.
                cursor.close();
            }
        }
        return null;
    }
}

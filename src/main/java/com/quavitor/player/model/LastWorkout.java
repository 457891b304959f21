/*
 * Finds the start time of the current user's most recent workout drill history entry. It returns
 * -1 when the user has none.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.Lookup;

public class LastWorkout {

    public final long date;

    private LastWorkout(long date) {
        this.date = date;
    }

    static LastWorkout load(Context context) throws STModelException {
        long userId = Lookup.getInstance().lookup(Model2x.class).user.getUserData(context).getId();
        Uri uri = QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class);
        String[] projection = {"NAME", "DATE_TS_START"};
        String selection = "USER_ID = ?";
        String[] selectionArgs = {String.valueOf(userId)};
        // Descending start time puts the latest workout first, so the first row alone gives the
        // newest date. For example, starts 100, 300 and 200 yield 300.
        String sortOrder = "DATE_TS_START DESC ";
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        if (cursor == null) {
            throw new DBAccessException("Can't get cursor for history:" + userId);
        }

        long date;
        try {
            // An empty history is not an error here, unlike a null cursor. The cursor is closed in
            // finally on both paths.
            if (!cursor.moveToFirst()) {
                date = -1;
            } else {
                date = cursor.getLong(cursor.getColumnIndex("DATE_TS_START"));
            }
        } finally {
            cursor.close();
        }

        return new LastWorkout(date);
    }
}

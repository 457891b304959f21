/*
 * Reads one drill definition row from the content provider by its system id and builds a Drill
 * whose id, description and video URL fields are final. A null cursor or an empty result raises
 * DBAccessException.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavitor.player.db.QuaviTorContract;

public class Drill {
    public final String id;
    public final String description;
    public final String videoUrl;

    private Drill(String id, String description, String videoUrl) {
        this.id = id;
        this.description = description;
        this.videoUrl = videoUrl;
    }

    static Drill load(Context context, String drillId) throws DBAccessException {
        Uri uri = QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTable.class);
        String[] projection = {"DESCRIPTION", "VIDEO_URL"};
        String selection = "SYSTEM_ID = ?";
        String[] selectionArgs = {drillId};
        String sortOrder = null;
        // A null sort order leaves row order to the provider, and only the first matching row is
        // read.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            throw new DBAccessException("Can't get cursor for drill: " + drillId);
        }

        String description;
        String videoUrl;
        // The cursor is closed on both branches: in the finally block when a row exists, and
        // before the throw when none matches.
        if (cursor.moveToFirst()) {
            try {
                description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                videoUrl = cursor.getString(cursor.getColumnIndex("VIDEO_URL"));
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
            throw new DBAccessException("Can't find drill: " + drillId);
        }

        return new Drill(drillId, description, videoUrl);
    }
}

/*
 * Keeps the player position types in a local table. refreshPositions downloads a JSON object of
 * key-value pairs, turns each entry into a PositionType and saves the array through Cache.
 * getCachedPositions reads the table back into an insertion-ordered map keyed by POSITION_KEY.
 * Both methods are static synchronized, so they lock the class and a read cannot run while a
 * refresh from this class is in progress.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.PositionType;
import com.quavitor.player.utils.Lookup;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class PositionsModel {
    static synchronized LinkedHashMap<String, String> getCachedPositions(final Context context) throws STModelException {
        final Cursor cursor = context.getContentResolver().query(QuaviTorContract.contentUri(
                QuaviTorContract.PositionTypeTable.class), null, null, null, null);
        try {
            CursorHelper.ensureCursor(cursor, "position types");
            final LinkedHashMap<String, String> positions = new LinkedHashMap<>();

            // The do-while reads the current row before advancing and stops when moveToNext
            // reports no further row.
            do {
                final String positionKey = cursor.getString(cursor.getColumnIndex("POSITION_KEY"));
                // Each key maps to itself; no other column is read into the map.
                positions.put(positionKey, positionKey);
            } while (cursor.moveToNext());

            return positions;
        } finally {
            // The finally block closes the cursor even when ensureCursor throws; the null check
            // covers a query that returned no cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static synchronized void refreshPositions(final Context context) throws ServerResponseParseException, Backend.ErrorFromServer,
            IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException,
            ContentProviderCacheException {

        final Backend backend = Lookup.getInstance().lookup(Backend.class);
        final JsonObject jsonObject = backend.getJSON(ProfileModel.class, R.string.request_get_player_positions).getAsJsonObject();

        // The array is sized from the entry count, and i fills it in the object's iteration order.
        final PositionType[] positionTypes = new PositionType[jsonObject.entrySet().size()];
        int i = 0;
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            final PositionType positionType = new PositionType();
            positionType.setKey(entry.getKey());
            // Each value is read with getAsString, so values are expected to be JSON primitives.
            positionType.setValue(entry.getValue().getAsString());
            positionTypes[i] = positionType;
            i++;
        }

        // The whole array is written in a single save call after every entry has been converted.
        Cache.saveList2x(context, positionTypes);
    }
}

/*
 * Replaces the locally stored gear types of one category with a fresh list from the server. The
 * category number is fixed for each instance when it is constructed. handleResponseData parses the
 * array, deletes the rows whose TYPE matches that number, then bulk-inserts one row per parsed
 * item tagged with the same number. It returns null, so callers see the result only through the
 * content provider.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.obj.GearType;

public class GearTypeResponseHandler extends STBaseResponseHandler {

    /**
     * Category value written to the TYPE column and used in the delete filter; the only
     * constructor always overwrites the default of 0.
     */
    private int type = 0;

    public GearTypeResponseHandler(int type) {
        this.type = type;
    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) {

        final GearType[] gear = GsonHolder.getGSONInstance().fromJson(result, GearType[].class);

        final ContentValues[] values = new ContentValues[gear.length];

        // Expunge cached types of the specified type and add the new set
        context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.GearTypeTable.class),
                "TYPE = ?", new String[]{String.valueOf(type)});

        // Fill position in values; the array was sized to gear.length, so each parsed item fills
        // exactly one slot.
        int ii = 0;
        for (GearType t : gear) {
            final ContentValues v = new ContentValues();
            v.put("SYSTEM_ID", t.getId());
            v.put("BRAND", t.getBrand());
            v.put("TYPE", type);
            values[ii++] = v;
        }

        // Bulk insert does notifications
        context.getContentResolver().bulkInsert(QuaviTorContract.contentUri(QuaviTorContract.GearTypeTable.class), values);

        return null;
    }
}

/*
 * Parses a workout results summary, saves it with Cache.saveToCache, and returns two identifiers
 * in a Bundle: the local row id taken from the Uri that the save returns, and the server-side id
 * from the summary itself. With both, a caller can match the cached row to the server record.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.WorkoutResultsSummary;

public class WorkoutResultsSummaryResponseHandler extends STBaseResponseHandler {

    public static final String RESPONSE_ARG_WORKOUT_ID = "RESPONSE_ARG_WORKOUT_ID";
    public static final String RESPONSE_ARG_WORKOUT_SYSTEM_ID = "RESPONSE_ARG_WORKOUT_SYSTEM_ID";

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final WorkoutResultsSummary summary = GsonHolder.getGSONInstance().fromJson(result, WorkoutResultsSummary.class);

        final Uri uri;
        try {
            uri = Cache.saveToCache(context, summary);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving workout results", e);
        }

        final Bundle b = new Bundle(1);
        // ContentUris.parseId reads the last path segment as a number, so a Uri ending in /17 puts
        // 17 under RESPONSE_ARG_WORKOUT_ID.
        b.putLong(RESPONSE_ARG_WORKOUT_ID, ContentUris.parseId(uri));
        b.putString(RESPONSE_ARG_WORKOUT_SYSTEM_ID, summary.getId());

        return b;
    }

}

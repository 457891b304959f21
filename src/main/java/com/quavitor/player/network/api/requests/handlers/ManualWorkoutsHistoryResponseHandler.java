/*
 * Parses a list of manual workouts, saves them with Cache.saveList, and returns how many were
 * received under RESULT_COUNT.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ManualWorkout;

public class ManualWorkoutsHistoryResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_COUNT = "RESULT_COUNT";

    public ManualWorkoutsHistoryResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final ManualWorkout[] mworouts = GsonHolder.getGSONInstance().fromJson(result, ManualWorkout[].class);

        // Saving comes before the count is set, so a caching failure produces an exception instead
        // of a count.
        try {
            Cache.saveList(context, mworouts);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving manual workouts", e);
        }

        final Bundle b = new Bundle(1);
        // A null parse result is reported as a count of 0 rather than failing; five parsed
        // workouts give a RESULT_COUNT of 5.
        b.putInt(RESULT_COUNT, mworouts == null ? 0 : mworouts.length);
        return b;
    }

}

/*
 * Parses an array of workout drill history entries, stores them with Cache.saveList, and returns
 * the number received under RESULT_COUNT. The count is read only after a successful save; a save
 * failure is rethrown as HttpRequestException and no count is returned.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.WorkoutDrillHistory;

public class WorkoutHistoryResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_COUNT = "RESULT_COUNT";

    public WorkoutHistoryResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final WorkoutDrillHistory[] history = GsonHolder.getGSONInstance().fromJson(result,
                WorkoutDrillHistory[].class);

        try {
            Cache.saveList(context, history);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving user history", e);
        }

        final Bundle b = new Bundle(1);
        // The count is the length of the parsed array, including any null elements the array
        // holds.
        b.putInt(RESULT_COUNT, history.length);
        return b;
    }
}

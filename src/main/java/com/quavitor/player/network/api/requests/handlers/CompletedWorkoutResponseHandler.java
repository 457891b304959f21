/*
 * Reads the server-assigned id of a completed workout from the response object and returns it as a
 * string under RESPONSE_ARG_WORKOUT_SYSTEM_ID; nothing is cached.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.network.api.STBaseResponseHandler;

public class CompletedWorkoutResponseHandler extends STBaseResponseHandler {

    public static final String RESPONSE_ARG_WORKOUT_SYSTEM_ID = "RESPONSE_ARG_WORKOUT_SYSTEM_ID";

    public CompletedWorkoutResponseHandler() {
    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) {

        final JsonObject jobj = result.getAsJsonObject();
        // getAsString also accepts a numeric JSON value, so an id sent as 42 comes back as "42".
        final String workoutSystemId = jobj.get("id").getAsString();

        final Bundle b = new Bundle(1);
        b.putString(RESPONSE_ARG_WORKOUT_SYSTEM_ID, workoutSystemId);

        return b;
    }

}

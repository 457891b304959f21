/*
 * Fetches the details of one workout definition by id and saves them to the cache. createArguments
 * puts the id into the argument Bundle, and getEndpoint formats it into the path. The handler maps
 * the JSON object to a WorkoutDefinitionDetail and stores it with Cache.saveToCache. A cache
 * failure is rethrown as HttpRequestException, and on success the result Bundle is null.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.WorkoutDefinitionDetail;

public class GetWorkoutDefinitionDetailsRequest extends STGetRequest {
    // arguments keys
    private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";

    public static Bundle createArguments(long workoutDefId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
        return arguments;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                // userStats is never assigned, so the handler always returns null.
                Bundle userStats = null;


                WorkoutDefinitionDetail definition = GsonHolder.getGSONInstance().fromJson(responseElement, WorkoutDefinitionDetail.class);
                try {
                    // Rethrowing below turns a failed save into a failed request, so callers can
                    // distinguish it.
                    Cache.saveToCache(context, definition);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving workout definition", e);
                }

                return userStats;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Bundle.getLong yields 0 if the arguments lack the id.
        return context.getString(R.string.request_workout_def_details, getArguments().getLong(ARG_WORKOUT_DEF_ID));
    }
}

/*
 * Fetches a user's past performance for one workout definition and returns it in the result Bundle
 * without caching it. createArguments stores the definition id and the user name. getEndpoint
 * encodes the name and formats both values into the path. The handler parses a
 * WorkoutDrillHistoryPerformance, turns it into null when it has neither a high nor a low score,
 * and stores it under RESULT_HISTORY_PERFORMANCE. getWorkoutHistoryResult reads it back and may
 * therefore return null.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.WorkoutDrillHistoryPerformance;

public class GetWorkoutDefinitionHistoryPerformanceRequest extends STGetRequest {
    // arguments keys
    private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";
    private static final String ARG_USER_NAME = "ARG_USER_NAME";

    // result keys
    private static final String RESULT_HISTORY_PERFORMANCE = "RESULT_HISTORY_PERFORMANCE";

    public static Bundle createArguments(long workoutDefId, String userName) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
        arguments.putString(ARG_USER_NAME, userName);
        return arguments;
    }

    /**
     * A null result means either that there is no history or that the Bundle lacks the key.
     */
    public static WorkoutDrillHistoryPerformance getWorkoutHistoryResult(Bundle resultData) {
        return resultData.getParcelable(RESULT_HISTORY_PERFORMANCE);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                Bundle bundle = null;

                // Gson returns null for a JSON null element, which is why the check below tests
                // for null first.
                WorkoutDrillHistoryPerformance historyPerformance = GsonHolder.getGSONInstance().fromJson(responseElement, WorkoutDrillHistoryPerformance.class);

                // A single score is enough to keep the object: a high score with a null low score
                // still counts as history.
                if (historyPerformance != null && (historyPerformance.getHighScore() == null && historyPerformance.getLowScore() == null)) {
                    // no high and no low score is treated as no history
                    historyPerformance = null;
                }
                // The Bundle is always created, so the key is present even when its value is null.
                bundle = new Bundle(1);
                bundle.putParcelable(RESULT_HISTORY_PERFORMANCE, historyPerformance);

                return bundle;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The format resource takes the encoded user name first and the definition id second.
        return context.getString(R.string.request_workout_def_history, Uri.encode(getArguments().getString(ARG_USER_NAME)), getArguments().getLong(ARG_WORKOUT_DEF_ID));
    }
}

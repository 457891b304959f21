/*
 * Requests the results summary of one workout identified by a string system id. Parsing of the
 * response is left entirely to WorkoutResultsSummaryResponseHandler. createArguments stores the
 * id, and getEndpoint formats it into the path as given, without Uri.encode.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.WorkoutResultsSummaryResponseHandler;

public class GetWorkoutResultsSummary extends STGetRequest {
    private static final String ARG_WORKOUT_SYSTEM_ID = "ARG_WORKOUT_SYSTEM_ID";

    public static Bundle createArguments(String workoutSystemId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        return arguments;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // A fresh handler is created for each request, with no request-specific override.
        return new WorkoutResultsSummaryResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_workout_result_summary, getArguments().getString(ARG_WORKOUT_SYSTEM_ID));
    }
}

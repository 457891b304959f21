/*
 * Posts a completed shoot-around workout for a user and processes the results summary that comes
 * back. A single Bundle holds both the user name, which goes into the URL, and the workout
 * parcelable, which is the JSON body. On success the local workout is deleted before the summary
 * is handed to the shared results handler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.WorkoutResultsSummaryResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.CompletedWorkout;
import com.quavitor.player.ui.workouts.DeleteWorkoutTask;

public class CompleteShootAroundRequest extends STPostRequest {

    /**
     * These keys are static and not final, so reassigning one would break the match between
     * createArguments and its readers.
     */
    private static String ARG_USER_NAME = "ARG_USER_NAME";
    private static String ARG_COMPLETED_WORKOUT = "ARG_COMPLETED_WORKOUT";

    public static Bundle createArguments(String userName, CompletedWorkout completedWorkout) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putParcelable(ARG_COMPLETED_WORKOUT, completedWorkout);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // Subclasses the results-summary handler so that a local cleanup step runs before the
        // normal summary handling.
        return new WorkoutResultsSummaryResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement jsonData) throws HttpRequestException {

                // The workout is read back from this request's arguments, the same object that was
                // sent as the body.
                CompletedWorkout completedWorkout = getArguments().getParcelable(ARG_COMPLETED_WORKOUT);

                // delete the workout off the device
                DeleteWorkoutTask deleteWorkoutTask = new DeleteWorkoutTask(context, completedWorkout.getLocalWorkoutId());
                // The delete runs synchronously and before the superclass parses the response. If
                // that parsing then throws, the local workout has already been removed.
                deleteWorkoutTask.executeSync();

                // The superclass builds the returned Bundle, so callers get the same result as
                // from the plain summary handler.
                return super.handleResponseData(context, jsonData);
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_complete_shoot_around, Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                // The body is the Gson tree of the CompletedWorkout parcelable.
                return GsonHolder.getGSONInstance().toJsonTree(getArguments().getParcelable(ARG_COMPLETED_WORKOUT));
            }
        };
    }
}

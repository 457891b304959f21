/*
 * Posts a completed workout for a user and handles the returned results summary. It also clears
 * two kinds of local state: the stored workout, and the assignment it came from, if there was one.
 * A single Bundle carries the user name for the URL and the workout parcelable for the JSON body.
 * The cleanup steps run only in the response handler, so they happen only after the server has
 * answered.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.WorkoutResultsSummaryResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.AssignedWorkoutDrill;
import com.quavitor.player.obj.CompletedWorkout;
import com.quavitor.player.ui.workouts.DeleteWorkoutTask;

public class CompleteWorkoutRequest extends STPostRequest {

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
        // Extends the results-summary handler so that local cleanup runs around the normal summary
        // handling.
        return new WorkoutResultsSummaryResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement jsonData) throws HttpRequestException {

                CompletedWorkout completedWorkout = getArguments().getParcelable(ARG_COMPLETED_WORKOUT);

                // delete the workout off the device
                DeleteWorkoutTask deleteWorkoutTask = new DeleteWorkoutTask(context, completedWorkout.getLocalWorkoutId());
                // The synchronous delete comes before the superclass parses the response, so the
                // local workout is gone even if that parsing throws.
                deleteWorkoutTask.executeSync();

                // The result is kept in a local variable instead of being returned at once,
                // because the assignment cleanup below still has to run.
                Bundle returnData = super.handleResponseData(context, jsonData);

                // Delete the record from PlayerAssignedTable in db when workout completed
                AssignedWorkoutDrill assignedWorkoutDrill = completedWorkout.getAssignedWorkoutDrill();
                // Only workouts started from an assignment carry an AssignedWorkoutDrill. Free
                // workouts skip the delete.
                if (assignedWorkoutDrill != null) {
                    ContentResolver cr = context.getContentResolver();
                    // This runs only after the superclass handler returned without throwing. If
                    // summary handling fails, the assignment row stays in place.
                    cr.delete(QuaviTorContract.contentUri(QuaviTorContract.PlayerAssignedTable.class), "UNIQUE_ID = ?", new String[]{String.valueOf(assignedWorkoutDrill.getUniqueId())});
                }

                return returnData;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_complete_workout, Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                return GsonHolder.getGSONInstance().toJsonTree(getArguments().getParcelable(ARG_COMPLETED_WORKOUT));
            }
        };
    }
}

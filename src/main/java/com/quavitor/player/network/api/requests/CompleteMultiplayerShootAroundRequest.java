/*
 * Posts a finished multiplayer shoot-around and takes the server's multiplayer workout from the
 * response. After a successful response it runs several steps in order: it caches that workout,
 * records its id for the caller, deletes the local multiplayer workout, and moves matching history
 * rows from the local group id to the server one. The same parcelable argument feeds both the
 * request body and the local group id used in the cleanup.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.CompletedMultiplayerShootAround;
import com.quavitor.player.obj.MultiplayerWorkout;
import com.quavitor.player.ui.shootaround.DeleteMultiplayerWorkoutTask;
import com.quavitor.player.utils.STSharedPreferences;

/**
 * Request to complete a MultiplayerShootAround and receive the MultiplayerWorkout directly
 */
public class CompleteMultiplayerShootAroundRequest extends STPostRequest {

    private static final String ARG_COMPLETED_SHOOT_AROUND = "ARG_COMPLETED_SHOOT_AROUND";

    /**
     * The key under which the handler returns the server-assigned multiplayer workout id to the
     * caller.
     */
    public static final String RESPONSE_ARG_MULTIPLAYER_WORKOUTS_GROUP_ID = "RESPONSE_ARG_MULTIPLAYER_WORKOUTS_GROUP_ID";

    public static Bundle createArguments(CompletedMultiplayerShootAround completedShootAround) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMPLETED_SHOOT_AROUND, completedShootAround);
        return args;
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                // The parcelable is serialized field by field with the shared Gson instance, so
                // the body mirrors its Gson-visible fields.
                return GsonHolder.getGSONInstance().toJsonTree(getArguments().getParcelable(ARG_COMPLETED_SHOOT_AROUND));
            }
        };
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement jsonData) throws HttpRequestException {

                Bundle returnExtras = new Bundle();

                CompletedMultiplayerShootAround completedMultiplayerShootAround = getArguments().getParcelable(ARG_COMPLETED_SHOOT_AROUND);
                // The response data is parsed straight into a MultiplayerWorkout, so its JSON must
                // match that class's Gson mapping.
                MultiplayerWorkout multiplayerWorkout = GsonHolder.getGSONInstance().fromJson(jsonData, MultiplayerWorkout.class);

                // Any exception from caching, deletion or the history update is rethrown as
                // HttpRequestException, so the caller sees a single failure type. Steps that
                // finished before the exception are not undone here.
                try {
                    Cache.saveToCache(context, multiplayerWorkout);

                    returnExtras.putString(RESPONSE_ARG_MULTIPLAYER_WORKOUTS_GROUP_ID, multiplayerWorkout.getMultiplayerWorkoutId());

                    // Delete the MP workout record off the device
                    DeleteMultiplayerWorkoutTask deleteMultiplayerWorkoutTask = new DeleteMultiplayerWorkoutTask(context, completedMultiplayerShootAround.getLocalWorkoutGroupId());
                    // executeSync runs the delete on the current thread, so it finishes before the
                    // history rows are rewritten.
                    deleteMultiplayerWorkoutTask.executeSync();

                    // History rows are still keyed by the local group id at this point. This step
                    // switches them over to the server id.
                    updateHistoryRecord(context, completedMultiplayerShootAround.getLocalWorkoutGroupId(), multiplayerWorkout.getMultiplayerWorkoutId());

                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving multiplayer workout", e);
                }
                return returnExtras;
            }
        };
    }

    /**
     * Rewrites every history row whose local group id matches. For local id 42, the selection
     * argument is "42". Each matched row gets a null local id, the current user's id, the server
     * group id and a synced flag of true.
     */
    private void updateHistoryRecord(Context context, long localMplayerWorkoutGroupId, String systemMPlayerWorkoutGroupId) {

        ContentValues updateValues = new ContentValues();

        // Remove local MP workout
        updateValues.putNull("MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID");

        // Set workout to be owned by this user
        updateValues.put("USER_ID", STSharedPreferences.getInstance(context).getUserID());

        // Because the local id column is set to null in this same update, running the method again
        // with the same local id matches no rows.
        updateValues.put("MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID", systemMPlayerWorkoutGroupId);

        updateValues.put("IS_SYNCED", true);

        context.getContentResolver().update(QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                updateValues,
                "MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ?",
                new String[]{String.valueOf(localMplayerWorkoutGroupId)});
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_multiplayer_shoot_around_complete);
    }
}

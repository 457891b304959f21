/*
 * Fetches the user's recent workout drill history from the backend, writes it into the local
 * cache, and then reads the last workout back from that cache. getLastWorkout always refreshes
 * first and loads second, so the value it returns comes from the cache and not from the network
 * response. An IOException during the refresh is only logged, so a network failure still yields
 * whatever the cache held before. Every other refresh failure reaches the caller.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.WorkoutDrillHistory;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperationException;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;

public class LastWorkoutModel {
    private final UserModel userModel;

    LastWorkoutModel(UserModel userModel) {
        this.userModel = userModel;
    }

    LastWorkout getLastWorkout(final Context context) throws ModelOperationException, ServerResponseParseException, Backend.ErrorFromServer,
            IOException, ExpiredAccessTokenException, ContentProviderCacheException, UserNotAuthorizedException, MissingPreviousAuthorizationException, STModelException {

        // Only IOException is caught here; the backend, parse, authorization and cache exceptions
        // declared by refreshWorkoutsHistory pass straight to the caller.
        try {
            refreshWorkoutsHistory(context);
        } catch (IOException e) {
            Log.d(getClass().getSimpleName(), "IOException: " + e.toString());
        }

        return getLastWorkoutFromCache(context);
    }

    private void refreshWorkoutsHistory(final Context context) throws ServerResponseParseException,
            Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException,
            MissingPreviousAuthorizationException, ContentProviderCacheException, STModelException {

        final Backend backend = Lookup.getInstance().lookup(Backend.class);
        // Asks for the history of the user whose login comes from UserModel, passing HISTORY_COUNT
        // narrowed to int (5) and a trailing 0.
        final JsonElement response = backend.getJSON(this,
                R.string.request_get_user_history, userModel.getUserData(context).getLogin(), (int)HISTORY_COUNT, 0);
        final WorkoutDrillHistory[] workouts = GsonHolder.getGSONInstance().fromJson(response, WorkoutDrillHistory[].class);

        // The whole parsed array is saved, and the cache read that follows in getLastWorkout
        // depends on this write having finished.
        Cache.saveList2x(context, workouts);
    }

    private LastWorkout getLastWorkoutFromCache(final Context context) throws STModelException {
        return LastWorkout.load(context);
    }

    /**
     * Number of history entries requested on each refresh.
     */
    private static final long HISTORY_COUNT = 5;
}

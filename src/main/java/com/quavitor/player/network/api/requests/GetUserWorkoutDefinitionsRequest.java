/*
 * Loads the named user's workout definitions, records diagnostics about the payload in Crashlytics
 * and saves the definitions to the cache. createArguments supplies the user name, which
 * getEndpoint encodes into the path. The handler parses the JSON array. For a non-empty array it
 * logs the count and up to the first 500 characters of the JSON. For an empty array it reports a
 * WorkoutDefinitionsLoadException that carries the whole JSON. The array is then saved either way,
 * and a save failure fails the request.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.UserWorkoutDefinition;
import com.quavitor.player.utils.log.Log;

public class GetUserWorkoutDefinitionsRequest extends STGetRequest {
    private static String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_NAME, userName);
        return arguments;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                Bundle userStats = null;


                UserWorkoutDefinition[] definitions = GsonHolder.getGSONInstance().fromJson(responseElement, UserWorkoutDefinition[].class);
                String json = responseElement.toString();
                if (definitions.length > 0) {
                    Crashlytics.log("Loaded " + definitions.length + " workouts definitions.");
                    // The end index is capped at the string length. A 120-character response is
                    // logged whole, while a 2000-character one is cut to its first 500 characters,
                    // so substring never goes past the end.
                    Crashlytics.log("First 500 chars: " + json.substring(0, 500 >= json.length() ? json.length() : 500));
                } else {
                    // An empty list is recorded as a non-fatal exception carrying the raw JSON
                    // instead of a log line, so it stands out in the crash report.
                    Crashlytics.logException(new WorkoutDefinitionsLoadException(json));
                }
                try {
                    Log.d(AppDataLoadManager.TAG, "Saving workout definitions");
                    // This runs even for an empty array, in which case Cache.saveList gets a
                    // zero-length array.
                    Cache.saveList(context, definitions);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving workout definition", e);
                }

                // userStats is never assigned, so this always returns null.
                return userStats;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode keeps special characters in the user name from altering the URL built by the
        // format resource.
        return context.getString(R.string.request_user_workout_def_details_options, Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }
}

/*
 * Downloads the user's workout definitions changed since a given time and stores them in the local
 * Cache. The Bundle from createArguments carries the timestamp into the endpoint. The handler
 * parses a UserWorkoutDefinition array and saves it in a single saveList call.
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
import com.quavitor.player.obj.UserWorkoutDefinition;

public class GetLastUserWorkoutDefinitionsRequest extends STGetRequest {

    private static String ARG_LAST_DATE = "ARG_LAST_DATE";

    /**
     * lastDate goes into the resource string unchanged. A Bundle without it would give 0 from
     * getLong.
     */
    public static Bundle createArguments(long lastDate){
        Bundle args = new Bundle();
        args.putLong(ARG_LAST_DATE, lastDate);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler(){

            @Override
            public Bundle handleResponseData(final Context context, JsonElement data)
                    throws HttpRequestException {
                // Malformed JSON fails here, before the try, so it surfaces as Gson's exception
                // and not as HttpRequestException.
                UserWorkoutDefinition[] definitions = GsonHolder.getGSONInstance()
                        .fromJson(data, UserWorkoutDefinition[].class);
                try {
                    Cache.saveList(context, definitions);
                } catch (Exception e) {
                    // The cause is kept, so the storage error is still visible in the wrapped
                    // exception.
                    throw new HttpRequestException("Failed saving workout definition", e);
                }
                // The result reaches callers only through Cache; the returned Bundle is null.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_last_user_workout_def_details_options,
                getArguments().getLong(ARG_LAST_DATE));
    }
}

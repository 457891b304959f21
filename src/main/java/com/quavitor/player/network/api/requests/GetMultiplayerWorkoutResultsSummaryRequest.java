/*
 * Fetches the results summary of a multiplayer workout and saves it to the local Cache rather than
 * returning it. The multiplayer id from createArguments is formatted into the endpoint. The
 * handler maps the reply onto MultiplayerWorkout and stores it with saveToCache.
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
import com.quavitor.player.obj.MultiplayerWorkout;

public class GetMultiplayerWorkoutResultsSummaryRequest extends STGetRequest {

    private static final String ARG_MULTIPLAYER_ID = "ARG_MULTIPLAYER_ID";

    public static Bundle createArguments(String multiplayerId){
        Bundle args = new Bundle();
        args.putString(ARG_MULTIPLAYER_ID, multiplayerId);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler(){

            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // Gson errors happen outside the try below, so they are not wrapped in
                // HttpRequestException.
                MultiplayerWorkout workout = GsonHolder.getGSONInstance().
                        fromJson(data, MultiplayerWorkout.class);
                try {
                    Cache.saveToCache(context, workout);
                } catch (Exception e) {
                    // This wrapper does not attach the caught exception as its cause.
                    throw new HttpRequestException("Error saving multiplayer results");
                }
                // Callers get a null Bundle; the workout is read back from Cache.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The id is inserted as given, without Uri.encode, so it must already be safe to use in a
        // path.
        return context.getString(R.string.request_multiplayer_results, getArguments().getString(ARG_MULTIPLAYER_ID));
    }
}

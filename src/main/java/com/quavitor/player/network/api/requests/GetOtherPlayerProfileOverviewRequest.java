/*
 * Loads another player's profile overview by user id and writes it to the local Cache.
 * createArguments stores the id and getEndpoint formats it into the path. The handler parses an
 * OtherPlayerProfileOverview and saves it, returning no data to the caller.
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
import com.quavitor.player.obj.OtherPlayerProfileOverview;

public class GetOtherPlayerProfileOverviewRequest extends STGetRequest {

    private static final String ARG_USER_ID = "ARG_USER_ID";

    /**
     * userId is a long. A Bundle missing it would make getEndpoint request user 0.
     */
    public static Bundle createArguments(long userId){
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler(){
            @Override
            public Bundle handleResponseData(final Context context, JsonElement data)
                    throws HttpRequestException {
                // The whole response element is mapped onto OtherPlayerProfileOverview. Parse
                // failures throw before the try and are not wrapped.
                OtherPlayerProfileOverview overview = GsonHolder.getGSONInstance()
                        .fromJson(data, OtherPlayerProfileOverview.class);
                try {
                    Cache.saveToCache(context, overview);
                } catch (Exception e) {
                    // A save failure is rethrown with the original exception kept as its cause.
                    throw new HttpRequestException("Failed saving player profile overview", e);
                }
                // Callers get a null Bundle and read the overview back from Cache.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        long userId = getArguments().getLong(ARG_USER_ID);
        // The id fills the single placeholder of the resource string as a number.
        return context.getString(R.string.request_other_player_profile_overview, userId);
    }
}

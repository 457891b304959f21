/*
 * Downloads the user's drill definitions changed since a given time and writes them to the local
 * Cache instead of returning them. The timestamp from createArguments is formatted into the
 * endpoint. The handler parses the reply as an array and saves it in one saveList call.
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
import com.quavitor.player.obj.UserDrillDefinition;

/**
 * Sends a request to get last drills updates
 */

public class GetLastUserDrillDefinitionsRequest extends STGetRequest {

    private static String ARG_LAST_DATE = "ARG_LAST_DATE";

    /**
     * The value is a long time marker from the caller. It is passed into the resource string
     * without conversion.
     */
    public static Bundle createArguments(long lastDate){
        Bundle args = new Bundle();
        args.putLong(ARG_LAST_DATE, lastDate);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(final Context context, JsonElement data) throws HttpRequestException {
                // This parse happens outside the try, so malformed JSON throws Gson's own
                // exception rather than HttpRequestException.
                UserDrillDefinition[] definitions = GsonHolder.getGSONInstance().fromJson(data, UserDrillDefinition[].class);
                try {
                    Cache.saveList(context, definitions);
                } catch (Exception e) {
                    // A save failure keeps the original exception as the cause.
                    throw new HttpRequestException("Failed saving drill definitions", e);
                }
                // The data lives only in Cache, so callers get a null Bundle and must read Cache
                // afterwards.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_last_user_drill_def_details_options,
                getArguments().getLong(ARG_LAST_DATE));
    }
}

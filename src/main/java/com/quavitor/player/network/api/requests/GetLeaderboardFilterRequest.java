/*
 * Fetches the list of filter values offered for a camp's leaderboard. The camp id is put into the
 * endpoint resource string. The reply, a JSON array of strings, is returned in a Bundle that
 * callers read through getFilters.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class GetLeaderboardFilterRequest extends STGetRequest {

    private static final String ARG_CAMP_ID = "ARG_CAMP_ID";
    private static final String RESULT_FILTERS = "RESULT_FILTERS";

    /**
     * This returns null when the Bundle has no filter array, for example on a Bundle not produced
     * by this handler.
     */
    public static String[] getFilters(Bundle bundle){
        return bundle.getStringArray(RESULT_FILTERS);
    }

    public static Bundle createArguments(long campId){
        Bundle args = new Bundle();
        args.putLong(ARG_CAMP_ID, campId);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler(){
            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // The body must be a JSON array of strings. Gson maps it directly to String[] with
                // no checks.
                String[] entries = GsonHolder.getGSONInstance().fromJson(data, String[].class);
                Bundle result = new Bundle();
                result.putStringArray(RESULT_FILTERS, entries);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The camp id is formatted into the resource string as a long.
        return context.getString(R.string.request_leaderboard_filter, getArguments().getLong(ARG_CAMP_ID));
    }
}

/*
 * Fetches a team's per-game shot statistics for a time range and returns them as raw JSON text.
 * createArguments packs the team id and range bounds into a Bundle, getEndpoint reads them back
 * into a query string, and getUrl prefixes that with the team API root. The handler stores only
 * the serialized stats array.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.util.Locale;

public class GetGamesRangeShotsRequest extends STGetRequest {

    /**
     * Result key under which callers read the stats array as a JSON string.
     */
    public final static String RESPONSE_JSON_DATA = "RESPONSE_JSON_DATA";

    private static String ARG_FROM = "ARG_FROM";
    private static String ARG_TO = "ARG_TO";
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";

    public static Bundle createArguments(long teamId, long from, long to) {
        Bundle args = new Bundle(4);
        args.putLong(ARG_TEAM_ID, teamId);
        args.putLong(ARG_FROM, from);
        args.putLong(ARG_TO, to);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {

                Bundle result = new Bundle();
                // A non-object reply throws IllegalStateException, and a missing stats member
                // makes getAsJsonArray return null so toString throws; both end up as the
                // localized parsing error.
                try {
                    JsonArray stats = data.getAsJsonObject().getAsJsonArray("stats");
                    result.putString(RESPONSE_JSON_DATA, stats.toString());
                } catch (Exception e) {
                    throw new HttpRequestException(context.getString(R.string.parsing_response_error));
                }
                return result;
            }

            @Override
            public Bundle handleJsonResponse(Context context, JsonElement data) throws HttpRequestException {
                // Sends the JSON callback through the same parsing, so both entry points give the
                // same Bundle.
                return handleResponseData(context, data);
            }
        };
    }

    @Override
    public String getUrl(Context context) {
        return com.quavitor.player.BuildConfig.WEB_SERVICE_ROOT + "team/v1/api/" + getEndpoint(context);
    }

    @Override
    protected String getEndpoint(Context context) {
        // Bundle.getLong returns 0 for a missing key, so arguments not built by createArguments
        // put zeros in the query.
        long teamId = getArguments().getLong(ARG_TEAM_ID);
        long from = getArguments().getLong(ARG_FROM);
        long to = getArguments().getLong(ARG_TO);
        // Locale.US keeps the digits ASCII; teamId 7, from 100, to 200 gives
        // stats/games/range/shots?teamId=7&from=100&to=200.
        return String.format(Locale.US, "stats/games/range/shots?teamId=%d&from=%d&to=%d", teamId, from, to);
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }
}

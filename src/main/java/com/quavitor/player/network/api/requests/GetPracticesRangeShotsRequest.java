/*
 * Fetches range-shot statistics for a team between a from and a to value and returns the stats
 * array as a raw JSON string, not as parsed objects. The class builds its own URL from the web
 * service root and a team API path, and formats the query string itself. Its handler sends the
 * entire JSON response into handleResponseData, which then pulls out the stats array.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.util.Locale;

public class GetPracticesRangeShotsRequest extends STGetRequest {
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    private static String ARG_FROM = "ARG_FROM";
    private static String ARG_TO = "ARG_TO";
    private static String ARG_SESSION_TYPE = "ARG_SESSION_TYPE";

    public static final String RESPONSE_JSON_DATA = "RESPONSE_JSON_DATA";

    public static Bundle createArguments(long teamId, long from, long to, String sessionType) {
        Bundle args = new Bundle(4);
        args.putLong(ARG_TEAM_ID, teamId);
        args.putLong(ARG_FROM, from);
        args.putLong(ARG_TO, to);
        args.putString(ARG_SESSION_TYPE, sessionType);

        return args;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                Bundle result = new Bundle();
                try {
                    // A response that is not an object throws from getAsJsonObject. A missing
                    // stats key makes getAsJsonArray return null, so the toString call fails. Both
                    // cases end in the catch and become the localized parsing error.
                    String statsJson = responseData.getAsJsonObject().getAsJsonArray("stats").toString();

                    result.putString(RESPONSE_JSON_DATA, statsJson);
                } catch (Exception ex) {
                    throw new HttpRequestException(context.getString(R.string.parsing_response_error));
                }

                return result;
            }

            // The whole response is treated as data
            @Override
            public Bundle handleJsonResponse(Context context, JsonElement responseData) throws HttpRequestException {
                return handleResponseData(context, responseData);
            }
        };
    }

    @Override
    public String getUrl(Context context) {
        return com.quavitor.player.BuildConfig.WEB_SERVICE_ROOT + "team/v1/api/" + getEndpoint(context);
    }

    @Override
    protected String getEndpoint(Context context) {
        long teamId = getArguments().getLong(ARG_TEAM_ID);
        long from = getArguments().getLong(ARG_FROM);
        long to = getArguments().getLong(ARG_TO);
        String sessionType = getArguments().getString(ARG_SESSION_TYPE);

        // Locale.US keeps the %d numbers in ASCII digits. For teamId 7, from 100, to 200 and a
        // null session type, the result is stats/practices/range/shots?teamId=7&from=100&to=200. A
        // session type of x appends &sessionType=x to that.
        return String.format(Locale.US,
                "stats/practices/range/shots?teamId=%d&from=%d&to=%d%s", teamId, from, to,
                sessionType == null? "" : "&sessionType=" + sessionType);
    }
}

/*
 * Fetches the players of one team by numeric id and returns them as a Parcelable array under
 * RESULT_PLAYERS, instead of caching them.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.obj.Player;

public class GetTeamPlayersRequest extends STGetRequest {
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    public static final String RESULT_PLAYERS = "RESULT_PLAYERS";

    public static Bundle createArguments(long teamId) {
        Bundle args = new Bundle();
        args.putLong(ARG_TEAM_ID, teamId);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) {
                Bundle result = new Bundle();
                try {
                    // getAsJsonArray throws if the response is not an array. That failure and any
                    // Gson failure are rethrown as an unchecked JsonParseException that keeps the
                    // cause, not as the HttpRequestException used by the other requests here.
                    Player[] playerArray = GsonHolder.getUtcGson().fromJson(responseData.getAsJsonArray(), Player[].class);
                    result.putParcelableArray(RESULT_PLAYERS, playerArray);
                } catch (Exception ex) {
                    throw new JsonParseException("Unable to parse team players", ex);
                }
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The team id is a long and goes into the string resource unencoded, because digits need
        // no escaping.
        return context.getString(R.string.request_games_get_team_players,
                getArguments().getLong(ARG_TEAM_ID));
    }
}

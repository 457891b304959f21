/*
 * Builds a GET request for a player's game scores within a team between from and to, with all four
 * longs written as query parameters.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class GamesRangeScore extends HttpRequest {

    public GamesRangeScore(Service service, long teamId, long playerId, long from, long to, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // The values go in unchanged, so from and to must already be in the units the server
        // expects; from 100 and to 200 yield "&from=100&to=200".
        super(service, Method.GET, "team/v1/api/", String.format("stats/games/range/score?teamId=%d&playerId=%d&from=%d&to=%d", teamId, playerId, from, to), listener, errorListener);
    }

}

/*
 * Builds a GET request for one player's practice score history within a team, with both ids sent
 * as query parameters.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class PracticesHistoryScore extends HttpRequest {

    public PracticesHistoryScore(Service service, long teamId, long playerId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For teamId 3 and playerId 8 the path is
        // "stats/practices/history/score?teamId=3&playerId=8".
        super(service, Method.GET, "team/v1/api/", String.format("stats/practices/history/score?teamId=%d&playerId=%d", teamId, playerId), listener, errorListener);
    }

}

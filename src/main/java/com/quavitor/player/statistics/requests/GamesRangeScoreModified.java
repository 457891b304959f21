/*
 * Builds a GET request for game scores over a time range for a team, optionally narrowed to one
 * player, under the team API base path.
 */
package com.quavitor.player.statistics.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class GamesRangeScoreModified extends HttpRequest {
    public GamesRangeScoreModified(Service service, long teamId, long playerId,
                                   long from, long to,
                                   Response.Listener<JsonObject> listener,
                                   HttpRequest.ErrorListener errorListener) {
        // The playerId filter is added only for positive ids: teamId 5, playerId 0, from 100, to
        // 200 gives stats/games/range/score?teamId=5&from=100&to=200.
        super(service, Request.Method.GET, "team/v1/api/",
                String.format("stats/games/range/score?teamId=%d%s&from=%d&to=%d",
                        teamId, playerId > 0 ? "&playerId=" + playerId : "", from, to),
                listener, errorListener);
    }
}

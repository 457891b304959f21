/*
 * Builds a GET request for team game scores, where the status string becomes a path segment rather
 * than a query parameter.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class GamesScore extends HttpRequest {

    public GamesScore(Service service, long teamId, String status, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For status "a" and teamId 3 the path is "stats/games/a/score/?teamId=3".
        super(service, Method.GET, "team/v1/api/", String.format("stats/games/%s/score/?teamId=%d", status, teamId), listener, errorListener);
    }

}

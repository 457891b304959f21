/*
 * Builds a GET request for team game shot data, with status as a path segment and the team id as a
 * query parameter.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class GamesShots extends HttpRequest {

    /**
     * Unlike GamesScore, status comes before teamId here, so callers must pass the arguments in
     * this order.
     */
    public GamesShots(Service service, String status, long teamId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        super(service, Method.GET, "team/v1/api/", String.format("stats/games/%s/shots/?teamId=%d", status, teamId), listener, errorListener);
    }

}

/*
 * Builds a GET request for one player's practice scores in a team, with status as a path segment
 * and session type as a query parameter.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class PracticesScore extends HttpRequest {

    public PracticesScore(Service service, String status, long teamId, long playerId, String sessionType, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // Every parameter is always written: a null status or sessionType appears as the text
        // "null", and playerId 0 is sent as "playerId=0".
        super(service, Method.GET, "team/v1/api/", String.format("stats/practices/%s/score/?teamId=%d&playerId=%d&sessionType=%s", status, teamId, playerId, sessionType), listener, errorListener);
    }

}

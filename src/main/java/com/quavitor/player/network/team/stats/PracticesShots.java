/*
 * Builds a GET request for a team's practice shot data, with status as a path segment and session
 * type always sent as a query parameter.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class PracticesShots extends HttpRequest {

    public PracticesShots(Service service, String status, long teamId, String sessionType, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For status "a", teamId 3 and sessionType "s" the path is
        // "stats/practices/a/shots/?teamId=3&sessionType=s".
        super(service, Method.GET, "team/v1/api/", String.format("stats/practices/%s/shots/?teamId=%d&sessionType=%s", status, teamId, sessionType), listener, errorListener);
    }

}

/*
 * Builds a GET request for a team's practice shot data between from and to, optionally narrowed to
 * one session type.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class PracticesRangeShots extends HttpRequest {

    public PracticesRangeShots(Service service, long teamId, long from, long to, String sessionType, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // A null sessionType drops its parameter; teamId 3, from 10, to 20 and type "s" give
        // "stats/practices/range/shots/?teamId=3&from=10&to=20&sessionType=s".
        super(service, Method.GET, "team/v1/api/", String.format("stats/practices/range/shots/?teamId=%d&from=%d&to=%d%s", teamId, from, to, sessionType == null ? "" : "&sessionType=" + sessionType), listener, errorListener);
    }

}

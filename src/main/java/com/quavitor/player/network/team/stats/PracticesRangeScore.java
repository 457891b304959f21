/*
 * Builds a GET request for practice scores between from and to for a team, optionally narrowed to
 * one player and one session type.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class PracticesRangeScore extends HttpRequest {

    public PracticesRangeScore(Service service, long teamId, long playerId, long from, long to, String sessionType, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // playerId is written only when above zero and sessionType only when non-null; teamId 3,
        // playerId 0, from 10, to 20 and a null type give
        // "stats/practices/range/score/?teamId=3&from=10&to=20".
        super(service, Method.GET, "team/v1/api/", String.format("stats/practices/range/score/?teamId=%d%s&from=%d&to=%d%s", teamId, playerId > 0 ? "&playerId=" + playerId : "", from, to, sessionType != null ? "&sessionType=" + sessionType : ""), listener, errorListener);
    }

}

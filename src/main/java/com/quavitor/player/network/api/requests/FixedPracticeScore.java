/*
 * Defines a GET request for the score of a fixed practice. The practice id, team, optional player
 * and session type are encoded into a query string under the "team/v1/api/" base path.
 */
package com.quavitor.player.network.api.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class FixedPracticeScore extends HttpRequest {

    public FixedPracticeScore(Service service, String fixedPracticeId, long teamId, long playerId, String entityType, Response.Listener<JsonObject> listener, HttpRequest.ErrorListener errorListener) {
        // The player filter is added only when playerId is above 0. With id "abc", team 5, player
        // 0 and type "X", the path is "stats/practices/abc/score/?teamId=5&sessionType=X". With
        // player 9, "&playerId=9" is inserted after the team id.
        super(service, Request.Method.GET, "team/v1/api/", String.format("stats/practices/%s/score/?teamId=%d%s&sessionType=%s", fixedPracticeId, teamId, playerId > 0 ? "&playerId=" + playerId : "", entityType), listener, errorListener);
    }
}

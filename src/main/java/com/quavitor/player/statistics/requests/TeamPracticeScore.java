/*
 * Builds a GET request for one practice's score within a team, filtered by session type, under the
 * team API base path.
 */
package com.quavitor.player.statistics.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class TeamPracticeScore extends HttpRequest {
    public TeamPracticeScore(Service service, String practiceId, long teamId, String sessionType,
                             Response.Listener<JsonObject> listener, HttpRequest.ErrorListener errorListener) {
        // The strings go into the path as given. For example, practiceId "p1", teamId 3 and
        // sessionType "full" give stats/practices/p1/score/?teamId=3&sessionType=full.
        super(service, Request.Method.GET, "team/v1/api/",
                String.format("stats/practices/%s/score/?teamId=%d&sessionType=%s",
                        practiceId, teamId, sessionType),
                listener, errorListener);
    }
}

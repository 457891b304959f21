/*
 * Builds a GET request for a team's game shot data between from and to, with no player filter.
 */
package com.quavitor.player.network.team.stats;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class GamesRangeShots extends HttpRequest {

    public GamesRangeShots(Service service, long teamId, long from, long to, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For teamId 3, from 100 and to 200 the path is
        // "stats/games/range/shots?teamId=3&from=100&to=200".
        super(service, Method.GET, "team/v1/api/", String.format("stats/games/range/shots?teamId=%d&from=%d&to=%d", teamId, from, to), listener, errorListener);
    }

}

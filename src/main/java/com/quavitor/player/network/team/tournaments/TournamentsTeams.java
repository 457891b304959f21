/*
 * Builds a GET request listing the teams in one tournament, with its string id placed in the path.
 */
package com.quavitor.player.network.team.tournaments;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class TournamentsTeams extends HttpRequest {

    public TournamentsTeams(Service service, String tournamentId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For tournamentId "t1" the path is "tournaments/t1/teams", with no trailing slash.
        super(service, Method.GET, "team/v1/api/", String.format("tournaments/%s/teams", tournamentId), listener, errorListener);
    }

}

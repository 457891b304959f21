/*
 * Builds a GET request for a team's completed games, optionally narrowed to one tournament.
 */
package com.quavitor.player.network.team.games;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class Completed extends HttpRequest {

    public Completed(Service service, String tournamentId, long teamId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // A null tournamentId drops that parameter: teamId 5 gives "games/completed/?teamId=5",
        // and adding tournamentId "t1" gives "games/completed/?teamId=5&tournamentId=t1".
        super(service, Method.GET, "team/v1/api/", String.format("games/completed/?teamId=%d%s", teamId, tournamentId == null ? "" : "&tournamentId=" + tournamentId), listener, errorListener);
    }

}

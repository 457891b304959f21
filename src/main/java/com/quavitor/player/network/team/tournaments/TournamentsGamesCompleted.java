/*
 * Builds a GET request for the completed games of one tournament, with its string id placed in the
 * path.
 */
package com.quavitor.player.network.team.tournaments;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class TournamentsGamesCompleted extends HttpRequest {

    public TournamentsGamesCompleted(Service service, String tournamentId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For tournamentId "t1" the path is "tournaments/t1/games/completed"; a null id is
        // formatted as the text "null".
        super(service, Method.GET, "team/v1/api/", String.format("tournaments/%s/games/completed", tournamentId), listener, errorListener);
    }

}

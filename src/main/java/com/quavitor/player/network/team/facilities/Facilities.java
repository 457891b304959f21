/*
 * Builds a GET request listing the facilities for a team, with the numeric team id passed as a
 * query parameter.
 */
package com.quavitor.player.network.team.facilities;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class Facilities extends HttpRequest {

    public Facilities(Service service, long teamId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For teamId 42 the path is "facilities?teamId=42".
        super(service, Method.GET, "team/v1/api/", String.format("facilities?teamId=%d", teamId), listener, errorListener);
    }

}

/*
 * Builds a GET request for a single session of one court at one facility, with the three string
 * ids filling the path in order.
 */
package com.quavitor.player.network.team.facilities;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class CourtsSessions extends HttpRequest {

    public CourtsSessions(Service service, String facilityId, String courtId, String sessionId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For ids "f1", "c2" and "s3" the path is "facilities/f1/courts/c2/sessions/s3".
        super(service, Method.GET, "team/v1/api/", String.format("facilities/%s/courts/%s/sessions/%s",
                facilityId, courtId, sessionId), listener, errorListener);
    }

}

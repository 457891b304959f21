/*
 * Builds a request for one player's profile under the "v2/" prefix, with the HTTP method and JSON
 * body chosen by the caller.
 */
package com.quavitor.player.network.profile;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class UserProfile extends HttpRequest {

    public UserProfile(Service service, int method, String playerId, JsonObject body, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        super(service, method, "v2/", String.format("playerProfile/%s/", playerId), listener, errorListener);
        // The body is assigned only after super returns, so the inherited constructor cannot read
        // it; playerId "p1" gives the path "playerProfile/p1/".
        this.body = body;
    }

}

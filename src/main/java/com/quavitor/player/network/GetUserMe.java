/*
 * GET of userService/user/me/ under the v2 root; HttpRequest unwraps the response envelope for the
 * listener.
 */
package com.quavitor.player.network;

import com.android.volley.Response;
import com.google.gson.JsonObject;

public class GetUserMe extends HttpRequest {

    public GetUserMe(Service service, Response.Listener<JsonObject> listener, ErrorListener er) {
        super(service, Method.GET, ROOT, "userService/user/me/", listener, er);
    }
}

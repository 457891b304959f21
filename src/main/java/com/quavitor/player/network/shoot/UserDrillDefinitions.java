/*
 * Builds a GET request for the detail options of one drill, identified by a string id, under the
 * "v2/" prefix.
 */
package com.quavitor.player.network.shoot;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class UserDrillDefinitions extends HttpRequest {

    public UserDrillDefinitions(Service service, String id, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For id "d9" the path is "drill/options/detail/d9/"; a null id is formatted as the text
        // "null".
        super(service, Method.GET, "v2/", String.format("drill/options/detail/%s/", id), listener, errorListener);
    }

}

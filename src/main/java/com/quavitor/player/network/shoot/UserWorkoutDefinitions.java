/*
 * Builds a GET request for the detail options of one workout, identified by a string id, under the
 * "v2/" prefix.
 */
package com.quavitor.player.network.shoot;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class UserWorkoutDefinitions extends HttpRequest {

    public UserWorkoutDefinitions(Service service, String id, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For id "w4" the path is "workout/options/detail/w4/"; a null id is formatted as the text
        // "null".
        super(service, Method.GET, "v2/", String.format("workout/options/detail/%s/", id), listener, errorListener);
    }

}

/*
 * Builds a GET request listing the courts of one facility under the "team/v1/api/" prefix.
 */
package com.quavitor.player.network.team.facilities;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class Courts extends HttpRequest {

    public Courts(Service service, String facilityId, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        // For facilityId "f1" the path is "facilities/f1/courts", with no trailing slash.
        super(service, Method.GET, "team/v1/api/", String.format("facilities/%s/courts", facilityId), listener, errorListener);
    }

}

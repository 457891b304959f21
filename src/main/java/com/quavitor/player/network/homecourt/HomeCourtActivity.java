/*
 * Builds a GET request under the "v2/" prefix for homecourtService/player/status/20/, with the
 * fixed value 20 in the path and the given listeners receiving the outcome.
 */
package com.quavitor.player.network.homecourt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class HomeCourtActivity extends HttpRequest {
    public HomeCourtActivity(Service service, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        super(service, Request.Method.GET, "v2/", String.format("homecourtService/player/status/%d/", 20), listener, errorListener);
    }
}

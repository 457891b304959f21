/*
 * Builds a GET request under "v2/" whose path embeds topItem, so topItem 42 gives
 * homecourtService/player/status/new/topItem/42/, with the outcome going to the given listeners.
 */
package com.quavitor.player.network.homecourt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class HomeCourtActivityNew extends HttpRequest {

    public HomeCourtActivityNew(Service service, long topItem, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        super(service, Request.Method.GET, "v2/", String.format("homecourtService/player/status/new/topItem/%d/", topItem), listener, errorListener);
    }
}

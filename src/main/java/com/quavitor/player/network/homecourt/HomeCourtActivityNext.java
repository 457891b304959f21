/*
 * Builds a GET request under "v2/" with a fixed 20, the page number and topItem in the path, so
 * page 3 with topItem 42 gives homecourtService/player/status/next/20/3/topItem/42/.
 */
package com.quavitor.player.network.homecourt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class HomeCourtActivityNext extends HttpRequest {


    public HomeCourtActivityNext(Service service, int pageNumber, long topItem, Response.Listener<JsonObject> listener, ErrorListener errorListener) {
        super(service, Request.Method.GET, "v2/", String.format("homecourtService/player/status/next/%d/%d/topItem/%d/", 20, pageNumber, topItem), listener, errorListener);
    }

}

/*
 * Describes the GET request for an ad hoc workout's details.
 */
package com.quavitor.player.ui.shootaround;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

class AdHockDetailsRequest extends HttpRequest {
    public AdHockDetailsRequest(Context context, Service service, String id, Response.Listener<JsonObject> responseListener, ErrorListener listener) {
        // The ID is URI-encoded before it is placed into the path from the string resource, so
        // characters such as a slash cannot change the path.
        super(service, Method.GET, "v2/", context.getString(R.string.request_ad_hoc_workout_details, Uri.encode(id)), responseListener, listener);
    }
}

/*
 * Builds a Volley GET for one page of a user's history on the "v2/" service path and passes the
 * raw JsonObject to the given listener. The user name is URL-encoded and formatted, together with
 * offset and limit, into R.string.request_get_user_history. Unlike the other requests here, it
 * extends HttpRequest directly and has no response handler of its own.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.Service;

public class HistoryRequest extends HttpRequest {

    public HistoryRequest(Context context, Service service, String username, int offset, int limit, Response.Listener<JsonObject> listener, HttpRequest.ErrorListener errorListener) {
        super(service, Request.Method.GET, "v2/", context.getString(R.string.request_get_user_history,
                Uri.encode(username), offset, limit), listener, errorListener);
    }

}

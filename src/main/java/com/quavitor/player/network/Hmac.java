/*
 * Sends the email as a JSON body to the fan path under the team root and only logs a successful
 * response. A non-POST request whose error reports status 404 is retried once as a POST with the
 * same email.
 */
package com.quavitor.player.network;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.objects.ErrorMessage;

import javax.net.ssl.HttpsURLConnection;

public class Hmac extends HttpRequest {

    private final static String TAG = Hmac.class.getSimpleName();

    public Hmac(final Service service, int method, final String email, final ErrorListener errorListener) {
        super(service, method, TEAM_ROOT, "fan", new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        Log.d(TAG, "onResponse() called with: response = [" + response + "]");
                    }
                },
                method == Method.POST ? errorListener : new ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMessage error) {
                        if (error.status == HttpsURLConnection.HTTP_NOT_FOUND)
                            service.queue().add(new Hmac(service, Method.POST, email, errorListener));
                    }
                });

        body = new JsonObject();
        body.addProperty("email", email);
    }

}

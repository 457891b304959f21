/*
 * POSTs a JSON body holding the user's email to a fixed forgot-username endpoint, with the same
 * client-id step on the request builder as the password request. The email travels in the body
 * rather than the URL, so it is not URL-encoded. There is no response handler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;

import okhttp3.Request;

public class ForgotUsernameRequest extends STPostRequest {

    private static final String ARG_EMAIL = "ARG_EMAIL";


    public static Bundle createArguments(String email) {
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        return args;
    }

    @Override
    public void onRequestBuilderCreated(Context context, Request.Builder requestBuilder) {
        // The base setup is applied before the client-id step touches the same builder.
        super.onRequestBuilderCreated(context, requestBuilder);
        RequestWithClientIdBuildHelper.setClientID(requestBuilder);

    }

    @Override
    protected String getEndpoint(Context context) {
        // The endpoint is a fixed resource; no arguments go into the URL.
        return context.getString(R.string.request_forgot_username);
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                // The body is built when the entity is asked for it, reading the email from the
                // arguments at that moment; a null email is added by Gson as a JSON null value,
                // giving {"email":null}.
                JsonObject requestObject = new JsonObject();
                requestObject.addProperty("email", getArguments().getString(ARG_EMAIL));
                return requestObject;
            }
        };
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return null;
    }
}

/*
 * Sends a POST with no body to a forgot-password endpoint that carries the username in its path,
 * after passing the request builder to RequestWithClientIdBuildHelper.setClientID. It returns no
 * entity and no response handler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;

import okhttp3.Request;

public class ForgotPasswordRequest extends STPostRequest {

    private static final String ARG_USERNAME = "ARG_USERNAME";


    public static Bundle createArguments(String username) {
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        return args;
    }

    @Override
    public void onRequestBuilderCreated(Context context, Request.Builder requestBuilder) {
        // The base setup runs first, and the client-id step is added to that builder afterwards.
        super.onRequestBuilderCreated(context, requestBuilder);
        RequestWithClientIdBuildHelper.setClientID(requestBuilder);
    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode escapes reserved characters so the username stays inside one path segment; "a
        // b/c" becomes "a%20b%2Fc".
        return context.getString(R.string.request_forgot_password, Uri.encode(getArguments().getString(ARG_USERNAME)));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return null;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return null;
    }
}

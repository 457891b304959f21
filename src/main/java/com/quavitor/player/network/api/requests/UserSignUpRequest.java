/*
 * Sign-up request that reuses BaseSignUpRequest and sends it to the sign-up endpoint. The reply is
 * parsed as a user profile. Before sending, the backend's common headers are added to the HTTP
 * request builder.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;

import com.quavitor.player.R;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.UserProfileResponseHandler;
import com.quavitor.player.utils.Lookup;

import okhttp3.Request;

public class UserSignUpRequest extends BaseSignUpRequest {


    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_sign_up);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new UserProfileResponseHandler();
    }

    @Override
    public void onRequestBuilderCreated(Context context, Request.Builder builder) {
        // Backend is looked up each time a builder is created, not held in a field. Whichever
        // instance is registered at that moment supplies the headers.
        Backend backend = Lookup.getInstance().lookup(Backend.class);
        backend.setCommonHeaders(builder);
    }
}

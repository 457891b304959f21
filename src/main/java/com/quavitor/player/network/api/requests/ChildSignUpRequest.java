/*
 * Signs up a child account using the parent sign-up body with a fixed endpoint. The response is
 * handed to a child-profile handler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.ChildProfileResponseHandler;

import java.util.Date;

public class ChildSignUpRequest extends BaseSignUpRequest {

    public static Bundle createArguments(String userName, String email, String firstName, String lastName, String password, Date dateOfBirth) {
        // Gender, zip code and phone are passed as null. Bundle.getString returns them as null, so
        // the body sends them as JSON null.
        return createArguments(userName, email, firstName, lastName, password, dateOfBirth, null, null, null);
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_child_sign_up);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new ChildProfileResponseHandler();
    }
}

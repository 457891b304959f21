/*
 * Sends a PUT to the current user's "me" endpoint with a small JSON object holding the email and
 * phone from createArguments. The reply is parsed by UserProfileResponseHandler. The endpoint
 * string takes no user name, so only the two contact fields come from the arguments.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.UserProfileResponseHandler;

public class UpdateUserContactInfoRequest extends STPutRequest {

    private static String ARG_USER_EMAIL = "ARG_USER_EMAIL";
    private static String ARG_USER_PHONE = "ARG_USER_PHONE";

    public static Bundle createArguments(String userEmail, String userPhone) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_EMAIL, userEmail);
        arguments.putString(ARG_USER_PHONE, userPhone);
        return arguments;
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_user_me);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new UserProfileResponseHandler();
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                String email = getArguments().getString(ARG_USER_EMAIL);
                String phone = getArguments().getString(ARG_USER_PHONE);

                // Built by hand, so exactly two properties, "email" and "phone", go in the body;
                // addProperty stores a null argument as JsonNull instead of leaving the property
                // out of the tree.
                JsonObject object = new JsonObject();
                object.addProperty("email", email);
                object.addProperty("phone", phone);
                return object;
            }
        };
    }
}

/*
 * Sends a PUT that changes a user's password. The user name fills the URL and is also repeated in
 * the JSON body next to the current and new passwords. Arguments travel in a Bundle built by
 * createArguments and are read back when the endpoint and body are produced.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;

public class ChangePasswordRequest extends STPutRequest {

    /**
     * Protected rather than private, because the child subclass reads the same key to build its
     * own endpoint.
     */
    protected static final String ARG_USERNAME = "ARG_USERNAME";
    private static final String ARG_OLD_PASSWORD = "ARG_OLD_PASSWORD";
    private static final String ARG_NEW_PASSWORD = "ARG_NEW_PASSWORD";

    public static Bundle createArguments(String userName, String oldPassword, String newPassword) {
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, userName);
        args.putString(ARG_OLD_PASSWORD, oldPassword);
        args.putString(ARG_NEW_PASSWORD, newPassword);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // No response handler is supplied, so this request does nothing with the response data.
        return null;
    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode escapes characters that are reserved in a path, so a name such as "a b/c"
        // becomes "a%20b%2Fc" and stays one path segment.
        return context.getString(R.string.request_change_password, Uri.encode(getArguments().getString(ARG_USERNAME)));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonObject getJSONBody(Context context) {
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("userName", getArguments().getString(ARG_USERNAME));
                jsonBody.addProperty("currentPassword", getArguments().getString(ARG_OLD_PASSWORD));
                jsonBody.addProperty("newPassword", getArguments().getString(ARG_NEW_PASSWORD));
                return jsonBody;
            }
        };
    }
}

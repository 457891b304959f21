/*
 * Marks a user's registration complete with a bodiless PUT to a URL built from the user name. It
 * parses the returned profile with the user-profile handler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.UserProfileResponseHandler;

public class CompleteRegistrationRequest extends STPutRequest {

    private static final String ARG_USER_NAME = "ARG_USER_NAME";

   /**
    * The user name is the only argument, and it is used only to build the URL.
    */
   public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
       return args;
   }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // The server's response is treated as a user profile and passed to the shared profile
        // handler.
        return new UserProfileResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        // The name is URI-encoded so that spaces or slashes stay inside one path segment.
        return context.getString(R.string.request_complete_registration, Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        // no body required for this request
        return null;
    }
}

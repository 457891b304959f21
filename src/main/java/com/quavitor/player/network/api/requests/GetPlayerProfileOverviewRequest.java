/*
 * Requests the profile overview for one user name. createArguments stores the name in the argument
 * Bundle, and getEndpoint reads it back to build the path. ProfileOverviewResponseHandler parses
 * the response.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.ProfileOverviewResponseHandler;

public class GetPlayerProfileOverviewRequest extends STGetRequest {
    private static final String ARG_USER_NAME = "ARG_USER_NAME";


    public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new ProfileOverviewResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        // The user name is percent-encoded before substitution, so reserved characters such as "/"
        // or "?" stay inside one path segment.
        return context.getString(R.string.request_profile_overview,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }
}

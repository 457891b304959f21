/*
 * Requests a player's profile by user name. createArguments builds the Bundle that getEndpoint
 * reads, and PlayerProfileResponseHandler handles the reply.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.PlayerProfileResponseHandler;

public class GetPlayerProfileRequest extends STGetRequest {
    private static String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);

        return args;
    }

    @Override
    protected String getEndpoint(Context context) {
        // The format arguments must match the placeholders of the string resource; this one takes
        // only the encoded user name.
        return context.getString(R.string.request_player_profile,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new PlayerProfileResponseHandler();
    }
}

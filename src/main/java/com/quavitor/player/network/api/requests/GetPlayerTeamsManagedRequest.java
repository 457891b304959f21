/*
 * Requests the teams a player manages, identified by user name. ManagedPlayerTeamsResponseHandler
 * processes the reply, and this class only builds the arguments and the endpoint.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.ManagedPlayerTeamsResponseHandler;

public class GetPlayerTeamsManagedRequest extends STGetRequest {
    private static final String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName) {
        // The Bundle is sized for its single entry. The capacity is only an initial hint and does
        // not limit how many keys the Bundle can hold.
        Bundle args = new Bundle(1);
        args.putString(ARG_USER_NAME, userName);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new ManagedPlayerTeamsResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_player_teams_managed,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }
}

/*
 * Requests a player's goals for a user name. This class only supplies the arguments and the
 * endpoint, and PlayerGoalResponseHandler parses the response.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.PlayerGoalResponseHandler;

public class GetPlayerGoalsRequest extends STGetRequest {
    private static String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);

        return args;
    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode percent-encodes the user name, so a value such as "a b" becomes "a%20b" and
        // cannot break the path.
        return context.getString(R.string.request_player_goal,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new PlayerGoalResponseHandler();
    }
}

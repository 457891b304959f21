/*
 * Requests a user's workout history for one drill definition, identified by user name and drill
 * definition id. The reply is parsed by the shared WorkoutHistoryResponseHandler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.WorkoutHistoryResponseHandler;

public class GetUserHistoryForDrillRequest extends STGetRequest {
    private static String ARG_USER_NAME = "ARG_USER_NAME";
    private static String ARG_DRILL_DEF_ID = "ARG_DRILL_DEF_ID";

    public static Bundle createArguments(String userName, String drillDefId) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putString(ARG_DRILL_DEF_ID, drillDefId);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new WorkoutHistoryResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        // The user name is percent-encoded, while the drill definition id is substituted as given.
        // The two arguments follow the placeholder order of the string resource.
        return context.getString(R.string.request_get_drill_user_history,
                Uri.encode(getArguments().getString(ARG_USER_NAME)),
                getArguments().getString(ARG_DRILL_DEF_ID));
    }
}

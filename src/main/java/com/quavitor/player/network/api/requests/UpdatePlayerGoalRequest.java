/*
 * Sends a PUT carrying a PlayerGoal as JSON to the player-goal endpoint of the signed-in user, and
 * parses the reply with PlayerGoalResponseHandler. Only the goal travels in the arguments bundle.
 * The user name for the path comes from STSharedPreferences instead.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.PlayerGoalResponseHandler;
import com.quavitor.player.obj.PlayerGoal;
import com.quavitor.player.utils.STSharedPreferences;

public class UpdatePlayerGoalRequest extends STPutRequest {

    private static String ARG_PLAYER_GOAL = "ARG_PLAYER_GOAL";

    public static Bundle createArguments(PlayerGoal playerGoal) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_PLAYER_GOAL, playerGoal);
        return arguments;
    }

    @Override
    protected String getEndpoint(Context context) {
        // The stored name is already in encoded form and is put into the path without further
        // encoding, unlike requests that call Uri.encode on an argument.
        String userName = STSharedPreferences.getInstance(context).getEncodedUserName();
        return context.getString(R.string.request_player_goal, userName);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new PlayerGoalResponseHandler();
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                // The qualified this reaches the enclosing request's arguments from inside the
                // anonymous entity; the goal is read only when the body is built.
                Bundle arguments = UpdatePlayerGoalRequest.this.getArguments();
                PlayerGoal playerGoal = arguments.getParcelable(ARG_PLAYER_GOAL);
                return GsonHolder.getGSONInstance().toJsonTree(playerGoal);
            }
        };
    }
}

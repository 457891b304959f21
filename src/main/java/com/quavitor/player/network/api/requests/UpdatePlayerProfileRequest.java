/*
 * Sends a PUT with the player's profile as JSON to the profile endpoint of the signed-in user. It
 * then saves the user ID and name that come back into STSharedPreferences. The anonymous handler
 * leaves parsing to PlayerProfileResponseHandler and only reads its "RESULT_USER_NAME" and
 * "RESULT_USER_ID" keys, so it depends on that handler's key names. Requests that build their path
 * from the stored name see a changed name only after this handler has run.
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
import com.quavitor.player.network.api.requests.handlers.PlayerProfileResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PlayerProfile;
import com.quavitor.player.utils.STSharedPreferences;

public class UpdatePlayerProfileRequest extends STPutRequest {

    private static String ARG_PLAYER_PROFILE = "ARG_PLAYER_PROFILE";

    public static Bundle createArguments(PlayerProfile profile) {
        // Sized for the one entry it holds.
        Bundle arguments = new Bundle(1);
        arguments.putParcelable(ARG_PLAYER_PROFILE, profile);
        return arguments;
    }

    @Override
    protected String getEndpoint(Context context) {
        String userName = STSharedPreferences.getInstance(context).getEncodedUserName();
        return context.getString(R.string.request_player_profile, userName);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new PlayerProfileResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement response) throws HttpRequestException {
                // The parent handler parses the reply first; its bundle is returned unchanged
                // after the two values are saved.
                Bundle result = super.handleResponseData(context, response);

                String userName = result.getString("RESULT_USER_NAME");
                // Bundle.getLong gives 0 and getString gives null when a key is absent, and those
                // values would then be written to preferences as they are.
                long userID = result.getLong("RESULT_USER_ID");

                // Two separate writes, ID first then name; nothing here makes them a single
                // update.
                STSharedPreferences.getInstance(context).saveUserID(userID);
                STSharedPreferences.getInstance(context).saveUserName(userName);
                return result;
            }
        };
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                Bundle arguments = UpdatePlayerProfileRequest.this.getArguments();
                PlayerProfile playerProfile = arguments.getParcelable(ARG_PLAYER_PROFILE);
                return GsonHolder.getGSONInstance().toJsonTree(playerProfile);
            }
        };
    }
}

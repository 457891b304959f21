/*
 * Sends the player's profile details with a PUT request to a fixed endpoint and caches the profile
 * the server returns. The body is the PlayerProfileDetail from the arguments, serialized by Gson,
 * with FORWARD filled in when no position is set. The reply is parsed into a PlayerProfileDetail
 * and saved with Cache.saveToCache, and the handler returns an empty bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PlayerProfileDetail;

public class SetupPlayerProfileRequest extends STPutRequest {

    private static String ARG_PLAYER_PROFILE = "ARG_PLAYER_PROFILE";

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_setup_player_profile);
    }

    public static Bundle createArguments(PlayerProfileDetail playerProfile) {
        Bundle result = new Bundle(1);

        result.putParcelable(ARG_PLAYER_PROFILE, playerProfile);

        return result;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {

                Bundle result = new Bundle();

                // Caching the parsed reply means the stored profile holds the server's values
                // rather than the values that were sent.
                PlayerProfileDetail playerProfile = GsonHolder.getGSONInstance().fromJson(responseData, PlayerProfileDetail.class);
                try {
                    Cache.saveToCache(context, playerProfile);
                } catch (Exception e) {
                    // A cache failure becomes an HttpRequestException, the only checked exception
                    // type the handler may throw.
                    throw new HttpRequestException("Failed saving player profile", e);
                }

                return result;
            }
        };
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {

                PlayerProfileDetail playerProfile = getArguments().getParcelable(ARG_PLAYER_PROFILE);

                // A profile without a position is sent with FORWARD, while a null profile is
                // serialized as it is.
                if (playerProfile != null && playerProfile.getPosition() == null)
                    playerProfile.setPosition("FORWARD");

                return GsonHolder.getGSONInstance().toJsonTree(playerProfile);
            }
        };
    }
}

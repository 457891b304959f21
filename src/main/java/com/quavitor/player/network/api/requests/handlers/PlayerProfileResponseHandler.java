/*
 * Parses a player profile, copies the embedded user's id and user name into the result Bundle,
 * then saves the whole profile with Cache.saveToCache. The bundle is filled before the save but is
 * returned only if the save succeeds; a failure is rethrown as HttpRequestException.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PlayerProfile;

public class PlayerProfileResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_USER_ID = "RESULT_USER_ID";
    public static final String RESULT_USER_NAME = "RESULT_USER_NAME";

    public PlayerProfileResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final Bundle b = new Bundle();

        final PlayerProfile profile = GsonHolder.getGSONInstance().fromJson(result, PlayerProfile.class);

        // Without a user the bundle comes back empty, so a caller reading RESULT_USER_ID with
        // getLong gets its default of 0, and RESULT_USER_NAME reads as null.
        if (profile.getUser() != null) {
            b.putLong(RESULT_USER_ID, profile.getUser().getId());
            b.putString(RESULT_USER_NAME, profile.getUser().getUserName());
        }

        try {
            Cache.saveToCache(context, profile);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving player profile", e);
        }

        return b;
    }

}

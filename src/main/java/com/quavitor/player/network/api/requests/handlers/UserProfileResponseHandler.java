/*
 * Parses a User from the response, saves it with Cache.saveToCache, and returns the same User
 * object as a Parcelable under RESULT_USER_PROFILE. The save runs first, so callers receive the
 * user only after it has been cached; a save failure is rethrown as HttpRequestException.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.model.User;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class UserProfileResponseHandler extends STBaseResponseHandler {

    /**
     * Holds the same string as the key in ChildProfileResponseHandler, so bundles from both
     * handlers are read with one key.
     */
    public static final String RESULT_USER_PROFILE = "RESULT_USER_PROFILE";

    public UserProfileResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final User user = GsonHolder.getGSONInstance().fromJson(result, User.class);

        try {
            Cache.saveToCache(context, user);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving user profile", e);
        }

        final Bundle b = new Bundle();
        b.putParcelable(RESULT_USER_PROFILE, user);

        return b;
    }

}

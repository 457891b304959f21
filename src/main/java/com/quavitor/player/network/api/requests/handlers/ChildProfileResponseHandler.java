/*
 * Turns a child profile response into a ChildProfile, stores the whole object with
 * Cache.saveToCache, and returns only its user part in a Bundle under RESULT_USER_PROFILE. Any
 * failure while caching is rethrown as the HttpRequestException that the method declares.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ChildProfile;

public class ChildProfileResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_USER_PROFILE = "RESULT_USER_PROFILE";

    public ChildProfileResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final JsonObject jobj = result.getAsJsonObject();

        final ChildProfile childProfile = GsonHolder.getGSONInstance().fromJson(jobj, ChildProfile.class);

        // The cache write runs before the bundle is built, so a failed save means no result is
        // returned at all.
        try {
            Cache.saveToCache(context, childProfile);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving child profile", e);
        }

        final Bundle b = new Bundle();
        b.putParcelable(RESULT_USER_PROFILE, childProfile.getUser());

        return b;
    }

}

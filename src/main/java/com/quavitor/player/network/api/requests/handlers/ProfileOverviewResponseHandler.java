/*
 * Parses a player profile overview from the response and stores it with Cache.saveToCache. It
 * returns null, so the overview is available only through the cache afterwards. A save failure
 * becomes an HttpRequestException with the original exception as its cause.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PlayerProfileOverview;

public class ProfileOverviewResponseHandler extends STBaseResponseHandler {

    public ProfileOverviewResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        // The whole response element is mapped, not a nested field, so the body itself must have
        // the PlayerProfileOverview shape.
        final PlayerProfileOverview profileOverview = GsonHolder.getGSONInstance().fromJson(result,
                PlayerProfileOverview.class);

        try {
            Cache.saveToCache(context, profileOverview);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving player profile overview", e);
        }

        return null;
    }

}

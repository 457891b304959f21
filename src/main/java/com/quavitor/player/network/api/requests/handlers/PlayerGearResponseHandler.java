/*
 * Parses the player's gear object from the response, stores it with Cache.saveToCache, and returns
 * null, so callers read the gear from the cache and not from a result bundle. A caching failure is
 * rethrown as HttpRequestException with the original exception as its cause.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PlayerGear;

public class PlayerGearResponseHandler extends STBaseResponseHandler {

    public PlayerGearResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final PlayerGear gear = GsonHolder.getGSONInstance().fromJson(result, PlayerGear.class);

        try {
            Cache.saveToCache(context, gear);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving player gear", e);
        }

        return null;
    }
}

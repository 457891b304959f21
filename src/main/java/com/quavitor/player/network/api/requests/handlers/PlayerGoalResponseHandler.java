/*
 * Parses a single PlayerGoal from the response and saves it with Cache.saveToCache. The method
 * returns null, so the goal reaches the rest of the app only through what the cache stores. Any
 * exception from the save is wrapped in HttpRequestException with the original as its cause.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.PlayerGoal;

public class PlayerGoalResponseHandler extends STBaseResponseHandler {

    public PlayerGoalResponseHandler() {
    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final PlayerGoal goal = GsonHolder.getGSONInstance().fromJson(result, PlayerGoal.class);

        try {
            Cache.saveToCache(context, goal);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving player goal", e);
        }

        return null;
    }

}

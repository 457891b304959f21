/*
 * Parses an array of managed teams from the response, stores the whole array with Cache.saveList,
 * and returns null, so the teams reach callers only through the cache. A save failure is wrapped
 * in HttpRequestException with the original exception as its cause.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ManagedTeam;

public class ManagedPlayerTeamsResponseHandler extends STBaseResponseHandler {

    public ManagedPlayerTeamsResponseHandler() {

    }

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        // The response body itself must be a JSON array; Gson maps each element to a ManagedTeam.
        final ManagedTeam[] teams = GsonHolder.getGSONInstance().fromJson(result, ManagedTeam[].class);

        try {
            Cache.saveList(context, teams);
        } catch (Exception e) {
            throw new HttpRequestException("Failed saving user teams", e);
        }

        return null;
    }

}

/*
 * Fetches the teams a user manages from the backend, stores them through Cache, then reads the
 * team back from local storage. getFreshTeams runs the refresh first, so a successful download is
 * saved before the local read. A network IOException is logged and the locally stored data is used
 * instead, while every other exception propagates to the caller.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperationException;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public class TeamsModel {

    private final UserModel userModel;

    TeamsModel(UserModel userModel) {

        this.userModel = userModel;
    }

    Teams getFreshTeams(Context context)
            throws ModelOperationException, ServerResponseParseException, Backend.ErrorFromServer,
            IOException, ExpiredAccessTokenException, ContentProviderCacheException, UserNotAuthorizedException, MissingPreviousAuthorizationException, STModelException {

        try {
            refreshTeams(context);
        } catch (IOException e) {
            // a failed refresh falls back to the locally stored teams
            Log.d(getClass().getSimpleName(), "IOException: " + e.toString());
        }

        return getTeams(context);
    }

    private void refreshTeams(Context context)
            throws ServerResponseParseException, Backend.ErrorFromServer, IOException,
            ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException, ContentProviderCacheException, STModelException {

        Backend backend = Lookup.getInstance().lookup(Backend.class);

        // The request is keyed by the user's login, taken from the stored user data.
        JsonElement json = backend.getJSON(this, R.string.request_player_teams_managed, userModel.getUserData(context).getLogin());

        ManagedTeam[] teamsJson = GsonHolder.getGSONInstance().fromJson(json, ManagedTeam[].class);
        // The parsed array goes straight to the cache. Nothing is returned, so callers see the
        // result only through the later local read.
        Cache.saveList2x(context, teamsJson);
    }

    private Teams getTeams(Context context) throws STModelException {
        // Returns a single Teams row, or null, as Teams.load decides.
        return Teams.load(context);
    }

}

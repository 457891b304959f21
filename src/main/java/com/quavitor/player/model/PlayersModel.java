/*
 * Loads the player list of a team from the backend, parses it with the UTC-configured Gson and
 * returns it as a mutable list. Where a player's user has jersey number 0, the team jersey number
 * is copied into it before the list is returned. getCurrentTeamPlayers takes the team ID from
 * StatisticModel.getTeamIdForRequest, and GetPlayersOperation runs it as a ModelOperation,
 * wrapping the caught exceptions in ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.Player;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayersModel {
    public static class GetPlayersOperation implements ModelOperation<List<Player>> {

        @Override
        public List<Player> perform(final Context context) throws ModelOperationException{
            try {
                return getCurrentTeamPlayers(context);
            } catch (ServerResponseParseException | Backend.ErrorFromServer |
            IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException |
                    ContentProviderCacheException | STModelException e) {

                throw new ModelOperationException(e);
            }
        }
    }

    static List<Player> getCurrentTeamPlayers(Context context) throws ServerResponseParseException,
            Backend.ErrorFromServer, ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException,
            UserNotAuthorizedException, ContentProviderCacheException, IOException
    {
        // The team ID is resolved first, so a failure there surfaces before any player request is
        // made.
        return getTeamPlayers(StatisticModel.getTeamIdForRequest(context));
    }

    static List<Player> getTeamPlayers(final long teamId) throws ServerResponseParseException, Backend.ErrorFromServer,
            ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException, UserNotAuthorizedException,
            ContentProviderCacheException, IOException
    {
        final Backend backend = Lookup.getInstance().lookup(Backend.class);

        final JsonElement jsonElement = backend.getJSON(StatisticModel.class.getClass(), R.string.request_games_get_team_players, teamId);
        final Player[] players = GsonHolder.getUtcGson().fromJson(jsonElement, Player[].class);

        // Fall back to the team jersey number when the user has none
        final List<Player> playerList = new ArrayList<>(Arrays.asList(players));
        // The parsed Player objects are changed in place, so the returned list carries the
        // adjusted numbers. Copying into an ArrayList gives the caller a resizable list rather
        // than the fixed-size view from Arrays.asList.
        for(Player p : playerList) {
            // For example, a user number of 0 with a team number of 23 becomes 23, while a user
            // number of 7 stays 7.
            if (p.user.jerseyNumber == 0) p.user.jerseyNumber = p.jerseyNumber;
        }

        return playerList;
    }
}

/*
 * Chooses the team id for a game request. With no team ids given, it asks StatisticModel for the
 * request team id. Otherwise it refreshes the user's managed teams and picks the first managed
 * team whose id matches either of the two given ids, falling back to the first given id. Every
 * checked failure from the backend, cache or model is wrapped in ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

public class GameTeamResolutionOperation implements ModelOperation<Long> {

    private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
    private final long[] teamIDs;

    public GameTeamResolutionOperation(long[] teamIDs) {
        this.teamIDs = teamIDs;
    }

    @Override
    public Long perform(Context context) throws ModelOperationException {
        try {
            // teamIDs[0] is the default when no managed team matches. For example, ids {5, 9} with
            // managed teams {9, 12} resolve to 9, and with managed teams {12} they resolve to 5.
            long teamID = teamIDs != null ? teamIDs[0] : StatisticModel.getTeamIdForRequest(context);
            if (teamIDs != null) {
                final ManagedTeam[] userManagedTeams = model2x.allTeamsModel.refreshTeamsData(context);
                for (ManagedTeam managedTeam : userManagedTeams) {
                    final long managedTeamTeamId = managedTeam.getTeamId();
                    if (managedTeamTeamId == teamIDs[0] || managedTeamTeamId == teamIDs[1]) {
                        teamID = managedTeamTeamId;
                        break;
                    }
                }
            }
            return teamID;
        } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
            throw new ModelOperationException(e);
        }
    }
}

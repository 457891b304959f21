/*
 * Team data for the signed-in user, read from two places: the backend and the local
 * content-provider DB. refreshTeamsData downloads the user's managed teams and writes them to the
 * DB through Cache. loadTeams reads the stored rows back for the current user ID, sorted by name.
 * getFreshTeams runs refresh and then load, and ignores network I/O failures. TeamInfoOperation
 * fetches one team's public profile, and TeamsOperationSet exposes load and refresh separately
 * through the shared Model2x instance.
 */
package com.quavitor.player.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllTeamsModel {
    /**
     * Supplies the current user's ID for the DB filter and the login for the download request.
     */
    private final UserModel userModel;

    AllTeamsModel (UserModel userModel) {
        this.userModel = userModel;
    }

    /**
     * Lightweight row produced by loadTeams: the team's system ID and its display name.
     */
    public static class PlayerTeam {
        public final long teamId;
        public final String teamName;

        PlayerTeam(long teamId, String teamName) {
            this.teamId = teamId;
            this.teamName = teamName;
        }

        @Override
        public String toString() {
            return "PlayerTeam{" +
                    "teamId=" + teamId +
                    ", teamName='" + teamName + '\'' +
                    '}';
        }
    }

    /**
     * Loader operation that returns one team's public info, wrapping every checked backend failure
     * in ModelOperationException.
     */
    public static class TeamInfoOperation implements ModelOperation<TeamInfo> {
        private long teamID;

        public TeamInfoOperation(long teamID) {
            this.teamID = teamID;
        }

        @Override
        public TeamInfo perform(Context context) throws ModelOperationException {
            Backend b = Lookup.getInstance().lookup(Backend.class);
            try {
                return getTeamInfo(b, teamID);
            } catch (ServerResponseParseException | Backend.ErrorFromServer
                    | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException
                    e) {
                throw new ModelOperationException(e);
            }
        }
    }

    static TeamInfo getTeamInfo(Backend backend, long teamID)
            throws Backend.ErrorFromServer, ServerResponseParseException,
            UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {

        // The team ID is converted to a string and substituted into the path; team 12 requests
        // "v2/team/public/12/".
        JsonObject json = backend.getTeamAPIJSONNew(
                AllTeamsModel.class.getClass(),"v2/team/public/%1$s/", String.valueOf(teamID)
        ).getAsJsonObject();

        TeamInfo teamInfo = GsonHolder.getGSONInstance().fromJson(json, TeamInfo.class);
        // Called on each parsed result before it is returned, so callers always receive the object
        // after this step.
        teamInfo.setStateToInitialized();

        return teamInfo;
    }

    /**
     * Query pieces for the player-team table: the columns read are the row ID, the team's system
     * ID and its name.
     */
    private static final class DB_TEAMS_STORAGE {
        private static final Uri TEAMS_URI =
                QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class);
        private static final String[] TEAMS_PROJECTION = {
                "_id",
                "SYSTEM_ID",
                "TEAM_NAME"
        };
        /**
         * A single placeholder, bound in loadTeams to the current user's ID, limits rows to that
         * user's teams.
         */
        private static final String TEAMS_SELECTION = "USER_ID = ? ";
    }

    /**
     * Returns a list of team ids and names that the user belongs to. Loads data from DB. This
     * method is intended to be invoked from background thread.
     */
    List<PlayerTeam> loadTeams(Context context) throws STModelException {
        final long userId = userModel.getUserID(context);
        final ContentResolver resolver = context.getContentResolver();

        // Rows come back sorted by TEAM_NAME ascending, which gives the returned list its
        // alphabetical order.
        final Cursor c = ContentResolverCompat.query(
                resolver,
                DB_TEAMS_STORAGE.TEAMS_URI,
                DB_TEAMS_STORAGE.TEAMS_PROJECTION,
                DB_TEAMS_STORAGE.TEAMS_SELECTION,
                new String[]{String.valueOf(userId)},
                "TEAM_NAME ASC ",
                null
        );

        // When the user has no stored teams, the loop never runs and an empty list is returned
        // rather than an error.
        List<PlayerTeam> result = new ArrayList<>();
        try {
            final TeamCursor cursor = new TeamCursor(c);
            while (cursor.moveToNext()) {
                final PlayerTeam row = new PlayerTeam(
                        cursor.getTeamId(), cursor.getTeamName()
                );
                result.add(row);
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Loads from backend all teams that user is on. This method is intended to be invoked
     * from background thread. It downloads and saves data in the DB.
     * {@link #loadTeams(Context)} can be used to load saved data.
     *
     * @return downloaded data
     */
    ManagedTeam[] refreshTeamsData(Context context) throws ServerResponseParseException,
            Backend.ErrorFromServer, IOException, ExpiredAccessTokenException,
            UserNotAuthorizedException, MissingPreviousAuthorizationException,
            ContentProviderCacheException, STModelException {
        Backend backend = Lookup.getInstance().lookup(Backend.class);

        // The login is percent-encoded before it goes into the request, so characters such as
        // spaces or '@' do not alter the request path.
        final JsonElement playerTeamsJson = backend.getJSON(
                this, R.string.request_player_teams_managed,
                Uri.encode(userModel.getUserData(context).getLogin())
        );

        final Gson gson = GsonHolder.getGSONInstance();
        final ManagedTeam[] teams = gson.fromJson(playerTeamsJson, ManagedTeam[].class);

        // Persisting here is what lets loadTeams, and the cached-data path of TeamsOperationSet,
        // read these teams later without the network.
        Cache.saveList2x(context, teams);

        return teams;
    }

    /**
     * Downloads a fresh list of teams and then loads the list from DB. A network failure
     * during the download is ignored. Intended to be invoked on background thread.
     *
     * @return list of loaded from db teams.
     */
    List<PlayerTeam> getFreshTeams(Context context) throws ServerResponseParseException,
            Backend.ErrorFromServer, ExpiredAccessTokenException, ContentProviderCacheException,
            UserNotAuthorizedException, MissingPreviousAuthorizationException, STModelException {

        // Only IOException is swallowed; parse, server, authorization and cache errors still
        // propagate, and loadTeams is skipped in those cases.
        try {
            refreshTeamsData(context);
        } catch (IOException e) {
            // intentional: we will fall back to the DB, data stored in the DB can be sufficient
        }
        // After a failed download this returns whatever an earlier refresh stored, which may be an
        // empty list.
        return loadTeams(context);
    }

    /**
     * Operations to load the stored list of teams and to refresh it from the backend.
     */
    public static class TeamsOperationSet implements CachedDataOperationSet<List<PlayerTeam>> {
        // use 2x model for now
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

        @Override
        public List<PlayerTeam> loadCachedData(Context context) throws ModelOperationException {
            try {
                return model2x.allTeamsModel.loadTeams(context);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        @Override
        public void refreshCache(Context context) throws ModelOperationException {
            try {
                model2x.allTeamsModel.refreshTeamsData(context);
            } catch (ServerResponseParseException | Backend.ErrorFromServer |
                    IOException | UserNotAuthorizedException |
                    MissingPreviousAuthorizationException | ContentProviderCacheException |
                    STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }
}

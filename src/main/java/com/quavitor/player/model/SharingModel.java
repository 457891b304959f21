/*
 * Builds the data shown when a player shares a game, practice, shoot-around or workout. The game
 * and practice paths call the team backend, read the current user's entry from a "stats" array,
 * turn its "totalStats" into PlayerStats, and add shots from GetShotsOperation and, where needed,
 * the event's common info. The shoot-around and workout operations read local content-provider
 * rows, selected either by a system ID string or by a numeric workout ID. The workout operation
 * also sums shot-summary rows into per-zone totals. Every path first loads the current user
 * through the shared model2x instance, and each operation wraps its failures in
 * ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.objects.GameCommonInfo;
import com.quavitor.player.model.objects.PlayerGameStats;
import com.quavitor.player.model.objects.PlayerPracticeStat;
import com.quavitor.player.model.objects.PlayerShootAroundResult;
import com.quavitor.player.model.objects.PlayerShootAroundStats;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.model.objects.PlayerWorkoutResult;
import com.quavitor.player.model.objects.PlayerWorkoutStat;
import com.quavitor.player.model.objects.PracticeCommonInfo;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Provides methods to load shared resources
 */
public class SharingModel {

    /**
     * Resolved once, when this class is first initialised, so Lookup must already be able to
     * supply Model2x by then; every method here uses its user member to get the current user.
     */
    private static final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

    /**
     * Steps run in a fixed order: user, game score, this user's stats, common game info, then
     * shots. Any checked exception is passed up unwrapped. A response with no "stats" member, or
     * with no entry for this user, still gives a result, with a default PlayerStats.
     */
    static PlayerGameStats getGameSharingInfo(Context context, String sharedGameID, long teamID)
            throws STModelException, UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException, ContentProviderCacheException, Backend.ErrorFromServer, IOException, ModelOperationException
    {
        // get current user id
        final User userData =  model2x.user.getUserData(context);
        // This ID is matched against each entry's "pid" to find the caller's own line in the
        // shared game's score.
        final long userID = userData.getId();
        final Backend backend = Lookup.getInstance().lookup(Backend.class);

        //obtain all the game infos of players
        JsonObject playerScoreJsonObject = getGameScoreJson(backend, sharedGameID, teamID);

        //fetch the playerJson Obj for current user
        JsonArray playerJsonArray = new JsonArray();
        // Without this guard a missing "stats" member would give a null array, and getPlayerJson
        // would fail while iterating it; an empty array instead leads to the default stats.
        if(playerScoreJsonObject.has("stats")) {
            playerJsonArray = playerScoreJsonObject.getAsJsonArray("stats");
        }

        //create player stats using playerjsonobj
        JsonObject playerJsonObj = getPlayerJson(playerJsonArray,userID);
        // If no entry matched, an empty object arrives here and createPlayerStatisticFromJson
        // falls back to a new PlayerStats.
        final PlayerStats playerStats = createPlayerStatisticFromJson(playerJsonObj);

        // get common game info
        final GameCommonInfo gameCommonInfo = getGameCommonInfo(backend, sharedGameID);

        // fetch the playerShots list
        final List<ShotChartView.Shot> userShots2x = GetShotsOperation.createForSingleGame(sharedGameID, teamID).perform(context);
        // The user object is returned as well, so the sharing data carries the user it was built
        // for.
        return new PlayerGameStats(userData, playerStats,gameCommonInfo, userShots2x);
    }

    /**
     * Scans the array in order and returns the first object whose "pid", read as a string, equals
     * the decimal text of playerID. For example, 42 matches both "pid":"42" and "pid":42, but not
     * "pid":42.0. Entries without "pid" are skipped, and later duplicates are ignored. Gson's
     * getAsJsonObject throws if an element is not an object.
     */
    private static JsonObject getPlayerJson(JsonArray playerJArray,long playerID) {
        for (JsonElement jsonElement : playerJArray) {
            JsonObject playerJsonObj = jsonElement.getAsJsonObject();
            if (playerJsonObj.has("pid")) {
                String pid = playerJsonObj.get("pid").getAsString();
                if (String.valueOf(playerID).equals(pid)) {
                    return playerJsonObj;
                }
            }
        }
        // An empty object rather than null, so callers can always call has() on the result.
        return new JsonObject();
    }

    /**
     * Fetches the game's own details, which are not part of the score response, and maps them with
     * the shared Gson instance.
     */
    static GameCommonInfo getGameCommonInfo(Backend backend, String sharedGameID)
            throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException
    {
        // The path template takes the shared game ID as its one argument.
        final JsonElement resultJSON = backend.getTeamAPIJSONNew(SharingModel.class.getClass(), "team/v1/api/games/%s", sharedGameID);
        // Gson's getAsJsonObject throws if the backend returns anything other than a JSON object.
        final GameCommonInfo gameCommonInfo = GsonHolder.getGSONInstance().fromJson(resultJSON.getAsJsonObject(), GameCommonInfo.class);
        return gameCommonInfo;
    }

    /**
     * Requests the score of every player in the game for the given team; the caller then picks out
     * the current user's entry.
     */
    static JsonObject getGameScoreJson(Backend backend, final String sharedGameID, final long teamID)
            throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException  {
        // The game ID fills the path and the team ID fills the teamId query parameter.
        final JsonElement resultJSON = backend.getTeamAPIJSONNew(SharingModel.class.getClass(), "team/v1/api/stats/games/%s/score/?teamId=%d", sharedGameID, teamID);
        return resultJSON.getAsJsonObject();
    }

    /**
     * Reads only the "totalStats" member of a player entry. Its absence, which includes the empty
     * object from an unmatched search, yields a new PlayerStats rather than null.
     */
    private static PlayerStats createPlayerStatisticFromJson(JsonObject playerJson)
    {
        if(playerJson.has("totalStats")){
            final JsonObject playerStats = playerJson.get("totalStats").getAsJsonObject();
            PlayerStats playerStatistic = GsonHolder.getGSONInstance().fromJson(playerStats, PlayerStats.class);
            // Gson sets only the fields found in the JSON, so this call runs the object's own
            // state and percentage update before the stats are handed out.
            playerStatistic.setStateToInitializedAndUpdatePercentageValues();
            return playerStatistic;
        }
        return new PlayerStats();
    }

    /**
     * One practice's sharing data for the current user, built from backend stats, the practice's
     * shots and, optionally, the practice's common details.
     */
    public static class GetPracticeSharingInfoOperation implements ModelOperation<PlayerPracticeStat> {

        private String practiceID;
        private String sessionType;
        private boolean inclusiveCommonInfo;
        /**
         * Nullable on purpose: null means the team is resolved at perform time through
         * StatisticModel.getTeamIdForRequest.
         */
        private Long teamID;

        /**
         * Leaves the team unset, so perform resolves it itself.
         */
        public GetPracticeSharingInfoOperation(String practiceID, String sessionType, boolean inclusiveCommonInfo) {
            this(practiceID, sessionType, inclusiveCommonInfo, null);
        }

        public GetPracticeSharingInfoOperation(String practiceID, String sessionType, boolean inclusiveCommonInfo, Long teamID) {
            this.practiceID = practiceID;
            this.sessionType = sessionType;
            this.inclusiveCommonInfo = inclusiveCommonInfo;
            this.teamID = teamID;
        }

        @Override
        public PlayerPracticeStat perform(Context context) throws ModelOperationException {
            try {
                // get current user id
                final User userData =  model2x.user.getUserData(context);
                final long userID = userData.getId();
                // This local shadows the field, so the resolved team is used for both the stats
                // and the shots request.
                final long teamID = this.teamID != null ? this.teamID : StatisticModel.getTeamIdForRequest(context);

                final Backend backend = Lookup.getInstance().lookup(Backend.class);
                // sessionType must not be null, because isEmpty is called on it. An empty value
                // adds no parameter. For example, practice "p1", team 7, user 42 and session ""
                // give ".../practices/p1/score?teamId=7&playerId=42", while session "FREE" appends
                // "&sessionType=FREE".
                final JsonElement resultGameJSON = backend.getTeamAPIJSONNew(SharingModel.class.getClass(), "team/v1/api/stats/practices/%s/score?teamId=%d&playerId=%d%s", practiceID, teamID, userID, sessionType.isEmpty() ? "" : "&sessionType=" + sessionType);
                // A response without "stats" becomes an empty array, so the next line falls back
                // to default stats.
                JsonArray jArray = resultGameJSON.getAsJsonObject().has("stats") ? resultGameJSON.getAsJsonObject().getAsJsonArray("stats") : new JsonArray();

                // The request is already narrowed by playerId, so only the first entry is read; an
                // empty array passes an empty object and gives a new PlayerStats.
                final PlayerStats playerStatistic = createPlayerStatisticFromJson(jArray.iterator().hasNext() ? jArray.get(0).getAsJsonObject() : new JsonObject());
                // Shots are fetched with the same team and session type as the stats, so both
                // describe the same slice of the practice.
                final List<ShotChartView.Shot> shots2x = GetShotsOperation.createForSinglePractice(context, practiceID, teamID, sessionType).perform(context);

                PracticeCommonInfo practiceCommonInfo;
                // The extra request is made only when common info was asked for; otherwise an
                // empty PracticeCommonInfo fills its place.
                if (inclusiveCommonInfo) {
                    practiceCommonInfo = getPracticeCommonInfo(backend);
                } else {
                    practiceCommonInfo = new PracticeCommonInfo();
                }

                return new PlayerPracticeStat(userData, playerStatistic,shots2x,practiceCommonInfo);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Uses the operation's own practiceID, so it returns the details of the same practice that
         * the stats describe.
         */
        private PracticeCommonInfo getPracticeCommonInfo(Backend backend) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
            final JsonElement resultJSON = backend.getTeamAPIJSONNew(SharingModel.class.getClass(), "team/v1/api/practices/%s", practiceID);
            return GsonHolder.getGSONInstance().fromJson(resultJSON.getAsJsonObject(), PracticeCommonInfo.class);
        }
    }

    /**
     * works with shoot around
     */
    public static class GetShootAroundSharingInfoOperation implements ModelOperation<PlayerShootAroundStats> {

        /**
         * Holder class: its URIs are built on first use, and both are the no-notify form of their
         * contract entries.
         */
        private static final class SHOOT_AROUND_STORAGE {
            private static final Uri URI_FOR_SYSTEM_ID = QuaviTorContract.contentUriNoNotify(QuaviTorContract.SharingPlayerShootAroundDataQueryBySystemID.class);
            private static final Uri URI_FOR_ACTIVE_ID = QuaviTorContract.contentUriNoNotify(QuaviTorContract.SharingPlayerShootAroundDataQueryByActiveID.class);
        }

        /**
         * True only when the String constructor ran; it picks both the URI and which ID becomes
         * the query argument.
         */
        boolean queryWithSystemID;
        private String systemWorkoutID;
        private Long workoutID;

        public GetShootAroundSharingInfoOperation(String systemWorkoutID) {
            this.queryWithSystemID = true;
            this.systemWorkoutID = systemWorkoutID;
        }

        /**
         * Leaves queryWithSystemID false. A null workoutID would reach the query as the text
         * "null", through String.valueOf.
         */
        public GetShootAroundSharingInfoOperation(Long workoutID) {
            this.workoutID = workoutID;
        }

        @Override
        public PlayerShootAroundStats perform(Context context) throws ModelOperationException {
            try{
                final User userData =  model2x.user.getUserData(context);
                final PlayerShootAroundResult playerShootAroundResult = getPlayerShootAroundResultByCursor(context);

                return new PlayerShootAroundStats(userData, playerShootAroundResult);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Passes no selection string; the chosen ID goes in only as the single selection argument
         * for the chosen URI. Only the first row is read.
         */
        private PlayerShootAroundResult getPlayerShootAroundResultByCursor(Context context) {
            final Uri contentUri = queryWithSystemID ? SHOOT_AROUND_STORAGE.URI_FOR_SYSTEM_ID : SHOOT_AROUND_STORAGE.URI_FOR_ACTIVE_ID;

            Cursor cursor = ContentResolverCompat.query(context.getContentResolver(),
                    contentUri,
                    null, null, new String [] {
                            queryWithSystemID ? systemWorkoutID : String.valueOf(workoutID)
                    },
                    null, null);
            WorkoutCursor workoutCursor = new WorkoutCursor(cursor);
            PlayerShootAroundResult playerShootAroundResult = new PlayerShootAroundResult();
            try {
                // With no matching row the default PlayerShootAroundResult is returned, not null.
                if(workoutCursor.getCount() != 0) {
                    workoutCursor.moveToFirst();
                    workoutCursor.isShootAround();
                    // The constructor takes makes, then attempts, then duration.
                    playerShootAroundResult = new PlayerShootAroundResult(workoutCursor.getShootAroundTotalMakes(), workoutCursor.getShootAroundTotalAttempts(), workoutCursor.getDuration());
                }
            } finally {
                // Closing in finally releases the cursor even when a getter throws.
                CursorHelper.closeCursor(workoutCursor);
            }
            return playerShootAroundResult;
        }

    }

    /**
     * works with workouts
     */
    public static class GetWorkoutSharingInfoOperation implements ModelOperation<PlayerWorkoutStat> {

        /**
         * Holder for the two no-notify workout URIs, one per kind of ID, built on first use.
         */
        private static final class WORKOUT_STORAGE {
            private static final Uri URI_FOR_SYSTEM_ID = QuaviTorContract.contentUriNoNotify(QuaviTorContract.SharingPlayerWorkoutDataQueryBySystemID.class);
            private static final Uri URI_FOR_ACTIVE_ID = QuaviTorContract.contentUriNoNotify(QuaviTorContract.SharingPlayerWorkoutDataQueryByActiveID.class);
        }

        private static final class WORKOUT_SHOTS_SUMMARY_STORAGE {
            /**
             * Unlike the workout URIs, this one uses the plain contentUri form.
             */
            private static final Uri URI = QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class);

            /**
             * Filters shot-summary rows by workout; the numeric workout ID goes in as the one
             * argument.
             */
            private static final String SELECTION = "WORKOUT_ID = ? ";
        }

        /**
         * Set only by the String constructor, as in the shoot-around operation.
         */
        boolean queryWithSystemID;
        private String systemWorkoutID;
        private Long workoutID;

        public GetWorkoutSharingInfoOperation(String systemWorkoutID) {
            this.queryWithSystemID = true;
            this.systemWorkoutID = systemWorkoutID;
        }

        public GetWorkoutSharingInfoOperation(Long workoutID) {
            this.workoutID = workoutID;
        }

        @Override
        public PlayerWorkoutStat perform(Context context) throws ModelOperationException {
            try{
                // get current user data
                final User userData =  model2x.user.getUserData(context);
                final PlayerWorkoutResult playerWorkoutResult = getPlayerWorkoutResultByCursor(context);
                // An operation built from a system ID has no numeric ID, so it takes the ID from
                // the row just read; the zone query needs that numeric form.
                final long workoutID = this.workoutID != null ? this.workoutID : playerWorkoutResult.getWorkoutIDFromDatabase();
                HashMap<Integer, ShotResultSummary> zonesSummaryForWorkout = getPlayerZonesSummary(context, workoutID);

                return new PlayerWorkoutStat(userData, playerWorkoutResult, zonesSummaryForWorkout);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Same lookup as for shoot-arounds, but it copies nine columns from the first row,
         * including the database ID that perform may need next. No row gives the default
         * PlayerWorkoutResult.
         */
        private PlayerWorkoutResult getPlayerWorkoutResultByCursor(Context context) {
            final Uri contentUri = queryWithSystemID ? WORKOUT_STORAGE.URI_FOR_SYSTEM_ID : WORKOUT_STORAGE.URI_FOR_ACTIVE_ID;

            Cursor cursor = ContentResolverCompat.query(context.getContentResolver(),
                    contentUri,
                    null, null, new String [] {
                            queryWithSystemID ? systemWorkoutID : String.valueOf(workoutID)
                    },
                    null, null);
            WorkoutCursor workoutCursor = new WorkoutCursor(cursor);
            PlayerWorkoutResult playerWorkoutResult = new PlayerWorkoutResult();
            try {
                if(workoutCursor.getCount() != 0) {
                    workoutCursor.moveToFirst();
                    playerWorkoutResult = new PlayerWorkoutResult(
                                    workoutCursor.getAttempts(),
                                    workoutCursor.getMakes(),
                                    workoutCursor.getPoints(),
                                    workoutCursor.getDuration(),
                                    workoutCursor.getWorkoutDefinitionID(),
                                    workoutCursor.getWorkoutIDFromDatabase(),
                                    workoutCursor.getWorkoutSystemID(),
                                    workoutCursor.getDrillDefinitionID(),
                                    workoutCursor.getWorkoutName()
                    );
                }
            } finally {
                CursorHelper.closeCursor(workoutCursor);
            }
            return playerWorkoutResult;
        }

        /**
         * Groups summary rows into zones and adds up makes and attempts per zone. Rows whose
         * location is not positive, or whose location maps to no positive zone, are dropped. For
         * example, if locations 3 and 4 both map to zone 2, with 2 of 5 and 1 of 4, zone 2 ends at
         * 3 makes of 9 attempts. No rows give an empty map.
         */
        private HashMap<Integer, ShotResultSummary> getPlayerZonesSummary(final Context context, final long workoutID)
        {
            final Cursor cursor = ContentResolverCompat.query(context.getContentResolver(),
                    WORKOUT_SHOTS_SUMMARY_STORAGE.URI,
                    null, WORKOUT_SHOTS_SUMMARY_STORAGE.SELECTION, new String[] {
                            String.valueOf(workoutID)
                    }, null, null);

            // Suppressed because the wrapper is closed in the finally block below.
            @SuppressWarnings("resource") final ShotSummaryCursor shotSummaryCursor = new ShotSummaryCursor(cursor);

            HashMap<Integer, ShotResultSummary> zonesMap = new HashMap<>();
            try {
                // False on an empty cursor, so the loop is skipped and an empty map is returned.
                if(shotSummaryCursor.moveToFirst()){
                    do{
                        int location = shotSummaryCursor.getLocation();
                        if(location > 0){
                            // -1 is the fallback for a location with no mapping, so the next check
                            // rejects it.
                            int zoneKey = QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(location, -1);
                            if(zoneKey > 0){

                                ShotResultSummary currentPlayerSummary = new ShotResultSummary();
                                currentPlayerSummary.setLocation(location);
                                currentPlayerSummary.setAttemptCount(shotSummaryCursor.getAttemptCount());
                                currentPlayerSummary.setMakeCount(shotSummaryCursor.getMakeCount());

                                ShotResultSummary existedPlayerSummary  = zonesMap.get(zoneKey);
                                // The first row for a zone creates its entry; later rows for that
                                // zone add to it.
                                if(existedPlayerSummary == null){
                                    existedPlayerSummary = new ShotResultSummary();
                                    zonesMap.put(zoneKey, existedPlayerSummary);
                                }
                                // The stored entry carries the zone key, not any single raw
                                // location.
                                existedPlayerSummary.setLocation(zoneKey);
                                existedPlayerSummary.setMakeCount(existedPlayerSummary.getMakeCount() + currentPlayerSummary.getMakeCount());
                                existedPlayerSummary.setAttemptCount(existedPlayerSummary.getAttemptCount() + currentPlayerSummary.getAttemptCount());
                            }
                        }
                    }while(shotSummaryCursor.moveToNext());
                }
            } finally {
                CursorHelper.closeCursor(shotSummaryCursor);
            }
            return zonesMap;
        }

    }
}

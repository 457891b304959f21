/*
 * Builds a comparison between one player's averaged statistics and the averaged statistics of the
 * player's team, for one session or a date range. GetCompareStatsOperation.perform looks up the
 * backend, fetches the team info and the JSON at the request's prebuilt endpoint, then chooses
 * practice or game averaging by the request's session type. Team figures come from summing the
 * player entries in the "stats" array and averaging them. Player figures come from the entry for
 * the current user. Declared checked failures and runtime failures are rethrown as
 * ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.model.objects.CompareData;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.NullChecker;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatisticsCompareModel {
    /**
     * Model operation run with a Context. Model2x is looked up once, at construction; Backend is
     * looked up on each perform call.
     */
    public static class GetCompareStatsOperation implements ModelOperation<CompareData>, Serializable {
        private final CompareDataRequest request;
        private final Model2x model2x;

        public GetCompareStatsOperation(CompareDataRequest request) {
            this.model2x = Lookup.getInstance().lookup(Model2x.class);
            this.request = request;
        }

        @Override
        public CompareData perform(Context context) throws ModelOperationException {
            try {
                Backend backend = Lookup.getInstance().lookup(Backend.class);
                long userId = model2x.user.getUserID(context);
                TeamInfo teamInfo = AllTeamsModel.getTeamInfo(backend, request.teamID);
                // The endpoint string was formatted when the request was built, so it already
                // encodes whether this is a session or a range.
                final JsonObject responseAsObj = backend.getTeamAPIJSONNew(this, request.endpoint).getAsJsonObject();
                PlayerStats playerStats;
                PlayerStats teamStats;
                if (request.sessionType == StatsDataRequest.SessionType.PRACTICE) {
                    playerStats = getAveragePracticeStatsForPlayer(responseAsObj, userId);
                    teamStats = getAveragePracticeStatsForTeam(responseAsObj, request.teamID);
                } else {
                    // A single session counts as one game. A range asks StatisticModel how many
                    // games the team played between from and to, and the averaging below uses that
                    // count.
                    int gamesCount = request.isSingleSessionRequest()
                            ? 1 : StatisticModel.getGamesInPeriod(request.teamID, null, request.from, request.to);
                    playerStats = getAverageGameStatsForPlayer(responseAsObj, userId, gamesCount);
                    teamStats = getAverageGameStatsForTeam(responseAsObj, gamesCount);
                }
                return new CompareData(playerStats, teamStats, teamInfo);
            } catch (ServerResponseParseException |
                    Backend.ErrorFromServer | IOException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException e) {
                throw new ModelOperationException(e);
            } catch (RuntimeException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Reads the current user's figures from "totalStats" and averages them by gamesCount. The
         * result is null when no entry is converted, and that null goes into CompareData
         * unchanged.
         */
        private PlayerStats getAverageGameStatsForPlayer(JsonObject response, long userId, int gamesCount) {
            PlayerStats playerStats = StatisticModel.convertPlayerJSONInObjectIfPossible(userId, response, "totalStats");
            if (playerStats != null) {
                playerStats.makeAveragesBy(gamesCount);
            }
            return playerStats;
        }

        private PlayerStats getAverageGameStatsForTeam(JsonObject response, int gamesCount) {
            // A missing "stats" key is treated like an empty array, which yields an empty
            // PlayerStats instead of an exception.
            final JsonArray statsJsonArr = response.has("stats") ? response.getAsJsonArray("stats") : new JsonArray();
            if (statsJsonArr.size() > 0) {
                List<PlayerStats> list = getTeamStatsList(statsJsonArr, "totalStats");
                PlayerStats avgStatsPerSessionForTeam = calculateAndGetWholeTeamStats(list);
                // Both the number of player entries and the number of games are passed, so five
                // entries over four games gives the call 5 and 4.
                avgStatsPerSessionForTeam.makeAveragesBy(list.size(), gamesCount);
                return avgStatsPerSessionForTeam;
            }
            return new PlayerStats();
        }

        private PlayerStats getAveragePracticeStatsForPlayer(JsonObject response, long userId) {
            // Practice data keeps each player's figures under "stats", not under "totalStats" as
            // game data does.
            PlayerStats playerStats = StatisticModel.convertPlayerJSONInObjectIfPossible(userId, response, "stats");
            if (playerStats != null) {
                // A fixed divisor of 1 is used here; practice figures are not divided by a session
                // count.
                playerStats.makeAveragesBy(1.0F);
            }
            return playerStats;
        }

        private PlayerStats getAveragePracticeStatsForTeam(JsonObject response, long teamID) {
            final JsonArray statsJsonArr = response.has("stats") ? response.getAsJsonArray("stats") : new JsonArray();
            if (statsJsonArr.size() > 0) {
                List<PlayerStats> list = getTeamStatsList(statsJsonArr, "stats");
                PlayerStats avgStatsPerSessionForTeam = calculateAndGetWholeTeamStats(list);
                // The team sum is averaged over the number of player entries only, with no game
                // count.
                avgStatsPerSessionForTeam.makeAveragesBy(list.size());
                return avgStatsPerSessionForTeam;
            }
            return new PlayerStats();
        }

        /**
         * Entries without the given key are skipped, so the list can be shorter than the array.
         * Each parsed entry has its state and percentages set before it is added.
         */
        private static List<PlayerStats> getTeamStatsList(JsonArray statsJsonArray, String key) {
            List<PlayerStats> list = new ArrayList<>(statsJsonArray.size());
            for (JsonElement jsonEl : statsJsonArray) {
                JsonObject jsonObj = jsonEl.getAsJsonObject();
                if (jsonObj.has(key)) {
                    PlayerStats playerStats = GsonHolder.getGSONInstance().fromJson(jsonObj.get(key).getAsJsonObject(), PlayerStats.class);
                    playerStats.setStateToInitializedAndUpdatePercentageValues();
                    list.add(playerStats);
                }
            }
            return list;
        }

        /**
         * Adds each player's fourteen counted values into a fresh PlayerStats, then recomputes the
         * percentages once from the totals.
         */
        private static PlayerStats calculateAndGetWholeTeamStats(List<PlayerStats> playersStats) {
            PlayerStats wholeTeamStats = new PlayerStats();
            for (PlayerStats playerStats : playersStats) {
                wholeTeamStats.increaseAllValuesBy(
                        playerStats.getRebound(),
                        playerStats.getDefensiveReb(),
                        playerStats.getOffensiveReb(),
                        playerStats.getFieldGoal(),
                        playerStats.getFieldGoal3(),
                        playerStats.getFieldGoalAttempt(),
                        playerStats.getFieldGoalAttempt3(),
                        playerStats.getTurnOver(),
                        playerStats.getPoints(),
                        playerStats.getDistance(),
                        playerStats.getSteel(),
                        playerStats.getAssist(),
                        playerStats.getFreeThrows(),
                        playerStats.getFreeThrowAttempts()
                );
            }
            wholeTeamStats.setStateToInitializedAndUpdatePercentageValues();
            return wholeTeamStats;
        }

        /**
         * Request type for comparisons; create always passes a null playerID.
         */
        public static class CompareDataRequest extends StatsDataRequest {
            CompareDataRequest(long teamID, Long playerID, Long from, Long to, String sessionID, SessionType sessionType) {
                super(teamID, playerID, from, to, sessionID, sessionType);
            }

            public static CompareDataRequest createForSession(long teamID, SessionType sessionType, String sessionID) {
                // A null sessionID fails here at once through NullChecker, before it can reach the
                // StatsDataRequest constructor's checks.
                return create(teamID, sessionType, NullChecker.exceptionOnNull(sessionID, "sessionID == null"), null, null);
            }

            public static CompareDataRequest createForRange(long teamID, SessionType sessionType, long from, long to) {
                return create(teamID, sessionType, null, from, to);
            }

            private static CompareDataRequest create(long teamID, SessionType sessionType, String sessionID, Long from, Long to) {
                return new CompareDataRequest(teamID, null, from, to, sessionID, sessionType);
            }
        }
    }
}

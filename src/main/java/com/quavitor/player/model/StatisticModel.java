/*
 * Fetches a player's game and practice statistics from the team stats API through the shared
 * Backend, parses them with Gson and packages them for screens through the nested ModelOperation
 * classes. Most operations first call getTeamIdForRequest, which reads a team id kept in
 * SharedPreferences and, when none is stored, takes the first team in the player's team list and
 * stores it; -1 stands for no team, and operations then skip team requests. The static helpers
 * build range, history and score request paths, find the current user's entry in a team-wide stats
 * array by pid, and sum, average or rank PlayerStats across the team. Checked failures from any
 * step are wrapped in ModelOperationException, so callers handle one exception type.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.model.objects.CompareData;
import com.quavitor.player.model.objects.GameBoxScoreData;
import com.quavitor.player.model.objects.GameCommonInfo;
import com.quavitor.player.model.objects.GamesLeaderboardData;
import com.quavitor.player.model.objects.PlayerGameStats;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.model.objects.PracticeBoxScoreData;
import com.quavitor.player.model.objects.PracticesLeaderboardData;
import com.quavitor.player.model.objects.SingleGameStats;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.GameCompletedItem;
import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.GamesPracticesBaseStat;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.obj.PracticeHistoryItem;
import com.quavitor.player.obj.PracticesOverall;
import com.quavitor.player.obj.PracticesStat;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.statistics.objects.StatisticLast7days;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsTimeManager;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StatisticModel {
    private static final String TAG = StatisticModel.class.getName();
    /**
     * Resolved once, when this class is first initialized, and shared by every static helper and
     * nested operation that reads the current user id or login; GetWorkoutsStatisticOperation
     * keeps its own instance instead.
     */
    private static final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

    /**
     * Picks the current user's entry out of a team-wide practices result by user id. Returns null
     * when the user has no entry, so callers can use null to mean the user had no practices in the
     * range.
     */
    private static StatsData.CommonStats getPlayerPracticesStats(Context context, PracticesOverall playerPracticesOverall) {
        long userId = model2x.user.getUserID(context);
        PracticesStat playerPracticesStats = playerPracticesOverall.getStats(userId);
        return playerPracticesStats != null ? playerPracticesStats.totalStatsData.getStats() : null;
    }

    /**
     * Linear search of a team stats array for the entry whose "pid" matches. An entry without
     * "pid" is skipped rather than failing.
     */
    private static JsonObject getUserJsonFromTeamJson(JsonArray teamJsonArray, long pid) {
        for (JsonElement userJsonElement : teamJsonArray) {
            JsonObject userJsonObject = userJsonElement.getAsJsonObject();
            // The pid is compared as text, so a numeric 42 and a string "42" in the JSON both
            // match pid 42.
            if (userJsonObject.has("pid") && userJsonObject.get("pid").getAsString().equals(String.valueOf(pid))) {
                return userJsonObject;
            }
        }
        // An empty object instead of null lets callers test has(...) on the result without a
        // separate null check.
        return new JsonObject();
    }

    /**
     * Finds the user with this pid in the "stats" array and parses the object stored under
     * memberName (for example "stats" for practices or "totalStats" for games). Returns null when
     * the array is missing, the user is absent, or the user's entry lacks that member; callers
     * treat null as no data and skip averaging.
     */
    static PlayerStats convertPlayerJSONInObjectIfPossible(long pid, JsonObject gamesStatsJson, String memberName) {
        // A response without "stats" is treated like an empty team, which falls through to the
        // null result below.
        JsonArray userStatsArray = gamesStatsJson.has("stats") ? gamesStatsJson.getAsJsonArray("stats") : new JsonArray();
        JsonObject userStats = getUserJsonFromTeamJson(userStatsArray, pid);

        if (userStats.has(memberName)) {
            JsonObject userJsonFromTeamJson = userStats.get(memberName).getAsJsonObject();
            PlayerStats playerStats = GsonHolder.getGSONInstance().fromJson(userJsonFromTeamJson, PlayerStats.class);
            // Every PlayerStats parsed in this class gets this call right after parsing;
            // isStatisticAvailable later relies on isInitialized() of objects built this way,
            // while a bare new PlayerStats() has not had it.
            playerStats.setStateToInitializedAndUpdatePercentageValues();
            return playerStats;
        } else {
            return null;
        }
    }

    /**
     * Parses the memberName object of each team entry into a PlayerStats. Entries without that
     * member are skipped, so the list can be shorter than the array; its size is later used as the
     * player count when averaging, so skipped players do not dilute the team average.
     */
    private static List<PlayerStats> getTeamStatsList(JsonArray userStatsArray, String memberName) {
        List<PlayerStats> userStatsList = new ArrayList<>(userStatsArray.size());
        for (JsonElement userStatsJsonElement : userStatsArray) {
            JsonObject userStatsJsonObject = userStatsJsonElement.getAsJsonObject();
            if (userStatsJsonObject.has(memberName)) {
                PlayerStats userStats = GsonHolder.getGSONInstance().fromJson(userStatsJsonObject.get(memberName).getAsJsonObject(), PlayerStats.class);
                userStats.setStateToInitializedAndUpdatePercentageValues();
                userStatsList.add(userStats);
            }
        }
        return userStatsList;
    }

    /**
     * Adds the fourteen counted values of each player into one fresh PlayerStats, giving team
     * totals; for example rebounds of 5, 3 and 7 give 15. An empty list yields a fresh object with
     * nothing added.
     */
    private static PlayerStats calculateAndGetWholeTeamStats(List<PlayerStats> userStatsList) {
        PlayerStats wholeTeamPlayerStats = new PlayerStats();

        for (PlayerStats userStats : userStatsList) {
            wholeTeamPlayerStats.increaseAllValuesBy(
                    userStats.getRebound(),
                    userStats.getDefensiveReb(),
                    userStats.getOffensiveReb(),
                    userStats.getFieldGoal(),
                    userStats.getFieldGoal3(),
                    userStats.getFieldGoalAttempt(),
                    userStats.getFieldGoalAttempt3(),
                    userStats.getTurnOver(),
                    userStats.getPoints(),
                    userStats.getDistance(),
                    userStats.getSteel(),
                    userStats.getAssist(),
                    userStats.getFreeThrows(),
                    userStats.getFreeThrowAttempts());
        }
        // Run after all sums are in, so values derived from the totals come from team totals
        // rather than from any single player.
        wholeTeamPlayerStats.setStateToInitializedAndUpdatePercentageValues();
        return wholeTeamPlayerStats;
    }

    /**
     * Loads the current user's game history for the team chosen by getTeamIdForRequest. Each item
     * is given its team id and a common itemDate before being returned, so lists of games and
     * practices can be handled through the shared base type.
     */
    static List<GameHistoryItem> getGameHistoryItemsForSelectedTeam(Context context) throws ServerResponseParseException, Backend.ErrorFromServer, ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException, UserNotAuthorizedException, ContentProviderCacheException, IOException {
        long playerId = model2x.user.getUserID(context);
        long teamId = getTeamIdForRequest(context);
        JsonObject gamesHistoryJson = Lookup.getInstance().lookup(Backend.class).getTeamAPIJSONNew(StatisticModel.class.getClass(), "team/v1/api/stats/games/history/score?teamId=%d&playerId=%d", teamId, playerId).getAsJsonObject();
        GameHistoryItem[] gameArray = GsonHolder.getGSONInstance().fromJson(gamesHistoryJson.getAsJsonArray("stats"), GameHistoryItem[].class);
        // Copied into an ArrayList because Arrays.asList is fixed-size and callers may add or
        // remove items.
        List<GameHistoryItem> gameHistoryItemList = new ArrayList<>(Arrays.asList(concatTimeStampAndTeamIDToGames(teamId, gameArray)));
        return gameHistoryItemList;
    }

    /**
     * Practice counterpart of getGameHistoryItemsForSelectedTeam: same team and player ids,
     * practice history path, and the same date and team stamping.
     */
    static List<PracticeHistoryItem> getPracticeHistoryItemsForSelectedTeams(Context context) throws ServerResponseParseException, Backend.ErrorFromServer, ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException, UserNotAuthorizedException, ContentProviderCacheException, IOException {
        long playerId = model2x.user.getUserID(context);
        long teamId = getTeamIdForRequest(context);
        JsonObject practiceHistoryJson = Lookup.getInstance().lookup(Backend.class).getTeamAPIJSONNew(StatisticModel.class.getClass(), "team/v1/api/stats/practices/history/score?teamId=%d&playerId=%d", teamId, playerId).getAsJsonObject();
        PracticeHistoryItem[] practicesArray = GsonHolder.getGSONInstance().fromJson(practiceHistoryJson.getAsJsonArray("stats"), PracticeHistoryItem[].class);
        List<PracticeHistoryItem> practiceHistoryItemList = new ArrayList<>(Arrays.asList(concatTimeStampAndTeamIDToGames(teamId, practicesArray)));
        return practiceHistoryItemList;
    }

    /**
     * Copies each item's type-specific start timestamp into the shared itemDate field and sets tid
     * to the requested team, modifying the items in place and returning the same array. An empty
     * array is returned untouched.
     */
    private static <T extends GamesPracticesBaseStat> T[] concatTimeStampAndTeamIDToGames(long teamId, T[] gamesPracticeArray) {
        if (gamesPracticeArray.length > 0) {
            // The kind of array is decided from its first element only: when that element's class
            // is GameHistoryItem (or a supertype of it) every element is cast to GameHistoryItem,
            // otherwise every element is cast to PracticeHistoryItem.
            boolean isGameArray = gamesPracticeArray[0].getClass().isAssignableFrom(GameHistoryItem.class);
            for (GamesPracticesBaseStat g : gamesPracticeArray) {
                g.itemDate = isGameArray ? ((GameHistoryItem) g).gameStartTimestamp : ((PracticeHistoryItem) g).practiceStartTimestamp;
                g.tid = teamId;
            }
        }
        return gamesPracticeArray;
    }

    /**
     * Moves the current user's rows to the front of a box score list, modifying and returning the
     * same list. Other rows keep their relative order.
     */
    private static <T extends GamesPracticesBaseStat> List<T> tryToSetCurrentPlayerInFirstBoxScorePosition(Context context, List<T> boxScoreStatsList) {
        long pid = model2x.user.getUserID(context);
        for (int i = 0; i < boxScoreStatsList.size(); i++) {
            GamesPracticesBaseStat gamePracticeItem = boxScoreStatsList.get(i);
            if (gamePracticeItem.pid == pid) {
                // After removing at index i and inserting at 0, rows 0..i-1 shift to 1..i, so
                // index i again holds an already-checked row and the loop carries on correctly; if
                // several rows match, the last one found ends up first.
                boxScoreStatsList.remove(gamePracticeItem);
                boxScoreStatsList.add(0, (T) gamePracticeItem);
            }
        }
        return boxScoreStatsList;
    }

    /**
     * Parses a games range response straight into GamesOverall; playerId of -1 or less asks for
     * the whole team.
     */
    private static GamesOverall getGamesOverall(Backend backend, long teamId, long playerId, long fromTimeStampInMillis, long toTimeStampInMillis) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        JsonObject gamesListJson = getGamesRangeScoreJSON(backend, teamId, playerId, fromTimeStampInMillis, toTimeStampInMillis);
        return GsonHolder.getGSONInstance().fromJson(gamesListJson, GamesOverall.class);
    }

    private static JsonObject getGamesRangeScoreJSON(Backend backend, long teamId, long playerId, long fromTimeStampInMillis, long toTimeStampInMillis) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
        // Query path with playerId appended only when positive. Example: team 7, player -1, from
        // 1000, to 2000 gives "team/v1/api/stats/games/range/score?teamId=7&from=1000&to=2000".
        return backend.getTeamAPIJSONNew(StatisticModel.class.getClass(), "team/v1/api/stats/games/range/score?teamId=%d%s&from=%d&to=%d", teamId, playerId > 0 ? "&playerId=" + playerId : "", fromTimeStampInMillis, toTimeStampInMillis).getAsJsonObject();
    }

    /**
     * Requests the whole team's games in the range and takes the current user's "totalStats" from
     * it. When the array is empty, or the user is absent or has no totals, a fresh PlayerStats
     * without the post-parse call is returned, which the seven-day check treats as no game data.
     */
    private static PlayerStats getUserGamesTotalStatsInSpecTeam(Context context, Backend backend, long teamId, long fromTimeStampInMillis, long toTimeStampInMillis) throws UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException, Backend.ErrorFromServer, IOException {
        JsonObject gamesRangeScoreByTeamJson = getGamesRangeScoreJSON(backend, teamId, -1, fromTimeStampInMillis, toTimeStampInMillis);
        JsonArray playerStatsInTeamJsonArray = gamesRangeScoreByTeamJson.has("stats") ? gamesRangeScoreByTeamJson.getAsJsonArray("stats") : new JsonArray();

        if (playerStatsInTeamJsonArray.size() > 0) {
            long userId = model2x.user.getUserID(context);
            JsonObject userFromTeamJson = getUserJsonFromTeamJson(playerStatsInTeamJsonArray, userId);
            if (userFromTeamJson.has("totalStats")) {
                PlayerStats playerStats = GsonHolder.getGSONInstance().fromJson(userFromTeamJson.getAsJsonObject("totalStats"), PlayerStats.class);
                playerStats.setStateToInitializedAndUpdatePercentageValues();
                return playerStats;
            }
        }
        return new PlayerStats();
    }

    /**
     * Ranks the user within the team on three shooting percentages: free throws, two-point and
     * three-point field goals. Each team entry with both "pid" and "totalStats" contributes one
     * (pid, percentage) pair per list; each list is sorted best first and the user's 1-based
     * position is written into playerStats, which is returned.
     */
    private static PlayerStats calculateAndSetUserRankInTeam(PlayerStats playerStats, JsonArray teamJsonArray, long userId) {
        List<Pair<Long, Float>> playersTwoFieldGoalPercentage = new ArrayList<>(teamJsonArray.size());
        List<Pair<Long, Float>> playersFreeThrowsPercentage = new ArrayList<>(teamJsonArray.size());
        List<Pair<Long, Float>> playersThreeFieldGoalPercentage = new ArrayList<>(teamJsonArray.size());

        for (JsonElement teamJsonElement : teamJsonArray) {
            // A direct cast, so every array element is expected to be a JSON object.
            JsonObject userJsonInTeam = (JsonObject) teamJsonElement;

            // Entries lacking either field are left out of all three lists, so they neither take a
            // rank nor push others down.
            if (userJsonInTeam.has("pid") && userJsonInTeam.has("totalStats")) {
                long userIdInTeam = userJsonInTeam.get("pid").getAsLong();
                PlayerStats userPlayerStatsInTeam = GsonHolder.getGSONInstance().fromJson(userJsonInTeam.getAsJsonObject("totalStats"), PlayerStats.class);
                userPlayerStatsInTeam.setStateToInitializedAndUpdatePercentageValues();

                playersTwoFieldGoalPercentage.add(new Pair<>(userIdInTeam, userPlayerStatsInTeam.getTwoFieldGoalPercentage()));
                playersFreeThrowsPercentage.add(new Pair<>(userIdInTeam, userPlayerStatsInTeam.getFreeThrowsPercentage()));
                playersThreeFieldGoalPercentage.add(new Pair<>(userIdInTeam, userPlayerStatsInTeam.getThreeFieldGoalPercentage()));
            }
        }

        // The three lists are independent, so sort order here does not matter; each is sorted
        // before its rank is read below.
        sortTeamPlayersRanksCollection(playersFreeThrowsPercentage);
        sortTeamPlayersRanksCollection(playersTwoFieldGoalPercentage);
        sortTeamPlayersRanksCollection(playersThreeFieldGoalPercentage);

        playerStats.setFreeThrowRank(getRankFromSortedCollection(playersFreeThrowsPercentage, userId));
        playerStats.setTwoFieldGoalRank(getRankFromSortedCollection(playersTwoFieldGoalPercentage, userId));
        playerStats.setThreeFieldGoalRank(getRankFromSortedCollection(playersThreeFieldGoalPercentage, userId));

        return playerStats;
    }

    /**
     * Sorts in place by percentage, highest first. Collections.sort is stable, so players with
     * equal percentages keep their order from the JSON array and get different ranks.
     */
    private static void sortTeamPlayersRanksCollection(List<Pair<Long, Float>> notSortedPlayersList) {
        Collections.sort(notSortedPlayersList, new Comparator<Pair<Long, Float>>() {
            @Override
            public int compare(Pair<Long, Float> userPercentage1, Pair<Long, Float> userPercentage2) {
                // Arguments are swapped relative to natural order to get descending order;
                // example: 0.5, 0.8, 0.6 sorts to 0.8, 0.6, 0.5.
                return userPercentage2.second.compareTo(userPercentage1.second);
            }
        });
    }

    /**
     * Returns the 1-based position of userId in a sorted list, or -1 when the user is not in it.
     * Example: sorted ids [12, 42, 7] and user 42 give rank 2.
     */
    private static int getRankFromSortedCollection(List<Pair<Long, Float>> sortedPlayersList, long userId) {
        int rank = -1;
        for (int i = 0; i < sortedPlayersList.size(); i++) {
            Pair<Long, Float> currentIdsPercentagePair = sortedPlayersList.get(i);
            // userId is boxed to Long here, so Long.equals compares values; the null check skips
            // pairs without an id.
            if (currentIdsPercentagePair.first != null && currentIdsPercentagePair.first.equals(userId)) {
                rank = i + 1;
                break;
            }
        }
        return rank;
    }

    /**
     * Parses a practices range response straight into PracticesOverall; callers in this class call
     * postConstructor() on the result before reading stats from it.
     */
    private static PracticesOverall getPracticesOverall(Backend backend, long teamId, long playerId, long fromTimeStampInMillis, long toTimeStampInMillis, String practiceType) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        JsonObject practicesListJson = getPracticesRangeScoreJson(backend, teamId, playerId, fromTimeStampInMillis, toTimeStampInMillis, practiceType);
        return GsonHolder.getGSONInstance().fromJson(practicesListJson, PracticesOverall.class);
    }

    private static JsonObject getPracticesRangeScoreJson(Backend backend, long teamId, long playerId, long fromTimeStampInMillis, long toTimeStampInMillis, String practiceType) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        // playerId is appended only when positive and sessionType only when practiceType is
        // non-empty. Example: team 7, player -1, 1000 to 2000, type "" gives
        // "team/v1/api/stats/practices/range/score/?teamId=7&from=1000&to=2000".
        return backend.getTeamAPIJSONNew(StatisticModel.class.getClass(), "team/v1/api/stats/practices/range/score/?teamId=%d%s&from=%d&to=%d%s", teamId, playerId > 0 ? "&playerId=" + playerId : "", fromTimeStampInMillis, toTimeStampInMillis, !practiceType.isEmpty() ? "&sessionType=" + practiceType : "").getAsJsonObject();
    }

    /**
     * Requests the user's weekly workout statistic by login, with today's date formatted as
     * yyyy-MM-dd from the device clock and time zone.
     */
    private static PlayerStatistic getPlayerStatisticForWeek(Context context, Backend backend) throws STModelException, ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        String nextDay = FormatUtils.formatDate(new Date(), "yyyy-MM-dd");
        JsonElement playerStatisticJson = backend.getJSON(StatisticModel.class.getClass(), R.string.request_player_statistic_week, model2x.user.getUserData(context).getLogin(), nextDay);
        // Parsed with the UTC Gson variant, unlike the team stats responses, which use the default
        // shared instance.
        return GsonHolder.getUtcGson().fromJson(playerStatisticJson, PlayerStatistic.class);
    }

    private static PlayerStatistic getPlayerStatisticForCareer(Context context, Backend backend) throws STModelException, ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        String nextDay = FormatUtils.formatDate(new Date(), "yyyy-MM-dd");
        JsonElement playerStatisticJson = backend.getJSON(StatisticModel.class.getClass(), R.string.request_player_statistic_career, model2x.user.getUserData(context).getLogin(), nextDay);
        return GsonHolder.getUtcGson().fromJson(playerStatisticJson, PlayerStatistic.class);
    }

    private static GameCompletedItem[] getCompletedGamesItems(long orgId, String orgUnitIds, Long from, Long to) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        return CompletedGamesModel.getCompletedGames(orgId, orgUnitIds, from, to).getCompletedGameItems();
    }

    /**
     * Counts completed games for the organisation id and unit ids in the range. A null item array
     * counts as 0, which callers pass on as the games divisor for averages.
     */
    static int getGamesInPeriod(long orgId, String orgUnitIds, Long from, Long to) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
        GameCompletedItem[] gamesItems = CompletedGamesModel.getCompletedGames(orgId, orgUnitIds, from, to).getCompletedGameItems();
        return gamesItems != null ? gamesItems.length : 0;
    }

    private static int getGamesInPeriodByItems(GameCompletedItem[] gameCompletedItems) {
        return gameCompletedItems != null ? gameCompletedItems.length : 0;
    }

    /**
     * Returns the stored team id, loading and storing the first team of the player's list when
     * nothing is stored yet. If the player has no teams, -1 is stored, so the next call finds -1
     * again and asks the team list again until a team appears.
     */
    static long getTeamIdForRequest(Context context) throws ServerResponseParseException, Backend.ErrorFromServer, UserNotAuthorizedException, ExpiredAccessTokenException, ContentProviderCacheException, STModelException, MissingPreviousAuthorizationException {
        long cachedTeamId = getCachedTeamId(context);
        // -1 means no team has been cached yet
        boolean isNeedToLoadFirsTeamId = cachedTeamId == -1;

        if (isNeedToLoadFirsTeamId) {
            // This branch may go to the network through AllTeamsModel, so even cached-team callers
            // can throw its exceptions on first use.
            AllTeamsModel.PlayerTeam firstTeamInTheTeamList = getFirstTeamInTheTeamList(context);
            cachedTeamId = firstTeamInTheTeamList.teamId;
            cacheTeamId(context, cachedTeamId);
        }
        return cachedTeamId;
    }

    private static boolean isUserInCachedTeam(Context context, long cachedTeamId) throws ServerResponseParseException, Backend.ErrorFromServer, ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException, UserNotAuthorizedException, ContentProviderCacheException {
        boolean isTeamInTheTeamList = false;
        List<AllTeamsModel.PlayerTeam> playerTeams = getAllPlayerTeams(context);
        for (AllTeamsModel.PlayerTeam team : playerTeams) {
            if (team != null && team.teamId == cachedTeamId) {
                isTeamInTheTeamList = true;
                break;
            }
        }
        return isTeamInTheTeamList;
    }

    /**
     * Returns the first team of the fresh list, or a placeholder with id -1 and an empty name when
     * the list is null or empty; callers use id -1 as no team.
     */
    private static AllTeamsModel.PlayerTeam getFirstTeamInTheTeamList(Context context) throws ServerResponseParseException, Backend.ErrorFromServer, ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException, UserNotAuthorizedException, ContentProviderCacheException {
        List<AllTeamsModel.PlayerTeam> allPlayerTeams = getAllPlayerTeams(context);
        AllTeamsModel.PlayerTeam firstTeam = allPlayerTeams != null && allPlayerTeams.isEmpty() == false ? allPlayerTeams.get(0) : new AllTeamsModel.PlayerTeam(-1, "");
        Log.d(TAG, "getFirstTeamInTheTeamList, firstTeamId = " + firstTeam.teamId + ", firstTeamName = " + firstTeam.teamName);
        return firstTeam;
    }

    /**
     * Always asks AllTeamsModel for fresh teams, looked up on each call rather than read from the
     * static field.
     */
    private static List<AllTeamsModel.PlayerTeam> getAllPlayerTeams(Context context) throws ServerResponseParseException, Backend.ErrorFromServer, ExpiredAccessTokenException, STModelException, MissingPreviousAuthorizationException, UserNotAuthorizedException, ContentProviderCacheException {
        Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        AllTeamsModel allTeamsModel = model2x.allTeamsModel;
        return allTeamsModel.getFreshTeams(context);
    }

    /**
     * Public so team selection elsewhere can store the chosen team; each later getTeamIdForRequest
     * call then returns it without going back to the team list.
     */
    public static void cacheTeamId(Context context, long teamId) {
        Log.d(TAG, "cacheTeamId = " + teamId);
        new StatisticModelStorage(context).cacheSelectedTeamId(teamId);
    }

    /**
     * Returns -1 when no team has been stored.
     */
    public static long getCachedTeamId(Context context) {
        long cachedTeamId = new StatisticModelStorage(context).getCachedTeamId();
        Log.d(TAG, "getCachedTeamId = " + cachedTeamId);
        return cachedTeamId;
    }

    /**
     * Thin wrapper over a private SharedPreferences file that holds only the selected team id; a
     * new instance is created for each read or write.
     */
    private static class StatisticModelStorage {
        private final SharedPreferences preferences;

        StatisticModelStorage(Context context) {
            // MODE_PRIVATE keeps the file readable only by this app.
            this.preferences = context.getSharedPreferences(StatisticModelKeys.STORAGE_NAME.getKey(), Context.MODE_PRIVATE);
        }

        void cacheSelectedTeamId(long teamId) {
            // commit() writes synchronously before returning, so a getCachedTeamId call right
            // after sees the new value.
            this.preferences.edit().putLong(StatisticModelKeys.SELECTED_TEAM_ID.getKey(), teamId).commit();
        }

        long getCachedTeamId() {
            // -1 is the default when no id was ever stored and is the value every caller checks
            // for no team.
            return this.preferences.getLong(StatisticModelKeys.SELECTED_TEAM_ID.getKey(), -1);
        }

        /**
         * Holds both the preferences file name and the key inside it, so the two strings are
         * defined in one place.
         */
        private enum StatisticModelKeys {
            STORAGE_NAME("STATISTIC_MODEL_STORAGE"), SELECTED_TEAM_ID("SELECTED_TEAM_ID");

            private final String key;

            StatisticModelKeys(String key) {
                this.key = key;
            }

            public String getKey() {
                return key;
            }
        }
    }

    /**
     * Loads the box score of one practice for the current team: the team roster plus every
     * player's row for that practice, with the current user's rows moved first.
     */
    public static class GetPracticeBoxScoreDataOperation implements ModelOperation<PracticeBoxScoreData> {

        private String practiceID;

        public GetPracticeBoxScoreDataOperation(String practiceID) {
            this.practiceID = practiceID;
        }

        @Override
        public PracticeBoxScoreData perform(Context context) throws ModelOperationException {
            try {
                List<Player> teamPlayers = PlayersModel.getCurrentTeamPlayers(context);
                Backend backend = Lookup.getInstance().lookup(Backend.class);
                // The team comes from getTeamIdForRequest, not from a caller-supplied id as in the
                // game box score operation.
                long orgId = getTeamIdForRequest(context);
                String orgUnitIds = "";
                List<PracticeHistoryItem> practiceStats = getPracticeScoreJsonForTeam(backend, orgId, orgUnitIds);
                // Reorders the same list that was parsed, so the returned data has the user's row
                // at index 0 when present.
                List<PracticeHistoryItem> practiceStatsWithCurrentUserAtFirstPlace = tryToSetCurrentPlayerInFirstBoxScorePosition(context, practiceStats);
                return new PracticeBoxScoreData(teamPlayers, practiceStatsWithCurrentUserAtFirstPlace);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }

        private List<PracticeHistoryItem> getPracticeScoreJsonForTeam(Backend backend, long teamId, String practiceType) throws ServerResponseParseException, Backend.ErrorFromServer, IOException, ExpiredAccessTokenException, UserNotAuthorizedException, MissingPreviousAuthorizationException {
            // The practice id from the constructor is placed in the path and the team id in the
            // query.
            JsonObject practiceScoreJson = backend.getTeamAPIJSONNew(SharingModel.class.getClass(), "team/v1/api/stats/practices/%s/score/?teamId=%d", practiceID, teamId).getAsJsonObject();

            PracticeHistoryItem[] allPracticesBestPlayer = new Gson().fromJson(practiceScoreJson.getAsJsonArray("stats"), PracticeHistoryItem[].class);
            return new ArrayList<>(Arrays.asList(allPracticesBestPlayer));
        }
    }

    /**
     * Loads the box score of one game for the given team: roster, game info from SharingModel and
     * per-player rows with the current user's rows first.
     */
    public static class GetGameBoxScoreDataOperation implements ModelOperation<GameBoxScoreData> {

        private String gameID;
        private long teamID;

        public GetGameBoxScoreDataOperation(String gameID, long teamID) {
            this.gameID = gameID;
            this.teamID = teamID;
        }

        @Override
        public GameBoxScoreData perform(Context context) throws ModelOperationException {
            try {
                // Uses the team id passed to the constructor rather than the stored selected team,
                // so any team's game can be shown.
                List<Player> teamPlayers = PlayersModel.getTeamPlayers(teamID);
                Backend backend = Lookup.getInstance().lookup(Backend.class);
                GameCommonInfo gameInfo = SharingModel.getGameCommonInfo(backend, gameID);
                JsonObject gameScoreJson = SharingModel.getGameScoreJson(backend, gameID, teamID);

                // Reads the "stats" array of the game score response into one item per player row.
                GameHistoryItem[] allTeamGamesBestPlayer = new Gson().fromJson(gameScoreJson.getAsJsonArray("stats"), GameHistoryItem[].class);
                List<GameHistoryItem> gameStats = new ArrayList<>(Arrays.asList(allTeamGamesBestPlayer));

                List<GameHistoryItem> gameStatsWithCurrentUserAtFirstPlace = tryToSetCurrentPlayerInFirstBoxScorePosition(context, gameStats);

                return new GameBoxScoreData(teamPlayers, gameInfo, gameStatsWithCurrentUserAtFirstPlace);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Loads the games leaderboard for the stored team over the given time range together with the
     * current team's players.
     */
    public static class GetGamesLeaderboardDataOperation implements ModelOperation<GamesLeaderboardData> {

        private long startTimeStamp;
        private long endTimeStamp;


        public GetGamesLeaderboardDataOperation(long startTimeStamp, long endTimeStamp) {
            this.startTimeStamp = startTimeStamp;
            this.endTimeStamp = endTimeStamp;
        }

        @Override
        public GamesLeaderboardData perform(Context context) throws ModelOperationException {
            try {
                List<Player> teamPlayers = PlayersModel.getCurrentTeamPlayers(context);

                Backend backend = Lookup.getInstance().lookup(Backend.class);
                long teamIdForRequest = StatisticModel.getTeamIdForRequest(context);
                // -1 leaves the player filter out of the request, so the leaderboard covers the
                // whole team.
                long playerIdForRequest = -1;

                GamesOverall gamesOverall = StatisticModel.getGamesOverall(backend, teamIdForRequest, playerIdForRequest, startTimeStamp, endTimeStamp);

                return new GamesLeaderboardData(teamPlayers, gamesOverall);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Practice counterpart of the games leaderboard, over all session types for the stored team.
     */
    public static class GetPracticesLeaderboardDataOperation implements ModelOperation<PracticesLeaderboardData> {

        private long startTimeStamp;
        private long endTimeStamp;

        public GetPracticesLeaderboardDataOperation(long startTimeStamp, long endTimeStamp) {
            this.startTimeStamp = startTimeStamp;
            this.endTimeStamp = endTimeStamp;
        }

        @Override
        public PracticesLeaderboardData perform(Context context) throws ModelOperationException {
            try {
                List<Player> teamPlayers = PlayersModel.getCurrentTeamPlayers(context);

                Backend backend = Lookup.getInstance().lookup(Backend.class);
                long teamIdForRequest = StatisticModel.getTeamIdForRequest(context);
                long playerIdForRequest = -1;
                // An empty type leaves sessionType out of the request, so practices of every type
                // are included.
                String practiceType = "";

                PracticesOverall practiceOverall = StatisticModel.getPracticesOverall(backend, teamIdForRequest, playerIdForRequest, startTimeStamp, endTimeStamp, practiceType);

                return new PracticesLeaderboardData(teamPlayers, practiceOverall);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Wraps getPracticeHistoryItemsForSelectedTeams so a loader can run it and receive
     * ModelOperationException on failure.
     */
    public static class GetPracticesListOperation implements ModelOperation<List<PracticeHistoryItem>> {
        @Override
        public List<PracticeHistoryItem> perform(Context context) throws ModelOperationException {
            try {
                return getPracticeHistoryItemsForSelectedTeams(context);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Wraps getGameHistoryItemsForSelectedTeam in the same way for games.
     */
    public static class GetGamesListOperation implements ModelOperation<List<GameHistoryItem>> {
        @Override
        public List<GameHistoryItem> perform(Context context) throws ModelOperationException {
            try {
                return getGameHistoryItemsForSelectedTeam(context);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException | ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Builds data comparing the current user's practice stats with the team average over a range
     * and optional session type. With no stored team it returns an empty CompareData without any
     * network request.
     */
    public static class GetPracticesCompareOperation implements ModelOperation<CompareData> {

        private final String practiceType;
        private final long startTimeStampTime;
        private final long endTimeStampTime;

        public GetPracticesCompareOperation(String practiceType, long startTimeStampTime, long endTimeStampTime) {
            this.practiceType = practiceType;
            this.startTimeStampTime = startTimeStampTime;
            this.endTimeStampTime = endTimeStampTime;
        }

        @Override
        public CompareData perform(Context context) throws ModelOperationException {
            try {
                long selectedTeamId = getTeamIdForRequest(context);
                // -1 from getTeamIdForRequest means the player has no team, so there is nothing to
                // compare against.
                boolean isItNeedToLoadData = selectedTeamId != -1;
                if (isItNeedToLoadData) {
                    Backend backend = Lookup.getInstance().lookup(Backend.class);
                    long playerId = -1;
                    long userId = model2x.user.getUserID(context);

                    JsonObject currentUserPracticesInTeamJson = getPracticesRangeScoreJson(backend, selectedTeamId, playerId, startTimeStampTime, endTimeStampTime, practiceType);

                    // Requests the whole team (-1) and picks the user's "stats" entry from it;
                    // null when the user had no practices, in which case CompareData receives null
                    // for the user side.
                    PlayerStats currentUserInTeamStats = convertPlayerJSONInObjectIfPossible(userId, currentUserPracticesInTeamJson, "stats");

                    if (currentUserInTeamStats != null) {
                        // The user's practice values are passed through makeAveragesBy with a
                        // divisor of 1.0.
                        currentUserInTeamStats.makeAveragesBy(1.0F);
                    }

                    // The team side uses the same range and session type but a separate request.
                    PlayerStats averagePracticeTeamStats = getAveragePracticeStatsForTeam(backend, selectedTeamId);

                    TeamInfo teamInfo = AllTeamsModel.getTeamInfo(backend, selectedTeamId);
                    return new CompareData(currentUserInTeamStats, averagePracticeTeamStats, teamInfo);
                }
                return new CompareData();
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Sums every team member's practice "stats" and averages by the number of members that had
         * them. An empty team array returns a fresh PlayerStats without the post-parse call.
         */
        private PlayerStats getAveragePracticeStatsForTeam(Backend backend, long teamId) throws UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException, Backend.ErrorFromServer, IOException {
            JsonObject practicesRangeScoreByTeamJson = getPracticesRangeScoreJson(backend, teamId, -1, startTimeStampTime, endTimeStampTime, practiceType);
            JsonArray practiceTeamJsonArray = practicesRangeScoreByTeamJson.has("stats") ? practicesRangeScoreByTeamJson.getAsJsonArray("stats") : new JsonArray();

            if (practiceTeamJsonArray.size() > 0) {
                List<PlayerStats> allPracticesPlayersStats = getTeamStatsList(practiceTeamJsonArray, "stats");
                PlayerStats wholeTeamPlayerStats = calculateAndGetWholeTeamStats(allPracticesPlayersStats);
                // Divisor is the count of parsed players, not the array size; example: 4 entries
                // of which 3 have "stats" divide the sum by 3.
                wholeTeamPlayerStats.makeAveragesBy(allPracticesPlayersStats.size());
                return wholeTeamPlayerStats;
            }

            return new PlayerStats();
        }
    }

    /**
     * Builds data comparing the current user's game averages with the team's over a range, using
     * the completed-game count in that range as the games divisor. Returns empty CompareData when
     * no team is stored.
     */
    public static class GetGamesCompareOperation implements ModelOperation<CompareData> {

        private final long startTimeStampTime;
        private final long endTimeStampTime;

        public GetGamesCompareOperation(long startTimeStampTime, long endTimeStampTime) {
            this.startTimeStampTime = startTimeStampTime;
            this.endTimeStampTime = endTimeStampTime;
        }

        @Override
        public CompareData perform(Context context) throws ModelOperationException {
            try {
                long selectedTeamId = getTeamIdForRequest(context);
                boolean isItNeedToLoadData = selectedTeamId != -1;
                if (isItNeedToLoadData) {
                    Backend backend = Lookup.getInstance().lookup(Backend.class);
                    long userId = model2x.user.getUserID(context);

                    // The stored team id is passed as the organisation id with no unit filter; a
                    // null item list counts as 0 games.
                    int gamesToTimePeriod = getGamesInPeriod(selectedTeamId, null, startTimeStampTime, endTimeStampTime);

                    // The user side may be null when the user has no "totalStats" in the range.
                    PlayerStats currentUserInTeamStats = getAverageGameStatsForPlayer(backend, selectedTeamId, userId, gamesToTimePeriod);

                    PlayerStats averageGameTeamStats = getAverageGameStatsForTeam(backend, selectedTeamId, gamesToTimePeriod);

                    TeamInfo teamInfo = AllTeamsModel.getTeamInfo(backend, selectedTeamId);
                    return new CompareData(currentUserInTeamStats, averageGameTeamStats, teamInfo);
                }
                return new CompareData();
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Takes the user's "totalStats" from a whole-team request and averages it by the number of
         * games. Returns null without averaging when the user is absent.
         */
        private PlayerStats getAverageGameStatsForPlayer(Backend backend, long selectedTeamId, long userId, int gamesToTimePeriod) throws UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException, Backend.ErrorFromServer, IOException {
            JsonObject currentUserGamesInTeamJson = getGamesRangeScoreJSON(backend, selectedTeamId, -1, startTimeStampTime, endTimeStampTime);
            PlayerStats gameAverageStatsForUser = convertPlayerJSONInObjectIfPossible(userId, currentUserGamesInTeamJson, "totalStats");
            if (gameAverageStatsForUser != null) {
                // Example: 30 points over 3 games gives a divisor of 3 for the per-game value.
                gameAverageStatsForUser.makeAveragesBy(gamesToTimePeriod);
            }
            return gameAverageStatsForUser;
        }

        /**
         * Sums every member's game "totalStats" and passes both the player count and the games
         * count to makeAveragesBy. Example: 5 players over 4 games passes 5 and 4. An empty team
         * array returns a fresh PlayerStats.
         */
        private PlayerStats getAverageGameStatsForTeam(Backend backend, long selectedTeamId, int gamesToTimePeriod) throws UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException, Backend.ErrorFromServer, IOException {
            JsonObject gamesRangeScoreByTeamJson = getGamesRangeScoreJSON(backend, selectedTeamId, -1, startTimeStampTime, endTimeStampTime);
            JsonArray gamesTeamJsonArray = gamesRangeScoreByTeamJson.has("stats") ? gamesRangeScoreByTeamJson.getAsJsonArray("stats") : new JsonArray();
            if (gamesTeamJsonArray.size() > 0) {

                List<PlayerStats> allGamePlayersStats = getTeamStatsList(gamesTeamJsonArray, "totalStats");
                PlayerStats wholeTeamPlayerStats = calculateAndGetWholeTeamStats(allGamePlayersStats);
                wholeTeamPlayerStats.makeAveragesBy(allGamePlayersStats.size(), gamesToTimePeriod);
                return wholeTeamPlayerStats;
            }

            return new PlayerStats();
        }
    }

    /**
     * Loads the current user's game totals for the stored team over a range and adds the user's
     * team ranks for free throws, two-point and three-point shooting. Returns a fresh PlayerStats
     * when no team is stored.
     */
    public static class GetGamesMainStatisticOperation implements ModelOperation<PlayerStats> {

        private final long endTimeStampTime;
        private final long startTimeStampTime;

        public GetGamesMainStatisticOperation(long startTimeStampTime, long endTimeStampTime) {
            this.endTimeStampTime = endTimeStampTime;
            this.startTimeStampTime = startTimeStampTime;
        }

        @Override
        public PlayerStats perform(Context context) throws ModelOperationException {
            try {
                long selectedTeamId = getTeamIdForRequest(context);
                boolean isItNeedToLoadData = selectedTeamId != -1;
                if (isItNeedToLoadData) {
                    Backend backend = Lookup.getInstance().lookup(Backend.class);
                    // Returns a fresh, unranked PlayerStats when the user has no game totals;
                    // ranks are still set on it below and come out as -1 when the user is not in
                    // the team array.
                    PlayerStats playerGamesTotalStatsInSpecTeam = getUserGamesTotalStatsInSpecTeam(context, backend, selectedTeamId, startTimeStampTime, endTimeStampTime);


                    // The team range is requested a second time here because
                    // getUserGamesTotalStatsInSpecTeam keeps its JSON to itself; both requests use
                    // the same team, range and -1 player filter.
                    JsonObject gamesRangeScoreByTeamJson = getGamesRangeScoreJSON(backend, selectedTeamId, -1, startTimeStampTime, endTimeStampTime);
                    JsonArray playerStatsInTeamJsonArray = gamesRangeScoreByTeamJson.has("stats") ? gamesRangeScoreByTeamJson.getAsJsonArray("stats") : new JsonArray();
                    // Ranks are written into the same object returned above, which is then
                    // returned.
                    return calculateAndSetUserRankInTeam(playerGamesTotalStatsInSpecTeam, playerStatsInTeamJsonArray, model2x.user.getUserID(context));
                }
                return new PlayerStats();
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Loads one game's sharing info and team info for both sides of that game.
     */
    public static class GetSingleStatisticGameOperation implements ModelOperation<SingleGameStats> {

        private final String gameID;
        private final long teamID;

        public GetSingleStatisticGameOperation(String gameID, long teamID) {
            this.gameID = gameID;
            this.teamID = teamID;
        }

        @Override
        public SingleGameStats perform(Context context) throws ModelOperationException {
            try {
                PlayerGameStats playerGameStats = SharingModel.getGameSharingInfo(context, gameID, teamID);
                Backend backend = Lookup.getInstance().lookup(Backend.class);
                GameCommonInfo gameInfo = playerGameStats.getGameCommonInfo();
                // Team ids come from the game's own common info, so the passed teamID only selects
                // which sharing info is fetched.
                TeamInfo playerTeamInfo = AllTeamsModel.getTeamInfo(backend, gameInfo.getPlayerTeamID());
                TeamInfo opponentTeamInfo = AllTeamsModel.getTeamInfo(backend, gameInfo.getOpponentTeamID());
                return new SingleGameStats(playerGameStats, playerTeamInfo, opponentTeamInfo);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Loads the stored team's practices over a range and extracts the current user's share, plus a
     * leaderboard when the user has practice stats. With no stored team it returns a result
     * holding -1 and three nulls.
     */
    public static class GetPracticesMainStatisticOperation implements ModelOperation<StatisticPracticesMain> {

        private final long endTimeStampTime;
        private final long startTimeStampTime;

        public GetPracticesMainStatisticOperation(long startTimeStampTime, long endTimeStampTime) {
            this.endTimeStampTime = endTimeStampTime;
            this.startTimeStampTime = startTimeStampTime;
        }

        @Override
        public StatisticPracticesMain perform(Context context) throws ModelOperationException {
            try {
                long selectedTeamId = getTeamIdForRequest(context);
                boolean isItNeedToLoadData = selectedTeamId != -1;

                // Start as null so the no-team branch returns a result without practice data
                // instead of failing.
                PracticesOverall playerPracticesOverall = null;
                StatsData.CommonStats playerPracticesStats = null;
                PracticesLeaderboardData practicesLeaderboardData = null;

                if (isItNeedToLoadData) {
                    Backend backend = Lookup.getInstance().lookup(Backend.class);
                    long playerId = -1;

                    // Requests the whole team with no session filter; postConstructor() runs
                    // before the user's stats are read from the result.
                    playerPracticesOverall = getPracticesOverall(backend, selectedTeamId, playerId, startTimeStampTime, endTimeStampTime, "").postConstructor();
                    playerPracticesStats = getPlayerPracticesStats(context, playerPracticesOverall);
                    // The leaderboard, and the roster request it needs, is skipped when the user
                    // has no practice stats in the range.
                    if (playerPracticesStats != null) {
                        List<Player> teamPlayers = PlayersModel.getCurrentTeamPlayers(context);
                        practicesLeaderboardData = new PracticesLeaderboardData(teamPlayers, playerPracticesOverall);
                    }
                }

                return new StatisticPracticesMain(selectedTeamId, playerPracticesOverall, playerPracticesStats, practicesLeaderboardData);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Loads the user's workout statistic for the period given by eventType, using the login and
     * the start date of the period.
     */
    public static class GetWorkoutsStatisticOperation implements ModelOperation<PlayerStatistic> {

        /**
         * This instance field, filled in the constructor, is used here instead of the class's
         * static model2x.
         */
        private final Model2x model2x;
        private final StatisticEventType eventType;
        private final long startTimeStampTime;

        public GetWorkoutsStatisticOperation(long startTimeStampTime, StatisticEventType eventType) {
            this.model2x = Lookup.getInstance().lookup(Model2x.class);
            this.eventType = eventType;
            this.startTimeStampTime = startTimeStampTime;
        }

        @Override
        public PlayerStatistic perform(Context context) throws ModelOperationException {
            try {
                Backend backend = Lookup.getInstance().lookup(Backend.class);
                // Formats the start time as yyyy-MM-dd in the device time zone; the backend
                // request receives this date string, not the raw millisecond value.
                String workoutStartDate = FormatUtils.formatDate(new Date(startTimeStampTime), "yyyy-MM-dd");
                String login = model2x.user.getUserData(context).getLogin();
                // Stays an empty object when eventType matches none of the five checks, so the
                // parse below yields a PlayerStatistic from an empty object instead of a failed
                // request.
                JsonElement jsonForTrainings = new JsonObject();

                // Checks run in order day, week, month, year, overall; the first match chooses the
                // request.
                if (eventType.isItDay()) {
                    jsonForTrainings = backend.getJSON(this, R.string.request_player_statistic_day, login, workoutStartDate);
                } else if (eventType.isItWeek()) {
                    jsonForTrainings = backend.getJSON(this, R.string.request_player_statistic_week, login, workoutStartDate);
                } else if (eventType.isItMonth()) {
                    jsonForTrainings = backend.getJSON(this, R.string.request_player_statistic_month, login, workoutStartDate);
                } else if (eventType.isItYear()) {
                    jsonForTrainings = backend.getJSON(this, R.string.request_player_statistic_year, login, workoutStartDate);
                } else if (eventType.isItOverall()) {
                    // The career request takes only the login; the start date is not sent.
                    jsonForTrainings = backend.getJSON(this, R.string.request_player_statistic_career, login);
                }
                // Parsed with the UTC Gson variant, like the other workout statistic requests in
                // this class.
                return GsonHolder.getUtcGson().fromJson(jsonForTrainings, PlayerStatistic.class);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Gathers the current user's recent games, practices, workout statistic and last workout, and
     * decides whether any of them holds data. Without a stored team only the workout statistic and
     * last workout are loaded.
     */
    public static class GetLast7DaysStatisticOperation implements ModelOperation<StatisticLast7days> {
        @Override
        public StatisticLast7days perform(Context context) throws ModelOperationException {
            try {
                Log.d(TAG, "Begin statistic validation for last seven days...");
                Backend backend = Lookup.getInstance().lookup(Backend.class);
                long teamId = getTeamIdForRequest(context);
                boolean isStatisticAvailable;
                // -1 from getTeamIdForRequest means no team, which selects the shorter branch
                // below.
                boolean isItNeedToLoadData = teamId != -1;

                if (isItNeedToLoadData) {
                    long endLastSevenDaysTime = System.currentTimeMillis();
                    // The window starts at the start of the current week computed by
                    // StatisticsTimeManager and ends now.
                    long startLastSevenDaysTime = StatisticsTimeManager.getStartCurrentWeekTime(System.currentTimeMillis());
                    PlayerStats playerGamesTotalStatsInSpecTeam = getUserGamesTotalStatsInSpecTeam(context, backend, teamId, startLastSevenDaysTime, endLastSevenDaysTime);
                    // Whole-team practices for the window; the user's part is extracted on the
                    // next line and is null when the user has none.
                    PracticesOverall playerPracticesOverall = getPracticesOverall(backend, teamId, -1, startLastSevenDaysTime, endLastSevenDaysTime, "").postConstructor();
                    StatsData.CommonStats playerLastSevenDaysPracticesStats = getPlayerPracticesStats(context, playerPracticesOverall);
                    PlayerStatistic playerStatistic = getPlayerStatisticForWeek(context, backend);
                    LastWorkout lastWorkout = model2x.lastWorkoutModel.getLastWorkout(context);

                    Log.d(TAG, "Statistic validation for last seven days was finished with : " +
                            "teamId = " + teamId +
                            ", playerGamesTotalStatsInSpecTeam = " + playerGamesTotalStatsInSpecTeam +
                            ", playerPracticesOverall = " + playerLastSevenDaysPracticesStats +
                            ", playerStatistic = " + playerStatistic +
                            ", lastWorkout = " + lastWorkout);

                    // Data counts as available when any one of the three sources has some.
                    isStatisticAvailable = isStatisticAvailable(playerGamesTotalStatsInSpecTeam, playerStatistic, playerLastSevenDaysPracticesStats);
                    return new StatisticLast7days(lastWorkout, playerGamesTotalStatsInSpecTeam, playerStatistic, playerLastSevenDaysPracticesStats, isStatisticAvailable);
                } else {
                    // Without a team, game and practice parts are passed as null and only the
                    // workout statistic decides availability.
                    PlayerStatistic playerStatistic = getPlayerStatisticForWeek(context, backend);
                    LastWorkout lastWorkout = model2x.lastWorkoutModel.getLastWorkout(context);

                    // A null statistic counts as no data rather than failing.
                    isStatisticAvailable = playerStatistic != null && playerStatistic.isStatisticAvailable();
                    return new StatisticLast7days(lastWorkout, null, playerStatistic, null, isStatisticAvailable);
                }
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException | ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        /**
         * Games count only when the PlayerStats passed the post-parse initialization, so the fresh
         * object returned for a user without games counts as no data. Practices count when the
         * user has an entry at all, and the workout statistic counts through its own
         * isStatisticAvailable().
         */
        private boolean isStatisticAvailable(PlayerStats playerGamesTotalStatsInSpecTeam, PlayerStatistic playerStatistic, StatsData.CommonStats playerLastSevenDaysPracticesStats) {
            boolean isStatisticInGamesExist = playerGamesTotalStatsInSpecTeam != null && playerGamesTotalStatsInSpecTeam.isInitialized();
            boolean isStatisticInPracticesExist = playerLastSevenDaysPracticesStats != null;
            boolean isStatisticInExistInStats = playerStatistic != null && playerStatistic.isStatisticAvailable();
            return isStatisticInGamesExist || isStatisticInPracticesExist || isStatisticInExistInStats;
        }
    }
}

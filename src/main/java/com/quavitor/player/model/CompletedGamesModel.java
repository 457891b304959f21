/*
 * Loads a team's completed games from the team API, optionally for one tournament. The games are
 * sorted newest first and, when both time bounds are given, trimmed to that inclusive window on
 * the client. CompletedGamesOperation carries the query arguments and calls getCompletedGames,
 * wrapping backend failures in ModelOperationException. A response with no games gives an empty
 * CompletedGames, not null.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.GameCompletedItem;
import com.quavitor.player.statistics.leaderboard.CompletedGames;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CompletedGamesModel {
    // loads data from backend
    static CompletedGames getCompletedGames(
            long teamId, String tournamentId,
            Long startEventTime, Long endEventTime
    ) throws MissingPreviousAuthorizationException, Backend.ErrorFromServer, IOException, ServerResponseParseException, UserNotAuthorizedException, ExpiredAccessTokenException {

        final Lookup lookup = Lookup.getInstance();
        Backend backend = lookup.lookup(Backend.class);

        // A null tournament adds nothing to the query; ID "42" adds "&tournamentId=42".
        String tourParam = tournamentId == null ? "" : "&tournamentId=" + tournamentId;
        // With teamId 7 and tournament "42", the path becomes
        // "team/v1/api/games/completed/?teamId=7&tournamentId=42".
        final JsonElement scheduleElement = backend.getTeamAPIJSONNew(
                CompletedGamesModel.class,"team/v1/api/games/completed/?teamId=%d%s", teamId, tourParam
        );

        // A missing "games" key, a null parse and an empty array all fall through to the empty
        // result.
        if (scheduleElement.getAsJsonObject().has("games")) {
            final JsonArray gameArray = scheduleElement.getAsJsonObject().getAsJsonArray("games");
            GameCompletedItem[] games = GsonHolder.getGSONInstance().fromJson(gameArray, GameCompletedItem[].class);
            if (games != null && games.length > 0) {

                // Sorts by startTimestamp descending, so a game starting at 200 (compare gives -1)
                // comes before one starting at 100; equal timestamps compare as 0.
                Arrays.sort(games, new Comparator<GameCompletedItem>() {
                    @Override
                    public int compare(GameCompletedItem lhs, GameCompletedItem rhs) {
                        return lhs.startTimestamp > rhs.startTimestamp ? -1 : (lhs.startTimestamp == rhs.startTimestamp ? 0 : 1);
                    }
                });


                return new CompletedGames(getGamesInPeriod(startEventTime, endEventTime, games));
            }
        }
        return new CompletedGames(new GameCompletedItem[0]);
    }

    /**
     * If either bound is null, every game is returned; otherwise both ends are inclusive, so with
     * bounds 100 and 200, games at 100 and 200 are kept and a game at 201 is dropped.
     */
    private static GameCompletedItem[] getGamesInPeriod(Long startEventTime, Long endEventTime, GameCompletedItem[] games) {
        if (startEventTime == null || endEventTime == null) {
            return games;
        } else {
            List<GameCompletedItem> result = new ArrayList<>();
            for (GameCompletedItem g : games) {
                if (g.startTimestamp >= startEventTime && g.startTimestamp <= endEventTime) {
                    result.add(g);
                }
            }
            // The filtered games keep the newest-first order of the sorted input.
            return result.toArray(new GameCompletedItem[result.size()]);
        }
    }

    public static class CompletedGamesOperation implements ModelOperation<CompletedGames> {
        private final long teamId;
        private final String tournamentId;
        /**
         * Left null by the two-argument constructor, which turns off period filtering.
         */
        private Long endEventTime;
        private Long startEventTime;

        public CompletedGamesOperation(long teamId, String tournamentId) {
            this.teamId = teamId;
            this.tournamentId = tournamentId;
        }

        public CompletedGamesOperation(long teamId, String tournamentId, Long startEventTime, Long endEventTime) {
            this.teamId = teamId;
            this.tournamentId = tournamentId;
            this.endEventTime = endEventTime;
            this.startEventTime = startEventTime;
        }

        @Override
        public CompletedGames perform(Context context) throws ModelOperationException {
            try {
                return getCompletedGames(teamId, tournamentId, startEventTime, endEventTime);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException |
                    UserNotAuthorizedException | MissingPreviousAuthorizationException e) {
                throw new ModelOperationException(e);
            }
        }
    }
}

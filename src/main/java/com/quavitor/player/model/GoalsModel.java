/*
 * Reads and refreshes a player's shooting goals and goal performance. getUserGoals queries two
 * content-provider tables filtered by the current user id and wraps the resulting cursors in a
 * UserGoals. refreshGoalsData fetches the performance JSON from the backend, maps it with Gson,
 * and writes the performance and goals objects into the cache. UserGoalsOperationSet connects
 * these two paths to the cached-data loader contract through the Model2x instance's goalsModel and
 * wraps failures in ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.GoalPerformance;
import com.quavitor.player.obj.PlayerGoal;
import com.quavitor.player.obj.PlayerGoalPerformance;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

public class GoalsModel {

    /**
     * Supplies the user id for the query selections and the login for the backend request.
     */
    private final UserModel userModel;

    GoalsModel(UserModel userModel) {
        this.userModel = userModel;
    }

    UserGoals getUserGoals(Context context) throws STModelException {
        // The goals cursor is opened first. If opening the performance cursor fails, the goals
        // cursor is closed before the rethrow so it does not stay open. On success neither cursor
        // is closed here; both are handed to UserGoals.
        final GoalsCursor goalsCursor = getGoalsCursor(context);
        try {
            final GoalsPerformanceCursor goalsPerformanceCursor = getGoalsPerformanceCursor(context);
            return new UserGoals(goalsCursor, goalsPerformanceCursor);
        } catch (STModelException | RuntimeException e) {
            goalsCursor.close();
            throw e;
        }
    }

    private GoalsPerformanceCursor getGoalsPerformanceCursor(Context context) throws STModelException {
        // No sort order and no cancellation signal are passed. The single selection argument is
        // the user id as a decimal string.
        Cursor cursor = ContentResolverCompat.
                query(context.getContentResolver(),
                        DB_GOALS_PERFORMANCE_STORAGE.GOALS_PERFORMANCE_URI,
                        DB_GOALS_PERFORMANCE_STORAGE.playerGoalPerformanceProjection,
                        DB_GOALS_PERFORMANCE_STORAGE.SELECTION,
                        new String[]{String.valueOf(userModel.getUserID(context))},
                        null, null);
        return new GoalsPerformanceCursor(cursor);
    }

    private GoalsCursor getGoalsCursor(Context context) throws STModelException {
        Cursor cursor = ContentResolverCompat.
                query(context.getContentResolver(),
                        DB_GOALS_STORAGE.GOALS_URI,
                        DB_GOALS_STORAGE.playerGoalProjection,
                        DB_GOALS_STORAGE.SELECTION,
                        new String[]{String.valueOf(userModel.getUserID(context))},
                        null, null);
        return new GoalsCursor(cursor);
    }

    void refreshGoalsData(Context context) throws ServerResponseParseException,
            Backend.ErrorFromServer, IOException, ExpiredAccessTokenException,
            UserNotAuthorizedException, MissingPreviousAuthorizationException,
            ContentProviderCacheException, STModelException {
        // The login is percent-escaped with Uri.encode before it becomes the request's format
        // argument, so reserved characters such as spaces or '@' are escaped.
        final JsonElement performanceJsonElement = Lookup.getInstance().lookup(Backend.class)
                .getJSON(this, R.string.request_player_goal_performance,
                        Uri.encode(userModel.getUserData(context).getLogin()));

        final PlayerGoalPerformance goalPerformance = GsonHolder.getGSONInstance()
                .fromJson(performanceJsonElement, PlayerGoalPerformance.class);

        // Both records take the user id from the response envelope before saving, so the cached
        // rows match the USER_ID selection used by the read queries.
        final GoalPerformance dbPerformance = goalPerformance.getGoalPerformance();
        dbPerformance.setUserId(goalPerformance.getUserId());
        final PlayerGoal dbGoals = goalPerformance.getGoals();
        dbGoals.setUserId(goalPerformance.getUserId());

        // Performance is saved before goals. If the second save fails, the cache holds the new
        // performance with the old goals.
        Cache.saveToCache2x(context, dbPerformance);
        Cache.saveToCache2x(context, dbGoals);
    }

    public static class UserGoalsOperationSet implements CachedDataOperationSet<UserGoals> {

        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

        @Override
        public UserGoals loadCachedData(Context context) throws ModelOperationException {
            try {
                return model2x.goalsModel.getUserGoals(context);
            } catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        @Override
        public void refreshCache(Context context) throws ModelOperationException {
            try {
                model2x.goalsModel.refreshGoalsData(context);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException |
                    UserNotAuthorizedException | MissingPreviousAuthorizationException |
                    ContentProviderCacheException | STModelException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Query constants for the goal performance table. Its projection adds the AVG_ columns on top
     * of the goal columns.
     */
    private static final class DB_GOALS_PERFORMANCE_STORAGE {
        private static final String SELECTION = "USER_ID = ? ";
        private static final Uri GOALS_PERFORMANCE_URI =
                QuaviTorContract.contentUri(QuaviTorContract.PlayerGoalPerformanceTable.class);
        private static final String playerGoalPerformanceProjection[] = new String[]{
                "USER_ID",
                "SHOOTING_PRC",
                "FREE_THROW_PRC",
                "SHOTS_PER_WEEK",
                "THREE_POINTS_PRC",
                "AVG_SHOOTING_PRC",
                "AVG_FREE_THROW_PRC",
                "AVG_SHOTS_PER_WEEK",
                "AVG_THREE_POINTS_PRC"
        };
    }

    /**
     * Query constants for the goal table, filtered by the same USER_ID selection.
     */
    private static final class DB_GOALS_STORAGE {
        private static final String SELECTION = "USER_ID = ? ";
        private static final Uri GOALS_URI =
                QuaviTorContract.contentUri(QuaviTorContract.PlayerGoalTable.class);
        private static final String[] playerGoalProjection = new String[]{
                "USER_ID", "SHOOTING_PRC", "FREE_THROW_PRC",
                "SHOTS_PER_WEEK", "THREE_POINTS_PRC"
        };
    }
}

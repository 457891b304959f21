/*
 * Fetches the shots of one game or one practice by queueing a request on the app's shared Volley
 * queue, and reports the outcome through ShootDownloadListener. On a response the current user's
 * id is looked up and used to convert the JSON into Shot objects; on an error the message goes to
 * ExceptionsHandler before the failure callback runs. Both methods return at once, and the result
 * arrives later in the listeners.
 */
package com.quavitor.player.statistics.statisticutils;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.team.stats.GamesShots;
import com.quavitor.player.network.team.stats.PracticesShots;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.Lookup;

import java.util.List;

public class StatisticSingleEventShotUploader {

    public static void uploadShootsForSingleGame(final Context context, String gameId, long userOnTeamId, final ShootDownloadListener callback) {
        App.get().queue().add(new GamesShots(App.get(), gameId,
                userOnTeamId,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The user id is read when the response arrives, not when the request is
                        // queued.
                        final long userId = Lookup.getInstance().lookup(Model2x.class).user.getUserID(context);
                        List<ShotChartView.Shot> shotList = ShotChartView.Shot.convertShotsJSON(response, userId);

                        callback.onShootsDownloadSuccessful(shotList);
                    }
                },

                new HttpRequest.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMessage error) {
                        ExceptionsHandler.handleUserAwareExceptionNew(context, new RuntimeException(error.message), error.error_description);

                        callback.onShotsDownloadFailed();
                    }
                })
        );
    }

    /**
     * Same flow as the game variant, with the fixed string "scrimmage" passed to PracticesShots
     * alongside the practice id and the user-on-team id.
     */
    public static void uploadShootsForSinglePractice(final Context context, String practiceId, long userOnTeamId, final ShootDownloadListener callback) {
        App.get().queue().add(new PracticesShots(
                App.get(),
                practiceId,
                userOnTeamId,
                "scrimmage",
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        final long userId = Lookup.getInstance().lookup(Model2x.class).user.getUserID(context);
                        List<ShotChartView.Shot> shotList = ShotChartView.Shot.convertShotsJSON(response, userId);
                        callback.onShootsDownloadSuccessful(shotList);
                    }
                },
                new HttpRequest.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMessage error) {
                        ExceptionsHandler.handleUserAwareExceptionNew(context, new RuntimeException(error.message), error.error_description);

                        callback.onShotsDownloadFailed();
                    }
                }
        ));
    }


    /**
     * Callers get either the converted shot list or a failure signal with no details, since the
     * error itself is handled before the failure call.
     */
    public interface ShootDownloadListener {
        void onShootsDownloadSuccessful(List<ShotChartView.Shot> shotList);

        void onShotsDownloadFailed();
    }
}

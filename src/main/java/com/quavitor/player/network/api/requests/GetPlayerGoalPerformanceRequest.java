/*
 * Fetches a player's goal performance for one user name and stores its two nested parts in the
 * local cache instead of returning them. createArguments puts the user name into the Bundle that
 * getEndpoint later reads and percent-encodes into the path. The response handler parses the whole
 * payload into a PlayerGoalPerformance. It then copies the outer user id onto the nested
 * GoalPerformance and PlayerGoal and saves each one separately.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.GoalPerformance;
import com.quavitor.player.obj.PlayerGoal;
import com.quavitor.player.obj.PlayerGoalPerformance;

public class GetPlayerGoalPerformanceRequest extends STGetRequest {
    private static String ARG_USER_NAME = "ARG_USER_NAME";

    public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                PlayerGoalPerformance playerGoalPerformance = GsonHolder.getGSONInstance().fromJson(
                        responseData, PlayerGoalPerformance.class);

                // The user id is copied from the outer object onto each nested object before it is
                // saved, so both cached entries are tied to the same user.
                GoalPerformance goalPerformance = playerGoalPerformance.getGoalPerformance();
                goalPerformance.setUserId(playerGoalPerformance.getUserId());
                try {
                    Cache.saveToCache(context, goalPerformance);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving player goal performance", e);
                }

                PlayerGoal playerGoal = playerGoalPerformance.getGoals();
                playerGoal.setUserId(playerGoalPerformance.getUserId());
                // The two saves are independent: if this second save fails, the goal performance
                // from the first save is already cached when the HttpRequestException is thrown.
                try {
                    Cache.saveToCache(context, playerGoal);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving player goal", e);
                }

                // No Bundle is returned, so callers read the results from the cache rather than
                // from the response.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_player_goal_performance,
                Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }
}

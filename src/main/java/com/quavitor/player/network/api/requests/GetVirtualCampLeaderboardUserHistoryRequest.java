/*
 * Fetches one user's workout results within a virtual camp, optionally filtered by name. It caches
 * the full summaries and returns condensed versions. createArguments stores the camp id, user id
 * and name filter. getEndpoint builds an absolute OkHttp HttpUrl on BuildConfig.WEB_SERVICE_PATH
 * so it can add the query parameter, then strips that prefix to return a relative path. The
 * handler saves the WorkoutResultsSummary array and fails the request if that save fails. It then
 * builds one WorkoutResultsSummaryShort per summary, holding the name, end time, total attempts
 * and total makes. getWorkouts reads that array back from the result Bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.WorkoutResultsSummary;
import com.quavitor.player.obj.WorkoutResultsSummaryShort;

import okhttp3.HttpUrl;

public class GetVirtualCampLeaderboardUserHistoryRequest extends STGetRequest {
    private static String ARG_CAMP_ID = "ARG_CAMP_ID";
    private static String ARG_USER_ID = "ARG_USER_ID";
    private static String ARG_NAME_FILTER = "ARG_NAME_FILTER";

    private static String RESULT_WORKOUTS = "RESULT_WORKOUTS";
    public static Bundle createArguments(long campId, long userId, String filterName) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_CAMP_ID, campId);
        arguments.putLong(ARG_USER_ID, userId);
        arguments.putString(ARG_NAME_FILTER, filterName);
        return arguments;
    }

    public static WorkoutResultsSummaryShort[] getWorkouts(Bundle retval) {
        // Bundle.getParcelableArray returns null when no RESULT_WORKOUTS entry exists, and the
        // cast passes null through.
        return (WorkoutResultsSummaryShort[]) retval.getParcelableArray(RESULT_WORKOUTS);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {

                WorkoutResultsSummary[] summaries = GsonHolder.getGSONInstance().fromJson(responseElement, WorkoutResultsSummary[].class);
                try {
                    // The cache is written before the short summaries are built, and a failed save
                    // aborts the request, so a result Bundle is returned only when the full data
                    // is cached.
                    Cache.saveList(context, summaries);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving leaderboard workout results", e);
                }

                // The short array keeps the response order: shortSummaries[i] is built from
                // summaries[i].
                WorkoutResultsSummaryShort[] shortSummaries = new WorkoutResultsSummaryShort[summaries.length];
                for (int summaryIndex = 0; summaryIndex < summaries.length; summaryIndex++) {
                    WorkoutResultsSummary summary = summaries[summaryIndex];
                    WorkoutResultsSummaryShort sShort = new WorkoutResultsSummaryShort();
                    sShort.setId(summary.getId());
                    sShort.setTsEnd(summary.getTsEnd());
                    // The workout definition name is preferred. Without a definition, the first
                    // drill's definition name is used, which requires the summary to hold at least
                    // one drill.
                    if (summary.getWorkoutDefinition() != null) {
                        sShort.setName(summary.getWorkoutDefinition().getName());
                    } else {
                        sShort.setName(summary.getDrills().get(0).getDrillDefinition().getName());
                    }

                    int attempts = 0;
                    int makes = 0;
                    // The totals are summed over all drills. Drills with 10 attempts and 6 makes
                    // and with 15 attempts and 9 makes give 25 attempts and 15 makes.
                    for (WorkoutResultsSummary.DrillResultsSummary drill : summary.getDrills()) {
                        attempts += drill.getAttemptCount();
                        makes += drill.getMakeCount();
                    }

                    sShort.setMakes(makes);
                    sShort.setAttempts(attempts);
                    shortSummaries[summaryIndex] = sShort;
                }

                // The capacity of 1 matches the single entry stored below.
                Bundle retval = new Bundle(1);
                retval.putParcelableArray(RESULT_WORKOUTS, shortSummaries);
                return retval;
            }
        };

    }

    @Override
    protected String getEndpoint(Context context) {
        // The relative path from the resource is appended to the service base so that
        // HttpUrl.parse gets a full URL it can build on.
        HttpUrl url = HttpUrl.parse(com.quavitor.player.BuildConfig.WEB_SERVICE_PATH + context.getString(R.string.request_get_virtual_camp_leaderboard_user_history, getArguments().getLong(ARG_CAMP_ID), getArguments().getLong(ARG_USER_ID)));

        HttpUrl.Builder builder = url.newBuilder();
        String name = getArguments().getString(ARG_NAME_FILTER);
        // TextUtils.isEmpty treats null and "" alike, so in both cases no name parameter is added.
        if (!TextUtils.isEmpty(name)) {
            // addQueryParameter percent-encodes the filter value, so spaces and symbols in a name
            // are carried safely.
            builder.addQueryParameter("name", name);
        }
        url = builder.build();
        String relativeUrl = url.toString().replace(com.quavitor.player.BuildConfig.WEB_SERVICE_PATH, ""); // without leading /

        return relativeUrl;
    }
}

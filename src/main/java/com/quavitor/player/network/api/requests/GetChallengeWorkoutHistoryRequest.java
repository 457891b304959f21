/*
 * GETs one page of workout activity for a challenge and returns the parsed ChallengeWorkoutHistory
 * as a Parcelable under RESULT_WORKOUT_ACTIVITY. The challenge id goes into the path, and limit
 * and offset are appended as query values. Nothing is cached.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ChallengeWorkoutHistory;

public class GetChallengeWorkoutHistoryRequest extends STGetRequest {

    private static String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";

    public static String RESULT_WORKOUT_ACTIVITY = "RESULT_WORKOUT_ACTIVITY";

    /**
     * The limit and offset are passed through unchanged as query values, and the challenge id is
     * encoded when the endpoint is built.
     */
    public static Bundle createArguments(String challangeId, int limit, int offset) {
        Bundle arg = new Bundle();
        arg.putString(ARG_CHALLENGE_ID, challangeId);
        arg.putInt(ARG_LIMIT, limit);
        arg.putInt(ARG_OFFSET, offset);
        return arg;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                ChallengeWorkoutHistory workoutHistory = GsonHolder.getGSONInstance().fromJson(responseData, ChallengeWorkoutHistory.class);
                // The capacity hint of 1 matches the single entry stored.
                Bundle result = new Bundle(1);
                // The parsed object is stored as is, so a JSON null reply puts a null under the
                // key.
                result.putParcelable(RESULT_WORKOUT_ACTIVITY, workoutHistory);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The id is Uri.encoded into the path, then the numbers are concatenated raw; limit 20 and
        // offset 40 give "...?limit=20&offset=40".
        return context.getString(R.string.request_get_challenge_workout_activity, Uri.encode(getArguments().getString(ARG_CHALLENGE_ID)))
                + "?limit=" + getArguments().getInt(ARG_LIMIT) + "&offset=" + getArguments().getInt(ARG_OFFSET);
    }
}

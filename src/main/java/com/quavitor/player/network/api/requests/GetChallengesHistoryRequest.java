/*
 * GETs one page of the user's global challenge history and returns the parsed
 * GlobalChallengeHistory as a Parcelable under RESULT_HISTORY. Only limit and offset are sent, as
 * query values appended to a fixed endpoint, and nothing is cached.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.GlobalChallengeHistory;

public class GetChallengesHistoryRequest extends STGetRequest {

    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";

    public static String RESULT_HISTORY = "RESULT_HISTORY";

    /**
     * The two ints are read back only by getEndpoint.
     */
    public static Bundle createArguments(int limit, int offset) {
        Bundle arg = new Bundle();
        arg.putInt(ARG_LIMIT, limit);
        arg.putInt(ARG_OFFSET, offset);
        return arg;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                GlobalChallengeHistory challengeHistory = GsonHolder.getGSONInstance().fromJson(responseData, GlobalChallengeHistory.class);
                // Single-entry Bundle; a JSON null reply stores null under RESULT_HISTORY.
                Bundle result = new Bundle(1);
                result.putParcelable(RESULT_HISTORY, challengeHistory);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Query values are concatenated without encoding, which is enough for ints; limit 10 and
        // offset 0 give "...?limit=10&offset=0".
        return context.getString(R.string.request_get_challenges_history) + "?limit=" +
                getArguments().getInt(ARG_LIMIT) + "&offset=" + getArguments().getInt(ARG_OFFSET);
    }

}

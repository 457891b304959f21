/*
 * Requests one page of a global challenge leaderboard and returns it as a parcelable
 * GlobalChallengeLeaderboard. createArguments stores the challenge id and paging values,
 * getEndpoint turns them into the path and query, and the handler maps the whole response body
 * with the shared Gson instance.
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
import com.quavitor.player.obj.GlobalChallengeLeaderboard;

public class GetGlobalChallengeLeaderboardRequest extends STGetRequest {

    private static String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";

    /**
     * Callers read the parsed leaderboard from the result Bundle under this public key.
     */
    public static String RESULT_LEADERBOARD = "RESULT_LEADERBOARD";

    public static Bundle createArguments(String challengeId, int limit, int offset) {
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_ID, challengeId);
        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // The whole data element is mapped onto GlobalChallengeLeaderboard, and the result
                // is stored without further checks.
                GlobalChallengeLeaderboard result = GsonHolder.getGSONInstance().fromJson(data, GlobalChallengeLeaderboard.class);
                Bundle bundle = new Bundle(1);
                bundle.putParcelable(RESULT_LEADERBOARD, result);
                return bundle;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Uri.encode keeps the challenge id inside one path segment, so an id like a b becomes
        // a%20b. Paging is then appended, so limit 20 and offset 40 give ?limit=20&offset=40.
        return context.getString(R.string.request_get_challenge_leaderboard,
                Uri.encode(getArguments().getString(ARG_CHALLENGE_ID))) +
                "?limit=" +
                getArguments().getInt(ARG_LIMIT) +
                "&offset=" +
                getArguments().getInt(ARG_OFFSET);
    }
}

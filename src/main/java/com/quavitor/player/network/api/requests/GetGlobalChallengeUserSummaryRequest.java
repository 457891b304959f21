/*
 * Fetches the current user's summary for one global challenge and returns it as a parcelable
 * GlobalChallengeUserSummary. The challenge id goes in through createArguments, is percent-encoded
 * into the endpoint path, and the parsed object comes back under a private key that only
 * getSummaryResult reads.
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
import com.quavitor.player.obj.GlobalChallengeUserSummary;

public class GetGlobalChallengeUserSummaryRequest extends STGetRequest {

    private static final String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static final String RESULT_SUMMARY = "RESULT_SUMMARY";

    /**
     * The result key is private, so callers must use this accessor on the Bundle returned by the
     * handler.
     */
    public static GlobalChallengeUserSummary getSummaryResult(Bundle result){
        return result.getParcelable(RESULT_SUMMARY);
    }

    public static Bundle createArguments(String challengeId){
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_ID, challengeId);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler(){
            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // Gson maps the entire data element onto the summary type; no fields are checked
                // before the result is stored.
                GlobalChallengeUserSummary serverResult = GsonHolder.getGSONInstance().fromJson(data, GlobalChallengeUserSummary.class);
                Bundle result = new Bundle(1);
                result.putParcelable(RESULT_SUMMARY, serverResult);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The encoded challenge id fills the single placeholder in the resource string; characters
        // such as a slash or a space are escaped.
        return context.getString(R.string.request_get_global_challenge_user_summary,
                Uri.encode(getArguments().getString(ARG_CHALLENGE_ID)));
    }
}

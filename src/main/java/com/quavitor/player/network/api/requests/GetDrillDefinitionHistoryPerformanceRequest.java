/*
 * GETs one user's history performance for a drill definition and returns it in a Bundle. A reply
 * that has neither a high nor a low score is stored as null. The result key is private, so callers
 * read it back through getDrillHistoryResult.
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
import com.quavitor.player.obj.WorkoutDrillHistoryPerformance;

public class GetDrillDefinitionHistoryPerformanceRequest extends STGetRequest {

    private static final String ARG_DRILL_DEF_ID = "ARG_DRILL_DEF_ID";
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    /**
     * Private key; getDrillHistoryResult is the only reader.
     */
    private static final String RESULT_HISTORY_PERFORMANCE = "RESULT_HISTORY_PERFORMANCE";

    /**
     * Returns null when the handler stored null, meaning no scores came back.
     */
    public static WorkoutDrillHistoryPerformance getDrillHistoryResult(Bundle b) {
        return b.getParcelable(RESULT_HISTORY_PERFORMANCE);
    }

    public static Bundle createArguments(String drillDEfId, String userName) {
        Bundle arg = new Bundle();
        arg.putString(ARG_DRILL_DEF_ID, drillDEfId);
        arg.putString(ARG_USER_NAME, userName);
        return arg;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                WorkoutDrillHistoryPerformance result = GsonHolder.getGSONInstance().fromJson(responseData, WorkoutDrillHistoryPerformance.class);
                Bundle bundle = new Bundle(1);
                // Only both scores missing counts as empty: a high score of null with a low score
                // of 5 is kept, while null and null is replaced by null.
                if(result == null || (result.getHighScore() == null && result.getLowScore() == null)) {
                    result = null;
                }
                bundle.putParcelable(RESULT_HISTORY_PERFORMANCE, result);
                return bundle;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The username is Uri.encoded and the drill id is inserted as given; they are passed in
        // that order, so the resource placeholders have to follow it.
        return context.getString(R.string.request_drill_def_history, Uri.encode(getArguments().getString(ARG_USER_NAME)), getArguments().getString(ARG_DRILL_DEF_ID));
    }

}

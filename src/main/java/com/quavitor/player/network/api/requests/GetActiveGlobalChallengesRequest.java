/*
 * GETs the active global challenges, replaces the cached challenge table with the active and open
 * lists from the reply, and returns how many open challenges there are. The delete uses the URI
 * from contentUriNoNotify before either list is saved. A failed save is only logged, so the
 * handler still returns the count.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ActiveGlobalChallenges;
import com.quavitor.player.utils.log.Log;

public class GetActiveGlobalChallengesRequest extends STGetRequest {

    /**
     * Declared here but not written by the handler below.
     */
    public static final String RESULT_CHALLENGES = "RESULT_CHALLENGES";
    /**
     * The key's string value differs from the constant's name, so readers have to use the constant
     * rather than a literal.
     */
    public static final String RESULT_OPENED_CHALLENGES_LENGTH = "RESULT_OPEN_CHALLENGES_LENGTH";


    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                Bundle result = new Bundle();
                ActiveGlobalChallenges data = GsonHolder.getGSONInstance().fromJson(responseData, ActiveGlobalChallenges.class);

                // Clearing old challenges
                context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ChallengeTable.class), null, null);

                // The table has already been emptied, so if either save throws, the cache stays
                // empty or holds only the active list; the error is logged and swallowed instead
                // of failing the request.
                try {
                    Cache.saveList(context, data.getActiveChallenges());
                    Cache.saveList(context, data.getOpenChallenges());
                } catch (Exception e) {
                    Log.e(TAG, "Error saving challenges");
                }

                // A missing open list is reported as 0; a reply with three open challenges gives
                // 3.
                if (data.getOpenChallenges() != null) {
                    result.putInt(RESULT_OPENED_CHALLENGES_LENGTH, data.getOpenChallenges().length);
                } else {
                    result.putInt(RESULT_OPENED_CHALLENGES_LENGTH, 0);
                }


                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Fixed endpoint; the request takes no arguments.
        return context.getString(R.string.request_get_active_global_challenges);
    }

}

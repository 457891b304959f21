/*
 * Requests one page of a user's manual workout history. The user name and paging values go into
 * the endpoint resource string. Parsing is left to ManualWorkoutsHistoryResponseHandler, and
 * getResultsCount reads a count from its result Bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.ManualWorkoutsHistoryResponseHandler;

public class GetManualWorkoutHistoryRequest extends STGetRequest {

    private static String ARG_USER_NAME = "ARG_USER_NAME";
    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";

    /**
     * The user name is percent-encoded later in getEndpoint, so it is passed raw here.
     */
    public static Bundle createArguments(String userName, int limit, int offset){
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        return args;
    }

    /**
     * Bundle.getInt returns 0 when RESULT_COUNT is missing, so an empty page and a missing count
     * look the same.
     */
    public static int getResultsCount(Bundle result){
        return result.getInt("RESULT_COUNT");
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new ManualWorkoutsHistoryResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        // Placeholders are filled in this order: encoded user name, then limit, then offset.
        return context.getString(R.string.request_manual_workout_history,
                Uri.encode(getArguments().getString(ARG_USER_NAME)), getArguments().getInt(ARG_LIMIT),
                getArguments().getInt(ARG_OFFSET));
    }
}

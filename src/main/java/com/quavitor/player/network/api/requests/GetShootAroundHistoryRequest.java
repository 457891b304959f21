/*
 * Requests one page of a user's shoot-around history, using offset and limit for paging. It shares
 * WorkoutHistoryResponseHandler with the other workout history requests.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.WorkoutHistoryResponseHandler;

public class GetShootAroundHistoryRequest extends STGetRequest {
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_OFFSET = "ARG_OFFSET";
    private static final String ARG_LIMIT = "ARG_LIMIT";

    /**
     * Reads the RESULT_COUNT int from a result Bundle; Bundle.getInt returns 0 when the key is
     * absent.
     */
    public static int getCount(Bundle bundle) {
        return bundle.getInt("RESULT_COUNT");
    }

    public static Bundle createArguments(String userName, int offset, int limit) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putInt(ARG_OFFSET, offset);
        args.putInt(ARG_LIMIT, limit);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new WorkoutHistoryResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        // The limit is passed before the offset, so this order must match the placeholders in the
        // string resource. Swapping the two would request the wrong page size and position.
        return context.getString(R.string.request_shoot_around_history,
                Uri.encode(getArguments().getString(ARG_USER_NAME)),
                getArguments().getInt(ARG_LIMIT),
                getArguments().getInt(ARG_OFFSET));
    }
}

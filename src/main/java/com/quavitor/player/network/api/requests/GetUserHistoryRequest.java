/*
 * Requests one page of a user's workout history by user name, offset and limit. The shared
 * WorkoutHistoryResponseHandler handles the reply, and getCount reads the count from the result
 * Bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.WorkoutHistoryResponseHandler;

public class GetUserHistoryRequest extends STGetRequest {
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_OFFSET = "ARG_OFFSET";
    private static final String ARG_LIMIT = "ARG_LIMIT";

    public static Bundle createArguments(String userName, int offset, int limit) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putInt(ARG_OFFSET, offset);
        args.putInt(ARG_LIMIT, limit);

        return args;
    }

    /**
     * Returns 0 when the Bundle has no RESULT_COUNT entry, because Bundle.getInt defaults to zero.
     */
    public static int getCount(Bundle bundle) {
        return bundle.getInt("RESULT_COUNT");
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new WorkoutHistoryResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        Bundle args = getArguments();
        // The limit comes before the offset in the format arguments. For offset 20 and limit 10,
        // the resource receives 10 and then 20.
        return context.getString(R.string.request_get_user_history,
                Uri.encode(args.getString(ARG_USER_NAME)),
                args.getInt(ARG_LIMIT),
                args.getInt(ARG_OFFSET));
    }
}

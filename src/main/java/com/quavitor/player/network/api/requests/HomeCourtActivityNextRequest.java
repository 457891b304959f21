/*
 * Builds the GET request that pages further through the stored home-court activity.
 * createArguments packs a limit, an offset and a top timestamp into a Bundle, and getEndpoint
 * formats them into the request_homecourt_activity_next string resource. The response goes
 * straight to HomecourtActivityMessagesResponseHandler with no local delete, so earlier pages stay
 * stored.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.HomecourtActivityMessagesResponseHandler;

import java.util.Date;

public class HomeCourtActivityNextRequest extends STGetRequest {
    private static final String ARG_LIMIT = "ARG_LIMIT";
    private static final String ARG_OFFSET = "ARG_OFFSET";
    private static final String ARG_TOP_DATE_TIME = "ARG_TOP_DATE_TIME";

    public static Bundle createArguments(int limit, int offset, Date activityTopDate) {

        Bundle args = new Bundle(3);

        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        // The Date is stored as epoch milliseconds, so a Date 5,000 ms after the epoch is sent as
        // 5000; a null Date throws here.
        args.putLong(ARG_TOP_DATE_TIME, activityTopDate.getTime());

        return args;
    }

    public static boolean hasMoreElements(Bundle resultData) {

        return resultData.getBoolean("RESULT_HAS_MORE");

    }

    @Override
    protected String getEndpoint(Context context) {
        Bundle args = getArguments();

        return context.getString(R.string.request_homecourt_activity_next,
                args.getInt(ARG_LIMIT),
                args.getInt(ARG_OFFSET),
                args.getLong(ARG_TOP_DATE_TIME)
        );
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new HomecourtActivityMessagesResponseHandler();
    }
}

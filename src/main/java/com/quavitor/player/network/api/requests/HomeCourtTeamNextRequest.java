/*
 * Requests a further page of team cards by limit, offset and top timestamp, optionally for one
 * team. It hands the response to HomecourtTeamMessagesResponseHandler without deleting anything
 * locally, so rows from earlier pages are kept. The four-argument createArguments adds the team
 * id, and getEndpoint switches to the filtered string resource whenever that key is present.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.HomecourtTeamMessagesResponseHandler;

import java.util.Date;

public class HomeCourtTeamNextRequest extends STGetRequest {
    private static final String ARG_LIMIT = "ARG_LIMIT";
    private static final String ARG_OFFSET = "ARG_OFFSET";
    private static final String ARG_TOP_DATE_TIME = "ARG_TOP_DATE_TIME";
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";

    public static Bundle createArguments(int limit, int offset, Date activityTopDate) {

        Bundle args = new Bundle(3);

        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        args.putLong(ARG_TOP_DATE_TIME, activityTopDate.getTime());

        return args;
    }

    /**
     * Uses the same keys as the three-argument overload plus ARG_TEAM_ID, whose presence alone
     * selects the filtered endpoint.
     */
    public static Bundle createArguments(int limit, int offset, Date activityTopDate, long teamId) {

        Bundle args = new Bundle(4);

        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        args.putLong(ARG_TOP_DATE_TIME, activityTopDate.getTime());
        args.putLong(ARG_TEAM_ID, teamId);

        return args;
    }

    public static boolean hasMoreElements(Bundle resultData){
        return resultData.getBoolean("RESULT_HAS_MORE");
    }

    @Override
    protected String getEndpoint(Context context) {
        Bundle args = getArguments();
        // The format argument order differs between the resources: the filtered one takes team id,
        // limit, offset and timestamp, the other limit, offset and timestamp. Example: limit 20,
        // offset 40 and a Date 5,000 ms after the epoch give 20, 40, 5000.
        return args.containsKey(ARG_TEAM_ID)
                ? context.getString(R.string.request_homecourt_team_next_with_filter,
                args.getLong(ARG_TEAM_ID),
                args.getInt(ARG_LIMIT),
                args.getInt(ARG_OFFSET),
                args.getLong(ARG_TOP_DATE_TIME))
                : context.getString(R.string.request_homecourt_team_next,
                args.getInt(ARG_LIMIT),
                args.getInt(ARG_OFFSET),
                args.getLong(ARG_TOP_DATE_TIME));
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new HomecourtTeamMessagesResponseHandler();
    }
}

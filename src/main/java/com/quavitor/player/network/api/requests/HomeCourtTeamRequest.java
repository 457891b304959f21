/*
 * Loads the first page of team cards with a limit, optionally for one team, and replaces the
 * stored cards rather than appending to them. Before HomecourtTeamMessagesResponseHandler sees the
 * data, rows with LOCAL_MESSAGE_TYPE 3 are deleted, restricted to the given team when its id is
 * positive. getEndpoint picks the filtered or unfiltered string resource depending on whether a
 * team id was put in the arguments.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.HomecourtTeamMessagesResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class HomeCourtTeamRequest extends STGetRequest {
    private static final String ARG_LIMIT = "ARG_LIMIT";
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";

    /**
     * Without a team id, the handler reads 0 for ARG_TEAM_ID and clears every type-3 row, and
     * getEndpoint uses the unfiltered resource.
     */
    public static Bundle createArguments(int limit) {
        Bundle args = new Bundle(1);
        args.putInt(ARG_LIMIT, limit);
        return args;
    }

    public static Bundle createArguments(int limit, long teamId) {
        Bundle args = new Bundle(2);
        args.putInt(ARG_LIMIT, limit);
        args.putLong(ARG_TEAM_ID, teamId);
        return args;
    }

    public static boolean hasMoreElements(Bundle resultData) {
        return resultData.getBoolean("RESULT_HAS_MORE");
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // getLong defaults to 0 for an absent key here, unlike the -1 used in
        // HomeCourtTeamNewRequest; both values fail the teamId > 0 test below.
        final long teamId = getArguments().getLong(ARG_TEAM_ID);
        return new HomecourtTeamMessagesResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // clear the stored team messages (of the filtered team, if any) before the new ones are saved
                if (teamId > 0) {
                    context.getContentResolver().delete(
                            QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                            "LOCAL_MESSAGE_TYPE = ? and TEAM_ID = ? ",
                            new String[]{String.valueOf(3), String.valueOf(teamId)}
                    );
                } else {
                    context.getContentResolver().delete(
                            QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                            "LOCAL_MESSAGE_TYPE = ?",
                            new String[]{String.valueOf(3)}
                    );
                }
                return super.handleResponseData(context, data);
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Example: createArguments(20, 7) formats request_homecourt_team_with_filter with 7 and
        // then 20; createArguments(20) formats request_homecourt_team with 20.
        return getArguments().containsKey(ARG_TEAM_ID)
                ? context.getString(R.string.request_homecourt_team_with_filter,
                getArguments().getLong(ARG_TEAM_ID),
                getArguments().getInt(ARG_LIMIT))
                : context.getString(R.string.request_homecourt_team,
                getArguments().getInt(ARG_LIMIT)
        );
    }
}

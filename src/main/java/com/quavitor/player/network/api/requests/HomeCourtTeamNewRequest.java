/*
 * Fetches team cards newer than a top timestamp, optionally filtered to one team. The
 * createArguments overload decides the variant. With a team id, getEndpoint formats
 * request_homecourt_team_new_with_filter with the id and the timestamp; without one, it formats
 * request_homecourt_team_new with the timestamp only. When the echoed offset and limit are -1 and
 * 200, the handler deletes stored rows with LOCAL_MESSAGE_TYPE 3, limited to that team when a
 * positive team id was given.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.HomecourtTeamMessagesResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.util.Date;

public class HomeCourtTeamNewRequest extends STGetRequest {
    private static final String ARG_TOP_DATE_TIME = "ARG_TOP_DATE_TIME";
    private static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    private static final int MAX_NEW_ITEMS = 200;

    /**
     * This overload puts no ARG_TEAM_ID. That makes getEndpoint pick the unfiltered resource and
     * makes createSTResponseHandler fall back to -1.
     */
    public static Bundle createArguments(Date topTeamCardDate) {
        Bundle args = new Bundle(1);
        args.putLong(ARG_TOP_DATE_TIME, topTeamCardDate.getTime());
        return args;
    }

    public static Bundle createArguments(Date topTeamCardDate, long teamId) {
        Bundle args = new Bundle(2);
        args.putLong(ARG_TOP_DATE_TIME, topTeamCardDate.getTime());
        args.putLong(ARG_TEAM_ID, teamId);
        return args;
    }

    public static boolean hasMoreElements(Bundle resultData) {
        return resultData.getBoolean("RESULT_HAS_MORE");
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // The team id is read once, when the handler is built, and captured as a final local for
        // the anonymous class; -1 is the value for an absent key.
        final long teamId = getArguments().getLong(ARG_TEAM_ID, -1);
        return new HomecourtTeamMessagesResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {

                JsonObject jObj = data.getAsJsonObject();
                int offset = jObj.get("offset").getAsInt();
                // As in HomeCourtAlertsNewRequest, a missing offset or limit field makes get
                // return null and the getAsInt call throw before any delete.
                int limit = jObj.get("limit").getAsInt();
                /*
                 * Delete all stored team cards in case offset == -1 and limit == 200,
                 * so that the new data replaces them
                 */

                if (offset == -1 && limit == MAX_NEW_ITEMS) {

                    // Example: a team id of 42 deletes only type-3 rows with TEAM_ID 42; an absent
                    // id (-1) or a passed 0 deletes all type-3 rows.
                    if (teamId > 0) {
                        context.getContentResolver().delete(
                                QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                                "LOCAL_MESSAGE_TYPE = ? and TEAM_ID = ? ",
                                new String[]{String.valueOf(3), String.valueOf(teamId)}
                        );
                    } else {
                        context.getContentResolver().delete(
                                QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                                "LOCAL_MESSAGE_TYPE = ? ",
                                new String[]{String.valueOf(3)}
                        );
                    }

                }

                return super.handleResponseData(context, data);
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The branch depends on whether the key is present, not on the id's value, so a passed id
        // of 0 still uses the filtered endpoint.
        return getArguments().containsKey(ARG_TEAM_ID)
                ? context.getString(R.string.request_homecourt_team_new_with_filter,
                getArguments().getLong(ARG_TEAM_ID),
                getArguments().getLong(ARG_TOP_DATE_TIME)
        ) : context.getString(R.string.request_homecourt_team_new,
                getArguments().getLong(ARG_TOP_DATE_TIME)
        );
    }
}

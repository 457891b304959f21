/*
 * Fetches alerts newer than a given top timestamp. The response handler reads the offset and limit
 * the server echoes back. When these are -1 and 200, it deletes all stored HomeCourtMessageTable
 * rows with LOCAL_MESSAGE_TYPE 2 before passing the data on to
 * HomecourtAlertsMessagesResponseHandler. For any other pair it only passes the data on, and
 * existing rows are left untouched.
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
import com.quavitor.player.network.api.requests.handlers.HomecourtAlertsMessagesResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.util.Date;

public class HomeCourtAlertsNewRequest extends STGetRequest{

    private static final String ARG_TOP_DATE_TIME = "ARG_TOP_DATE_TIME";
    /**
     * Compared with the limit field in the response; the server must return exactly this value for
     * the replace case to trigger.
     */
    private static final int MAX_NEW_ITEMS = 200;

    public static Bundle createArguments(Date topAlert) {

        Bundle args = new Bundle(1);

        args.putLong(ARG_TOP_DATE_TIME, topAlert.getTime());

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new HomecourtAlertsMessagesResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {

                JsonObject jObj = data.getAsJsonObject();
                // JsonObject.get returns null for a missing key, so a response lacking offset or
                // limit throws a NullPointerException here before anything is deleted.
                int offset = jObj.get("offset").getAsInt();
                int limit = jObj.get("limit").getAsInt();
                /*
                 * Delete all stored alerts in case offset == -1 and limit == 200,
                 * so that the new data replaces them
                 */

                if (offset == -1 && limit == MAX_NEW_ITEMS) {
                    context.getContentResolver().delete(
                            QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                            "LOCAL_MESSAGE_TYPE = ? ",
                            new String[] {String.valueOf(2)}
                    );
                }

                return super.handleResponseData(context, data);
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_homecourt_alerts_new, getArguments().getLong(ARG_TOP_DATE_TIME));
    }
}

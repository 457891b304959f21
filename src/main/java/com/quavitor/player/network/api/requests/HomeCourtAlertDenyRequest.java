/*
 * Mirrors the accept request for the deny endpoint: a bodyless PUT to request_homecourt_alert_deny
 * for one alert id. On HTTP 200 the stored row with that SYSTEM_ID is deleted from
 * HomeCourtMessageTable, so a denied alert disappears locally just as an accepted one does.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.koushikdutta.ion.Response;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.net.HttpURLConnection;

public class HomeCourtAlertDenyRequest extends STPutRequest {

    private static final String ARG_ALERT_ID = "ARG_ALERT_ID";

    public static Bundle createArguments(String alertId) {
        Bundle args = new Bundle(1);
        args.putString(ARG_ALERT_ID, alertId);
        return args;
    }

    @Override
    public Bundle handleResponse (Context context, Response response) throws HttpRequestException {
        // super.handleResponse runs before the status check, and its Bundle is returned whether or
        // not the row was removed.
        Bundle result = super.handleResponse(context, response);

        //allowed only success
        boolean isSuccess = response.getHeaders().code() == HttpURLConnection.HTTP_OK;
        // Any non-200 status, even another 2xx, skips the delete and keeps the alert stored.
        if (isSuccess) {
            context.getContentResolver().delete(
                    QuaviTorContract.contentUri(QuaviTorContract.HomeCourtMessageTable.class),
                    "SYSTEM_ID = ?",
                    new String[] {getArguments().getString(ARG_ALERT_ID) }
            );
        }

        return result;
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        // With both methods returning null, the request has no body entity or data handler of its
        // own.
        return null;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return null;
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_homecourt_alert_deny, getArguments().getString(ARG_ALERT_ID));
    }
}

/*
 * Loads the full alert list from a fixed endpoint that takes no arguments. Before
 * HomecourtAlertsMessagesResponseHandler handles the data, it deletes every HomeCourtMessageTable
 * row with LOCAL_MESSAGE_TYPE 2. Each response that reaches the handler thus replaces the stored
 * alerts rather than adding to them.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.HomecourtAlertsMessagesResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class HomeCourtAlertsRequest extends STGetRequest {

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new HomecourtAlertsMessagesResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // Unlike in HomeCourtAlertsNewRequest, no offset or limit check guards this
                // delete; it runs on every response that reaches this handler.
                context.getContentResolver().delete(
                        QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                        "LOCAL_MESSAGE_TYPE = ?",
                        new String[] {String.valueOf(2)}
                );
                return super.handleResponseData(context, data);
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_homecourt_alerts);
    }
}

/*
 * Reverses a like by sending a DELETE request to the caller-supplied like URL. The response
 * handler then sets IS_LIKED to false on the HomeCourtExtraMessageDataTable rows that match the
 * message system id. It takes the same argument pair as HomecourtMessageLikeRequest, so a caller
 * can pass the same id and URL to either request.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STDeleteRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class HomecourtMessageUnlikeRequest extends STDeleteRequest {

    private static final String ARG_LIKE_URL = "ARG_LIKE_URL";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";

    public static Bundle createArguments (String messageSystemId, String likeUrl) {

        Bundle args = new Bundle(1);

        args.putString(ARG_LIKE_URL, likeUrl);
        args.putString(ARG_MESSAGE_ID, messageSystemId);

        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {

        return new STBaseResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {

                ContentValues cv = new ContentValues();
                cv.put("IS_LIKED", false);

                // The update count is ignored; if no row matches, nothing changes locally and no
                // row is created.
                context.getContentResolver().update(
                        QuaviTorContract.contentUri(QuaviTorContract.HomeCourtExtraMessageDataTable.class),
                        cv,
                        "MESSAGE_SYSTEM_ID = ?",
                        new String[] {HomecourtMessageUnlikeRequest.this.getArguments().getString(ARG_MESSAGE_ID)}
                );

                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // As in the like request, the URL from createArguments is the whole endpoint, used without
        // formatting.
        return getArguments().getString(ARG_LIKE_URL);
    }
}

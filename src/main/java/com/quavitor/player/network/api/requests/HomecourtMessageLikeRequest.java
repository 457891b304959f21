/*
 * Marks a home-court message as liked. It sends a bodyless PUT to a like URL supplied by the
 * caller. When the response data reaches the handler, it sets IS_LIKED to true on the
 * HomeCourtExtraMessageDataTable rows whose MESSAGE_SYSTEM_ID matches the given message id. The
 * local flag is written inside the response handler, after the server call rather than before it.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.utils.log.Log;

public class HomecourtMessageLikeRequest extends STPutRequest {

    private static final String ARG_LIKE_URL = "ARG_LIKE_URL";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";


    /**
     * The like URL is the request target and the message system id is the row selector; the two
     * are passed together.
     */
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
                cv.put("IS_LIKED", true);

                int updateCount = context.getContentResolver().update(
                        QuaviTorContract.contentUri(QuaviTorContract.HomeCourtExtraMessageDataTable.class),
                        cv ,
                        "MESSAGE_SYSTEM_ID = ? ",
                        new String[] {HomecourtMessageLikeRequest.this.getArguments().getString(ARG_MESSAGE_ID)}
                );

                // The count is only logged; zero means no extra-data row matched that message, and
                // nothing is inserted in that case.
                Log.d(TAG, "updateCount = " + updateCount);

                return null;
            }
        };
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return null;
    }

    @Override
    protected String getEndpoint(Context context) {
        // The stored URL is used verbatim as the endpoint, with no string resource or formatting.
        return getArguments().getString(ARG_LIKE_URL);
    }
}

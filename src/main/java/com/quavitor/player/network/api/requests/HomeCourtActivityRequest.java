/*
 * Loads the first page of home-court activity using a single limit argument. Before handing the
 * response to HomecourtActivityMessagesResponseHandler, it deletes every stored
 * HomeCourtMessageTable row whose LOCAL_MESSAGE_TYPE is 1. This request therefore replaces that
 * set of rows, where HomeCourtActivityNextRequest appends to it.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.HomecourtActivityMessagesResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class HomeCourtActivityRequest extends STGetRequest {
    private static final String ARG_LIMIT = "ARG_LIMIT";

    public static Bundle createArguments(int limit) {

        Bundle args = new Bundle(1);

        args.putInt(ARG_LIMIT, limit);

        return args;
    }

    public static boolean hasMoreElements(Bundle resultData) {
        // Reads the RESULT_HAS_MORE flag from the Bundle the handler returned; Bundle.getBoolean
        // yields false when the key is absent.
        return resultData.getBoolean("RESULT_HAS_MORE");
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_homecourt_activity,
                getArguments().getInt(ARG_LIMIT)
        );
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new HomecourtActivityMessagesResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement data) throws HttpRequestException {
                // clear the stored activity messages before the new ones are saved
                context.getContentResolver().delete(
                        QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                        "LOCAL_MESSAGE_TYPE = ?",
                        new String[] {String.valueOf(1)}
                );
                // The delete runs before super.handleResponseData, so it happens ahead of whatever
                // the parent handler does with the data; if the delete throws, the parent is never
                // reached.
                return super.handleResponseData (context, data);
            }
        };
    }
}

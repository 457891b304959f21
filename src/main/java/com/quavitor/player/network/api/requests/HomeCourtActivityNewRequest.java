/*
 * Requests Home Court activity messages for an endpoint built from a reference time. Processing is
 * delegated to HomecourtActivityMessagesResponseHandler, sometimes after clearing stored messages
 * first. createArguments stores the date as epoch milliseconds, which getEndpoint formats into the
 * path. The overriding handler reads offset and limit from the response root. When they equal -1
 * and MAX_NEW_ITEMS, it deletes rows whose LOCAL_MESSAGE_TYPE is 1 before handing the response to
 * the parent handler.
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
import com.quavitor.player.network.api.requests.handlers.HomecourtActivityMessagesResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

import java.util.Date;

public class HomeCourtActivityNewRequest extends STGetRequest {
    private static final String ARG_TOP_DATE_TIME = "ARG_TOP_DATE_TIME";

    /**
     * This is compared with the response's limit to recognise the case that triggers the delete.
     */
    private static final int MAX_NEW_ITEMS = 200;

    /**
     * topDate must be non-null, and only its millisecond value is kept.
     */
    public static Bundle createArguments(Date topDate) {
        Bundle arguments = new Bundle(1);
        arguments.putLong(ARG_TOP_DATE_TIME, topDate.getTime());
        return arguments;
    }
    /**
     * The "RESULT_HAS_MORE" key is never written in this class, and getBoolean returns false when
     * it is missing.
     */
    public static boolean hasMoreElements(Bundle result) {
        return result.getBoolean("RESULT_HAS_MORE");
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new HomecourtActivityMessagesResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                final JsonObject rootObj = responseElement.getAsJsonObject();
                // Both fields must be in the root object, because a missing one makes get return
                // null and the getAsInt call fail.
                final int offset = rootObj.get("offset").getAsInt();
                final int limit = rootObj.get("limit").getAsInt();
                // clear stored messages of local type 1 before the new ones are saved
                if (offset == -1 && limit == MAX_NEW_ITEMS) {
                    context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class),
                            "LOCAL_MESSAGE_TYPE = ? ", new String[] {String.valueOf(1)});
                }

                // Delegating after the delete ensures that messages saved by the parent handler
                // are not removed by it.
                return super.handleResponseData(context, responseElement);
            }
        };

    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_homecourt_activity_new, getArguments().getLong(ARG_TOP_DATE_TIME));
    }
}

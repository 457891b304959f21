/*
 * Sends a DELETE for a child account, named in the URL. When the server answers true, the child's
 * row is removed from the local users table. A false answer is reported as an error carrying a
 * localized message.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STDeleteRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public class DeleteChildAccountRequest extends STDeleteRequest {

    private static final String ARG_CHILD_USER_NAME = "ARG_CHILD_USER_NAME";

    public static Bundle createArguments(String childUserName) {
        Bundle args = new Bundle();
        args.putString(ARG_CHILD_USER_NAME, childUserName);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement jsonData) throws HttpRequestException {

                // getAsBoolean requires the response data to be a JSON boolean primitive. Any
                // other shape throws before either branch runs.
                boolean result = jsonData.getAsBoolean();

                if (result) {
                    ContentResolver cr = context.getContentResolver();
                    // The delete matches on user name, using the same argument that built the URL,
                    // so the local row removed is the account the server confirmed.
                    cr.delete(QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class), "USER_NAME = ?", new String[]{getArguments().getString(ARG_CHILD_USER_NAME)});
                } else {
                    // A false answer becomes a request failure, and the local row is kept.
                    throw new HttpRequestException(context.getString(R.string.delete_account_failed));
                }

                // No result Bundle is returned, because success is shown only by the absence of an
                // exception.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_delete_child_account, Uri.encode(getArguments().getString(ARG_CHILD_USER_NAME)));
    }
}

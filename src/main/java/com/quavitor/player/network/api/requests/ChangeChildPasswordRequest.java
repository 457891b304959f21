/*
 * Reuses the parent's body and response handler, and changes only the URL: the child's user name,
 * URI-encoded, fills the child password resource string.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;

import com.quavitor.player.R;

public class ChangeChildPasswordRequest extends ChangePasswordRequest {

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_change_child_password, Uri.encode(getArguments().getString(ARG_USERNAME)));
    }
}

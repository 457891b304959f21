/*
 * Sends a PUT that updates a child profile under a given user name, with the ChildProfile from
 * createArguments serialised to JSON by the shared Gson instance. The reply is parsed by
 * ChildProfileResponseHandler. Both the endpoint and the body are read from the arguments bundle,
 * so the request must be set up with createArguments.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.ChildProfileResponseHandler;
import com.quavitor.player.obj.ChildProfile;

public class UpdateChildProfileRequest extends STPutRequest {

    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_CHILD_USER_PROFILE = "ARG_CHILD_USER_PROFILE";

    public static Bundle createArguments(String userName, ChildProfile childProfile) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_NAME, userName);
        arguments.putParcelable(ARG_CHILD_USER_PROFILE, childProfile);
        return arguments;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new ChildProfileResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        String userName = getArguments().getString(ARG_USER_NAME);
        // Uri.encode percent-encodes the name so it stays one path segment; for example "a b"
        // becomes "a%20b" and a slash cannot split the path.
        return context.getString(R.string.request_update_child_profile, Uri.encode(userName));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                // The body is built when the entity is asked for it, from the parcelable in the
                // arguments; a missing profile reaches toJsonTree as null, which Gson turns into
                // JsonNull.
                ChildProfile profile = getArguments().getParcelable(ARG_CHILD_USER_PROFILE);
                return GsonHolder.getGSONInstance().toJsonTree(profile);
            }
        };
    }
}

/*
 * Loads one page of the users who liked an item, together with the total count. The caller passes
 * the like URL and paging values through createArguments. getEndpoint appends the paging to that
 * URL. The handler splits the reply into a total int and an array of UserInfoShort.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.UserInfoShort;

public class GetHomecourtLikeUsersRequest extends STGetRequest {

    /**
     * The value stored under this key is a ready-made endpoint path, not an id.
     */
    private static final String ARG_LIKE_URL = "ARG_LIKE_URL";
    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";
    public static final String RESPONSE_TOTAL = "RESPONSE_TOTAL";
    public static final String RESPONSE_ARG_USERS = "RESPONSE_ARG_USERS";

    public static Bundle createArguments(String likeUrl, int limit, int offset) {
        Bundle args = new Bundle(3);
        args.putString(ARG_LIKE_URL, likeUrl);
        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {

            @Override
            public Bundle handleResponseData(final Context context, final JsonElement data)
                    throws HttpRequestException {
                Bundle result = new Bundle();
                // total is read as an int; a reply without it makes get return null, which throws
                // a NullPointerException rather than HttpRequestException.
                result.putInt(RESPONSE_TOTAL, data.getAsJsonObject().get("total").getAsInt());
                // The users array is mapped into UserInfoShort[] and stored as a parcelable array,
                // so callers read it back with getParcelableArray.
                result.putParcelableArray(RESPONSE_ARG_USERS,
                        GsonHolder.getGSONInstance().fromJson(data.getAsJsonObject().get("users"),
                                UserInfoShort[].class));
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The like URL is used as given, with no encoding, and it is assumed to carry no query of
        // its own. For example, limit 10 and offset 30 add ?limit=10&offset=30.
        StringBuilder endpoint = new StringBuilder().append(getArguments().getString(ARG_LIKE_URL));
        endpoint.append("?limit=").append(getArguments().getInt(ARG_LIMIT));
        endpoint.append("&offset=").append(getArguments().getInt(ARG_OFFSET));
        return endpoint.toString();
    }
}

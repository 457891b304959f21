/*
 * Sends a PUT with no body to a follow/unfollow endpoint built from a user id, then parses the
 * reply into a FollowedUser, caches it, and reports the outcome in a Bundle. createArguments
 * stores the id, and both getEndpoint and the response handler read it back through
 * getArguments().
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.FollowedUser;

public class FollowUserRequest extends STPutRequest {

    /**
     * Key for the target user's id, read when building the endpoint and again when filling the
     * result.
     */
    private final static String ARG_USER_ID = "ARG_USER_ID";

    /**
     * Result keys: RESULT_USER_ID and RESULT_IS_SUCCESS are always set, while IS_FOLLOWING and
     * IS_PENDING are only set when the reply parsed to a non-null object.
     */
    public final static String RESULT_USER_ID = "RESULT_USER_ID";
    public final static String RESULT_IS_SUCCESS = "RESULT_IS_SUCCESS";
    public final static String RESULT_IS_FOLLOWING = "RESULT_IS_FOLLOWING";
    public final static String RESULT_IS_PENDING = "RESULT_IS_PENDING";

    public static Bundle createArguments(long userId) {
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                // Gson returns null for a JSON null element, which makes RESULT_IS_SUCCESS false
                // and skips the flags and the cache write.
                FollowedUser followedUser = GsonHolder.getGSONInstance().fromJson(responseData, FollowedUser.class);
                // The id is echoed from the arguments rather than the reply, so the caller can
                // match the result to its request even when parsing yields null.
                long userId = getArguments().getLong(ARG_USER_ID);
                Bundle result = new Bundle();
                result.putLong(RESULT_USER_ID, userId);
                result.putBoolean(RESULT_IS_SUCCESS, followedUser != null);
                if (followedUser != null) {
                    try {
                        result.putBoolean(RESULT_IS_FOLLOWING, followedUser.isFollowing());
                        result.putBoolean(RESULT_IS_PENDING, followedUser.isPending());
                        // Any exception while reading the flags or writing the cache is rethrown
                        // as HttpRequestException, so no result Bundle is returned in that case.
                        Cache.saveToCache(context, followedUser);
                    } catch (Exception e) {
                        throw new HttpRequestException("Failed saving followed user", e);
                    }
                }

                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The user id fills the placeholder in the endpoint string resource, so the target user
        // travels only in the path.
        return context.getString(R.string.request_follow_unfollow_user, getArguments().getLong(ARG_USER_ID));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        // No entity, so the PUT carries no body.
        return null;
    }
}

/*
 * Sends a DELETE to the follow/unfollow endpoint for one target user and, when the server answers
 * true, removes the matching row from the local following table. createArguments stores the target
 * ID, and both getEndpoint and the response handler read that same ID back from the arguments
 * bundle. The handler returns a bundle holding the ID and the success flag.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STDeleteRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.utils.STSharedPreferences;

public class UnfollowUserRequest extends STDeleteRequest {

    /**
     * Public result key for the boolean outcome; the target ID is returned under ARG_USER_ID
     * beside it.
     */
    public static final String RESULT = "RESULT_IS_SUCCESS";
    private static final String ARG_USER_ID = "ARG_USER_ID";

    public static Bundle createArguments(long userID) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_USER_ID, userID);
        return arguments;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(final Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement response) throws HttpRequestException {
                // The target ID is copied into the result so a caller handling several unfollows
                // can tell which user this outcome belongs to.
                long followedUserID = getArguments().getLong(ARG_USER_ID);
                Bundle result = new Bundle();
                result.putLong(ARG_USER_ID, followedUserID);

                // The whole reply body is read as a single boolean, and that value decides whether
                // local data changes.
                boolean isSuccess = response.getAsBoolean();
                result.putBoolean(RESULT, isSuccess);

                if(isSuccess) {
                    // The local row is removed only on success, matched by the stored current user
                    // as follower and the target as followed, so a refused unfollow leaves the
                    // local following list as it was.
                    long me = STSharedPreferences.getInstance(context).getUserID();

                    context.getContentResolver().delete(
                            QuaviTorContract.contentUri(QuaviTorContract.FollowingTable.class),
                            "FOLLOWER_USER_SYSTEM_ID = ? and FOLLOWED_USER_SYSTEM_ID =  ? ",
                            new String[]{String.valueOf(me), String.valueOf(followedUserID)});
                }

                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        long followedUserID = getArguments().getLong(ARG_USER_ID);
        return context.getString(R.string.request_follow_unfollow_user, followedUserID);
    }
}

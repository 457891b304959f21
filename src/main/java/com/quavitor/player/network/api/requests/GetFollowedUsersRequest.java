/*
 * GETs one page of the users the signed-in user follows, refreshes the cached follow rows, and
 * returns the page as a UserInfoShort array. Limit and offset come from createArguments.
 * getEndpoint reads both, and the handler reads the offset again to decide whether the cache
 * starts over. Calling with offset 0 replaces the cached list, and later offsets add to it.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.FollowedUser;
import com.quavitor.player.obj.UserInfoShort;
import com.quavitor.player.utils.STSharedPreferences;

public class GetFollowedUsersRequest extends STGetRequest {

    /**
     * Key for the UserInfoShort[] built from the page.
     */
    public static final String RESPONSE_ARG_USERS = "RESPONSE_ARG_USERS";

    private static String ARG_LIMIT = "ARG_LIMIT";
    private static String ARG_OFFSET = "ARG_OFFSET";

    public static Bundle createArguments(int limit, int offset) {
        Bundle args = new Bundle();
        args.putInt(ARG_LIMIT, limit);
        args.putInt(ARG_OFFSET, offset);
        return args;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                Bundle arg = getArguments();
                int offset = arg.getInt(ARG_OFFSET);
                // Only the first page clears the cache: with limit 20 and offsets 0, 20 and 40,
                // the first call wipes and saves 20 rows, and the next two add 20 each.
                if (offset == 0) {
                    clearFollowedUsers(context);
                }
                // The reply is read as an object holding a "userFollowed" array; Gson's
                // getAsJsonObject throws IllegalStateException when the reply is not an object.
                JsonArray jsonArray = responseData.getAsJsonObject().getAsJsonArray("userFollowed");
                FollowedUser[] list = GsonHolder.getGSONInstance().fromJson(jsonArray, FollowedUser[].class);
                try {
                    // A failure while saving is rethrown as HttpRequestException, so no user array
                    // is returned.
                    Cache.saveList(context, list);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving followed user", e);
                }

                Bundle result = new Bundle();
                // The array is sized to the page and filled in reply order through index.
                UserInfoShort[] users = new UserInfoShort[list.length];
                int index = 0;
                for (FollowedUser user : list) {
                    UserInfoShort userInfo = new UserInfoShort();
                    userInfo.setId(user.getId());
                    userInfo.setUserName(user.getUserName());
                    userInfo.setFirstName(user.getFirstName());
                    userInfo.setLastName(user.getLastName());
                    // Following is forced true and pending false because every entry comes from
                    // the followed list, not from the reply's own flags.
                    userInfo.setFollowing(true);
                    userInfo.setFollowPending(false);
                    userInfo.setImageProfilePath(user.getImageProfilePath());
                    users[index++] = userInfo;
                }
                // Holds only this page, not the whole cached list.
                result.putParcelableArray(RESPONSE_ARG_USERS, users);

                return result;
            }
        };
    }

    /**
     * Deletes only rows whose FOLLOWER_USER_SYSTEM_ID equals the stored user id, so follow rows of
     * other followers stay.
     */
    private void clearFollowedUsers(Context context) {
        context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class), "FOLLOWER_USER_SYSTEM_ID = ? ",
                new String[]{String.valueOf(STSharedPreferences.getInstance(context).getUserID())});
    }

    @Override
    protected String getEndpoint(Context context) {
        Bundle arg = getArguments();
        int limit = arg.getInt(ARG_LIMIT);
        int offset = arg.getInt(ARG_OFFSET);
        // Limit and offset are format arguments to the resource rather than appended text; limit
        // 20 and offset 40 fill its two placeholders in that order.
        return context.getString(R.string.request_get_following_users, limit, offset);
    }

}

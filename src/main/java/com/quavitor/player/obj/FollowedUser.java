/*
 * A user in a follow list that also caches the follow relation: after the parent queues the user
 * row, a following row is queued only when isFollowing is true.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.User;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;

public class FollowedUser extends User {
    private boolean isFollowing;
    private Boolean isFollowPending;
    private Boolean isPending;

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation cpo = super.saveToCache(context, operations);
        if (isFollowing) {
            ContentValues cv = new ContentValues();
            // isPending wins when it is set, and isFollowPending is the fallback; if both are
            // null, unboxing throws NullPointerException. The row links the signed-in user, read
            // from preferences, to this user.
            cv.put("IS_ACCEPTED", !(isPending != null ? isPending : isFollowPending));
            cv.put("FOLLOWER_USER_SYSTEM_ID", STSharedPreferences.getInstance(context).getUserID());
            cv.put("FOLLOWED_USER_SYSTEM_ID", getId());
            operations.add(ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class))
                    .withValues(cv)
                    .build());
        }
        return cpo;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isPending() {
        return isPending != null ? isPending : isFollowPending;
    }
}

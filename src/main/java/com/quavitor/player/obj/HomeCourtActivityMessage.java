/*
 * Caches an activity-style home court message. It first queues the shared message row from the
 * parent class. When the server supplied messageData JSON, it also queues a row of extra fields in
 * a separate table and a change to the local following table. All operations go into the caller's
 * list in that order, so applying the list in sequence writes the base message before its extra
 * data.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;

/**
 * HomeCourtActivityMessage
 * Represents a home court message with extra data parsed from messageData
 */
public class HomeCourtActivityMessage extends HomeCourtMessage {

    @Override
    public ContentProviderOperation saveToCache(Context c, ArrayList<ContentProviderOperation> operations) {
        // Calling super first queues the base message insert ahead of the extra-data insert. That
        // base operation is what this method returns.
        ContentProviderOperation defaultOp = super.saveToCache(c, operations);
        if (messageData!=null) {
            ContentValues values = new ContentValues();
            // The extra row links back to the base message through its SYSTEM_ID value.
            values.put("MESSAGE_SYSTEM_ID", id);
            // Stays 0 when messageData has no userId, and 0 turns off the following update further
            // down.
            long userId = 0;
            if (messageData.has("userId")) {
                // getAsLong throws when the element cannot be read as a number. The base insert is
                // already in the list by then, but nothing after it is.
                userId = messageData.get("userId").getAsLong();
                values.put("USER_ID", userId);
            }
            if (messageData.has("likeUrlPath")) {
                values.put("LIKE_URL", messageData.get("likeUrlPath").getAsString());
            }
            if (messageData.has("isLiked")) {
                values.put("IS_LIKED", messageData.get("isLiked").getAsBoolean());
            }
            if (messageData.has("likes")) {
                // likes is kept as its JSON text, whatever its shape, rather than as a primitive.
                values.put("LIKES_JSON", messageData.get("likes").toString());
            }
            if (messageData.has("workoutImagePath")) {
                values.put("LARGE_IMAGE", messageData.get("workoutImagePath").getAsString());
            }
            if (messageData.has("userName")) {
                values.put("USER_NAME", messageData.get("userName").getAsString());
            }
            if (messageData.has("workoutId")) {
                values.put("WORKOUT_ID", messageData.get("workoutId").getAsString());
            }
            if (messageData.has("workoutId")) {
                values.put("WORKOUT_ID", messageData.get("workoutId").getAsString());
            }

            if (messageData.has("isShootAround")) {
                values.put("IS_SHOOTAROUND", messageData.get("isShootAround").getAsBoolean());
            }
            ContentProviderOperation op = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtExtraMessageDataTable.class, 4))
                    .withValues(values).build();
            operations.add(op);

            // Only a positive userId together with an explicit isFollowing flag changes the
            // following table. An absent flag leaves existing rows untouched.
            if (userId>0 && messageData.has("isFollowing")) {
                if (!messageData.get("isFollowing").getAsBoolean()) {
                    // With isFollowing false, this removes the row where userId is followed and
                    // the user ID stored in STSharedPreferences is the follower.
                    operations.add(ContentProviderOperation.newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class, 4))
                            .withSelection(
                                    "FOLLOWED_USER_SYSTEM_ID = ? and FOLLOWER_USER_SYSTEM_ID= ? ",
                                    new String[] {String.valueOf(userId),String.valueOf(STSharedPreferences.getInstance(c).getUserID())} ).build());
                }
                else {
                    // With isFollowing true, this inserts an accepted follow. For example, userId
                    // 42 and stored ID 7 give FOLLOWED 42, FOLLOWER 7, IS_ACCEPTED true.
                    ContentValues followingValues = new ContentValues();
                    followingValues.put("IS_ACCEPTED", true);
                    followingValues.put("FOLLOWED_USER_SYSTEM_ID", userId);
                    followingValues.put("FOLLOWER_USER_SYSTEM_ID", STSharedPreferences.getInstance(c).getUserID());
                    operations.add(ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class, 4))
                            .withValues(followingValues).build());
                }
            }
        }
        return defaultOp;
    }

    /**
     * The value is written to LOCAL_MESSAGE_TYPE by the parent's getContentValues.
     * HomeCourtHistoryMessage overrides it with 4 while reusing this saveToCache.
     */
    @Override
    protected int getLocalMessageType() {
        return 1;
    }

}

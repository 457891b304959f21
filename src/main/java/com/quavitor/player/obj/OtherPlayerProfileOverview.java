/*
 * Extends the base profile overview with another user's identity, follow flags, counts and default
 * team, and turns them into cache writes. toContentValuesObj adds the counts and team columns to
 * the values the superclass builds. saveToCache first lets the superclass append its operations.
 * It then appends a users-table insert and, for each of the two follow directions between this
 * user and the signed-in user, either an insert or a delete on the following table. The operation
 * returned is the superclass's, not any appended here.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;

public class OtherPlayerProfileOverview extends PlayerProfileOverview {

    private String userName;
    private String firstName;
    private String lastName;
    private String city;
    private String country;
    private String imageProfilePath;


    /**
     * These flags choose the following-table writes in saveToCache: isFollowing and
     * isFollowPending cover the signed-in user following this one, and isFollowingMe covers the
     * reverse.
     */
    private boolean isProfilePublic;
    private boolean isFollowing;
    private boolean isFollowingMe;
    private boolean isFollowPending;

    private int numberOfWorkouts;
    private int numberOfTrophies;
    private int numberOfFollowers;
    private int numberFollowing;


    private String teamName;
    private String position;


    @Override
    protected ContentValues toContentValuesObj() {

        // Starting from the superclass values keeps its columns in the row; a later put with the
        // same key would replace one of them.
        ContentValues cv = super.toContentValuesObj();

        cv.put("CAREER_WORKOUT_COUNT", numberOfWorkouts);
        cv.put("TROPHIES_COUNT", numberOfTrophies);
        cv.put("FOLLOWERS_COUNT", numberOfFollowers);
        cv.put("FOLLOWING_COUNT", numberFollowing);
        cv.put("DEFAULT_TEAM_NAME", teamName);
        cv.put("DEFAULT_TEAM_POSITION", position);

        return cv;

    }


    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> cpo ) {

        // The superclass operations land in cpo before any added here, and its return value is
        // passed back unchanged.
        ContentProviderOperation p = super.saveToCache(context, cpo);

        ContentValues cv = new ContentValues();

        cv.put("SYSTEM_ID", userId);
        cv.put("FIRST_NAME", firstName);
        cv.put("LAST_NAME", lastName);
        cv.put("USER_NAME", userName);
        cv.put("CITY", city);
        cv.put("COUNTRY", country);
        cv.put("AVATAR", imageProfilePath);
        cv.put("IS_PUBLIC_PROFILE", isProfilePublic);

        cpo.add(ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.UsersTable.class))
                .withValues(cv)
                .build());


        // A fresh object keeps the users columns out of the following-table rows; both follow
        // inserts below set the same three keys, so sharing cv between them leaves no stale
        // column.
        cv = new ContentValues();

        //now save to followings
        if( isFollowing ) {
            // A pending request is stored as not accepted: isFollowPending true gives IS_ACCEPTED
            // false.
            cv.put("IS_ACCEPTED", !isFollowPending);
            cv.put("FOLLOWED_USER_SYSTEM_ID", userId);
            cv.put("FOLLOWER_USER_SYSTEM_ID", STSharedPreferences.getInstance(context).getUserID());
            cpo.add(ContentProviderOperation
                    .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class))
                    .withValues(cv)
                    .build());


        }
        else {

            // With isFollowing false, any row where the signed-in user follows this user is
            // removed; for signed-in id 7 and userId 42 the arguments are 7 then 42.
            String WHERE_FOLLOWING = "FOLLOWER_USER_SYSTEM_ID = ? and " +
                    "FOLLOWED_USER_SYSTEM_ID =  ? ";
            String[] selectionArgsFollowing = new String[] { String.valueOf(STSharedPreferences.getInstance(context).getUserID()),  String.valueOf(userId) };
            cpo.add(ContentProviderOperation
                    .newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class))
                    .withSelection(WHERE_FOLLOWING, selectionArgsFollowing)
                    .build());

        }

        //now save to followers
        if( isFollowingMe ) {
            // The reverse direction has no pending flag, so this row is always stored as accepted.
            cv.put("IS_ACCEPTED", true);
            cv.put("FOLLOWER_USER_SYSTEM_ID", userId);
            cv.put("FOLLOWED_USER_SYSTEM_ID", STSharedPreferences.getInstance(context).getUserID());
            cpo.add(ContentProviderOperation
                    .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class))
                    .withValues(cv)
                    .build());

        }
        else {

            String WHERE_FOLLOWER = "FOLLOWER_USER_SYSTEM_ID = ? and " +
                    "FOLLOWED_USER_SYSTEM_ID =  ? ";
            // The arguments are swapped relative to the delete above: for userId 42 and signed-in
            // id 7 they are 42 then 7, removing the row where this user follows the signed-in
            // user.
            String[] selectionArgsFollower = new String[] { String.valueOf(userId), String.valueOf(STSharedPreferences.getInstance(context).getUserID()) };
            cpo.add(ContentProviderOperation
                    .newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.FollowingTable.class))
                    .withSelection(WHERE_FOLLOWER, selectionArgsFollower)
                    .build());

        }

        return p;
    }



    }

/*
 * Swaps an OAuth verifier for an access token in the background and keeps it. executeAsync builds
 * the task and hands it to BackgroundTaskService. The verifier is the task's only state, and it is
 * the only value written to and read from the Parcel. executeTwitterTask exchanges the verifier
 * for a token, sets the token on the Twitter instance it fetched, saves the token and secret to
 * TwitterSharedPreferences, and returns only the token string under RESULT_AUTH_TOKEN.
 */
package com.quavitor.player.social.twitter.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.App;
import com.quavitor.player.background.BackgroundTaskService;
import com.quavitor.player.social.twitter.TwitterBackgroundTask;
import com.quavitor.player.social.twitter.TwitterHelper;
import com.quavitor.player.social.twitter.TwitterSharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterAuthTokenTask extends TwitterBackgroundTask {
    private String oauthVerifier;

    public static final String RESULT_AUTH_TOKEN = "RESULT_AUTH_TOKEN";

    public static void executeAsync(Context context, String oauthVerifier) {
        BackgroundTaskService.startTask(context, new TwitterAuthTokenTask(oauthVerifier));
    }

    public TwitterAuthTokenTask(String oauthVerifier) {
        this.oauthVerifier = oauthVerifier;
    }

    /**
     * Rebuilds the task for CREATOR, reading the verifier that writeToParcel wrote as its single
     * string.
     */
    protected TwitterAuthTokenTask(Parcel in) {
        oauthVerifier = in.readString();
    }

    @Override
    protected Bundle executeTwitterTask(Context context) throws TwitterException {
        Bundle result = new Bundle(1);
        Twitter twitter = App.getInstance().getTwitter().getTwitterInstance(context);
        // Blocking network call; a TwitterException passes straight out of executeTwitterTask to
        // the caller in TwitterBackgroundTask.
        AccessToken accessToken = twitter.getOAuthAccessToken(oauthVerifier);
        twitter.setOAuthAccessToken(accessToken);
        // Token and secret are both persisted here, but only the token goes into the result
        // bundle, so readers of the result never see the secret.
        TwitterSharedPreferences.getInstance(context).saveAccessToken(accessToken.getToken(),
                accessToken.getTokenSecret());
        result.putString(RESULT_AUTH_TOKEN, accessToken.getToken());
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oauthVerifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each createFromParcel call goes through the Parcel constructor, so it must read exactly what
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<TwitterAuthTokenTask> CREATOR = new Parcelable.Creator<TwitterAuthTokenTask>() {
        @Override
        public TwitterAuthTokenTask createFromParcel(Parcel source) {
            return new TwitterAuthTokenTask(source);
        }

        @Override
        public TwitterAuthTokenTask[] newArray(int size) {
            return new TwitterAuthTokenTask[size];
        }
    };

    /**
     *  Returns type of current task
     */
    @Override
    protected int getType() {
        return TwitterHelper.EVENT_AUTH_TOKEN_REQUEST;
    }
}

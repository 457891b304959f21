/*
 * Starts the OAuth sign-in by requesting a request token in the background. The request passes the
 * callback URL from TwitterHelper, and the bundle it returns holds the authorization URL to open
 * and the request token string. The task has no fields, so writeToParcel writes nothing and
 * CREATOR builds a fresh instance without reading the Parcel. The two sides must stay in step if a
 * field is ever added. The result is tagged with EVENT_REQUEST_TOKEN_REQUEST through getType.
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

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterRequestTokenTask extends TwitterBackgroundTask {

    public static final String RESULT_AUTHORIZATION_URL = "RESULT_AUTHORIZATION_URL";
    public static final String RESULT_REQUEST_TOKEN = "RESULT_REQUEST_TOKEN";

    public TwitterRequestTokenTask() {}

    public static void executeAsync(Context context) {
        BackgroundTaskService.startTask(context, new TwitterRequestTokenTask());
    }

    @Override
    protected Bundle executeTwitterTask(Context context) throws TwitterException {
        Bundle result = new Bundle(1);
        Twitter twitter = App.getInstance().getTwitter().getTwitterInstance(context);
        // In OAuth 1.0a, the callback URL given here receives the verifier after the user
        // authorizes, and TwitterAuthTokenTask takes that verifier.
        RequestToken requestToken = twitter.getOAuthRequestToken(TwitterHelper.getCallbackUrl(context));
        result.putString(RESULT_AUTHORIZATION_URL, requestToken.getAuthorizationURL());
        result.putString(RESULT_REQUEST_TOKEN, requestToken.getToken());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because the task carries no state; createFromParcel matches this by reading
     * nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TwitterRequestTokenTask> CREATOR = new Parcelable.Creator<TwitterRequestTokenTask>() {
        @Override
        public TwitterRequestTokenTask createFromParcel(Parcel source) {
            // The source Parcel is ignored since nothing was written to it.
            return new TwitterRequestTokenTask();
        }

        @Override
        public TwitterRequestTokenTask[] newArray(int size) {
            return new TwitterRequestTokenTask[size];
        }
    };

    /**
     *  Returns type of current task
     */
    @Override
    protected int getType() {
        return TwitterHelper.EVENT_REQUEST_TOKEN_REQUEST;
    }
}

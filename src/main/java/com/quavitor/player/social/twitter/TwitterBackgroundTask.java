/*
 * Runs one Twitter request as a background Task and reports the outcome to the result receiver
 * held by the app's Twitter helper. Subclasses supply the request and a type code, and execute
 * wraps the returned Bundle with that code so the receiver can route it to listeners.
 */
package com.quavitor.player.social.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.quavitor.player.App;
import com.quavitor.player.background.Task;
import com.quavitor.player.utils.log.Log;

import twitter4j.TwitterException;

public abstract class TwitterBackgroundTask implements Task {

    private static final String TAG = TwitterBackgroundTask.class.getName();

    public static final String EXTRA_REQUEST_TYPE_CODE = "EXTRA_REQUEST_TYPE_CODE";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 2;

    @Override
    public void execute(Context context) {
        // May be null, in which case the request still runs but no one is told the result.
        ResultReceiver receiver = App.getInstance().getTwitter().getReceiver();
        // Capacity 2 matches the request type and result entries.
        Bundle extras = new Bundle(2);
        extras.putInt(EXTRA_REQUEST_TYPE_CODE, getType());

        try {
            // If the task throws, EXTRA_RESULT is never put, so a failure Bundle carries only the
            // request type.
            extras.putBundle(EXTRA_RESULT, executeTwitterTask(context));
            if (receiver != null) {
                receiver.send(RESULT_OK, extras);
            }
        } catch (TwitterException e) {
            Log.e(TAG, "Twitter request error!", e);
            if (receiver != null) {
                receiver.send(RESULT_FAILED, extras);
            }
        }
    }

    /**
     * Implement this method to do particular request to Twitter.
     */
    protected abstract Bundle executeTwitterTask(Context context) throws TwitterException;

    /**
     * Implement this to contain type of the request (mainly used to notify result to UI desired place)
     */
    protected abstract int getType();
}

/*
 * Base receiver for the login outcome broadcasts sent by the session manager fragment; subclasses
 * register it with INTENT_FILTER_TWITTER_LOGIN and get one callback per result.
 */
package com.quavitor.player.social.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class TwitterBroadcastReceiver extends BroadcastReceiver {

    /**
     * Holds exactly the two login actions that onReceive dispatches on; any other action reaching
     * onReceive is ignored.
     */
    public static final IntentFilter INTENT_FILTER_TWITTER_LOGIN = new IntentFilter();

    static {
        INTENT_FILTER_TWITTER_LOGIN.addAction(TwitterSessionManagerFragment.INTENT_ACTION_TWITTER_LOGIN_SUCCESS);
        INTENT_FILTER_TWITTER_LOGIN.addAction(TwitterSessionManagerFragment.INTENT_ACTION_TWITTER_LOGIN_FAILED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TwitterSessionManagerFragment.INTENT_ACTION_TWITTER_LOGIN_SUCCESS.equals(intent.getAction())) {
            onLoginSuccess();
        } else if (TwitterSessionManagerFragment.INTENT_ACTION_TWITTER_LOGIN_FAILED.equals(intent.getAction())) {
            onLoginFailed();
        }
    }

    protected abstract void onLoginSuccess();

    protected abstract void onLoginFailed();
}

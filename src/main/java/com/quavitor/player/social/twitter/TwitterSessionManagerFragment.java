/*
 * Headless fragment that drives the Twitter OAuth login and announces its outcome as local
 * broadcasts. login starts a request-token task, and when the helper reports its result, an
 * activity hosting TwitterOAuthFragment opens at the authorization URL. The verifier it returns
 * starts an access-token task, whose outcome ends the flow with a success or failure broadcast.
 * isLoggingIn blocks a second login until one of those outcomes arrives, and task results arrive
 * only while the fragment is started, between registering in onStart and unregistering in onStop.
 */
package com.quavitor.player.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.social.twitter.tasks.TwitterAuthTokenTask;
import com.quavitor.player.social.twitter.tasks.TwitterRequestTokenTask;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class TwitterSessionManagerFragment extends STBaseFragment implements TwitterHelper.TwitterEventsListener {

    private static final String NAMESPACE = TwitterSessionManagerFragment.class.getName();
    public static final String INTENT_ACTION_TWITTER_LOGIN_SUCCESS = NAMESPACE.concat(".INTENT_ACTION_TWITTER_LOGIN_SUCCESS");
    public static final String INTENT_ACTION_TWITTER_LOGIN_FAILED = NAMESPACE.concat(".INTENT_ACTION_TWITTER_LOGIN_FAILED");
    public static final String TAG = NAMESPACE;

    /**
     * Matches the OAuth activity's result in onActivityResult.
     */
    private static final int OAUTH_REQUEST_CODE = 100;

    private boolean isLoggingIn = false;

    /**
     * The tag check keeps a single instance per FragmentManager even when this is called
     * repeatedly.
     */
    public static void addFragment(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            TwitterSessionManagerFragment fragment = new TwitterSessionManagerFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }
    }

    @Override
    public void onStart() {
        App.getInstance().getTwitter().registerRequestListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getInstance().getTwitter().unregisterRequestListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OAUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK but no data, isLoggingIn stays true and no task starts.
                if (data != null) {
                    String verifier = data.getStringExtra(TwitterOAuthFragment.RESULT_EXTRA_OAUTH_VERIFIER);
                    TwitterAuthTokenTask.executeAsync(getActivity(), verifier);
                }
            } else {
                // Any result other than OK, such as the canceled result for a missing verifier,
                // ends the login without a broadcast.
                isLoggingIn = false;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void login() {
        if (!isLoggingIn) {
            isLoggingIn = true;
            // Clears the cached client and stored tokens first, so the next getTwitterInstance
            // builds a client without an access token.
            TwitterHelper.clearData(getActivity());
            TwitterRequestTokenTask.executeAsync(getActivity());
        }
    }

    public boolean isLoggingIn() {
        return isLoggingIn;
    }

    @Override
    public void onRequestFinished(int requestType, Bundle result) {
        if (requestType == TwitterHelper.EVENT_REQUEST_TOKEN_REQUEST) {
            // This key must match the one the request-token task puts in its result Bundle.
            String authorizationUrl = result.getString("RESULT_AUTHORIZATION_URL");

            Intent intent = new FragmentContainerActivity.Builder(getActivity(), TwitterOAuthFragment.class).setFragmentArguments(TwitterOAuthFragment.createArguments(authorizationUrl)).setActivityTitle(getString(R.string.twitter)).createIntent();
            startActivityForResult(intent, OAUTH_REQUEST_CODE);
        } else if (requestType == TwitterHelper.EVENT_AUTH_TOKEN_REQUEST) {
            isLoggingIn = false;
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(INTENT_ACTION_TWITTER_LOGIN_SUCCESS));
        }
    }

    @Override
    public void onRequestFailed(int requestType) {
        if ((requestType == TwitterHelper.EVENT_REQUEST_TOKEN_REQUEST) || (requestType == TwitterHelper.EVENT_AUTH_TOKEN_REQUEST)) {
            isLoggingIn = false;
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(INTENT_ACTION_TWITTER_LOGIN_FAILED));
        }
    }
}

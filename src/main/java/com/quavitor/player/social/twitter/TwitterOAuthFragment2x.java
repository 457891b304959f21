/*
 * Fragment-based variant of the authorization web view that hands the oauth_verifier straight to
 * the TwitterConnectFragment that opened it instead of finishing an activity, then leaves by
 * simulating a back press. showByConnectFragment sets that connect fragment as the target and
 * shows this one after it, so the target link is in place before any redirect arrives.
 */
package com.quavitor.player.social.twitter;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.R;
import com.quavitor.player.ui.WebViewFragment;
import com.quavitor.player.ui.auth.TwitterConnectFragment;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class TwitterOAuthFragment2x extends WebViewFragment {

    @Override
    protected WebViewClient getWebViewClient() {
        return new DefaultWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the callback URL from loading in the web view, while other
                // URLs load normally.
                if (url.contains(getResources().getString(R.string.twitter_api_callback_url))) {
                    Uri uri = Uri.parse(url);
                    String oauthVerifierToken = uri.getQueryParameter("oauth_verifier");

                    if (!TextUtils.isEmpty(oauthVerifierToken)) {
                        sendVerifierAndThrowOut(oauthVerifierToken);
                    } else {
                        sendEmptyStringErrorReport();
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Nothing happens, not even leaving the screen, if the target fragment is null or no longer
     * added.
     */
    private void sendVerifierAndThrowOut(String verifier) {
        // Ignore events arriving when the target fragment is gone
        TwitterConnectFragment fragment = (TwitterConnectFragment) getTargetFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.successfullyGetVerifierFromWebView(verifier);
            throwOut();
        }
    }

    /**
     * Only leaves the screen, and only when the target is still added; the connect fragment gets
     * no call for a missing verifier.
     */
    private void sendEmptyStringErrorReport() {
        // Ignore events arriving when the target fragment is gone
        TwitterConnectFragment fragment = (TwitterConnectFragment) getTargetFragment();
        if (fragment != null && fragment.isAdded()) {
            throwOut();
        }
    }

    public static void showByConnectFragment(Fragment fragment, String url, String title) {
        TwitterOAuthFragment2x twitterOAuthFragment = new TwitterOAuthFragment2x();
        twitterOAuthFragment.setArguments(createArguments(url));

        // Request code 0 is not read here; the target link is only read back through
        // getTargetFragment.
        twitterOAuthFragment.setTargetFragment(fragment, 0);
        FragmentSwitchHelper.showNextFragment(fragment, twitterOAuthFragment);
    }

    private void throwOut() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}

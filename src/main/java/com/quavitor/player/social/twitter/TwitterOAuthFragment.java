/*
 * Web view screen for the Twitter authorization page. It watches for the redirect to the app's
 * callback URL and ends its activity with the oauth_verifier as the result.
 */
package com.quavitor.player.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavitor.player.R;
import com.quavitor.player.ui.WebViewFragment;

public class TwitterOAuthFragment extends WebViewFragment {

    public static String RESULT_EXTRA_OAUTH_VERIFIER = "OAUTH_VERIFIER";

    @Override
    protected WebViewClient getWebViewClient() {
        return new DefaultWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the callback URL counts as the redirect; it is kept out of
                // the web view, and the activity is finished either way.
                if(url.contains(getResources().getString(R.string.twitter_api_callback_url))) {
                    Uri uri = Uri.parse(url);
                    String oauthVerifierToken = uri.getQueryParameter("oauth_verifier");

                    // A missing or empty verifier gives RESULT_CANCELED, which the session manager
                    // treats as the end of the login.
                    if (!TextUtils.isEmpty(oauthVerifierToken)) {
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_EXTRA_OAUTH_VERIFIER, oauthVerifierToken);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } else {
                        getActivity().setResult(Activity.RESULT_CANCELED, null);
                    }
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        };
    }
}

/*
 * Runs the Twitter OAuth sign-in inside a WebView and stores the resulting access token. onCreate
 * builds a twitter4j client from the consumer key and secret resources and starts loader 0, which
 * wipes stored credentials and fetches a request token; on success the authorization URL is loaded
 * into the WebView. When the WebView reaches the callback URL, its oauth_verifier starts loader 1,
 * which exchanges it for an access token and saves it through TwitterStorage. Each stage is
 * reported by name to the target fragment as a TwitterRequestListener, and throwOut leaves the
 * screen through the activity's back handling once the flow ends or fails.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.utils.AbstractOneShotLoader;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.LoadingIndicator;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterConnectFragment extends Fragment {

    public static final String TAG = TwitterConnectFragment.class.getName();

    /**
     * Request names passed to the listener; VALIDATE_KEYS and GETTING_TOKEN also select which work
     * TwitterOneShotLoader does.
     */
    public static final String VALIDATE_KEYS = "validateKeys";
    public static final String GETTING_OAUTH_VERIFIER = "gettingOauthVerifier";
    public static final String GETTING_TOKEN = "gettingToken";
    /**
     * One client is shared by both loaders, so the access-token exchange runs on the same instance
     * that obtained the request token.
     */
    private Twitter twitter;

    /**
     * Logged in means a token is stored; the secret is not checked.
     */
    public static boolean isLoggedIn(Context context) {
        return new TwitterStorage(context).getAuthToken() != null;
    }

    public static void clearTwitterCredentials(Context context) {
        new TwitterStorage(context).clearTwitterCredentials();
    }

    public TwitterConnectFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before validateTwitterKeys because the loader created there captures this field.
        twitter = buildTwitter();

        validateTwitterKeys();
    }

    private void validateTwitterKeys() {
        // restartLoader discards any earlier loader with id 0, so each onCreate starts a fresh
        // credential wipe and request-token fetch.
        getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @NonNull
            @Override
            public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
                return new TwitterOneShotLoader(getContext(), twitter);
            }

            @Override
            public void onLoadFinished(@NonNull Loader loader, Object data) {
                // The loader returns either an Exception or a RequestTokenData, so the runtime
                // type of data decides the branch.
                if (data instanceof Exception) {
                    Log.e(TAG, "Something went wrong while validating twitter keys.", ((Exception) data));
                    if (isAdded()) {
                        getRequestListener().twitterRequestFailed(VALIDATE_KEYS, (Exception) data);
                    }
                    throwOut();
                } else {
                    RequestTokenData requestTokenData = (RequestTokenData) data;
                    Log.d(TAG, "Request token data : " + requestTokenData);
                    // The WebView is set up before success is reported; if there is no view,
                    // showOAuthWebView closes the screen instead.
                    showOAuthWebView(requestTokenData.getAuthorizationUrl(), requestTokenData.getRequestToken());
                    if (isAdded()) {
                        getRequestListener().twitterRequestSucceeded(VALIDATE_KEYS);
                    }
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader loader) {

            }
        });

    }

    private void showOAuthWebView(String authorizationUrl, String requestToken) {
        View view = getView();
        if (view != null) {
            ViewUtils.changeVisibility(view, R.id.twitter_oauth_webview, true);
            Log.d(TAG, "Twitter web view load authorization url : \n" + authorizationUrl + "\nrequestToken : \n" + requestToken);

            final WebView oauthWebView = view.findViewById(R.id.twitter_oauth_webview);
            oauthWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The match is by substring, so any URL containing the callback string ends
                    // the flow. Returning true stops the WebView from loading the callback
                    // address; other URLs return false and load normally.
                    if (url.contains(getResources().getString(R.string.twitter_api_callback_url))) {
                        Uri uri = Uri.parse(url);
                        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                        // A missing or empty oauth_verifier on the callback is reported as a
                        // cancelled login and closes the screen.
                        if (!TextUtils.isEmpty(oauthVerifier)) {
                            successfullyGetVerifierFromWebView(oauthVerifier);
                        } else {
                            failedToGetVerifierFromWebView();
                        }
                        return true;
                    }

                    return false;
                }
            });
            oauthWebView.loadUrl(authorizationUrl);

        } else {
            throwOut();
        }
    }

    /**
     * Starts the token exchange, then reports the verifier stage as succeeded; the screen stays
     * open until loader 1 finishes.
     */
    public void successfullyGetVerifierFromWebView(String oauthVerifier) {
        getOAuthAccessToken(oauthVerifier);
        getRequestListener().twitterRequestSucceeded(GETTING_OAUTH_VERIFIER);
    }

    private void failedToGetVerifierFromWebView() {
        Exception exception = new Exception("Login cancelled.");
        getRequestListener().twitterRequestFailed(GETTING_OAUTH_VERIFIER, exception);
        throwOut();
    }

    private void getOAuthAccessToken(final String oauthVerifier) {
        // Uses id 1 so it does not replace the validation loader; oauthVerifier is captured for
        // the loader constructor.
        getLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<Object>() {
            @NonNull
            @Override
            public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
                return new TwitterOneShotLoader(getContext(), oauthVerifier, twitter);
            }

            @Override
            public void onLoadFinished(@NonNull Loader loader, Object data) {
                // Any non-Exception result means the loader already cached the token.
                if (data instanceof Exception) {
                    Log.e(TAG, "Something went wrong while getting twitter oauth access token.", ((Exception) data));
                    if (isAdded()) {
                        getRequestListener().twitterRequestFailed(GETTING_TOKEN, (Exception) data);
                    }
                } else if (isAdded()) {
                    getRequestListener().twitterRequestSucceeded(GETTING_TOKEN);
                }
                // Runs after both outcomes, so the screen closes at the end of the token stage
                // either way.
                throwOut();
            }

            @Override
            public void onLoaderReset(@NonNull Loader loader) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_twitter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoadingIndicator.start(view);
    }

    private TwitterRequestListener getRequestListener() {
        // Works only when a target fragment implementing TwitterRequestListener was set on this
        // fragment; another type fails the cast.
        return ((TwitterRequestListener) getTargetFragment());
    }

    private Twitter buildTwitter() {
        Configuration configuration = new ConfigurationBuilder()
                .setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret))
                .build();
        return new TwitterFactory(configuration).getInstance();
    }

    /**
     * Uses the activity's back handling to leave this screen; does nothing once detached.
     */
    private void throwOut() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Does one of two network jobs chosen by the constructor and returns its result as Object: an
     * Exception on TwitterException, RequestTokenData for key validation, or a plain Object once
     * the access token is stored.
     */
    private static class TwitterOneShotLoader extends AbstractOneShotLoader<Object> {

        private String oauthVerifier;
        private String loadingType;
        private Twitter twitter;

        TwitterOneShotLoader(@NonNull Context context, Twitter twitter) {
            super(context);
            this.twitter = twitter;
            this.loadingType = VALIDATE_KEYS;
        }

        TwitterOneShotLoader(Context context, String oauthVerifier, Twitter twitter) {
            super(context);
            this.twitter = twitter;
            this.oauthVerifier = oauthVerifier;
            this.loadingType = GETTING_TOKEN;
        }


        @Override
        public Object loadInBackground() {
            Context context = getContext();
            if (loadingType.equals(VALIDATE_KEYS)) {
                try {
                    // Stored credentials are wiped before the request, so even a failed attempt
                    // leaves the user logged out.
                    clearTwitterCredentials(context);
                    // The callback URL sent here is the same resource string the WebView client
                    // watches for.
                    RequestToken requestToken = this.twitter.getOAuthRequestToken(context.getResources().getString(R.string.twitter_api_callback_url));
                    return new RequestTokenData(requestToken.getAuthorizationURL(), requestToken.getToken());
                } catch (TwitterException e) {
                    return e;
                }
            } else if (loadingType.equals(GETTING_TOKEN)) {
                try {
                    AccessToken oAuthAccessToken = twitter.getOAuthAccessToken(oauthVerifier);
                    TwitterStorage twitterStorage = new TwitterStorage(context);
                    // commit writes synchronously; this runs on the loader's background thread.
                    twitterStorage.cacheAccessToken(oAuthAccessToken.getToken(), oAuthAccessToken.getTokenSecret());
                } catch (TwitterException e) {
                    return e;
                }
            }
            // Only the type matters to the callbacks: any non-Exception value signals success.
            return new Object();
        }
    }

    /**
     * Carries the loader-0 result into the callback; toString shows both values and is what gets
     * logged.
     */
    private static class RequestTokenData {

        private final String authorizationUrl;
        private final String requestToken;

        RequestTokenData(String authorizationUrl, String requestToken) {
            this.authorizationUrl = authorizationUrl;
            this.requestToken = requestToken;
        }

        String getAuthorizationUrl() {
            return authorizationUrl;
        }

        String getRequestToken() {
            return requestToken;
        }

        @Override
        public String toString() {
            return "RequestTokenData{" +
                    "authorizationUrl='" + authorizationUrl + '\'' +
                    ", requestToken='" + requestToken + '\'' +
                    '}';
        }
    }

    public interface TwitterRequestListener {

        /**
         * Gets result of request with name
         *
         * @param requestName name of request
         */
        void twitterRequestSucceeded(String requestName);

        /**
         * Gets result of request with name
         *
         * @param requestName name of request
         * @param throwable   actual exception
         */
        void twitterRequestFailed(String requestName, Throwable throwable);
    }

    /**
     * Keeps the access token and secret in a private SharedPreferences file named after the
     * package, apart from other preferences. Only getTwitterAccessToken is public; writes go
     * through the fragment.
     */
    public static class TwitterStorage {

        private final static String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
        private final static String KEY_ACCESS_TOKEN_SECRET = "KEY_ACCESS_TOKEN_SECRET";

        private final SharedPreferences preferences;

        private TwitterStorage(Context context) {
            // Each construction wraps the same named file, so separate instances see the same
            // data.
            preferences = context.getSharedPreferences(context.getPackageName() + "_twitter2x_storage", Context.MODE_PRIVATE);
        }

        private void cacheAccessToken(String token, String tokenSecret) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_ACCESS_TOKEN, token);
            editor.putString(KEY_ACCESS_TOKEN_SECRET, tokenSecret);
            editor.commit();
        }

        private void clearTwitterCredentials() {
            SharedPreferences.Editor editor = preferences.edit();
            // clear removes every key in this file, not only the two token keys.
            editor.clear();
            editor.commit();
        }

        public AccessToken getTwitterAccessToken() {
            // Built from whatever is stored, so both values are null when nothing has been saved.
            return new AccessToken(getAuthToken(), getAuthTokenSecret());
        }

        private String getAuthToken() {
            return preferences.getString(KEY_ACCESS_TOKEN, null);
        }

        private String getAuthTokenSecret() {
            return preferences.getString(KEY_ACCESS_TOKEN_SECRET, null);
        }
    }
}

/*
 * Holds the shared twitter4j client and the logged-in user name, tracks request listeners, and
 * turns results of background Twitter tasks into listener callbacks. Tasks send to the
 * ResultReceiver from getReceiver, which runs onReceiveResult on the main thread and fans each
 * result out to every registered listener. The client and name are static, so all helper instances
 * share them until clearData resets them along with the stored tokens. Login state depends only on
 * whether an access token is stored in TwitterSharedPreferences.
 */
package com.quavitor.player.social.twitter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.quavitor.player.R;

import java.util.LinkedList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterHelper {

    /**
     * Built lazily by getTwitterInstance and kept until clearData; a client built before login
     * keeps having no token until it is cleared.
     */
    private static Twitter twitterInstance = null;
    private static String twitterName = null;
    /**
     * Guarded by this object's lock through the synchronized register, unregister and notify
     * methods.
     */
    private LinkedList<TwitterEventsListener> twitterRequestListeners = new LinkedList<>();
    private Context context;

    public static final int EVENT_REQUEST_TOKEN_REQUEST = 1;
    public static final int EVENT_AUTH_TOKEN_REQUEST = 2;
    public static final int EVENT_STATUS_UPDATE_REQUEST = 3;

    public interface TwitterEventsListener {
        public void onRequestFinished(int requestType, Bundle result);

        public void onRequestFailed(int requestType);
    }

    public interface LoadNameCallback {
        public void onNameLoaded(String name);
    }

    public TwitterHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * If user is logged in, creates a twitter instance which is able to make requests to Twitter. If user is not  logged in, only creates instance limited to specific requests.
     */
    public Twitter getTwitterInstance(Context context) {
        // The context argument is used only on the first build; later calls return the cached
        // client whatever context is passed.
        if (twitterInstance == null) {
            Configuration configuration = new ConfigurationBuilder().setOAuthConsumerKey(getConsumerKey(context)).setOAuthConsumerSecret(getConsumerSecret(context)).build();
            TwitterFactory factory = new TwitterFactory(configuration);

            // isLoggedIn reads the preferences through the constructor's application context, not
            // through the argument.
            if (isLoggedIn()) {
                TwitterSharedPreferences preferences = TwitterSharedPreferences.getInstance(context);
                twitterInstance = factory.getInstance(new AccessToken(preferences.getAuthToken(), preferences.getAuthTokenSecret()));
            } else {
                twitterInstance = factory.getInstance();
            }
        }
        return twitterInstance;
    }

    /**
     * Returns name of current logged in twitter user, or null if it was not loaded yet. Call loadUserName first.
     */
    public String getUserName() {
        return twitterName;
    }

    /**
     * Loads name of current logged in twitter user. Callback will be called on background thread.
     */
    public void loadUserName(final LoadNameCallback callback, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken oAuthAccessToken = getTwitterInstance(context).getOAuthAccessToken();
                    twitterName = getTwitterInstance(context).showUser(oAuthAccessToken.getUserId()).getName();
                    callback.onNameLoaded(twitterName);
                } catch (TwitterException e) {
                    // On a Twitter error the callback still fires, with an empty string, and
                    // twitterName keeps its earlier value.
                    callback.onNameLoaded("");
                }
            }
        }).start();
    }

    public static void clearData(Context context) {
        // The next getTwitterInstance rebuilds the client, and with the tokens cleared it is built
        // without an access token.
        twitterInstance = null;
        twitterName =  null;

        TwitterSharedPreferences.getInstance(context).clear();
    }

    public boolean isLoggedIn() {
        return TwitterSharedPreferences.getInstance(context).getAuthToken() != null;
    }

    /**
     * Every listener gets every result, whichever request it started, so listeners filter by
     * requestType.
     */
    private synchronized void notifySuccess(int requestType, Bundle result) {
        for (TwitterEventsListener listener : twitterRequestListeners) {
            listener.onRequestFinished(requestType, result);
        }
    }

    private synchronized void notifyFailure(int requestType) {
        for (TwitterEventsListener listener : twitterRequestListeners) {
            listener.onRequestFailed(requestType);
        }
    }

    public synchronized void registerRequestListener(TwitterEventsListener listener) {
        twitterRequestListeners.add(listener);
    }

    public synchronized void unregisterRequestListener(TwitterEventsListener listener) {
        twitterRequestListeners.remove(listener);
    }

    public static String getCallbackUrl(Context context) {
        return context.getString(R.string.twitter_api_callback_url);
    }

    public static String getConsumerKey(Context context) {
        return context.getString(R.string.twitter_consumer_key);
    }

    public static String getConsumerSecret(Context context) {
        return context.getString(R.string.twitter_consumer_secret);
    }

    /**
     * Its Handler is bound to the main looper, so onReceiveResult and the listener callbacks run
     * on the UI thread whichever thread the task sends from.
     */
    private ResultReceiver twitterEventsReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The type is present for both outcomes because TwitterBackgroundTask puts it before
            // running the request.
            int requestType = resultData.getInt(TwitterBackgroundTask.EXTRA_REQUEST_TYPE_CODE);
            if (resultCode == TwitterBackgroundTask.RESULT_OK) {
                // The result Bundle is read only on RESULT_OK; any other code, including
                // RESULT_FAILED, is treated as a failure.
                Bundle result = resultData.getBundle(TwitterBackgroundTask.EXTRA_RESULT);
                notifySuccess(requestType, result);
            } else {
                notifyFailure(requestType);
            }
        }
    };

    public ResultReceiver getReceiver() {
        return twitterEventsReceiver;
    }
}

/*
 * Stores the Twitter access token and secret in a private preferences file named after the app
 * package, behind a lazily created process-wide singleton.
 */
package com.quavitor.player.social.twitter;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterSharedPreferences {

    private static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    private static final String KEY_ACCESS_TOKEN_SECRET = "KEY_ACCESS_TOKEN_SECRET";

    private final SharedPreferences prefs;
    private static TwitterSharedPreferences instance;

    private TwitterSharedPreferences(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_twitter", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the file; later calls return that instance whatever context
     * is passed.
     */
    public static TwitterSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new TwitterSharedPreferences(context);
        }
        return instance;
    }

    public String getAuthToken() {
        // Null when no token was saved, which TwitterHelper.isLoggedIn treats as logged out.
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getAuthTokenSecret() {
        return prefs.getString(KEY_ACCESS_TOKEN_SECRET, null);
    }

    public void saveAccessToken(String accessToken, String tokenSecret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putString(KEY_ACCESS_TOKEN_SECRET, tokenSecret);
        // apply writes to disk asynchronously, but later reads through the same prefs object
        // already see the new values.
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}

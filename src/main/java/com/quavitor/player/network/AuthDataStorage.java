/*
 * Keeps the OAuth token type, access token and refresh token in the private "authData" preferences
 * file and turns the first two into an Authorization header value. The constructor opens that file
 * and then hands MigrationHelper an inner migration routine, which can copy a complete token
 * triple out of an older preferences file through updateTokens. Each reader passes its stored
 * value through NullChecker, with UserNotAuthorizedException as the error for a missing one.
 * updateTokens replaces all three values together, and clear wipes the file.
 */
package com.quavitor.player.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.utils.MigrationHelper;
import com.quavitor.player.utils.NullChecker;
import com.quavitor.player.utils.log.Log;

/**
 * Saves/gets OAuth data to/from preferences
 */
class AuthDataStorage {
	private static final String TAG = AuthDataStorage.class.getName();

	private final SharedPreferences preferences;

	AuthDataStorage(Context context) {
		preferences = context.getSharedPreferences("authData",
				Context.MODE_PRIVATE);
		// Must run after preferences is assigned, because the migration logic calls updateTokens,
		// which writes through that field.
		MigrationHelper.migrateFromVersions1x(context, preferences,
				new MigrationLogic(), "AuthDataStorage");
	}

	/**
	 * Builds the value as type, a space, then token, for example "Bearer abc123". It is
	 * synchronized with updateTokens so both halves come from one stored triple.
	 */
	synchronized String getAuthorization() throws UserNotAuthorizedException {
		return getTokenType() + " " + getAccessToken();
	}

	private String getTokenType() throws UserNotAuthorizedException {
		return NullChecker.exceptionOnNull(
				preferences.getString("token_type", null),
				UserNotAuthorizedException.class, "Token type is null");
	}

	private String getAccessToken() throws UserNotAuthorizedException {
		return NullChecker.exceptionOnNull(
				preferences.getString("access_token", null),
				UserNotAuthorizedException.class, "Access token is null");
	}

	String getRefreshToken() throws UserNotAuthorizedException {
		return NullChecker.exceptionOnNull(
				preferences.getString("refresh_token", null),
				UserNotAuthorizedException.class, "Refresh token is null");
	}

	/**
	 * Rejects any null argument before the editor is touched, so this method never stores a
	 * partial triple. apply() updates the in-memory values at once and writes to disk in the
	 * background.
	 */
	synchronized void updateTokens(String accessToken, String asyncRefreshToken,
	                               String tokenType) {
		Log.d(TAG, "updating authorization to: " + tokenType);
		if (accessToken == null || asyncRefreshToken == null
				|| tokenType == null) {
			throw new NullPointerException(
					"accessToken == null || asyncRefreshToken == null || tokenType == null");
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", accessToken);
		editor.putString("refresh_token", asyncRefreshToken);
		editor.putString("token_type", tokenType);
		editor.apply();
	}

	public void clear() {
		preferences.edit().clear().apply();
	}

	/**
	 * Looks up the old keys in two legacy files. Tokens found in the user file are only logged.
	 * Only the tokens file is copied, and only when all three keys are present, since updateTokens
	 * throws on a null.
	 */
	private class MigrationLogic implements MigrationHelper.MigrationLogic {
		@Override
		public void migrateFrom1X(Context context) {
			Log.d(TAG, "Performing migration for authorization tokens");
			String accessTokenKey = "com.quavitor.player" + ".KEY_USER_ACCESS_TOKEN";
			String refreshTokenKey = "com.quavitor.player" + ".KEY_USER_REFRESH_TOKEN";
			String tokenTypeKey = "com.quavitor.player" + ".KEY_USER_TOKEN_TYPE";
			SharedPreferences tokensPreferences =
					context.getSharedPreferences(context.getPackageName() +
															 "_quavitor_tokens",
					                             Context.MODE_PRIVATE);
			SharedPreferences userPreferences =
					context.getSharedPreferences(context.getPackageName() +
															 "_quavitor",
					                             Context.MODE_PRIVATE);

			String userAT = userPreferences.getString(accessTokenKey, null);
			String userRT = userPreferences.getString(refreshTokenKey, null);
			String userTT = userPreferences.getString(tokenTypeKey, null);
			if (userAT != null || userRT != null || userTT != null) {
				Log.d(TAG, "Found tokens in user prefs");
			}

			String sp_accessToken =
					tokensPreferences.getString(accessTokenKey, null);
			String sp_refreshToken =
					tokensPreferences.getString(refreshTokenKey, null);
			String sp_tokenType =
					tokensPreferences.getString(tokenTypeKey, null);
			if (sp_accessToken != null || sp_refreshToken != null || sp_tokenType != null) {
				Log.d(TAG, "found tokens tokens prefs");
			}

			if (sp_accessToken != null && sp_refreshToken != null
					&& sp_tokenType != null) {
				Log.d(TAG, "Gathered old tokens during migration");
				updateTokens(sp_accessToken, sp_refreshToken, sp_tokenType);
			} else {
				Log.d(TAG, "Didn't find any tokens during migration. Looks like it's a new setup.");
			}
		}
	}
}

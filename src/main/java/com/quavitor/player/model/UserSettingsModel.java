/*
 * Keeps the settings of the signed-in user and of that user's child profiles in step between the
 * backend and the local settings table. Reads come from the content provider, filtered by USER_ID
 * and wrapped in a UserSettingsCursor. Refreshes and updates go to the Backend found through
 * Lookup, parse the JSON reply with the shared Gson instance and write the result through Cache.
 * Every method that queries the table or calls the backend holds this model's lock. The nested
 * operation classes are the public entry points: each finds Model2x through Lookup, calls the
 * matching method on its userSettings field and wraps the checked exceptions it catches in
 * ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.Backend.ErrorFromServer;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.ChildProfile;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.utils.CopyUtils;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

public class UserSettingsModel {

	/**
	 * Supplies the user ID for cache queries and the user name or login for request paths;
	 * updateChildSettings also locks on it.
	 */
	private final UserModel userModel;
	
	UserSettingsModel(UserModel userModel) {
		this.userModel = userModel;
	}
	
	/**
	 * Gets the current user's ID from userModel and delegates; STModelException from that lookup
	 * propagates unchanged.
	 */
	UserSettings getSettings(Context con) throws STModelException {
		long userID = userModel.getUserID(con);
		
		return getSettings(con, userID);
	}

	/**
	 * Queries the settings table for rows whose USER_ID matches, e.g. userID 42 becomes the
	 * selection argument "42". The cursor is closed in the finally block as soon as the
	 * UserSettings constructor returns, so that constructor must read all it needs from the cursor
	 * before returning.
	 */
	synchronized UserSettings getSettings(
            Context con, long userID) throws STModelException {

		ContentResolver cr = con.getContentResolver();
		
		Cursor cur = ContentResolverCompat.query(
				cr,
				DB_STORAGE.URI,
				null,
				DB_STORAGE.SELECTION,
				new String[]{Long.toString(userID)},
				null,
				null);
		
		try {
			return new UserSettings(new UserSettingsCursor(cur));
		}
		finally {
			cur.close();
		}
	}
	
	synchronized void refreshUserSettings(
            Context con)
				throws ContentProviderCacheException,
						ServerResponseParseException,
						ErrorFromServer,
						IOException,
						ExpiredAccessTokenException,
						UserNotAuthorizedException,
						MissingPreviousAuthorizationException, STModelException {
		
		// The user name is passed through Uri.encode before it goes into the request, so a space
		// becomes %20.
		final User u = userModel.getUserData(con);

		Backend backend = Lookup.getInstance().lookup(Backend.class);
		
		JsonElement element = backend.getJSON(this,
				R.string.request_user_settings,
				Uri.encode(u.getUserName()));
	
		
		// getAsJsonObject below requires the reply to be a JSON object; Gson throws
		// IllegalStateException for any other shape.
		final UserSettings user = GsonHolder.getGSONInstance().fromJson(
				element, UserSettings.class);

		// A missing or explicit JSON null enableEmailReminders is stored as enabled (true) rather
		// than left unset.
		if (!element.getAsJsonObject().has("enableEmailReminders")
				|| element.getAsJsonObject().get("enableEmailReminders").isJsonNull()) {
			user.setEnableEmailReminder(true);
		}

		// The adjusted object is what gets cached, so the email-reminder default is stored along
		// with the rest.
		Cache.saveToCache2x(con, user);
	}
	
	/**
	 * Serializes the given settings to JSON and PUTs them to the same resource that
	 * refreshUserSettings reads. The server's reply, not the input, is parsed and cached. Unlike a
	 * refresh, no email-reminder default is applied here.
	 */
	synchronized void updateSettings(Context ctx, UserSettings updatedSettings) 
			throws ServerResponseParseException,
					UserNotAuthorizedException,
					IOException,
					ExpiredAccessTokenException, ErrorFromServer,
					MissingPreviousAuthorizationException,
					ContentProviderCacheException, STModelException {

		final Backend backend = Lookup.getInstance().lookup(Backend.class);
		final User user = userModel.getUserData(ctx);

		JsonElement element = backend.putJson(this,
				GsonHolder.getGSONInstance().toJsonTree(updatedSettings).toString(),
				R.string.request_user_settings,
				Uri.encode(user.getUserName()));
		
		Cache.saveToCache2x(ctx, 
				GsonHolder.getGSONInstance().fromJson(element, UserSettings.class));
	}

	/// CHILD settings related methods.

	/**
	 * Fetches the children list from the backend and stores their settings in the cache.
	 */
	private synchronized void refreshChildSettings(
			Context ctx) throws ServerResponseParseException,
						ErrorFromServer,
						IOException,
						ExpiredAccessTokenException, UserNotAuthorizedException,
						MissingPreviousAuthorizationException, ContentProviderCacheException {

		Backend backend = Lookup.getInstance().lookup(Backend.class);
		JsonElement elem = backend.getJSON(this,
				R.string.request_get_children_list);

		// The reply is parsed as an array; each profile's settings are then written in a single
		// list save.
		ChildProfile[] profile = GsonHolder.getGSONInstance().fromJson(elem,
				ChildProfile[].class);

		persistChildSettings(ctx, profile);
	}

	/// Update child settings/
	/**
	 * @param userID A userID (system) for which settings update will be applied.
	 * @param childSettings Updated settings
	 * @throws STModelException
	 * @throws ServerResponseParseException
	 * @throws UserNotAuthorizedException
	 * @throws IOException
	 * @throws ExpiredAccessTokenException
	 * @throws ErrorFromServer
	 * @throws MissingPreviousAuthorizationException
	 * @throws ContentProviderCacheException
	 */
	private void updateChildSettings(Context ctx, long userID, UserSettings childSettings)
			throws STModelException,
			ServerResponseParseException,
			UserNotAuthorizedException,
			IOException,
			ExpiredAccessTokenException,
			ErrorFromServer,
			MissingPreviousAuthorizationException,
			ContentProviderCacheException {

		// Locks userModel first and this model second. Any new code that takes both locks should
		// use the same order, or two threads could each hold one lock while waiting for the other.
		synchronized (userModel) {
			synchronized (this) {
				Backend backend = Lookup.getInstance().lookup(Backend.class);
				// Only settings and user are set on the new profile before it is serialized, so
				// these two are the only data the request carries.
				ChildProfile childProf = new ChildProfile();

				// Write edited settings data to the profile
				childProf.setUserSettings(childSettings);

				User childUser = userModel.getUserData(ctx, userID);
				childProf.setUser(childUser);

				// The request is selected by the child's login, read from the user data that
				// userModel returns for userID.
				JsonElement updated_child = backend.putJson(this,
						GsonHolder.getGSONInstance().toJsonTree(childProf).toString(),
						R.string.request_update_child_profile, childProf.getUser().getLogin());

				// Save the response from backend
				persistChildSettings(ctx, GsonHolder.getGSONInstance().fromJson(updated_child
						,ChildProfile.class));
			}
		}
	}

	/**
	 * Copies each profile's settings into an array in argument order and saves them together, e.g.
	 * two profiles give a two-element array. No arguments give an empty array, which is still
	 * passed to saveList2x.
	 */
	private void persistChildSettings(Context ctx, ChildProfile... settings)
			throws ContentProviderCacheException {

		UserSettings[] userSett = new UserSettings[settings.length];
		int i = 0;
		for (ChildProfile childProfile: settings) {
			userSett[i++] = childProfile.getUserSettings();
		}

		Cache.saveList2x(ctx, userSett);
	}
	
	// ///////////////// private classes /////////////////
	
	private static final class DB_STORAGE {
		/**
		 * Content URI of the settings table, shared by every cache query in this class.
		 */
		static final Uri URI = QuaviTorContract.contentUri(QuaviTorContract.SettingsTable.class);
		
		/**
		 * Selection with one placeholder, filled with the user ID as a decimal string.
		 */
		static final String SELECTION = "USER_ID = ?";
	}

	////////////////// Operations inner classes
	
	public static class UserSettingsOperationSet implements CachedDataOperationSet<UserSettings> {
		/**
		 * Model2x is looked up once when the operation is created, not on each call.
		 */
		private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

		@Override
		public UserSettings loadCachedData(Context ctx) throws ModelOperationException {
			UserSettings settings;
			try {
				// Reads the main user's cached settings; any STModelException becomes
				// ModelOperationException.
				settings = model2x.userSettings.getSettings(ctx);
			} catch (STModelException e) {
				throw new ModelOperationException(e);
			}
			return settings;
		}

		/**
		 * This update will rewrite existing settings of main user.
		 */
		@Override
		public void refreshCache(Context ctx) throws ModelOperationException {
			try {
				// ExpiredAccessTokenException is not in the catch list, so it leaves this method
				// unwrapped.
				model2x.userSettings.refreshUserSettings(ctx);
			}

			catch (ContentProviderCacheException | ServerResponseParseException
					| ErrorFromServer | IOException | UserNotAuthorizedException
					| MissingPreviousAuthorizationException | STModelException ex) {
				throw new ModelOperationException(ex);
			}
		}
	}
	
	public static class UpdateSettingsOperation implements ModelOperation<Void> {
		private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

		private final UserSettings settings;

		public UpdateSettingsOperation(UserSettings settings) {
			// The settings are passed through CopyUtils.deepCopy at construction, and that result
			// is what perform sends.
			this.settings = CopyUtils.deepCopy(settings);
		}

		@Override
		public Void perform(Context ctx) throws ModelOperationException {
			try {
				// Runs the PUT and the cache write; success returns null because the operation is
				// typed Void.
				model2x.userSettings.updateSettings(ctx, settings);
			} catch (ContentProviderCacheException | ServerResponseParseException
					| ErrorFromServer | IOException | UserNotAuthorizedException
					| MissingPreviousAuthorizationException | STModelException ex) {
				throw new ModelOperationException(ex);
			}
			
			return null;
		}
	}

	public static class ChildSettingsOperationSet implements CachedDataOperationSet<UserSettings> {
		private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
		private final long userID;

		/**
		 * userID selects which child's settings are read from the cache.
		 */
		public ChildSettingsOperationSet(long userID) { this.userID = userID; }

		@Override
		public UserSettings loadCachedData(Context ctx) throws ModelOperationException {
			UserSettings settings;
			try {
				// Reads the child's row by the stored userID instead of the current user's ID.
				settings = model2x.userSettings.getSettings(ctx, userID);
			} catch (STModelException e) {
				throw new ModelOperationException(e);
			}
			return settings;
		}

		@Override
		public void refreshCache(Context ctx) throws ModelOperationException {
			try {
				// Calls a private method of the enclosing class, which Java allows from a nested
				// class. This refetches every child's settings, not only the child whose userID
				// this operation holds.
				model2x.userSettings.refreshChildSettings(ctx);
			}

			catch (ServerResponseParseException | ErrorFromServer | IOException
					| UserNotAuthorizedException | MissingPreviousAuthorizationException
					| ContentProviderCacheException ex) {
				throw new ModelOperationException(ex);
			}
		}
	}

	public static class UpdateChildSettingsOperation implements ModelOperation<Void> {
		private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
		private final UserSettings settings;
		private final long userID;

		public UpdateChildSettingsOperation(UserSettings settings, long userID) {
			// Settings go through CopyUtils.deepCopy as in UpdateSettingsOperation, and the userID
			// is kept to pick the child at perform time.
			this.settings = CopyUtils.deepCopy(settings);
			this.userID = userID;
		}

		@Override
		public Void perform(Context ctx) throws ModelOperationException {
			try {
				// Calls the private child update; it takes the userModel lock and then the model
				// lock.
				model2x.userSettings.updateChildSettings(ctx, userID, settings);
			} catch (ContentProviderCacheException | ServerResponseParseException
					| ErrorFromServer | IOException | UserNotAuthorizedException
					| MissingPreviousAuthorizationException | STModelException ex) {
				throw new ModelOperationException(ex);
			}

			return null;
		}
	}
}

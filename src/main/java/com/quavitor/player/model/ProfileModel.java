/*
 * Loads, refreshes and saves the current user's profile and biometrics for profile editing,
 * wrapping each step as a loader operation that turns checked failures into
 * ModelOperationException. ProfileDataOperationSet reads the cached user, the biometrics row from
 * the content provider and the cached positions. Its refresh pulls the user, then the profile from
 * the backend into the cache, then the positions. UpdateProfileOperation PUTs an edited user and
 * biometrics, persists the server's reply and rereads the stored user ID.
 * ChildProfileDataOperationSet loads another user by ID with no biometrics, and the nested classes
 * reach the shared ProfileModel through the Model2x found in Lookup.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.PlayerBiometrics;
import com.quavitor.player.obj.PlayerProfile;
import com.quavitor.player.utils.CopyUtils;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

public class ProfileModel {
	/**
	 * Supplies the user ID and login that key every query and request here, and is the outer lock
	 * in updatePlayerProfileData.
	 */
	private final UserModel userModel;

	ProfileModel(UserModel userModel) {
		this.userModel = userModel;
	}

	public static class UpdateProfileOperation implements ModelOperation<Void> {
		private final EditProfileDataSet editProfileDataSet;

		public UpdateProfileOperation(EditProfileDataSet taskResult) {
			// The data set goes through CopyUtils.deepCopy when the operation is built, rather
			// than being kept by reference.
			this.editProfileDataSet = CopyUtils.deepCopy(taskResult);
		}

		@Override
		public Void perform(Context context) throws ModelOperationException {
			try {
				// A static nested class has no outer instance, so it reaches the shared
				// ProfileModel through Model2x; it can still call the private update method
				// because it is nested.
				Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
				model2x.profileModel.updatePlayerProfileData(context,
						editProfileDataSet.user, editProfileDataSet.biometrics);
				return null;
			} catch (ContentProviderCacheException
					| ServerResponseParseException | Backend.ErrorFromServer
					| IOException | UserNotAuthorizedException
					| MissingPreviousAuthorizationException | STModelException e) {
				// Every listed checked failure becomes one ModelOperationException, so the loader
				// deals with a single type.
				throw new ModelOperationException(e);
			}
		}
	}

	/**
	 * Holds the content URI and row filter for the biometrics table used by getPlayerBiometrics.
	 */
	private static final class BIOMETRICS_STORAGE {
		private static Uri URI = QuaviTorContract.contentUri(
				QuaviTorContract.PlayerBiometricsTable.class);

		/**
		 * The single placeholder is bound to the current user ID as a string.
		 */
		private static final String SELECTION = "USER_ID = ? ";
	}

	/**
	 * Synchronized on this ProfileModel, the same monitor updatePlayerProfileData takes inside its
	 * userModel lock, so a read cannot interleave with an update. PlayerBiometrics is built
	 * straight from the returned cursor.
	 */
	private synchronized PlayerBiometrics getPlayerBiometrics(Context context)
			throws STModelException {
		long userId = userModel.getUserID(context);

		Cursor biometricsCursor = ContentResolverCompat.query(
				context.getContentResolver(), BIOMETRICS_STORAGE.URI, null,
				BIOMETRICS_STORAGE.SELECTION,
				new String[] { Long.toString(userId) }, null, null);
		CursorHelper.ensureCursor(biometricsCursor, "player biometrics");
		try {
			return new PlayerBiometrics(biometricsCursor);
		} finally {
			// Closing in finally releases the cursor even when the PlayerBiometrics constructor
			// throws.
			biometricsCursor.close();
		}
	}

	/**
	 * Fetches the profile by the current login, parses it with the shared Gson instance and writes
	 * it to the cache. In refreshCache it runs after refreshUserData, which supplies the login.
	 */
	private synchronized void refreshPlayerProfileData(Context context)
			throws ServerResponseParseException, Backend.ErrorFromServer,
			IOException, ExpiredAccessTokenException,
			ContentProviderCacheException, UserNotAuthorizedException,
			MissingPreviousAuthorizationException, STModelException {

		User currentUser = userModel.getUserData(context);
		Backend backend = Lookup.getInstance().lookup(Backend.class);

		JsonElement rawProfile = backend.getJSON(this,
				R.string.request_player_profile, currentUser.getLogin());

		PlayerProfile playerProfile = GsonHolder.getGSONInstance().fromJson(
				rawProfile, PlayerProfile.class);

		// The flag is set to false before saving. refreshCache refreshes the user on its own just
		// before this call.
		playerProfile.setSaveUserToCache(false);
		Cache.saveToCache2x(context, playerProfile);
	}

	/**
	 * Builds a PlayerProfile from the given user and biometrics, PUTs it as JSON, stores the reply
	 * and rereads the user ID. Locks are taken userModel first, then this model. Any other code
	 * holding both must take them in the same order, or two threads can deadlock.
	 */
	private void updatePlayerProfileData(Context context, User user,
			PlayerBiometrics individuals)
			throws ServerResponseParseException, Backend.ErrorFromServer,
			IOException, ExpiredAccessTokenException,
			ContentProviderCacheException, UserNotAuthorizedException,
			MissingPreviousAuthorizationException, STModelException {
		synchronized (userModel) {
			synchronized (ProfileModel.this) {
				PlayerProfile player = new PlayerProfile();
				player.setUser(user);
				player.setPlayerBiometrics(individuals);

				Gson gson = GsonHolder.getGSONInstance();

				// The login is passed through Uri.encode before it goes into the request path.
				JsonElement response = Lookup
						.getInstance()
						.lookup(Backend.class)
						.putJson(
								this,
								gson.toJsonTree(player).toString(),
								R.string.request_player_profile,
								Uri.encode(userModel.getUserData(context)
										.getLogin()));

				// The server's reply, not the locally built object, is what gets persisted as the
				// PlayerProfile.
				Model2x.persist(context, response, PlayerProfile.class);

				// Runs only after the reply is persisted, so the ID is reread from the newly
				// stored data.
				userModel.refreshUserID(context);
			}
		}
	}

	/**
	 * Edit-screen data for the current user: loadCachedData reads only local storage, and
	 * refreshCache does the network work.
	 */
	public static class ProfileDataOperationSet implements
			CachedDataOperationSet<EditProfileDataSet> {
		/**
		 * Looked up when the set is constructed, so Model2x must already be registered in Lookup
		 * by then.
		 */
		private final Model2x model2x = Lookup.getInstance().lookup(
				Model2x.class);

		@Override
		public EditProfileDataSet loadCachedData(Context context)
				throws ModelOperationException {
			try {
				ProfileModel profileModel = model2x.profileModel;
				return new EditProfileDataSet(
						model2x.user.getUserData(context),
						profileModel.getPlayerBiometrics(context),
						PositionsModel.getCachedPositions(context));
			} catch (STModelException e) {
				throw new ModelOperationException(e);
			}
		}

		@Override
		public void refreshCache(Context context)
				throws ModelOperationException {
			try {
				// The user goes first because refreshPlayerProfileData reads the login from the
				// user data.
				model2x.user.refreshUserData(context);
				model2x.profileModel.refreshPlayerProfileData(context);
				PositionsModel.refreshPositions(context);
			} catch (ContentProviderCacheException
					| ServerResponseParseException | Backend.ErrorFromServer
					| IOException | UserNotAuthorizedException
					| MissingPreviousAuthorizationException | STModelException e) {
				throw new ModelOperationException(e);
			}
		}
	}

	/**
	 * Edit-screen data for the user with the given ID. Biometrics are never loaded, and the
	 * refresh pulls child profiles and positions but not a player profile.
	 */
	public static class ChildProfileDataOperationSet implements
			CachedDataOperationSet<EditProfileDataSet> {
		private final Model2x model2x = Lookup.getInstance().lookup(
				Model2x.class);
		private final long userID;

		public ChildProfileDataOperationSet(long userID) {
			this.userID = userID;
		}

		@Override
		public EditProfileDataSet loadCachedData(Context context)
				throws ModelOperationException {
			try {
				// Biometrics are passed as null, so consumers of EditProfileDataSet must accept a
				// missing value.
				return new EditProfileDataSet(
						model2x.user.getUserData(context, userID),
						null, PositionsModel.getCachedPositions(context));
			} catch (STModelException e) {
				throw new ModelOperationException(e);
			}
		}

		@Override
		public void refreshCache(Context context)
				throws ModelOperationException {
			try {
				model2x.user.refreshChildProfiles(context);
				PositionsModel.refreshPositions(context);
			} catch (ContentProviderCacheException
					| ServerResponseParseException | Backend.ErrorFromServer
					| IOException | UserNotAuthorizedException
					| MissingPreviousAuthorizationException e) {
				throw new ModelOperationException(e);
			}
		}
	}

}

/*
 * Keeps the signed-in user's profile and child profiles in step between the backend and the local
 * users table. Server calls parse their JSON with the shared Gson instance and write rows into the
 * cache, while reads go through getUsersData, which builds each User from a UserCursor plus a
 * per-login photo version. The current user ID is kept outside the DB in a private "user_profile"
 * preferences file and is -1 when unset. The nested operation classes reach this model through
 * Model2x.user via Lookup, call these methods for loaders and wrap their checked exceptions in
 * ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.network.ContentProviderCacheException;
import com.quavitor.player.network.ExpiredAccessTokenException;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.ChildProfile;
import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.utils.BitmapUtils2x;
import com.quavitor.player.utils.CopyUtils;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.MigrationHelper;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.loaders.CachedDataOperationSet;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserModel
{
    private static final String TAG = UserModel.class.getName();

    private static final String END_POINT_CHILD_SIGN_UP = "v2/userService/parent/register/child/";
    private static final String END_POINT_PHOTO_UPDATE = "v2/userService/profileImage/%1$s/";
    /**
     * Matches child rows by the PARENT column; its argument is the current user's ID as a decimal
     * string, as used by getChildProfiles and refreshChildProfiles.
     */
    private static final String CHILD_PROFILE_SELECTION = "PARENT = ?";

    /**
     * Holds the current user ID and the per-login profile photo counters in SharedPreferences
     * instead of the content-provider DB.
     */
    private final NonDBUserDataStorage nonDBDataStorage;

    /**
     * Opening the storage also runs MigrationHelper.migrateFromVersions1x on the new preferences
     * file.
     */
    UserModel(Context context) {
        nonDBDataStorage = new NonDBUserDataStorage(context);
    }

    /**
     * Fetches the current user from request_user_me and hands it to persistUserData, so a refresh
     * also rewrites the stored user ID, saved user name and analytics identity, not just the cache
     * row.
     */
    synchronized User refreshUserData(Context context)
            throws Backend.ErrorFromServer,
                   IOException,
                   ServerResponseParseException,
                   ExpiredAccessTokenException,
                   UserNotAuthorizedException,
                   MissingPreviousAuthorizationException,
                   ContentProviderCacheException
    {
        Backend backend = Lookup.getInstance().lookup(Backend.class);
        JsonElement response = backend.getJSON(User.class, R.string.request_user_me);
        return persistUserData(context, response);
    }

    /**
     * Posts the sign-up data without authorization and persists the returned user like
     * refreshUserData; it does not log in, which SignUpUserOperation does right after this call.
     */
    synchronized User signUp(Context context, SignUpData signUpData)
            throws IOException, Backend.ErrorFromServer, ServerResponseParseException,
                   ContentProviderCacheException
    {
        Backend backend = Lookup.getInstance().lookup(Backend.class);
        JsonElement response = backend.postUnauthorizedJSON(R.string.request_sign_up,
                                                            signUpData.toJSON(), this);
        return persistUserData(context, response);
    }

    /**
     * Sends an authorized PUT to the finalizeregistration endpoint for the user's login and only
     * logs the response; it writes no cache and is not synchronized. SignUpUserOperation calls it
     * only after login, since it needs authorization.
     */
    void addWelcomeMessagesToHomeCourtFeed(User user)
            throws UserNotAuthorizedException,
                   ServerResponseParseException,
                   MissingPreviousAuthorizationException,
                   Backend.ErrorFromServer,
                   IOException
    {
        Backend backend = Lookup.getInstance().lookup(Backend.class);
        // OkHttp does not accept a PUT without a body, hence the empty text/plain body.
        final Request.Builder builder = new Request.Builder().method("PUT",
                                                                     RequestBody.create(MediaType.parse(
                                                                                                "text/plain"),
                                                                                        ""));
        Log.d(TAG, "finilizing user registration...");
        JsonElement result =
                backend.authorizeAndReadJSON(this, builder,
                                             "v2/userService/%1$s/finalizeregistration/",
                                             user.getLogin());
        Log.d(TAG, "Registration finished: " + result);
    }

    /**
     * Passes the bitmap through scaleImage with 300, encodes it as PNG at quality 100 and
     * delegates the bytes to the private overload.
     */
    synchronized void updateUserPhoto(Context context, User user, Bitmap image)
            throws IOException, ServerResponseParseException, UserNotAuthorizedException,
                   ExpiredAccessTokenException, Backend.ErrorFromServer,
                   MissingPreviousAuthorizationException, STModelException
    {
        updateUserPhoto(context, user,
                        BitmapUtils2x.getBytes(BitmapUtils2x.scaleImage(image, 300),
                                               Bitmap.CompressFormat.PNG, 100));
    }

    private synchronized void updateUserPhoto(Context context, User user, byte[] photoBytes)
            throws IOException, ServerResponseParseException, UserNotAuthorizedException,
                   ExpiredAccessTokenException, Backend.ErrorFromServer,
                   MissingPreviousAuthorizationException
    {
        final Backend backend = Lookup.getInstance().lookup(Backend.class);
        final String userLogin = user.getLogin();
        // A multipart form with one part named file-data, whose file name has the form
        // USER_<login>_PHOTO_<current millis>.png.
        final RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file-data",
                                 "USER_" + userLogin + "_PHOTO_" + System.currentTimeMillis() +
                                 ".png",
                                 RequestBody.create(MediaType.parse("image/png"), photoBytes))
                .build();
        // The server's JSON answer is read as one string and stored as the new avatar URL; the
        // login is URI-encoded before it replaces %1$s in the endpoint.
        final String imageUrl = backend.authorizeAndReadJSON(
                this, new Request.Builder().post(requestBody),
                END_POINT_PHOTO_UPDATE,
                Uri.encode(userLogin)).getAsString();
        // Only the AVATAR column of the row whose SYSTEM_ID equals the user's ID is changed; the
        // other cached fields stay as they are.
        ContentValues contentValues = new ContentValues();
        contentValues.put("AVATAR", imageUrl);
        context.getContentResolver().update(USER_STORAGE.URI,
                                            contentValues,
                                            USER_STORAGE.SELECTION,
                                            new String[]{Long.toString(user.getId())});
        // Bumps the per-login counter that getUsersData passes into every User it builds, e.g.
        // from 0 to 1 after the first upload. It runs only after the upload and the DB update
        // succeed.
        nonDBDataStorage.updateProfilePhotoVersion(userLogin);
    }

    /**
     * Reads the current user by the stored ID; if no cached row has that ID, getUserData throws
     * NoCachedDataException.
     */
    public User getUserData(Context context)
            throws STModelException
    {
        return getUserData(context, getUserID(context));
    }

    /**
     * Exactly one row must match: zero rows raise NoCachedDataException, two or more raise
     * STModelException.
     */
    User getUserData(Context context, long userId)
            throws STModelException
    {
        final List<User> users = getUsersData(context, USER_STORAGE.SELECTION,
                                              new String[]{Long.toString(userId)}, null);
        if (users.size() == 1) {
            return users.get(0);
        }
        if (users.size() == 0) {
            throw new NoCachedDataException("No cached data for user " + userId);
        }
        throw new STModelException("have several users with specified ID");
    }

    /**
     * Queries the users table for all columns, builds one User per row in cursor order, and closes
     * the cursor in finally even when building a User throws. Returns an empty list when no row
     * matches.
     */
    private synchronized List<User> getUsersData(Context context,
                                                   String selection,
                                                   String[] selectionArgs,
                                                   String sortOrder)
            throws STModelException
    {
        Cursor cursor = ContentResolverCompat.query(context.getContentResolver(),
                                                    USER_STORAGE.URI,
                                                    null,
                                                    selection,
                                                    selectionArgs,
                                                    sortOrder,
                                                    null);
        final List<User> userList;
        try {
            userList = new ArrayList<>();
            final UserCursor userCursor = new UserCursor(cursor);
            while (userCursor.moveToNext()) {
                // The photo version is looked up by the row's USER_NAME value, so it follows the
                // login rather than the numeric ID.
                final User user = new User(userCursor,
                                           nonDBDataStorage.getProfilePhotoVersion(
                                                   userCursor.getLogin()));
                userList.add(user);
            }
        }
        finally {
            CursorHelper.closeCursor(cursor);
        }
        return userList;
    }

    /**
     * Returns the cached children of the current user sorted by USER_NAME ascending, or an empty
     * list when none are cached.
     */
    private synchronized List<User> getChildProfiles(Context context)
            throws STModelException
    {
        return getUsersData(context, CHILD_PROFILE_SELECTION,
                            new String[]{Long.toString(getUserID(context))},
                            "USER_NAME ASC");
    }

    /**
     * Replaces the current user's cached children with the server's list. Errors from getJSON are
     * thrown before anything is deleted, so in that case the old children stay cached.
     */
    synchronized void refreshChildProfiles(Context context)
            throws ServerResponseParseException, Backend.ErrorFromServer, IOException,
                   ExpiredAccessTokenException, UserNotAuthorizedException,
                   MissingPreviousAuthorizationException, ContentProviderCacheException
    {
        final Backend backend = Lookup.getInstance().lookup(Backend.class);
        JsonElement result = backend.getJSON(
                this, R.string.request_get_children_list);
        // Replace all cached children of the current user with the list from the server.
        deleteUsers(context, CHILD_PROFILE_SELECTION, new String[]{Long.toString(getUserID(context))});
        // The response is parsed into ChildProfile[] only after the delete, then each profile's
        // user is saved with its parent ID filled in.
        persistChildProfiles(context,
                             GsonHolder.getGSONInstance().fromJson(result, ChildProfile[].class));
    }

    /**
     * Builds a ChildProfile from the edited user plus that user's current settings, PUTs it as
     * JSON to request_update_child_profile with the child's login, and caches the profile the
     * server sends back.
     */
    private synchronized void updateChildProfile(Context context, EditProfileDataSet dataSet)
            throws STModelException, ServerResponseParseException, UserNotAuthorizedException,
                   IOException, ExpiredAccessTokenException, Backend.ErrorFromServer,
                   MissingPreviousAuthorizationException, ContentProviderCacheException
    {
        final UserSettingsModel userSettings =
                Lookup.getInstance().lookup(Model2x.class).userSettings;
        // Takes the settings model's monitor while already holding this model's, the same order
        // signUpChild uses; code that locked them the other way round could deadlock with these
        // methods.
        synchronized (userSettings) {
            final Backend backend = Lookup.getInstance().lookup(Backend.class);
            final ChildProfile childProfile = new ChildProfile();
            childProfile.setUser(dataSet.user);
            childProfile.setUserSettings(userSettings.getSettings(
                                                 context, dataSet.user.getId()));
            JsonElement result = backend.putJson(
                    this, GsonHolder.getGSONInstance().toJsonTree(childProfile).toString(),
                    R.string.request_update_child_profile, childProfile.getUser().getLogin());
            persistChildProfiles(context, GsonHolder.getGSONInstance().fromJson(
                    result, ChildProfile.class));
        }
    }

    /**
     * Collects the User of each profile and saves them all in one Cache.saveList2x call. A profile
     * whose parent ID is 0 is linked to the current user, e.g. a child returned with parent 0
     * while user 42 is signed in is stored with parent 42.
     */
    private void persistChildProfiles(Context context, ChildProfile... childProfiles)
            throws ContentProviderCacheException {
        final long userID = getUserID(context);
        final User[] users = new User[childProfiles.length];
        int i = 0;
        for (ChildProfile childProfile : childProfiles) {
            final User user = childProfile.getUser();
            if (user.getParentUserId() == 0) {
                // Profiles without a parent are linked to the current user.
                user.setParentUserId(userID);
            }
            users[i++] = user;
        }
        Cache.saveList2x(context, users);
    }

    /**
     * Deletes matching rows from the users table; the number of deleted rows is ignored.
     */
    private void deleteUsers(Context context, String selection,
                             String[] selectionArgs) {
        context.getContentResolver().delete(USER_STORAGE.URI, selection, selectionArgs);
    }

    /**
     * Posts the child's sign-up data with authorization, hands the response to Model2x.persist as
     * a ChildProfile, and returns that profile's user. The settings model's monitor is held for
     * the whole call.
     */
    synchronized User signUpChild(Context context, SignUpData childData)
            throws IOException, Backend.ErrorFromServer,
                   ServerResponseParseException, ContentProviderCacheException,
                   MissingPreviousAuthorizationException, UserNotAuthorizedException,
                   ExpiredAccessTokenException
    {
        final UserSettingsModel userSettings =
                Lookup.getInstance().lookup(Model2x.class).userSettings;
        synchronized (userSettings) {
            final Backend backend = Lookup.getInstance().lookup(Backend.class);
            JsonElement childProfileDataJson = backend.postJSON(
                    this, childData.toJSON(), END_POINT_CHILD_SIGN_UP);

            final ChildProfile childProfile =
                    Model2x.persist(context, childProfileDataJson, ChildProfile.class);
            return childProfile.getUser();
        }
    }

    /**
     * Parses the response as a User and records it as the current user: new-user flag in the
     * registration flow, stored user ID, saved user name, Mixpanel identity, the Crashlytics
     * user_id key, and finally the cache row. The preferences are written before the cache save,
     * so a failing save still leaves the new ID stored.
     */
    private User persistUserData(Context context, JsonElement result)
            throws ContentProviderCacheException
    {
        User user = GsonHolder.getGSONInstance().fromJson(result, User.class);

        // ---- Update user state ----
        STSharedPreferences stSharedPreferences = STSharedPreferences.getInstance(context);
        Lookup.getInstance().lookup(RegistrationFlow.class).setNewUserState(user.isNewUser());
        long userID = user.getId();
        nonDBDataStorage.setUserID(context, userID);
        stSharedPreferences.saveUserName(user.getLogin());
        Mixpanel.identify(userID);
        Crashlytics.setLong("user_id", userID);

        // ---- insert/update user data in Cache
        Cache.saveToCache2x(context, user);
        return user;
    }

    /**
     * Returns -1 when no user ID has been stored.
     */
    public long getUserID(Context context) {
        return nonDBDataStorage.getUserID(context);
    }

    /**
     * Reloads the current user's row by the stored ID and writes that row's ID back. If no row
     * matches, getUserData throws and nothing is written.
     */
    void refreshUserID(Context context)
            throws STModelException
    {
        final User userData = getUserData(context);
        Log.d(TAG, "Refreshing user id, old id: " + nonDBDataStorage.getUserID(context) +
                   ", new id: " + userData.getId());
        nonDBDataStorage.setUserID(context, userData.getId());
    }

    /**
     * Preferences-backed store for user data kept outside the DB. Writes use commit(), so they are
     * synchronous and finished when a setter returns.
     */
    private static final class NonDBUserDataStorage
    {
        private static final String KEY_USER_ID = "key_user_id";
        /**
         * Suffixed with the login to give one counter per user, e.g.
         * key_profile_photo_version#bob.
         */
        private static final String KEY_PROFILE_PHOTO_VERSION = "key_profile_photo_version#";

        private final SharedPreferences preferences;

        private NonDBUserDataStorage(Context context) {
            preferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
            final MigrationLogic migrationLogic = new MigrationLogic();
            MigrationHelper.migrateFromVersions1x(context, preferences, migrationLogic,
                                                  "NonDBUserDataStorage");
        }

        /**
         * Returns -1 when nothing has been stored.
         */
        public long getUserID(Context context) {
            return preferences.getLong(KEY_USER_ID, -1);
        }

        private void setUserID(Context context, long userID) {
            preferences.edit().putLong(KEY_USER_ID, userID).commit();
        }

        /**
         * Read-modify-write of the counter: a missing key reads as 0, so the first upload stores
         * 1. The read and write are not atomic on their own; the only caller here runs inside
         * synchronized updateUserPhoto.
         */
        private void updateProfilePhotoVersion(String login) {
            preferences.edit()
                       .putInt(KEY_PROFILE_PHOTO_VERSION + login, getProfilePhotoVersion(login) + 1)
                       .commit();
        }

        private int getProfilePhotoVersion(String login) {
            return preferences.getInt(KEY_PROFILE_PHOTO_VERSION + login, 0);
        }

        /**
         * Handed to MigrationHelper to copy the user ID from the 1.x preferences into this file.
         */
        private class MigrationLogic implements MigrationHelper.MigrationLogic
        {
            @Override
            public void migrateFrom1X(Context context) {
                // User ID
                final SharedPreferences oldUserPrefs =
                        MigrationHelper.getOldUserPrefs(context);
                // The old key is "com.quavitor.player.KEY_USER_ID". When it is missing, -1 is
                // written, the same value as "no user".
                final long userID = oldUserPrefs
                        .getLong("com.quavitor.player" + ".KEY_USER_ID",
                                 -1);
                setUserID(context, userID);
            }
        }
    }

    /**
     * Query constants for the users table; rows are matched by SYSTEM_ID, the column UserCursor
     * reads as the user ID.
     */
    static final class USER_STORAGE
    {
        private static final String SELECTION = "SYSTEM_ID = ? ";
        private static final Uri URI = QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class);
    }

    /**
     * Loader pair for one child: loading reads that child's cached row by ID, refreshing downloads
     * the current user's whole child list again.
     */
    public static class ChildDataOperationSet implements CachedDataOperationSet<User>
    {
        /**
         * Model2x is looked up when the operation is constructed, so Lookup must already have it
         * then.
         */
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final long childUserID;

        public ChildDataOperationSet(long childUserID) {
            this.childUserID = childUserID;
        }

        @Override
        public User loadCachedData(Context context) throws ModelOperationException {
            try {
                return model2x.user.getUserData(context, childUserID);
            }
            catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        @Override
        public void refreshCache(Context context) throws ModelOperationException {
            try {
                model2x.user.refreshChildProfiles(context);
            }
            catch (ContentProviderCacheException |
                    ServerResponseParseException |
                    Backend.ErrorFromServer |
                    IOException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Signs the child up and, if a profile image URI was given, uploads it. A photo failure
     * happens after the child account exists and is rethrown as UserPhotoUploadException inside
     * ModelOperationException.
     */
    public static class ChildSignUpUserOperation implements ModelOperation<Void>
    {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final SignUpData signUpData;

        public ChildSignUpUserOperation(SignUpData signUpData) {
            this.signUpData = signUpData;
        }

        @Override
        public Void perform(Context context) throws ModelOperationException {
            try {
                final User user = model2x.user.signUpChild(context, signUpData);
                if (signUpData.profileImageUri != null) {
                    try {
                        new UpdateUserPhotoOperation(
                                signUpData.profileImageUri, user).perform(context);
                    }
                    catch (ModelOperationException e) {
                        // getCause() reaches the exception that UpdateUserPhotoOperation wrapped,
                        // so UserPhotoUploadException carries the underlying error.
                        throw new ModelOperationException(
                                new UserPhotoUploadException(e.getCause()));
                    }
                }
            }
            catch (ServerResponseParseException |
                    Backend.ErrorFromServer |
                    IOException |
                    ContentProviderCacheException |
                    MissingPreviousAuthorizationException |
                    UserNotAuthorizedException e) {
                throw new ModelOperationException(e);
            }
            return null;
        }
        public static class UserPhotoUploadException extends Exception
        {
            UserPhotoUploadException(Throwable cause) {
                super(cause);
            }
        }
    }

    /**
     * Decodes the image at the given URI with getBitmapConsiderOrientation and uploads it for the
     * user held here, stored through CopyUtils.deepCopy at construction.
     */
    public static class UpdateUserPhotoOperation implements ModelOperation<Void>
    {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final Uri sourceImageUri;
        private final User user;

        public UpdateUserPhotoOperation(Uri sourceImageUri, User user) {
            this.sourceImageUri = sourceImageUri;
            this.user = CopyUtils.deepCopy(user);
        }

        @Override
        public Void perform(Context context) throws ModelOperationException {
            try {
                final Bitmap result = BitmapUtils2x.getBitmapConsiderOrientation(context,
                                                                                 sourceImageUri);
                model2x.user.updateUserPhoto(context, user, result);
            }
            catch (ServerResponseParseException |
                    Backend.ErrorFromServer |
                    IOException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException |
                    STModelException e) {
                throw new ModelOperationException(e);
            }
            return null;
        }
    }

    /**
     * Sends an edited child profile to the server and caches the answer; the data set is stored
     * through CopyUtils.deepCopy at construction.
     */
    public static class ChildProfileUpdateOperation implements ModelOperation<Void>
    {
        private final EditProfileDataSet editProfileDataSet;

        public ChildProfileUpdateOperation(EditProfileDataSet editProfileDataSet) {
            this.editProfileDataSet = CopyUtils.deepCopy(editProfileDataSet);
        }

        @Override
        public Void perform(Context context) throws ModelOperationException {
            try {
                final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
                model2x.user.updateChildProfile(context, editProfileDataSet);
            }
            catch (ContentProviderCacheException |
                    ServerResponseParseException |
                    Backend.ErrorFromServer |
                    IOException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException |
                    STModelException e) {
                throw new ModelOperationException(e);
            }
            return null;
        }
    }

    /**
     * Loader pair for the child list: cached reads return the current user's children sorted by
     * login, refreshes replace them from the server.
     */
    public static class GetChildProfilesOperationSet
            implements CachedDataOperationSet<List<User>>
    {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

        @Override
        public List<User> loadCachedData(Context context) throws ModelOperationException {
            try {
                return model2x.user.getChildProfiles(context);
            }
            catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        @Override
        public void refreshCache(Context context) throws ModelOperationException {
            try {
                model2x.user.refreshChildProfiles(context);
            }
            catch (ServerResponseParseException |
                    Backend.ErrorFromServer |
                    IOException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException |
                    ContentProviderCacheException e) {
                throw new ModelOperationException(e);
            }
        }
    }

    /**
     * Self sign-up in a fixed order: create and cache the account, log in, finalize registration,
     * track the event, then optionally upload the photo. Finalizing is an authorized call, so it
     * runs only after login.
     */
    public static class SignUpUserOperation implements ModelOperation<Void>
    {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private final SignUpData signUpData;

        public SignUpUserOperation(SignUpData signUpData) {
            this.signUpData = signUpData;
        }

        @Override
        public Void perform(Context context) throws ModelOperationException {
            final BackendAuthorization backendAuthorization =
                    Lookup.getInstance().lookup(BackendAuthorization.class);
            try {
                final User user = model2x.user.signUp(context, signUpData);
                backendAuthorization.login(signUpData.userName, signUpData.password);
                model2x.user.addWelcomeMessagesToHomeCourtFeed(user);
                Mixpanel.track("User clicks Sign Up button from sign up page");
                if (signUpData.profileImageUri != null) {
                    try {
                        new UpdateUserPhotoOperation(
                                signUpData.profileImageUri, user).perform(context);
                    }
                    catch (ModelOperationException e) {
                        throw new ModelOperationException(
                                new UserPhotoUploadException(e.getCause()));
                    }
                }
            }
            catch (ServerResponseParseException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException |
                    Backend.ErrorFromServer |
                    IOException |
                    ContentProviderCacheException e) {
                // On any of these failures, stored user data is cleared with clearAllUserData and
                // the session is logged out before the error is rethrown.
                STSharedPreferences.getInstance(context).clearAllUserData();
                backendAuthorization.logout();
                throw new ModelOperationException(e);
            }
            return null;
        }

        public static class UserPhotoUploadException extends Exception
        {
            UserPhotoUploadException(Throwable cause) {
                super(cause);
            }
        }
    }

    /**
     * Loader pair for the signed-in user: cached reads use the stored ID, refreshes fetch
     * request_user_me and rewrite the cache.
     */
    public static class UserDataOperationSet implements CachedDataOperationSet<User>
    {
        private final Model2x model2x = Lookup.getInstance().lookup(Model2x.class);

        @Override
        public User loadCachedData(Context context) throws ModelOperationException {
            try {
                return model2x.user.getUserData(context);
            }
            catch (STModelException e) {
                throw new ModelOperationException(e);
            }
        }

        @Override
        public void refreshCache(Context context) throws ModelOperationException {
            try {
                model2x.user.refreshUserData(context);
            }
            catch (ContentProviderCacheException |
                    ServerResponseParseException |
                    Backend.ErrorFromServer |
                    IOException |
                    UserNotAuthorizedException |
                    MissingPreviousAuthorizationException e) {
                throw new ModelOperationException(e);
            }
        }
    }
}

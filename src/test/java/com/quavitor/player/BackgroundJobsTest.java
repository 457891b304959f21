/*
 * Tests the layers under the screens through the shared test base and its backend. Sign-in
 * identity is checked in Mixpanel, in the backend's recorded track events, in Intercom's user
 * state and in the Crashlytics log. The upgrade test writes 1.x preferences and restarts the app
 * as a new process. Several tests use the content provider directly: CRUD, conflict modes, batch
 * rollback, change notifications and a schema upgrade from version 17. The photo-crop tests follow
 * the proxy and file-provider URIs across simulated time and a recreated provider. Helpers build
 * ContentValues, count rows, get tokens straight from the token endpoint and filter analytics
 * records.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.tutorial.TutorialActivity;
import com.quavitor.player.ui.auth.AuthorizationFlowActivity;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.FilesCache;
import com.quavitor.player.utils.ProxyFileProvider;
import com.quavitor.player.utils.STSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.intercom.android.sdk.identity.UserIdentity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beneath the screens: analytics and support identity, the 1.x upgrade, the local store, file URIs.
 * ProxyFileProvider's System.currentTimeMillis() reads Robolectric's clock here, so that five minutes can pass.
 */
@Config(instrumentedPackages = "com.quavitor.player.utils.ProxyFileProvider")
public class BackgroundJobsTest extends AppTest {
    @Test
    public void analyticsCrashReportsAndSupportIdentityOnSignIn() {
        // addPlayer returns the server id; as a string it is the expected Mixpanel distinct id,
        // the Intercom user id and the value in the Crashlytics log line.
        long id = backend.addPlayer("robin54", "pw-robin54", "Robin", "Lee", "robin54@mail.test");
        MainActivity main = openTabs("robin54", "pw-robin54");
        String userId = String.valueOf(id);
        assertEquals(userId, MixpanelAPI.getInstance(main, main.getString(R.string.mixpanel_token)).getDistinctId());

        // Android tells the app its screens are hidden when the user leaves it; the app flushes Mixpanel then.
        main.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The flush is asynchronous, so the test waits. eventsOf keeps only records whose
        // distinct_id is this user's, so both the sign-in click and the $identify event must be
        // stored under that id.
        assertTrue(Host.waitFor(() -> eventsOf(userId).contains("User clicks Sign In")));
        assertTrue(eventsOf(userId).contains("$identify"));

        // Intercom can't be pointed here (its host comes from the app id): its own state holds the registered user.
        assertEquals(userId, new UserIdentity(main).getUserId());
        // The Crashlytics tag must carry "user_id = " plus the id. The Stetho tag must hold
        // exactly one log line.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.msg.equals("user_id = " + id)));
        assertEquals(1, ShadowLog.getLogsForTag("Stetho").size());
    }

    @Test
    public void upgradeFrom1xSkipsSignInAndKeepsTheShootAroundMode() throws Exception {
        long id = backend.addPlayer("casey55", "pw-casey55", "Casey", "Moreno", "casey55@mail.test");
        // The tokens come straight from the backend's token endpoint, not through the app, so the
        // 1.x preferences hold tokens the backend accepts.
        JsonObject tokens = passwordGrant("casey55", "pw-casey55");
        Application app = RuntimeEnvironment.getApplication();
        // Every legacy key is this prefix plus the key name, spread over three preference files
        // named from the package name plus a suffix.
        String old = "com.quavitor.player.";
        app.getSharedPreferences(app.getPackageName() + "_quavitor_tokens", 0).edit()
                .putString(old + "KEY_USER_ACCESS_TOKEN", tokens.get("access_token").getAsString())
                .putString(old + "KEY_USER_REFRESH_TOKEN", tokens.get("refresh_token").getAsString())
                .putString(old + "KEY_USER_TOKEN_TYPE", tokens.get("token_type").getAsString()).commit();
        app.getSharedPreferences(app.getPackageName() + "_quavitor", 0).edit()
                .putLong(old + "KEY_USER_ID", id).putString(old + "KEY_USER_NAME", "casey55")
                .putBoolean(old + "KEY_IS_NEW_USER", false).putBoolean(old + "KEY_NEED_SETUP_SENSORS", false)
                .putInt(old + "KEY_SHOOT_AROUND_PREFERABLE_DURATION", 600)
                .putInt(old + "KEY_SHOOT_AROUND_PREFERABLE_MAKES", 50)
                .putInt(old + "KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS", 40).commit();
        app.getSharedPreferences(app.getPackageName() + "_quavitor_user", 0).edit()
                .putBoolean(old + "KEY_DEVICE_SETUP_SKIPPED", true).commit();
        // What 2.x keeps is not there yet: the start after the upgrade is its first.
        for (String storage : new String[]{"MigrationMarks", "registration_flow", "authData", "user_profile"}) {
            // These 2.x stores are cleared so the start sees none of its own data and has to
            // migrate from the 1.x keys.
            app.getSharedPreferences(storage, 0).edit().clear().commit();
        }
        // The restart has to follow the writes so App.onCreate finds the legacy preferences
        // already committed.
        startNewProcess(app);

        // Signed in, past sign-in and sensor setup: the start goes straight to the tutorial, which 1.x had no flag for.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        // Launched from the launcher, MainActivity finishes at once, and the next activity it
        // started must be the tutorial.
        assertTrue(host.startOnly(launcher).isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // STSharedPreferences.update took the legacy device flags in.
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_quavitor_user", 0).contains(old + "KEY_DEVICE_SETUP_SKIPPED"));
        Activity tutorial = host.start(next);

        // After the tutorial, tab 1's shoot-around sub-tab shows the migrated values: 600 s as
        // "10:00", then 50 makes and 40 attempts once each container is clicked.
        MainActivity main = finishTutorial(tutorial);
        clickTab(main, 1);
        clickSubTab(main, main.getString(R.string.shoot_around_menu_item));
        settle();
        assertEquals("10:00", Screens.<TextView>view(main, R.id.timed_item_text_view).getText().toString());
        Screens.click(main, R.id.makes_container);
        assertEquals("50", Screens.<TextView>view(main, R.id.makes_item_text_view).getText().toString());
        Screens.click(main, R.id.attempts_container);
        assertEquals("40", Screens.<TextView>view(main, R.id.attempts_item_text_view).getText().toString());
    }

    @Test
    public void startWithNo1xPreferencesAsksToSignIn() {
        assertTrue(host.launch() instanceof AuthorizationFlowActivity);
        // With no stored user, getUserID reports -1, and the launch goes to the authorization
        // flow.
        assertEquals(-1, STSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getUserID());
    }

    @Test
    public void localStoreThroughTheContentResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri users = QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class);
        resolver.insert(users, user(501, "ann56", "Ann"));
        // The update matches on SYSTEM_ID and reports one changed row, so the first name becomes
        // "Anna".
        assertEquals(1, resolver.update(users, user(501, "ann56", "Anna"), "SYSTEM_ID = ?", new String[]{"501"}));
        assertEquals("Anna", firstName(resolver, users, 501));

        // sqlite.conflict: IGNORE keeps the row of the same SYSTEM_ID, REPLACE (the default) replaces it.
        resolver.insert(Uri.parse("content://com.quavitor.player/UsersTable?sqlite.conflict=" + SQLiteDatabase.CONFLICT_IGNORE), user(501, "ann56", "Annie"));
        assertEquals("Anna", firstName(resolver, users, 501));
        resolver.insert(users, user(501, "ann56", "Annie"));
        assertEquals("Annie", firstName(resolver, users, 501));

        // bulkInsert, then the join of users with whom a user follows.
        Uri following = QuaviTorContract.contentUri(QuaviTorContract.FollowingTable.class);
        // bulkInsert reports both follow rows. Only 501 has a users row, so the join for follower
        // 500 gives one name, ann56, even though there are two follows.
        assertEquals(2, resolver.bulkInsert(following, new ContentValues[]{follow(500, 501), follow(500, 502)}));
        try (Cursor followed = resolver.query(QuaviTorContract.contentUri(QuaviTorContract.FollowedUsersJoin.class),
                new String[]{"USER_NAME"}, "FOLLOWER_USER_SYSTEM_ID = ?", new String[]{"500"}, null)) {
            assertEquals(1, followed.getCount());
            followed.moveToFirst();
            assertEquals("ann56", followed.getString(0));
        }

        // The raw query the shoot-around share reads, by the workout's row id.
        ContentValues workout = new ContentValues();
        workout.put(QuaviTorContract.WorkoutTable.IS_SHOOT_AROUND, 1);
        workout.put(QuaviTorContract.WorkoutTable.FIELDGOAL_MAKES, 12);
        workout.put(QuaviTorContract.WorkoutTable.DURATION, 300);
        // insert returns a URI ending in the new row id, and parseId reads it back.
        long workoutId = ContentUris.parseId(resolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), workout));
        // The workout id goes in as a selection argument with no selection string, and the query
        // returns the 12 makes just stored.
        try (Cursor share = resolver.query(QuaviTorContract.contentUri(QuaviTorContract.SharingPlayerShootAroundDataQueryByActiveID.class),
                null, null, new String[]{String.valueOf(workoutId)}, null)) {
            assertTrue(share.moveToFirst());
            assertEquals(12, share.getInt(share.getColumnIndex(QuaviTorContract.WorkoutTable.FIELDGOAL_MAKES)));
        }

        // Deleting by followed id 502 removes exactly the one matching follow row.
        assertEquals(1, resolver.delete(following, "FOLLOWED_USER_SYSTEM_ID = ?", new String[]{"502"}));
        // Logout wipes the store through _wipe_/_out_; the next use finds it empty.
        resolver.delete(QuaviTorContract.URI_WIPE_OUT_DATABASE, null, null);
        // After the wipe both tables are empty, even though they were only emptied through the one
        // wipe URI.
        assertEquals(0, count(resolver, users));
        assertEquals(0, count(resolver, following));
    }

    @Test
    public void failedBatchIsRolledBackAsOne() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri users = QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class);
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(users).withValues(user(601, "bo56", "Bo")).build());
        batch.add(ContentProviderOperation.newInsert(users).withValues(user(602, "cy56", "Cy")).build());
        // The third names a column the table doesn't have: the whole batch fails.
        batch.add(ContentProviderOperation.newInsert(users).withValue("NO_SUCH_COLUMN", 1).build());
        try {
            resolver.applyBatch(QuaviTorContract.AUTHORITY, batch);
            fail("The batch went through");
        } catch (Exception expected) {
            // Zero rows afterwards means the two valid inserts were undone as well, not just the
            // failing one.
            assertEquals(0, count(resolver, users));
        }
    }

    @Test
    public void skipNotifyNotifiesNoObserver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri users = QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class);
        List<Uri> changes = new ArrayList<>();
        // The observer watches the users URI and its descendants, so it would also catch a change
        // notified on a longer URI below it.
        resolver.registerContentObserver(users, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        // The no-notify URI inserts without telling observers. Host.idle lets any pending
        // notification arrive before the list is checked.
        resolver.insert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.UsersTable.class), user(701, "di56", "Di"));
        Host.idle();
        assertTrue(changes.isEmpty());
        resolver.insert(users, user(702, "ed56", "Ed"));
        Host.idle();
        // The plain insert notifies exactly once, and both rows exist whichever URI inserted them.
        assertEquals(1, changes.size());
        assertEquals(2, count(resolver, users));
    }

    @Test
    public void upgradeFromVersion17KeepsItsRows() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        resolver.insert(QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class), user(801, "fay56", "Fay"));
        // The start's own loads from the store are done before the file is swapped.
        CountDownLatch loaded = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after every load
        // queued ahead of it.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(Host.waitFor(() -> loaded.getCount() == 0));
        File file = app.getDatabasePath("QuaviTor.db");
        File older = new File(file.getParent(), "QuaviTor-17.db");
        // Version 17 is this schema without the steps of 18 (ShotSummaryTable.FIELD_GOAL) and 19 (HomeCourtMessageTable rebuilt).
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // VACUUM INTO writes a full copy of the live database to a separate file, which is
            // then reshaped to version 17.
            db.execSQL("VACUUM INTO ?", new Object[]{older.getPath()});
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(older.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The copy drops FIELD_GOAL, gets one shot row with 7 makes and one home-court
            // message, and is marked version 17 so opening it runs the upgrade steps.
            db.execSQL("alter table ShotSummaryTable drop column FIELD_GOAL");
            db.execSQL("insert into ShotSummaryTable (WORKOUT_ID, SHOT_LOCATION, ATTEMPT_COUNT, MAKE_COUNT) values (?, ?, ?, ?)",
                    new Object[]{9, "3", 10, 7});
            db.execSQL("insert into HomeCourtMessageTable (SYSTEM_ID, MESSAGE) values (?, ?)", new Object[]{"m1", "Old message"});
            db.setVersion(17);
        }
        // The store is wiped before the older file takes the database's name. The following
        // queries are expected to read the renamed version-17 file and upgrade it.
        resolver.delete(QuaviTorContract.URI_WIPE_OUT_DATABASE, null, null);
        assertTrue(older.renameTo(file));

        Uri shots = QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class);
        // Upgraded, the shot row keeps its 7 makes and gains FIELD_GOAL as null. Fay's user row
        // survives, while the rebuilt message table comes back empty, at version 19.
        try (Cursor cursor = resolver.query(shots, new String[]{"MAKE_COUNT", "FIELD_GOAL"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(7, cursor.getInt(0));
            assertTrue(cursor.isNull(1));
        }
        assertEquals("Fay", firstName(resolver, QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class), 801));
        assertEquals(0, count(resolver, QuaviTorContract.contentUri(QuaviTorContract.HomeCourtMessageTable.class)));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(19, db.getVersion());
        }
    }

    @Test
    public void cropAppReadsThePhotoThroughAProxyUriAndWritesToTheFileProvider() throws Exception {
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_up);
        // Eight test bytes stand for the photo. The crop request must read them through the proxy
        // provider, under a purely numeric last path segment.
        byte[] photo = {1, 2, 3, 4, 5, 6, 7, 8};
        Intent crop = pickFromGallery(auth, photo);
        assertEquals("com.quavitor.player.ProxyFileProvider", crop.getData().getAuthority());
        assertTrue(crop.getData().getLastPathSegment().matches("\\d+"));

        // Four minutes on, even in the app's next process, the crop app still reads the same bytes through it.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        // Recreating the provider drops mappings older than five minutes, so at four minutes this
        // one must still be readable.
        createProxyProviderAgain(auth);
        assertArrayEquals(photo, read(auth, crop.getData()));
        // It writes the result to the FileProvider URI of the app's files cache.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.quavitor.player.fileprovider", output.getAuthority());
        // Only the first four bytes are written. The cache file under that name must then hold
        // exactly those four.
        try (OutputStream out = auth.getContentResolver().openOutputStream(output)) {
            out.write(photo, 0, 4);
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(FilesCache.getFile(auth, "photo_picker_cropped.jpg").toPath()));
    }

    @Test
    public void proxyUriExpiresAfterFiveMinutes() throws Exception {
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_up);
        Intent crop = pickFromGallery(auth, new byte[]{9, 9});
        // One second past five minutes, the recreated provider has dropped the mapping. Opening it
        // then fails with a FileNotFoundException that names the numeric id.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5).plusSeconds(1));
        createProxyProviderAgain(auth);
        try {
            read(auth, crop.getData());
            fail("The expired proxy URI still opened");
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage().contains(crop.getData().getLastPathSegment()));
        }
    }

    /** On the sign-up screen: the photo, from the gallery (a file the test writes); returns the crop request the app sends. */
    private static Intent pickFromGallery(Activity auth, byte[] bytes) throws IOException {
        // The photo button opens a chooser dialog whose first item starts the gallery pick.
        Screens.click(auth, R.id.user_photo);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picked = new File(auth.getExternalFilesDir(null), "gallery-photo.jpg");
        Files.write(picked.toPath(), bytes);
        // The gallery's answer is a file URI in the app's external files dir. Host.idle lets the
        // app handle the result and start the crop request that is read next.
        shadowOf(auth).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.idle();
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    /** Mappings older than five minutes go when the provider is created, as the app's next process creates it from the manifest. */
    private static void createProxyProviderAgain(Activity activity) {
        // The provider info comes from the manifest, so the new instance gets the same authority
        // the app's URIs use.
        ProviderInfo info = activity.getPackageManager().resolveContentProvider("com.quavitor.player.ProxyFileProvider", 0);
        Robolectric.buildContentProvider(ProxyFileProvider.class).create(info);
    }

    private static byte[] read(Activity activity, Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** What a new process does over the data the former one left: App.onCreate again, with no static state kept. */
    private static void startNewProcess(Application app) {
        // Static state is dropped before onCreate runs again, and the models are pointed at this
        // app only after that.
        Host.endProcess();
        app.onCreate();
        Host.pointModelsAtThisApp();
    }

    private static void clickSubTab(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the tab indicator for views whose text matches the title. get(0) throws if no
        // sub-tab has that title.
        Screens.view(activity, R.id.tab_indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Host.idle();
    }

    private static JsonObject passwordGrant(String userName, String password) throws IOException {
        // Sends a form-encoded POST with the password grant and the fixed client id. The returned
        // JSON carries access_token, refresh_token and token_type.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "v2/oauth/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a refused grant ends the test with an
        // IOException.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Sets only SYSTEM_ID, USER_NAME and FIRST_NAME. SYSTEM_ID is the key that the conflict modes
     * and the lookups by id match on.
     */
    private static ContentValues user(long systemId, String userName, String firstName) {
        ContentValues values = new ContentValues();
        values.put(QuaviTorContract.UsersTable.SYSTEM_ID, systemId);
        values.put(QuaviTorContract.UsersTable.USER_NAME, userName);
        values.put(QuaviTorContract.UsersTable.FIRST_NAME, firstName);
        return values;
    }

    private static ContentValues follow(long follower, long followed) {
        ContentValues values = new ContentValues();
        values.put(QuaviTorContract.FollowingTable.FOLLOWER_USER_SYSTEM_ID, follower);
        values.put(QuaviTorContract.FollowingTable.FOLLOWED_USER_SYSTEM_ID, followed);
        return values;
    }

    private static String firstName(ContentResolver resolver, Uri users, long systemId) {
        // Requires exactly one row for the id, so a duplicate left by a conflict mode would fail
        // here.
        try (Cursor cursor = resolver.query(users, new String[]{"FIRST_NAME"}, "SYSTEM_ID = ?", new String[]{String.valueOf(systemId)}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Reads every recorded track event from the backend and keeps the event names whose
     * properties.distinct_id equals the given id, in the order recorded.
     */
    private static List<String> eventsOf(String distinctId) {
        List<String> events = new ArrayList<>();
        for (JsonObject record : backend.getAnalytics("track")) {
            if (distinctId.equals(record.getAsJsonObject("properties").get("distinct_id").getAsString())) {
                events.add(record.get("event").getAsString());
            }
        }
        return events;
    }
}

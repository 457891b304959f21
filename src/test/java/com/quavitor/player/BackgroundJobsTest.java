package com.quavitor.player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.tutorial.TutorialActivity;
import com.quavitor.player.ui.auth.AuthorizationFlowActivity;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.STSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.intercom.android.sdk.identity.UserIdentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54-57 of JOBS.md, beneath the screens: analytics and support identity, the 1.x upgrade, the local store, file URIs. */
public class BackgroundJobsTest extends AppTest {
    @Test
    public void job54_analyticsCrashReportsAndSupportIdentityOnSignIn() {
        long id = backend.addPlayer("robin54", "pw-robin54", "Robin", "Lee", "robin54@mail.test");
        MainActivity main = openTabs("robin54", "pw-robin54");
        String userId = String.valueOf(id);
        assertEquals(userId, MixpanelAPI.getInstance(main, main.getString(R.string.mixpanel_token)).getDistinctId());

        // Android tells the app its screens are hidden when the user leaves it; the app flushes Mixpanel then.
        main.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(Host.waitFor(() -> eventsOf(userId).contains("User clicks Sign In")));
        assertTrue(eventsOf(userId).contains("$identify"));

        // Intercom can't be pointed here (its host comes from the app id): its own state holds the registered user.
        assertEquals(userId, new UserIdentity(main).getUserId());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.msg.equals("user_id = " + id)));
        assertEquals(1, ShadowLog.getLogsForTag("Stetho").size());
    }

    /** What a new process does over the data the former one left: App.onCreate again, with no static state kept. */
    private static void startNewProcess(Application app) {
        Host.endProcess();
        app.onCreate();
        Host.pointModelsAtThisApp();
    }

    private MainActivity finishTutorial(Activity tutorial) {
        Screens.click(tutorial, R.id.welcome_tutorial_button);
        for (int i = 0; i < 3; i++) {
            Screens.click(tutorial, R.id.tutorial_right_arrow);
        }
        settle();
        Screens.click(tutorial, R.id.finish_tutorial_button);
        MainActivity main = (MainActivity) host.follow();
        settle();
        return main;
    }

    private static void clickSubTab(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        Screens.view(activity, R.id.tab_indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Host.idle();
    }

    private static JsonObject passwordGrant(String userName, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "v2/oauth/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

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

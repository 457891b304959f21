package com.quavitor.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.quavitor.player.ui.auth.TwitterConnectFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.twitter.TwitterServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H 41, 44, 45, 47 and 48 of JOBS.md: the Settings screen's sections, reached from the Profile tab. */
public class SettingsJobsTest extends AppTest {
    @Test
    public void job44_linkedAccounts() throws Exception {
        TwitterServer twitter = Host.twitter();
        backend.addPlayer("drew44", "secret44", "Drew", "Hall", "drew44@mail.test");
        MainActivity main = openTabs("drew44", "secret44");
        openSettings(main);
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.textLinkedAccounts));

        accountSwitch(main, R.string.txtFaceBook).performClick();
        Intent login = nextStarted();
        assertEquals(com.facebook.FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, SignUpJobsTest.facebookLoginResult(login, "fb-token-44"));
        assertTrue(Host.waitFor(() -> accountSwitch(main, R.string.txtFaceBook).isChecked()));
        assertEquals("fb-token-44", AccessToken.getCurrentAccessToken().getToken());

        accountSwitch(main, R.string.txtTwitter).performClick();
        assertTrue(Host.waitFor(() -> Screens.find(main, TwitterConnectFragment.class) != null
                && shadowOf((WebView) main.findViewById(R.id.twitter_oauth_webview)).getLastLoadedUrl() != null));
        WebView web = main.findViewById(R.id.twitter_oauth_webview);
        String requestToken = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // The user allows the app on Twitter's page, and Twitter sends the WebView to the app's callback URL.
        String callback = twitter.authorize(requestToken, "drew44");
        assertTrue(callback.startsWith(main.getString(R.string.twitter_api_callback_url)));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        assertTrue(Host.waitFor(() -> Screens.find(main, TwitterConnectFragment.class) == null
                && accountSwitch(main, R.string.txtTwitter).isChecked()));
        String token = twitterPreferences(main).getString("KEY_ACCESS_TOKEN", null);
        assertNotNull(token);
        assertTrue(accountSwitch(main, R.string.txtFaceBook).isChecked());

        accountSwitch(main, R.string.txtTwitter).performClick();
        accountSwitch(main, R.string.txtFaceBook).performClick();
        assertFalse(accountSwitch(main, R.string.txtTwitter).isChecked());
        assertFalse(accountSwitch(main, R.string.txtFaceBook).isChecked());
        assertNull(twitterPreferences(main).getString("KEY_ACCESS_TOKEN", null));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** Profile tab, then its toolbar's Settings item, as a user reaches Settings. */
    private static void openSettings(MainActivity main) {
        clickTab(main, 3);
        settle();
        Screens.click(main, R.id.settings);
        settle();
    }

    /** The connect switch of the linked account row that shows this name. */
    private static SwitchCompat accountSwitch(Activity activity, int name) {
        RecyclerView recycler = Screens.view(activity, R.id.contentRecycler);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            recycler.getChildAt(i).findViewsWithText(found, activity.getString(name), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return recycler.getChildAt(i).findViewById(R.id.connectionSwitch);
            }
        }
        throw new AssertionError("No row shows " + activity.getString(name));
    }

    private static android.content.SharedPreferences twitterPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_twitter2x_storage", Context.MODE_PRIVATE);
    }

    /** The activity the app started last (taken off the list the host follows). */
    private static Intent nextStarted() {
        Host.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Drives the Settings screen end to end: each test adds a new player to the backend, signs in with
 * openTabs and reaches Settings through openSettings. It then checks both what the screen shows
 * and what the backend, the Facebook SDK or the app's shared preferences hold afterwards. The
 * helpers find a linked-account row's switch by its visible text and read the email-reminder flag
 * back through a signed-in settings request. They also check that a legal page loads its bundled
 * asset and sends its mailto link to the mail app, and return the next started activity after
 * idling the host.
 */
package com.quavitor.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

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

/** The Settings screen's sections, reached from the Profile tab. */
public class SettingsJobsTest extends AppTest {
    @Test
    public void linkedAccounts() throws Exception {
        // The Twitter server is needed later to approve the request token and produce the callback
        // URL that ends the connect flow.
        TwitterServer twitter = Host.twitter();
        backend.addPlayer("drew44", "secret44", "Drew", "Hall", "drew44@mail.test");
        MainActivity main = openTabs("drew44", "secret44");
        openSettings(main);
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.textLinkedAccounts));

        // Tapping an unlinked Facebook switch must start FacebookActivity; the test then hands
        // back RESULT_OK with a login result carrying the token, so the app finishes its own login
        // path.
        accountSwitch(main, R.string.txtFaceBook).performClick();
        Intent login = nextStarted();
        assertEquals(com.facebook.FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, SignUpJobsTest.facebookLoginResult(login, "fb-token-44"));
        // The switch only turns on once the login result has been handled, so it is polled rather
        // than read at once.
        assertTrue(Host.waitFor(() -> accountSwitch(main, R.string.txtFaceBook).isChecked()));
        assertEquals("fb-token-44", AccessToken.getCurrentAccessToken().getToken());

        accountSwitch(main, R.string.txtTwitter).performClick();
        // Both conditions are needed: the connect fragment can be present before its WebView has
        // loaded the authorize URL, and that URL is where the request token is read from.
        java.util.function.BooleanSupplier authorizePageShown = () -> Screens.find(main, TwitterConnectFragment.class) != null
                && shadowOf((WebView) main.findViewById(R.id.twitter_oauth_webview)).getLastLoadedUrl() != null;
        // Twice the usual wait: the first twitter4j call of a process loads (and instruments) its classes.
        assertTrue(Host.waitFor(authorizePageShown) || Host.waitFor(authorizePageShown));
        WebView web = main.findViewById(R.id.twitter_oauth_webview);
        // The request token is the oauth_token query parameter of the authorize page the WebView
        // loaded.
        String requestToken = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // The user allows the app on Twitter's page, and Twitter sends the WebView to the app's callback URL.
        String callback = twitter.authorize(requestToken, "drew44");
        assertTrue(callback.startsWith(main.getString(R.string.twitter_api_callback_url)));
        // Calling the WebView client directly with the callback URL stands in for the redirect a
        // real WebView would follow after approval.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        // Success closes the connect fragment and turns the Twitter switch on; the saved access
        // token is then checked in the Twitter preferences file.
        assertTrue(Host.waitFor(() -> Screens.find(main, TwitterConnectFragment.class) == null
                && accountSwitch(main, R.string.txtTwitter).isChecked()));
        String token = twitterPreferences(main).getString("KEY_ACCESS_TOKEN", null);
        assertNotNull(token);
        // Linking Twitter must leave the Facebook link in place.
        assertTrue(accountSwitch(main, R.string.txtFaceBook).isChecked());

        // A second tap on each switch unlinks it, and both switches are checked at once with no
        // polling. The Twitter token must then be gone from preferences, and the SDK must have no
        // current Facebook token.
        accountSwitch(main, R.string.txtTwitter).performClick();
        accountSwitch(main, R.string.txtFaceBook).performClick();
        assertFalse(accountSwitch(main, R.string.txtTwitter).isChecked());
        assertFalse(accountSwitch(main, R.string.txtFaceBook).isChecked());
        assertNull(twitterPreferences(main).getString("KEY_ACCESS_TOKEN", null));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void emailRemindersOffAndOn() throws Exception {
        backend.addPlayer("ellis45", "secret45", "Ellis", "Ray", "ellis45@mail.test");
        MainActivity main = openTabs("ellis45", "secret45");
        // A new player starts with reminders on. On the first pass (on = false) the switch shows
        // checked, the tap turns it off, and the backend flag must become false. On the second
        // pass (on = true) it shows unchecked and the tap turns the flag back to true.
        for (boolean on : new boolean[]{false, true}) {
            openSettings(main);
            // The switch is only tapped once it reports enabled, so the tap acts on the state
            // loaded for this player.
            assertTrue(Host.waitFor(() -> Screens.<View>view(main, R.id.emailNotificationSwitch).isEnabled()));
            assertEquals(!on, Screens.<SwitchCompat>view(main, R.id.emailNotificationSwitch).isChecked());
            Screens.click(main, R.id.emailNotificationSwitch);
            assertTrue(Host.waitFor(() -> emailReminders("ellis45", "secret45") == on));
            // Leaving and reopening Settings makes the switch show the state loaded again, not the
            // view that was just toggled.
            main.onBackPressed();
            openSettings(main);
            assertTrue(Host.waitFor(() -> Screens.<View>view(main, R.id.emailNotificationSwitch).isEnabled()));
            assertEquals(on, Screens.<SwitchCompat>view(main, R.id.emailNotificationSwitch).isChecked());
            main.onBackPressed();
        }
    }

    @Test
    public void emailRemindersSwitchedOffKeepsHomeCourtActivityShown() throws Exception {
        backend.addPlayer("ellis45h", "secret45h", "Ellis", "Ray", "ellis45h@mail.test");
        MainActivity main = openTabs("ellis45h", "secret45h");
        openSettings(main);
        assertTrue(Host.waitFor(() -> Screens.<View>view(main, R.id.emailNotificationSwitch).isEnabled()));
        Screens.click(main, R.id.emailNotificationSwitch);
        assertTrue(Host.waitFor(() -> !emailReminders("ellis45h", "secret45h")));
        // Turning reminders off must not clear the separate showHomecourtActivity flag in the same
        // settings record.
        assertTrue(SignUpJobsTest.get("v2/userService/ellis45h/settings/", SignUpJobsTest.signIn("ellis45h", "secret45h"))
                .getAsJsonObject().get("showHomecourtActivity").getAsBoolean());
    }

    @Test
    public void termsOfServiceAndPrivacyPolicy() throws Exception {
        // The sign-up form's link, then Settings.
        Activity auth = host.launch();
        // The signed-out sign-up form is checked first; its terms text carries the link as its
        // first ClickableSpan.
        Screens.click(auth, R.id.btn_sign_up);
        TextView terms = Screens.view(auth, R.id.terms_of_service);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        assertMailLink(auth, "content/tos.html");

        backend.addPlayer("fran47", "secret47", "Fran", "Kim", "fran47@mail.test");
        MainActivity main = openTabs("fran47", "secret47");
        openSettings(main);
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.textTermsOfService));
        assertMailLink(main, "content/tos.html");
        // Back returns from the terms page to the settings list, so the privacy row can be tapped
        // next.
        main.onBackPressed();
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.textPrivacyPolicy));
        assertMailLink(main, "content/privacy_policy.html");
    }

    /**
     * The shown web view loads this asset, which has a title and a mailto: link; a tap on the link
     * sends the mail app the address.
     */
    private static void assertMailLink(Activity activity, String asset) throws Exception {
        WebView web = Screens.view(activity, R.id.webView);
        // Legal pages are loaded from the app's assets folder, so the URL is that fixed prefix
        // plus the asset path.
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        String html;
        try (java.io.InputStream in = activity.getAssets().open(asset)) {
            html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("<h1>"));
        // The first mailto href in the asset is the link tested; the page fails the check if it
        // has none.
        java.util.regex.Matcher mailto = java.util.regex.Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(html);
        assertTrue(mailto.find());
        // The client returning true means the app handles the mailto itself instead of letting the
        // WebView load it; it must then start an ACTION_SENDTO intent with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mailto.group(1)));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(mailto.group(1), mail.getDataString());
    }

    /** Whether the stand-in holds email reminders on for this user, as a client reads it. */
    private static boolean emailReminders(String userName, String password) {
        try {
            return SignUpJobsTest.get("v2/userService/" + userName + "/settings/", SignUpJobsTest.signIn(userName, password))
                    .getAsJsonObject().get("enableEmailReminders").getAsBoolean();
        } catch (Exception e) {
            // Checked failures are rethrown unchecked, so the lambdas passed to Host.waitFor can
            // call this without handling them.
            throw new IllegalStateException(e);
        }
    }

    /** Profile tab, then its toolbar's Settings item, as a user reaches Settings. */
    static void openSettings(MainActivity main) {
        // Tab index 3 is the Profile tab; settling after each tap lets the transition finish
        // before the next view is looked up.
        clickTab(main, 3);
        settle();
        Screens.click(main, R.id.settings);
        settle();
    }

    /** The connect switch of the linked account row that shows this name. */
    private static SwitchCompat accountSwitch(Activity activity, int name) {
        RecyclerView recycler = Screens.view(activity, R.id.contentRecycler);
        ArrayList<View> found = new ArrayList<>();
        // Only rows currently attached to the RecyclerView are searched, so a row scrolled off
        // screen ends in the AssertionError below. findViewsWithText adds matches to found, and
        // the first row that adds one is returned.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            recycler.getChildAt(i).findViewsWithText(found, activity.getString(name), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return recycler.getChildAt(i).findViewById(R.id.connectionSwitch);
            }
        }
        throw new AssertionError("No row shows " + activity.getString(name));
    }

    private static android.content.SharedPreferences twitterPreferences(Context context) {
        // The preferences file name is the package name plus a fixed suffix, the file the Twitter
        // tests read the access token from.
        return context.getSharedPreferences(context.getPackageName() + "_twitter2x_storage", Context.MODE_PRIVATE);
    }

    /** The activity the app started last (taken off the list the host follows). */
    static Intent nextStarted() {
        // Idling first lets pending starts be recorded. getNextStartedActivity removes the intent
        // it returns, so calls in a row return later starts, or null when none are left.
        Host.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

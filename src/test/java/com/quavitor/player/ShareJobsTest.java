/*
 * Drives the results share dialog end to end under Robolectric: each test reaches a saved result,
 * taps Share, grants the storage permission and then picks one target in the dialog. The
 * other-apps and Instagram targets are checked through the intents the app starts, whose stream
 * must be a FileProvider URI that decodes to a non-empty image. Twitter and Facebook are checked
 * through a sign-in step, then through what the test server or the held Graph request receives.
 * The shadow application's toasts and its queues of started activities and services are the state
 * the steps read. getNextStartedActivity removes what it returns, so each step takes intents in
 * the order the app started them.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a result image, from the results screens, to other apps, Instagram, Twitter and Facebook. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = RealResultReceiver.class)
public class ShareJobsTest extends ShootTabTest {

    @Test
    public void shareResultImageToOtherApps() throws IOException {
        // The permission intent was already taken by allowStorage inside this call, so the next
        // started activity is the one the share tap starts.
        ShareDialogFragment share = openShareFromCampResult("riley50");
        click(share, R.id.other_layout);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
        assertResultImage(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToInstagram() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        ComponentName handler = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);

        ShareDialogFragment share = openShareFromCampResult("riley51");
        click(share, R.id.inst_layout);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent must be explicit and aimed at the registered activity, not routed
        // through a chooser.
        assertEquals(handler, send.getComponent());
        assertResultImage(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToTwitter() throws IOException {
        com.quavitor.twitter.TwitterServer twitter = Host.twitter();
        ShareDialogFragment share = openShareFromCampResult("riley53");
        // After this the Twitter session exists, so the next tap on the same option opens compose
        // instead of sign-in.
        signInToTwitter(share, twitter, "riley53");

        // Signed in, a second tap on Twitter opens the compose view.
        click(share, R.id.tw_layout);
        android.widget.EditText text = share.getDialog().findViewById(R.id.content_text);
        text.setText("Eight of ten from the line");
        click(share, R.id.share_btn);
        // The post is handed to BackgroundTaskService, so the service must be run here or the
        // server never sees it.
        runBackgroundTasks();
        assertTrue(Host.waitFor(() -> !twitter.getStatuses("riley53").isEmpty()));
        assertTrue(Host.waitFor(() -> toasts().contains(share.getString(R.string.publish_post_successful))));
        com.quavitor.twitter.TwitterServer.Status status = twitter.getStatuses("riley53").get(0);
        assertEquals("Eight of ten from the line", status.text);
        // The uploaded media bytes must decode as a bitmap; a width above zero proves real image
        // data reached the server.
        Bitmap image = BitmapFactory.decodeByteArray(status.media, 0, status.media.length);
        assertTrue(image.getWidth() > 0);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {RealResultReceiver.class, HeldGraphRequests.class})
    public void shareToFacebook() throws Exception {
        // held is static, so entries left by an earlier test are cleared before this one collects
        // requests.
        HeldGraphRequests.held.clear();
        ShareDialogFragment share = openShareFromCampResult("riley55");
        click(share, R.id.fb_layout);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first tap on Facebook with no session starts the SDK's login activity.
        assertEquals(com.facebook.FacebookActivity.class.getName(), login.getComponent().getClassName());
        // Facebook's login page grants the publish permission the app asked for.
        shadowOf(share.getActivity()).receiveResult(login, Activity.RESULT_OK,
                SignUpJobsTest.facebookLoginResult(login, "fb-token-55", "publish_actions"));
        // Lets the login callback run on the main looper before the option is tapped again.
        Host.idle();
        // Signed in, a second tap on Facebook opens the compose view.
        click(share, R.id.fb_layout);
        ((android.widget.EditText) share.getDialog().findViewById(R.id.content_text)).setText("Eight of ten");
        click(share, R.id.share_btn);
        com.facebook.GraphRequest upload = null;
        // Picks out the photo upload among every held Graph request; when several match the path,
        // the last one is kept.
        for (com.facebook.GraphRequest r : HeldGraphRequests.held) {
            upload = "me/photos".equals(r.getGraphPath()) ? r : upload;
        }
        assertNotNull(upload);
        assertEquals("Eight of ten", upload.getParameters().getString("caption"));
        assertTrue(((Bitmap) upload.getParameters().get("picture")).getWidth() > 0);
        // Facebook's answer to the photo upload, delivered to the request's callback as the SDK's task would.
        String answer = "{\"id\":\"5501\",\"post_id\":\"fb-user-fb-token-55_5501\"}";
        // The response is built from the request, no connection, the raw body and its parsed JSON.
        // Calling the callback directly replaces the network round trip, and the success toast
        // must follow.
        upload.getCallback().onCompleted(new com.facebook.GraphResponse(upload, null, answer, new org.json.JSONObject(answer)));
        Host.idle();
        assertTrue(toasts().contains(share.getString(R.string.publish_post_successful)));
    }

    @Test
    public void twitterRefusesThePost() throws IOException {
        com.quavitor.twitter.TwitterServer twitter = Host.twitter();
        ShareDialogFragment share = openShareFromCampResult("riley54");
        signInToTwitter(share, twitter, "riley54");
        click(share, R.id.tw_layout);
        // Makes the test server reject only the next post, with the given HTTP status, error code
        // and message.
        twitter.refuseNextPost(403, 187, "Status is a duplicate.");
        click(share, R.id.share_btn);
        runBackgroundTasks();
        assertTrue(Host.waitFor(() -> toasts().contains(share.getString(R.string.publish_post_error))));
        // A refused post leaves no status stored for the user.
        assertTrue(twitter.getStatuses("riley54").isEmpty());
        // The dialog stays open with its Twitter option still visible after the error.
        assertTrue(share.getDialog().findViewById(R.id.tw_layout).isShown());
    }

    @Test
    public void shareFromShootAroundResults() throws IOException {
        // Uses the same shoot-around manual entry as ShootManualJobsTest, 7 of 10 free throws over
        // 10 minutes, and then shares from its results screen.
        com.quavitor.player.ui.main.MainActivity main = openShootTab(seed("casey56"));
        clickText(main, main.getString(R.string.shoot_around_menu_item));
        settle();
        Screens.click(main, R.id.manual_entry_btn);
        androidx.recyclerview.widget.RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        settle();
        pickLocation(shots, 0, "Free Throw");
        enterShots(shots, 0, 7, 10);
        setDuration(main, 10);
        shadowOf(main).clickMenuItem(R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, com.quavitor.player.ui.shootaround.ShootAroundResultsFragment.class) != null));
        settle();
        // Share is offered for the player's own shoot-around.
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.share_btn));
        shadowOf(main).clickMenuItem(R.id.share_btn);
        allowStorage(main);
        assertTrue(Host.waitFor(() -> dialog(main) != null));
        settle();
        click(dialog(main), R.id.other_layout);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertResultImage(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramMissingThenLeavingTheDialog() throws IOException {
        ShareDialogFragment share = openShareFromCampResult("riley52");
        click(share, R.id.inst_layout);
        // With no Instagram package registered, the tap starts no activity and only shows a toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(toasts().contains(share.getString(R.string.instagram_app_missed)));
        click(share, R.id.done_btn);
        // Tapping done dismisses the fragment, so it is no longer attached.
        assertFalse(share.isAdded());
    }

    /** Reaches the 1.x results summary of the player's own camp result (camp History) and taps Share. */
    private ShareDialogFragment openShareFromCampResult(String userName) throws IOException {
        // Sets up a player and a host, a camp the host owns that the player joins, and a
        // free-throw drill due one day from now. An upload of 8 of 10 makes goes against that
        // drill, which gives the history list a result to open.
        CampSteps.player(userName, "Riley", "Stone");
        CampSteps.player("host" + userName, "Kim", "Hart");
        long camp = backend.createCamp("Share Camp", "host" + userName);
        backend.joinCamp(camp, userName, 17);
        String drill = backend.assignToCamp(camp, 0, "free-throws-10", System.currentTimeMillis() + 86400000L);
        CampSteps.uploadForCamp(userName, camp, drill, 8, 10, false);
        Activity campScreen = CampSteps.openCampFromFeed(this, userName, "SHARE CAMP");
        CampSteps.clickTab(campScreen, campScreen.getString(R.string.camps_history_tab));
        ListView mine = Screens.view(campScreen, R.id.workouts_history_list);
        // Waits until the history adapter holds exactly two entries; the tap then takes the first
        // child row at position 0.
        assertTrue(Host.waitFor(() -> mine.getAdapter().getCount() == 2));
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        // The row tap starts the summary activity, and host.follow brings it up as the current
        // screen.
        Activity summary = host.follow();
        // "Court time" on the summary shows its content has loaded, so the share button can be
        // clicked.
        assertTrue(Host.waitFor(() -> CampSteps.findText(summary.getWindow().getDecorView(), "Court time") != null));
        settle();
        Screens.click(summary, R.id.share_btn);
        allowStorage(summary);
        // Polls until dialog() finds the share fragment with its Dialog created.
        assertTrue(Host.waitFor(() -> dialog(summary) != null));
        settle();
        ShareDialogFragment share = dialog(summary);
        // The summary activity stays the owner of the returned fragment, and later helpers reach
        // it through getActivity().
        host.screenshot(summary);
        return share;
    }

    /** Taps Twitter, signs in on Twitter's page in the app's WebView and waits for the login broadcast. */
    private void signInToTwitter(ShareDialogFragment share, com.quavitor.twitter.TwitterServer twitter, String screenName) {
        Activity summary = share.getActivity();
        // The first tap with no Twitter session starts sign-in through a background task, which
        // must run before the OAuth activity is started.
        click(share, R.id.tw_layout);
        runBackgroundTasks();
        assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity oauth = host.follow();
        assertNotNull(Screens.find(oauth, com.quavitor.player.social.twitter.TwitterOAuthFragment.class));
        android.webkit.WebView web = Screens.view(oauth, R.id.webView);
        // The WebView's last loaded URL is Twitter's authorize page, and its oauth_token parameter
        // is the request token the test server must approve.
        String requestToken = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // The user allows the app on Twitter's page, and Twitter sends the WebView to the app's callback URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, twitter.authorize(requestToken, screenName));
        assertTrue(oauth.isFinishing());
        // Hands the OAuth activity's result code and data back to the summary, as the system would
        // when returning to it.
        shadowOf(summary).receiveResult(oauth.getIntent(), shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the background tasks run, so a login broadcast sent
        // from them is caught rather than missed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(summary).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, com.quavitor.player.social.twitter.TwitterBroadcastReceiver.INTENT_FILTER_TWITTER_LOGIN);
        runBackgroundTasks();
        assertTrue(Host.waitFor(() -> !broadcasts.isEmpty()));
        // Only the first broadcast is checked, and it must be the success action.
        assertEquals(com.quavitor.player.social.twitter.TwitterSessionManagerFragment.INTENT_ACTION_TWITTER_LOGIN_SUCCESS, broadcasts.get(0).getAction());
    }

    /** Runs the tasks the app handed to BackgroundTaskService, as Android would start the service. */
    private static void runBackgroundTasks() {
        // Drains the shadow's started-service queue. Intents for other services are removed and
        // ignored; each BackgroundTaskService intent gets a fresh service instance started with
        // flags 0 and start id 1.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && com.quavitor.player.background.BackgroundTaskService.class.getName().equals(i.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildService(com.quavitor.player.background.BackgroundTaskService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** The user allows the storage permission the system asks for. */
    static void allowStorage(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The app must ask for external-storage write first among the permissions it requests.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Taking the system permission activity off the queue here keeps later
        // getNextStartedActivity calls aimed at the share intents.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // The permission is granted in the shadow application before the result reaches the
        // activity, so a check the activity makes after the callback sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Host.idle();
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Expects each shown toast's view to be a TextView and returns the texts in the order
            // the toasts were shown.
            texts.add(((TextView) toast.getView()).getText().toString());
        }
        return texts;
    }

    static ShareDialogFragment dialog(Activity activity) {
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // A share fragment whose Dialog is not yet created is skipped, so callers that poll
            // keep waiting until it exists.
            if (f instanceof ShareDialogFragment && ((ShareDialogFragment) f).getDialog() != null) {
                return (ShareDialogFragment) f;
            }
        }
        return null;
    }

    static void click(ShareDialogFragment share, int id) {
        Dialog dialog = share.getDialog();
        // The dialog must be showing and contain the id; Host.idle then runs what the click posted
        // to the main looper.
        dialog.findViewById(id).performClick();
        Host.idle();
    }

    /** The URI is the app's FileProvider's, and it opens the results image. */
    static void assertResultImage(Uri uri) throws IOException {
        assertNotNull(uri);
        assertEquals("com.quavitor.player.fileprovider", uri.getAuthority());
        // Opening and decoding through the content resolver proves the provider serves the file,
        // not just that the URI has the right form.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        }
    }
}

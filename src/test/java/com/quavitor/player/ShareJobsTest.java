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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 50: share a result image, from the results screens, to other apps, Instagram, Twitter and Facebook. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest extends AppTest {

    @Test
    public void job50_shareResultImageToOtherApps() throws IOException {
        ShareDialogFragment share = openShareFromCampResult("riley50");
        click(share, R.id.other_layout);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
        assertResultImage(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void job50_shareToInstagram() throws Exception {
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
        assertEquals(handler, send.getComponent());
        assertResultImage(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void job50_instagramMissingThenLeavingTheDialog() throws IOException {
        ShareDialogFragment share = openShareFromCampResult("riley52");
        click(share, R.id.inst_layout);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(share.getString(R.string.instagram_app_missed), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        click(share, R.id.done_btn);
        assertFalse(share.isAdded());
    }

    /** Reaches the 1.x results summary of the player's own camp result (camp History) and taps Share. */
    private ShareDialogFragment openShareFromCampResult(String userName) throws IOException {
        CampSteps.player(userName, "Riley", "Stone");
        CampSteps.player("host" + userName, "Kim", "Hart");
        long camp = backend.createCamp("Share Camp", "host" + userName);
        backend.joinCamp(camp, userName, 17);
        String drill = backend.assignToCamp(camp, 0, "free-throws-10", System.currentTimeMillis() + 86400000L);
        CampSteps.uploadForCamp(userName, camp, drill, "Free Throws", 8, 10, false);
        Activity campScreen = CampSteps.openCampFromFeed(this, userName, "SHARE CAMP");
        CampSteps.clickTab(campScreen, campScreen.getString(R.string.camps_history_tab));
        ListView mine = Screens.view(campScreen, R.id.workouts_history_list);
        assertTrue(Host.waitFor(() -> mine.getAdapter().getCount() == 2));
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        Activity summary = host.follow();
        settle();
        Screens.click(summary, R.id.share_btn);
        allowStorage(summary);
        assertTrue(Host.waitFor(() -> dialog(summary) != null));
        settle();
        ShareDialogFragment share = dialog(summary);
        host.screenshot(summary);
        return share;
    }

    /** The user allows the storage permission the system asks for. */
    private static void allowStorage(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Host.idle();
    }

    private static ShareDialogFragment dialog(Activity activity) {
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareDialogFragment && ((ShareDialogFragment) f).getDialog() != null) {
                return (ShareDialogFragment) f;
            }
        }
        return null;
    }

    private static void click(ShareDialogFragment share, int id) {
        Dialog dialog = share.getDialog();
        dialog.findViewById(id).performClick();
        Host.idle();
    }

    /** The URI is the app's FileProvider's, and it opens the results image. */
    private static void assertResultImage(Uri uri) throws IOException {
        assertNotNull(uri);
        assertEquals("com.quavitor.player.fileprovider", uri.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        }
    }
}

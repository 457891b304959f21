/*
 * Drives the parent-account screens end to end through the UI and checks the results on the
 * server. In the main test a parent signs in, opens Settings, adds a child through the sign-up
 * form and edits that child's visibility, photo, password, name and number, then logs out so the
 * child can sign in with the new password. The other two tests check that a mismatched password
 * confirmation keeps the old password, and that a child's own Settings list has no parent-account
 * row. Each step acts through Screens and then waits with Host.waitFor until the screen or the
 * server shows the result. The server side is read through child, and choosePhoto answers the
 * gallery and crop activities the app starts.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment2x;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.ChangeChildUserPasswordFragment;
import com.quavitor.player.ui.profile.EditProfileFragment2x;
import com.quavitor.player.ui.settings.ChildListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent manages the child accounts from Settings. */
public class ParentAccountJobsTest extends AppTest {
    /**
     * One long session in which each step relies on the screen the step before left open: adding a
     * child returns to ChildListFragment, tapping the child opens EditProfileFragment2x, and the
     * password fragment closes back onto it.
     */
    @Test
    public void parentAccountManagesChildren() throws Exception {
        backend.addPlayer("parent48", "secret48", "Pat", "Lane", "parent48@mail.test");
        MainActivity main = openTabs("parent48", "secret48");
        SettingsJobsTest.openSettings(main);
        // The Settings rows can appear after the screen opens, so the test waits for the row
        // first; clickRow would otherwise throw "No row shows ...".
        assertTrue(Host.waitFor(() -> shows(main, main.getString(R.string.txtParentAccount))));
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.txtParentAccount));
        assertTrue(Host.waitFor(() -> shows(main, main.getString(R.string.textAddChild))));

        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.textAddChild));
        SignUpJobsTest.fillForm(main, "kid48", "Kid", "kid48@mail.test", 10);
        Screens.click(main, R.id.btn_sign_up);
        // Both conditions are needed: the list fragment can be visible before the new child's row
        // has been bound.
        assertTrue(Host.waitFor(() -> Screens.find(main, ChildListFragment.class) != null && shows(main, "kid48")));

        Screens.clickRow(main, R.id.contentRecycler, "kid48");
        // The edit screen counts as ready only when it shows the child's user name and the
        // visibility switcher, whose radio button the next step uses.
        assertTrue(Host.waitFor(() -> Screens.find(main, EditProfileFragment2x.class) != null
                && "kid48".equals(Screens.<TextView>view(main, R.id.user_name_etx).getText().toString())
                && Screens.<View>view(main, R.id.profile_visibility_switcher).getVisibility() == View.VISIBLE));
        // Nothing is saved after this; the server check below proves that checking the radio
        // button sends the change on its own.
        Screens.<RadioButton>view(main, R.id.private_type_btn).setChecked(true);
        // child signs in again on every poll, so this reads the server's current copy and not
        // anything the app holds.
        assertTrue(Host.waitFor(() -> !child("parent48", "secret48").getAsJsonObject("userSettings").get("isProfilePublic").getAsBoolean()));

        choosePhoto(main);
        // imageProfilePath stays JSON null until the upload has been stored.
        assertTrue(Host.waitFor(() -> !child("parent48", "secret48").getAsJsonObject("user").get("imageProfilePath").isJsonNull()));
        byte[] photo = new URL(backend.getBaseUrl() + "v2/imageservice/"
                + child("parent48", "secret48").getAsJsonObject("user").get("imageProfilePath").getAsString() + "/").openStream().readAllBytes();
        // choosePhoto writes a solid green bitmap, so a green pixel at (0, 0) shows the stored
        // image came from the chosen file after the crop step copied it.
        assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0));

        Screens.click(main, R.id.btnChangePassword);
        assertNotNull(Screens.find(main, ChangeChildUserPasswordFragment.class));
        Screens.type(main, R.id.new_password_field, "newpass48");
        Screens.type(main, R.id.confirm_password_field, "newpass48");
        Screens.click(main, R.id.change_password_btn);
        // On success the password fragment closes itself; its absence is the only sign here that
        // the change was accepted.
        assertTrue(Host.waitFor(() -> Screens.find(main, ChangeChildUserPasswordFragment.class) == null));

        // The full name is entered as one string; the server is expected to keep "Kiddo" as the
        // first name.
        Screens.type(main, R.id.full_user_name_etx, "Kiddo Lane");
        Screens.type(main, R.id.user_number_etx, "23");
        Screens.click(main, R.id.save);
        // Saving closes the edit screen, and only then is the server copy read.
        assertTrue(Host.waitFor(() -> Screens.find(main, EditProfileFragment2x.class) == null));
        JsonObject kid = child("parent48", "secret48").getAsJsonObject("user");
        assertEquals("Kiddo", kid.get("firstName").getAsString());
        assertEquals(23, kid.get("jerseyNumber").getAsInt());

        // The parent logs out, and the child signs in with the new password.
        main.onBackPressed();
        // Back from the child list to Settings, whose list holds the Log out row.
        Screens.clickRow(main, R.id.contentRecycler, "Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        Intent next = signInIntent("kid48", "newpass48");
        // The sign-in counts as accepted when it leads anywhere other than the authorization flow.
        assertFalse(next.getComponent().getClassName().endsWith("AuthorizationFlowActivity"));
    }

    @Test
    public void mismatchedChildPasswordIsRefused() throws Exception {
        backend.addPlayer("parent49", "secret49", "Pat", "Moss", "parent49@mail.test");
        // The birth time is about ten years ago: 10 × 365 × 86,400,000 ms = 315,360,000,000 ms.
        // The 10L makes the product a long, because it would overflow an int.
        backend.addChild("parent49", "kid49", "oldpass49", "Kid", System.currentTimeMillis() - 10L * 365 * 86400000);
        MainActivity main = openTabs("parent49", "secret49");
        SettingsJobsTest.openSettings(main);
        assertTrue(Host.waitFor(() -> shows(main, main.getString(R.string.txtParentAccount))));
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.txtParentAccount));
        assertTrue(Host.waitFor(() -> shows(main, "kid49")));
        Screens.clickRow(main, R.id.contentRecycler, "kid49");
        assertTrue(Host.waitFor(() -> Screens.find(main, EditProfileFragment2x.class) != null
                && "kid49".equals(Screens.<TextView>view(main, R.id.user_name_etx).getText().toString())));
        Screens.click(main, R.id.btnChangePassword);
        Screens.type(main, R.id.new_password_field, "newpass49");
        Screens.type(main, R.id.confirm_password_field, "other49");
        Screens.click(main, R.id.change_password_btn);
        // The refusal is shown only as a toast. The fragment stays open, and the old password
        // still signs in.
        assertEquals(main.getString(R.string.confrim_password_error), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNotNull(Screens.find(main, ChangeChildUserPasswordFragment.class));
        assertNotNull(SignUpJobsTest.signIn("kid49", "oldpass49"));
    }

    @Test
    public void aUserWithoutChildrenSeesNoParentAccountRow() {
        backend.addPlayer("parent50", "secret50", "Pat", "Nye", "parent50@mail.test");
        backend.addChild("parent50", "kid50", "secret50", "Kid", System.currentTimeMillis() - 10L * 365 * 86400000);
        // Signs in as the child, who has no children of their own.
        MainActivity main = openTabs("kid50", "secret50");
        SettingsJobsTest.openSettings(main);
        // The email switch becoming enabled is taken as the sign that Settings has loaded. settle
        // then lets the list finish, so a missing row is not just a row that hasn't been drawn
        // yet.
        assertTrue(Host.waitFor(() -> Screens.<View>view(main, R.id.emailNotificationSwitch).isEnabled()));
        settle();
        // The linked-accounts row being present shows that the list is drawn, which makes the
        // parent row's absence meaningful.
        assertTrue(shows(main, main.getString(R.string.textLinkedAccounts)));
        assertFalse(shows(main, main.getString(R.string.txtParentAccount)));
    }

    /**
     * Taps the child's photo and picks one from the gallery (a file the test writes); the crop app
     * copies the source it is given to the output it is given, as Android would run them.
     */
    private static void choosePhoto(MainActivity main) throws Exception {
        // The chooser is an AlertDialog held by a ChoosePhotoDialogFragment2x among the edit
        // fragment's children. If none is found, chooser stays null and the item click throws
        // NullPointerException.
        Screens.click(main, R.id.user_icon_iv);
        AlertDialog chooser = null;
        for (Fragment f : Screens.find(main, EditProfileFragment2x.class).getChildFragmentManager().getFragments()) {
            if (f instanceof ChoosePhotoDialogFragment2x) {
                chooser = (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        // Item 0 must be the gallery option; the ACTION_PICK check below confirms it.
        shadowOf(chooser.getListView()).performItemClick(0);
        Intent gallery = SettingsJobsTest.nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The file goes in the app's own external files directory, so main's content resolver can
        // open its file Uri.
        File file = new File(main.getExternalFilesDir(null), "child-photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the pick back as the gallery would, with the written file's Uri as the result
        // data.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = SettingsJobsTest.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Acts as the crop app: copies the source Uri the app passed to the EXTRA_OUTPUT Uri it
        // chose. Without the copy, the output would hold no image.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = main.getContentResolver().openInputStream(crop.getData());
             OutputStream out = main.getContentResolver().openOutputStream(output)) {
            in.transferTo(out);
        }
        // The result intent is empty because the app reads the cropped image from its own output
        // Uri.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Host.idle();
    }

    /** Whether a row of the shown list shows this text. */
    private static boolean shows(MainActivity main, String text) {
        // Only the rows now laid out are searched, with no scrolling, so an off-screen row counts
        // as not shown. A missing recycler gives false. findViewsWithText matches by
        // case-insensitive containment, so "kid48" also matches a longer text.
        RecyclerView recycler = main.findViewById(R.id.contentRecycler);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            recycler.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /** The parent's one child (ChildProfile) as the stand-in holds it. */
    private static JsonObject child(String parent, String password) {
        // Signs in afresh on each call. The tests' parents have exactly one child, hence index 0;
        // an empty list throws. Every failure is rethrown unchecked, so the method can be called
        // inside waitFor lambdas.
        try {
            JsonArray children = SignUpJobsTest.get("v2/userService/parent/children/", SignUpJobsTest.signIn(parent, password)).getAsJsonArray();
            return children.get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

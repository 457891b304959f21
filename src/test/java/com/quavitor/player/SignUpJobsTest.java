/*
 * Drives the app's sign-up screens end to end under Robolectric, then checks the outcome on the
 * backend through its HTTP API. Each test launches the authorization activity through host, taps
 * and types with the Screens helpers, and answers the activities the app starts (Facebook login,
 * camera, crop) with results built here. The static helpers sign in as a separate client and read
 * back the user, the children or the stored image, so each assertion compares what the form sent
 * with what the server kept. nextStarted takes each started intent off the application's list, so
 * it must follow the click that starts that activity.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment2x;
import com.quavitor.player.common.widgets.dialogs.QuaviTorDatePickerFragment;
import com.quavitor.player.ui.auth.AuthorizationFlowActivity;
import com.quavitor.player.ui.auth.ChildRegisteredFragment;
import com.quavitor.player.ui.auth.ChildSignUpFragment;
import com.quavitor.player.ui.auth.FaceBookLoginFragment;
import com.quavitor.player.ui.auth.SignUpDataFragment;
import com.quavitor.player.ui.auth.SplashFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up with Facebook, with the form and a photo, and a parent with a child. */
public class SignUpJobsTest extends AppTest {
    @Test
    public void signUpWithFacebook() throws Exception {
        // Registers the profile the backend hands out for this Facebook token; the user name
        // checked at the end, "robinfacebook", is this profile's first and last names, lowercased
        // and joined.
        backend.setFacebookProfile("fb-token-03", "Robin", "Facebook", "robin03@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_facebook_login);
        Intent login = nextStarted();
        // The login intent is kept because the result built below has to answer the exact request
        // it carries.
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // Answers the login with a successful token result for the same token the backend profile
        // was registered under.
        shadowOf(auth).receiveResult(login, Activity.RESULT_OK, facebookLoginResult(login, "fb-token-03"));
        assertTrue(Host.waitFor(auth::isFinishing));
        // The activity followed after the auth screen finishes must not be the authorization flow
        // again.
        assertFalse(host.follow() instanceof AuthorizationFlowActivity);
        // A null user name makes signIn take the Facebook route, so this reads the account the app
        // created as the backend sees it.
        assertEquals("robinfacebook", get("v2/userService/user/me/", signIn(null, "fb-token-03"))
                .getAsJsonObject().get("userName").getAsString());
    }

    @Test
    public void signUpAdultWithPhoto() throws Exception {
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_up);
        // With age 25, unlike the 10 in the parent test, the form goes through without asking for
        // a parent account.
        fillForm(auth, "casey04", "Casey", "casey04@mail.test", 25);
        // The photo is chosen before submitting; the stored profile picture checked below must
        // come from it.
        choosePhoto(auth);
        Screens.click(auth, R.id.btn_sign_up);
        assertTrue(Host.waitFor(auth::isFinishing));
        assertFalse(host.follow() instanceof AuthorizationFlowActivity);

        JsonElement me = get("v2/userService/user/me/", signIn("casey04", "password04"));
        // fillForm typed "55501" plus the user name's last two characters, "04", giving 5550104.
        assertEquals("5550104", me.getAsJsonObject().get("phone").getAsString());
        byte[] image = image(me.getAsJsonObject().get("imageProfilePath").getAsString());
        // choosePhoto wrote a solid blue picture, so a blue first pixel shows the backend stored
        // the cropped camera photo.
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0));
    }

    @Test
    public void parentAccountThenChildAccount() throws Exception {
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_up);
        fillForm(auth, "kid05", "Kid", "kid05@mail.test", 10);
        Screens.click(auth, R.id.btn_sign_up);
        // A 10-year-old is not signed up alone: the same button now carries the
        // create-parent-account label.
        assertEquals(auth.getString(R.string.lblCreateParentAccount), Screens.<TextView>view(auth, R.id.btn_sign_up).getText().toString());

        // The form is refilled with the parent's details; "05" yields the password password05 used
        // below.
        fillForm(auth, "parent05", "Pat", "parent05@mail.test", 40);
        Screens.click(auth, R.id.btn_sign_up);
        // Once the parent exists, the child form appears and the child's details are typed once
        // more.
        assertTrue(Host.waitFor(() -> Screens.find(auth, ChildSignUpFragment.class) != null));
        fillForm(auth, "kid05", "Kid", "kid05@mail.test", 10);
        Screens.click(auth, R.id.btn_sign_up);
        assertTrue(Host.waitFor(() -> Screens.find(auth, ChildRegisteredFragment.class) != null));

        // The parent's children list holds exactly one entry, the kid05 account.
        JsonElement children = get("v2/userService/parent/children/", signIn("parent05", "password05"));
        assertEquals(1, children.getAsJsonArray().size());
        assertEquals("kid05", children.getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("user").get("userName").getAsString());
    }

    @Test
    public void signUpRefusals_takenUserNameAndCancelledFacebook() throws Exception {
        // Seeds the user name the form will then try to claim.
        backend.addPlayer("taken06", "secret06", "Tom", "Taken", "taken06@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_up);
        fillForm(auth, "taken06", "Other", "other06@mail.test", 30);
        Screens.click(auth, R.id.btn_sign_up);
        // The refusal is a toast containing "already taken"; the auth screen stays open.
        assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null
                && ((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("already taken")));
        assertFalse(auth.isFinishing());
        // The seeded player still has last name Taken, so the refused sign-up left the existing
        // account as it was.
        assertEquals("Taken", get("v2/userService/user/me/", signIn("taken06", "secret06")).getAsJsonObject().get("lastName").getAsString());

        // A fresh launch for the second refusal, a cancelled Facebook login.
        Activity splash = host.launch();
        Screens.click(splash, R.id.btn_facebook_login);
        // RESULT_CANCELED with no data answers the Facebook activity as if the user backed out.
        shadowOf(splash).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        // The Facebook fragment goes away and the splash screen remains without the activity
        // finishing.
        assertTrue(Host.waitFor(() -> Screens.find(splash, FaceBookLoginFragment.class) == null));
        assertTrue(Screens.find(splash, SplashFragment.class) != null && !splash.isFinishing());
    }

    /** Types the sign-up form; the password is "password" + the user name's last two characters. */
    static void fillForm(Activity auth, String userName, String firstName, String email, int age) {
        // The last two characters, e.g. "04" from "casey04", build both the phone 5550104 and the
        // password password04; a user name shorter than two characters makes substring throw.
        String number = userName.substring(userName.length() - 2);
        Screens.type(auth, R.id.first_name_field, firstName);
        Screens.type(auth, R.id.last_name_field, "Tester");
        Screens.type(auth, R.id.username_field, userName);
        Screens.type(auth, R.id.email_field, email);
        Screens.type(auth, R.id.phone_number_field, "55501" + number);
        Screens.type(auth, R.id.password_field, "password" + number);
        // Tapping the birth date field opens the date picker dialog fragment that dialog() finds
        // under the sign-up form.
        Screens.click(auth, R.id.date_of_birth_field);
        DatePickerDialog picker = (DatePickerDialog) dialog(auth, QuaviTorDatePickerFragment.class);
        // Today minus age years minus one day: age 10 gives a birth date ten years and one day
        // back, so the age is just reached rather than falling on the birthday itself.
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -age);
        dob.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
        // Confirming runs the picker's callback; Host.idle lets the form take the date before the
        // next step.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * Takes a photo with the camera on a fresh install: the user allows the camera on Android's
     * permission screen, the camera writes to the output it is given, and the crop app copies the
     * source it is given to the output it is given, as Android would run them.
     */
    private static void choosePhoto(Activity auth) throws Exception {
        Screens.click(auth, R.id.user_photo);
        AlertDialog chooser = (AlertDialog) dialog(auth, ChoosePhotoDialogFragment2x.class);
        // Item 1 of the chooser list is the camera; the camera permission is granted right after.
        shadowOf(chooser.getListView()).performItemClick(1);
        Screens.answerCamera(auth, true);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40x30 solid blue PNG is written to the EXTRA_OUTPUT URI the app gave the camera, as a
        // camera app would.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = auth.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera reports success with no data, since the picture is already at the output URI.
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);

        // After the camera result the app starts a crop; copying its data URI to its output URI
        // unchanged plays the crop app.
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = auth.getContentResolver().openInputStream(crop.getData());
             OutputStream out = auth.getContentResolver().openOutputStream(output)) {
            in.transferTo(out);
        }
        // The crop result carries an empty intent rather than null.
        shadowOf(auth).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Host.idle();
    }

    /** What FacebookActivity hands back for the login request of this intent: a token for the app (with these permissions, else public_profile). */
    static Intent facebookLoginResult(Intent loginIntent, String token, String... permissions) throws Exception {
        // Reads back the login request the Facebook activity was started with, so the result
        // matches that request.
        Parcelable request = loginIntent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The user id is built from the token, e.g. "fb-user-fb-token-03"; with no permissions
        // passed, the token holds only public_profile.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user-" + token,
                permissions.length == 0 ? Collections.singleton("public_profile") : java.util.Arrays.asList(permissions), null, null, null, null, null, null);
        // The SDK's token result comes from its private static factory, reached by reflection with
        // the request's runtime class.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle extras = new Bundle();
        // The result is stored under the result key that pairs with the request key read above.
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
        return new Intent().putExtras(extras);
    }

    /** The data of an authorized GET to the backend, as a client holding this access token sees it. */
    static JsonElement get(String path, String accessToken) throws Exception {
        // Only the JSON answer's data member is returned; an error status makes getInputStream
        // throw and fails the calling test.
        HttpURLConnection get = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        get.setRequestProperty("Authorization", "bearer " + accessToken);
        return JsonParser.parseString(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("data");
    }

    /** An access token as a client gets it: by password, or (userName null) by a Facebook token. */
    static String signIn(String userName, String passwordOrFacebookToken) throws Exception {
        // A user name picks the password grant; null picks the Facebook player endpoint.
        HttpURLConnection post = (HttpURLConnection) new URL(backend.getBaseUrl()
                + (userName != null ? "v2/oauth/token" : "v2/oauth/facebook/player/")).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("facebook-token", passwordOrFacebookToken);
        // Only the password grant has a form body; the Facebook call writes zero bytes.
        post.getOutputStream().write(userName == null ? new byte[0] : ("grant_type=password&client_id=test&username="
                + userName + "&password=" + passwordOrFacebookToken).getBytes(StandardCharsets.UTF_8));
        // The access_token member of the JSON answer is the result.
        return JsonParser.parseString(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * Fetches the raw bytes the backend serves for this image id, e.g. a user's imageProfilePath.
     */
    private static byte[] image(String id) throws Exception {
        return new URL(backend.getBaseUrl() + "v2/imageservice/" + id + "/").openStream().readAllBytes();
    }

    /** The dialog of the shown sign-up form's dialog fragment of this type. */
    private static Dialog dialog(Activity auth, Class<? extends DialogFragment> type) {
        // Looks only among the SignUpDataFragment's child fragments; a matching dialog shown
        // anywhere else is not found.
        for (Fragment f : Screens.find(auth, SignUpDataFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /** The activity the app started last (taken off the list the host follows). */
    private static Intent nextStarted() {
        // Idling first lets a preceding click actually start its activity before the next intent
        // is taken.
        Host.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

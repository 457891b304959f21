/*
 * Drives the app's sign-in flows end to end against the test backend held by the shared test base.
 * Each test seeds a player with backend.addPlayer, launches through host, and types and clicks
 * through Screens. Host.waitFor then polls for the asynchronous outcome before any assertion.
 * Success shows as the auth activity finishing and host.follow giving a screen outside the auth
 * flow. Refusal shows as a field error, a toast, or the form staying put. The backend is also
 * queried directly for mails and reset codes, and session state is read from BackendAuthorization,
 * STSharedPreferences and the users table.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quavitor.player.common.widgets.InputField;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.ui.auth.AuthorizationFlowActivity;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.auth.ForgotUsernameFragment;
import com.quavitor.player.ui.auth.ResetPasswordFragment;
import com.quavitor.player.ui.auth.SignInFragment;
import com.quavitor.player.ui.auth.SplashFragment;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.STSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start routing, sign-in, sign-up, credentials and session, from the program's start. */
public class AuthJobsTest extends AppTest {
    @Test
    public void aFreshStartRoutesToTheSignInSplash() {
        // Nothing in this test signs in, so launch must land on the authorization flow with the
        // splash fragment attached.
        Activity shown = host.launch();
        assertTrue(shown instanceof AuthorizationFlowActivity);
        assertNotNull(Screens.find(shown, SplashFragment.class));
    }

    @Test
    public void signInWithUsernameAndPassword() {
        backend.addPlayer("jordan02", "secret02", "Jordan", "Lee", "jordan02@mail.test");
        Activity auth = host.launch();
        // The splash's sign-in button opens the form, and a wrong password is tried first so the
        // refusal path is covered before success.
        Screens.click(auth, R.id.btn_sign_in);
        Screens.type(auth, R.id.username_field, "jordan02");
        Screens.type(auth, R.id.password_field, "wrong");
        Screens.click(auth, R.id.login_btn);
        // Login answers asynchronously, so the test waits for the error to appear. The
        // bad-credentials message goes on the username field, not on the password field.
        assertTrue(Host.waitFor(() -> Screens.error(auth, R.id.username_field) != null));
        assertEquals(auth.getString(R.string.message_bad_credentials), Screens.error(auth, R.id.username_field));

        // Only the password is typed again; the username field still holds "jordan02" from the
        // failed attempt.
        Screens.type(auth, R.id.password_field, "secret02");
        Screens.click(auth, R.id.login_btn);
        // A finishing auth activity marks the sign-in as accepted. follow returns the activity
        // started next, and its class name is the assertion message so a failure shows where the
        // app went.
        assertTrue(Host.waitFor(auth::isFinishing));
        Activity next = host.follow();
        assertTrue(next.getClass().getName(), !(next instanceof AuthorizationFlowActivity));
    }

    @Test
    public void forgotUsername() {
        backend.addPlayer("casey06", "secret06", "Casey", "Ng", "casey06@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_in);
        // Forgot-username is reached from the sign-in form and asks only for the account's email.
        Screens.click(auth, R.id.forgot_username);
        Screens.type(auth, R.id.email_field, "casey06@mail.test");
        Screens.click(auth, R.id.submit_btn);
        // On success the flow returns to the sign-in fragment. The backend mailbox for that
        // address then holds exactly one mail with the user name, and the latest toast confirms
        // it.
        assertTrue(Host.waitFor(() -> Screens.find(auth, SignInFragment.class) != null));
        assertEquals(Collections.singletonList("Your QuaviTor user name: casey06"), backend.getMails("casey06@mail.test"));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(auth.getString(R.string.messageEmailWithUserNameSent), toast.getText().toString());
    }

    @Test
    public void forgotAndResetPassword() {
        backend.addPlayer("robin07", "oldpass07", "Robin", "Diaz", "robin07@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_in);
        // Forgot-password takes the user name. The code is read from the backend as if the user
        // had copied it from the mail.
        Screens.click(auth, R.id.forgot_password);
        Screens.type(auth, R.id.username_field, "robin07");
        Screens.click(auth, R.id.submit_btn);
        assertTrue(Host.waitFor(() -> Screens.find(auth, ResetPasswordFragment.class) != null));
        String code = backend.getResetCode("robin07");
        assertNotNull(code);
        Screens.type(auth, R.id.code_field, code);
        Screens.type(auth, R.id.password_field, "newpass07");
        Screens.type(auth, R.id.confirm_password_field, "newpass07");
        Screens.click(auth, R.id.reset_password_btn);
        // Leaving the reset fragment marks the reset as accepted, and the backend no longer holds
        // a code for the user afterwards.
        assertTrue(Host.waitFor(() -> Screens.find(auth, ResetPasswordFragment.class) == null));
        assertNull(backend.getResetCode("robin07"));

        // Back returns to sign-in, where the old password must now be refused and the new one
        // accepted.
        Screens.click(auth, R.id.btnBack);
        assertNotNull(Screens.find(auth, SignInFragment.class));
        Screens.type(auth, R.id.username_field, "robin07");
        Screens.type(auth, R.id.password_field, "oldpass07");
        Screens.click(auth, R.id.login_btn);
        assertTrue(Host.waitFor(() -> Screens.error(auth, R.id.username_field) != null));
        Screens.type(auth, R.id.password_field, "newpass07");
        Screens.click(auth, R.id.login_btn);
        assertTrue(Host.waitFor(auth::isFinishing));
    }

    @Test
    public void theMailedResetLinkFillsInTheUserNameAndCode() {
        backend.addPlayer("linkreset08", "oldpass08", "Sage", "Moss", "linkreset08@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_in);
        Screens.click(auth, R.id.forgot_password);
        Screens.type(auth, R.id.username_field, "linkreset08");
        Screens.click(auth, R.id.submit_btn);
        // The wait is on the backend's code, not on a screen, because this test finishes the reset
        // through the link rather than the in-app form.
        assertTrue(Host.waitFor(() -> backend.getResetCode("linkreset08") != null));
        // The user opens the reset link from the mail and enters only the new password.
        Activity reset = host.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("quavitor://resetpassword?userName=linkreset08&passcode=" + backend.getResetCode("linkreset08"))));
        // Only the passwords are typed; the user name and code come from the link's userName and
        // passcode query parameters. A finishing reset activity and a cleared code show the reset
        // took.
        Screens.type(reset, R.id.password_field, "newpass08");
        Screens.type(reset, R.id.confirm_password_field, "newpass08");
        Screens.click(reset, R.id.reset_password_btn);
        assertTrue(Host.waitFor(reset::isFinishing));
        assertNull(backend.getResetCode("linkreset08"));
    }

    @Test
    public void refusedRecoveryKeepsTheFormAndSaysWhy() {
        backend.addPlayer("quinn67", "oldpass67", "Quinn", "Park", "quinn67@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_in);
        Screens.click(auth, R.id.forgot_username);
        // An email with no account is refused. The server's message appears as the first toast,
        // and the forgot-username form stays open.
        Screens.type(auth, R.id.email_field, "nobody67@mail.test");
        Screens.click(auth, R.id.submit_btn);
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1));
        assertEquals("No account uses this email", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNotNull(Screens.find(auth, ForgotUsernameFragment.class));

        // Back to sign-in, then forgot-password for a real user with a wrong code. This gives the
        // second toast.
        Screens.click(auth, R.id.btnBack);
        Screens.click(auth, R.id.forgot_password);
        Screens.type(auth, R.id.username_field, "quinn67");
        Screens.click(auth, R.id.submit_btn);
        assertTrue(Host.waitFor(() -> Screens.find(auth, ResetPasswordFragment.class) != null));
        Screens.type(auth, R.id.code_field, "wrong");
        Screens.type(auth, R.id.password_field, "newpass67");
        Screens.type(auth, R.id.confirm_password_field, "newpass67");
        Screens.click(auth, R.id.reset_password_btn);
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("Invalid reset code", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // After the refusal the reset form stays open and the backend still holds the code, so a
        // wrong code does not use it up.
        assertNotNull(Screens.find(auth, ResetPasswordFragment.class));
        assertNotNull(backend.getResetCode("quinn67"));
    }

    @Test
    public void logOutAndWipeLocalData() {
        backend.addPlayer("morgan10", "secret10", "Morgan", "Cole", "morgan10@mail.test");
        // openTabs signs in and returns the tabbed main screen. Sign-in leaves exactly one users
        // row and the stored user name, which logout must clear.
        MainActivity settings = openTabs("morgan10", "secret10");
        Uri users = QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class);
        assertEquals(1, rows(users));
        assertEquals("morgan10", STSharedPreferences.getInstance(settings).getUserName());

        openSettings(settings);
        // The Log out row asks for confirmation first, and only the dialog's positive button logs
        // out.
        Screens.clickRow(settings, R.id.contentRecycler, "Log out");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.confirm_logout_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After logout the app is back at the splash. It is no longer authorized, has no stored
        // user name, and its users table is empty.
        Activity shown = host.follow();
        assertTrue(shown instanceof AuthorizationFlowActivity);
        assertNotNull(Screens.find(shown, SplashFragment.class));
        assertFalse(Lookup.getInstance().lookup(BackendAuthorization.class).isAuthorized());
        assertNull(STSharedPreferences.getInstance(shown).getUserName());
        assertEquals(0, rows(users));
    }

    @Test
    public void expiredTokenIsRefreshedAndARefusedRefreshLogsOut() {
        backend.addPlayer("avery11", "secret11", "Avery", "Fox", "avery11@mail.test");
        MainActivity main = openTabs("avery11", "secret11");

        // Settings load from the server only: with the access token expired they show only after a refresh.
        backend.expireAccessTokens();
        openSettings(main);
        // An enabled email-notification switch is the sign that settings loaded from the server,
        // which here needs a successful token refresh.
        assertTrue(Host.waitFor(() -> Screens.<View>view(main, R.id.emailNotificationSwitch).isEnabled()));

        // With both tokens expired the refresh is refused. Back leaves settings first so
        // openSettings can open it again and trigger a new load.
        backend.expireAccessTokens();
        backend.expireRefreshTokens();
        main.onBackPressed();
        openSettings(main);
        assertTrue(Host.waitFor(() -> !Lookup.getInstance().lookup(BackendAuthorization.class).isAuthorized()));
        Activity shown = host.follow();
        assertTrue(String.valueOf(shown), shown instanceof AuthorizationFlowActivity);
        assertNotNull(Screens.find(shown, SplashFragment.class));
        // The whole list of shown toasts is searched, not only the latest, since another toast may
        // follow the logout notice.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(toast ->
                "You have been logged out. Please login again.".equals(((TextView) toast.getView()).getText().toString())));
    }

    /** Profile tab, then its toolbar's Settings item, as a user reaches Settings. */
    private static void openSettings(MainActivity main) {
        // Tab index 3 is the profile tab. settle runs after each click so the next view lookup
        // sees the screen the click opened.
        clickTab(main, 3);
        settle();
        Screens.click(main, R.id.settings);
        settle();
    }

    /**
     * Counts every row behind the URI (no projection, selection or sort); try-with-resources
     * closes the cursor.
     */
    private static int rows(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}

package com.quavitor.player;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quavitor.backend.BackendServer;
import com.quavitor.player.common.widgets.InputField;
import com.quavitor.player.ui.auth.AuthorizationFlowActivity;
import com.quavitor.player.ui.auth.SignInFragment;
import com.quavitor.player.ui.auth.SplashFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs A of JOBS.md: start routing, sign-in, sign-up, credentials and session, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private static BackendServer backend;
    private final Host host = new Host();

    @BeforeClass
    public static void startBackend() {
        backend = Host.backend();
    }

    @Test
    public void job01_aFreshStartRoutesToTheSignInSplash() {
        Activity shown = host.launch();
        assertTrue(shown instanceof AuthorizationFlowActivity);
        assertNotNull(Screens.find(shown, SplashFragment.class));
    }

    @Test
    public void job02_signInWithUsernameAndPassword() {
        backend.addPlayer("jordan02", "secret02", "Jordan", "Lee", "jordan02@mail.test");
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_in);
        Screens.type(auth, R.id.username_field, "jordan02");
        Screens.type(auth, R.id.password_field, "wrong");
        Screens.click(auth, R.id.login_btn);
        assertTrue(Host.waitFor(() -> Screens.error(auth, R.id.username_field) != null));
        assertEquals(auth.getString(R.string.message_bad_credentials), Screens.error(auth, R.id.username_field));

        Screens.type(auth, R.id.password_field, "secret02");
        Screens.click(auth, R.id.login_btn);
        assertTrue(Host.waitFor(auth::isFinishing));
        Activity next = host.follow();
        assertTrue(next.getClass().getName(), !(next instanceof AuthorizationFlowActivity));
    }
}

package com.quavitor.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentTabHost;

import com.quavitor.backend.BackendServer;
import com.quavitor.player.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in runs before the app loads BuildConfig, and each test
 * gets what a new process would have (Host.endProcess, Host.pointModelsAtThisApp).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer backend;
    protected final Host host = new Host();

    @BeforeClass
    public static void startBackend() {
        backend = Host.backend();
    }

    @Before
    public void pointModelsAtThisApp() {
        Host.pointModelsAtThisApp();
    }

    @After
    public void endProcess() {
        Host.endProcess();
    }

    /** Starts the app and signs in on the Sign in screen; returns the intent the app starts next. */
    protected Intent signInIntent(String userName, String password) {
        Activity auth = host.launch();
        Screens.click(auth, R.id.btn_sign_in);
        Screens.type(auth, R.id.username_field, userName);
        Screens.type(auth, R.id.password_field, password);
        Screens.click(auth, R.id.login_btn);
        assertTrue(Host.waitFor(auth::isFinishing));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Signs in, passes the welcome screen and the tutorial, and returns the tabs once the first tab has loaded. */
    protected MainActivity openTabs(String userName, String password) {
        return finishTutorial(host.start(signInIntent(userName, password)));
    }

    /** Passes the welcome screen and the tutorial; returns the tabs once the first tab has loaded. */
    protected MainActivity finishTutorial(Activity tutorial) {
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

    /** Taps the tab at this index in the tab bar; returns the tab host. */
    protected static FragmentTabHost clickTab(MainActivity main, int index) {
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        Host.idle();
        return tabs;
    }

    /** Lets animations and posted work finish (the pager scrolls, titles are posted). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}

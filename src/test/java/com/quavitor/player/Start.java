package com.quavitor.player;

import android.app.Activity;

import com.quavitor.sensors.Sensors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as the launcher does: the backend and sensor stand-ins, then MainActivity with App from the
 * manifest, following each activity the app starts; a PNG of each screen goes to target/screens/.
 * On a fresh install that ends on the sign-in splash; then a player the stand-in holds signs in there,
 * and the start goes on past the sign-in screens.
 * Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @BeforeClass
    public static void startBackend() {
        Host.backend().addPlayer("player", "player", "Demo", "Player", "player@mail.test");
    }

    /** As AppTest does: the next test class in this JVM gets what a new process would have. */
    @After
    public void endProcess() {
        Host.endProcess();
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.saveScreens = true;
        // A wrist and a net sensor near the phone (stubs/sensors), for the sensor panel and the setup wizard to find.
        Sensors sensors = new Sensors();
        sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 80);
        Activity splash = host.launch();
        System.out.println("Shown: " + splash.getClass().getName());

        Screens.click(splash, R.id.btn_sign_in);
        Screens.type(splash, R.id.username_field, "player");
        Screens.type(splash, R.id.password_field, "player");
        host.screenshot(splash);
        Screens.click(splash, R.id.login_btn);
        Host.waitFor(splash::isFinishing);
        Activity next = host.follow();
        System.out.println("Shown after sign-in: " + (next == null ? null : next.getClass().getName()));
    }
}

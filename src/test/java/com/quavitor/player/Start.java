package com.quavitor.player;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as the launcher does: the backend stand-in, then MainActivity with App from the
 * manifest, following each activity the app starts; a PNG of each screen goes to target/screens/.
 * Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static {
        Host.backend();
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Activity shown = host.launch();
        Host.waitFor(() -> false);
        System.out.println("Screen shown: " + shown.getClass().getName() + " -> " + host.screenshot(host.current()));
    }
}

package com.quavitor.player;

import android.app.Activity;
import android.content.Intent;

import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.sensors.Sensors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 50 from the screens a sensor session ends on: the 2.x workout summary and the multiplayer results. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFromSessionsJobsTest extends AppTest {

    @Test
    public void job50_shareFromTheWorkoutSummaryAfterASensorDrill() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        host.bindable(com.quavitor.player.sensorlibrary.SensorForeground.class);
        host.bindable(SyncWorkoutsService.class);
        Sensors sensors = new Sensors();
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors(seed("pat50s"), wrist, net);
        clickTab(main, 1);
        SessionJobsTest.openDefinition(main, "Free Throws");
        Screens.click(main, R.id.btn_start_training);
        next();
        Activity active = next();
        wrist.throwAttempt();
        settle();
        net.make();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.click(active, R.id.complete_next_button);
        SessionJobsTest.answer(true);
        Activity summary = next();
        assertNotNull(Screens.find(summary, WorkoutResultsSummaryPagerFragment2x.class));
        host.runServices();
        assertTrue(Host.waitFor(() -> backend.getResults("pat50s").size() == 1));
        settle();
        // Share is in the screen's toolbar menu, for the player's own drill.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) Screens.view(summary, R.id.toolbar)).getMenu();
        assertTrue(Host.waitFor(() -> menu.findItem(R.id.share_btn) != null));
        menu.performIdentifierAction(R.id.share_btn, 0);
        ShareJobsTest.allowStorage(summary);
        assertTrue(Host.waitFor(() -> ShareJobsTest.dialog(summary) != null));
        settle();
        assertOtherGetsTheImage(ShareJobsTest.dialog(summary));
    }

    private static void assertOtherGetsTheImage(com.quavitor.player.common.widgets.dialogs.ShareDialogFragment share) throws IOException {
        ShareJobsTest.click(share, R.id.other_layout);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ShareJobsTest.assertResultImage(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Signs in with these sensors remembered from an earlier run, once the start has reconnected them. */
    private MainActivity startWithSensors(String userName, Sensors.Device... devices) {
        List<BLEDevice> remembered = new ArrayList<>();
        for (Sensors.Device device : devices) {
            remembered.add(new BLEDevice(device.address(), device.name(), device.bluetoothDevice().getName().startsWith("NET") ? "NET" : "WRIST", new java.util.Date()));
        }
        new CreateBLEDevicesAsyncTask(RuntimeEnvironment.getApplication()).execute(remembered.toArray(new BLEDevice[0]));
        MainActivity main = openTabs(userName, "pw-" + userName);
        for (int i = 0; i < 60 && !(devices[0].isConnected() && devices[1].isConnected()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Host.waitFor(() -> devices[0].isConnected() && devices[1].isConnected());
        }
        assertTrue(devices[0].isConnected() && devices[1].isConnected());
        return main;
    }

    /** Lets the clock run a second at a time until the app opens its next window; returns it. */
    private Activity next() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            for (int j = 0; j < 25 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; j++) {
                Host.idle();
                Thread.sleep(20);
            }
            Activity opened = host.follow();
            if (opened != null) {
                return opened;
            }
        }
        throw new AssertionError("No window opened");
    }

    private static String seed(String userName) {
        backend.addPlayer(userName, "pw-" + userName, "Pat", "Share", userName + "@mail.test");
        return userName;
    }
}

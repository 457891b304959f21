/*
 * Runs two whole sensor sessions against simulated Bluetooth devices and checks that sharing at
 * the end hands an image to the system chooser. The first test stores remembered sensors, signs in
 * and waits for them to reconnect, then records one throw and make in a Free Throws drill and
 * shares from the workout summary's toolbar. The second pairs sensors from the shoot-around panel,
 * adds a second player whose wrist sensor is bound to that user, and shares from the multiplayer
 * results list. Both move virtual time by idling the main looper and pick up each new screen with
 * host.follow. assertOtherGetsTheImage is their shared final check.
 */
package com.quavitor.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.sensorlibrary.SensorForeground;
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

/** Sharing from the screens a sensor session ends on: the 2.x workout summary and the multiplayer results. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFromSessionsJobsTest extends AppTest {

    @Test
    public void shareFromTheWorkoutSummaryAfterASensorDrill() throws Exception {
        // Every media source gets a 1000 ms duration, so sounds the session plays can complete
        // under the shadow media player.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The sensor foreground service and the sync service are made bindable before the session
        // needs them.
        host.bindable(SensorForeground.class);
        host.bindable(SyncWorkoutsService.class);
        Sensors sensors = new Sensors();
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors(seed("pat50s"), wrist, net);
        clickTab(main, 1);
        SessionJobsTest.openDefinition(main, "Free Throws");
        Screens.click(main, R.id.btn_start_training);
        // The first window opened after Start is passed over; the second is the active session
        // screen that gets the complete tap.
        next();
        Activity active = next();
        wrist.throwAttempt();
        // Settling between the throw and the make keeps the two sensor events in that order.
        settle();
        net.make();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.click(active, R.id.complete_next_button);
        SessionJobsTest.answer(true);
        Activity summary = next();
        assertNotNull(Screens.find(summary, WorkoutResultsSummaryPagerFragment2x.class));
        // Running services lets the sync upload the workout, so the backend holds exactly one
        // result for the player.
        host.runServices();
        assertTrue(Host.waitFor(() -> backend.getResults("pat50s").size() == 1));
        settle();
        // Share is in the screen's toolbar menu, for the player's own drill.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) Screens.view(summary, R.id.toolbar)).getMenu();
        // The Share item is added to the toolbar menu after the screen opens, so it is polled for
        // before the action runs.
        assertTrue(Host.waitFor(() -> menu.findItem(R.id.share_btn) != null));
        menu.performIdentifierAction(R.id.share_btn, 0);
        ShareJobsTest.allowStorage(summary);
        assertTrue(Host.waitFor(() -> ShareJobsTest.dialog(summary) != null));
        settle();
        assertOtherGetsTheImage(ShareJobsTest.dialog(summary));
    }

    @Test
    public void shareFromTheMultiplayerResults() throws IOException {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        Sensors sensors = new Sensors();
        Sensors.Device mine = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // The third argument binds this wrist to the seeded second player, so that player's throw
        // counts as theirs in the session.
        Sensors.Device kims = sensors.addWrist("C0:00:00:00:00:02", "WRIST-0002", seed("kim50"), 80);
        MainActivity main = openTabs(seed("pat50"), "pw-pat50");
        host.runServices();
        MultiplayerJobsTest.openShootAround(main);
        Screens.click(main, R.id.sensor_status);
        MultiplayerJobsTest.pick(choose(main, R.id.wrist_sensor_layout), "WRIST-0001");
        MultiplayerJobsTest.pick(choose(main, R.id.net_sensor_layout), "NET-0011");
        settle();
        Screens.click(main, R.id.multiplayer_btn);
        Activity select = host.follow();
        MultiplayerJobsTest.clickDialogButton(R.id.positive_button);
        ListView players = Screens.view(select, R.id.users_list);
        // The list is ready when it shows three entries and entry 2 holds a player; the second
        // player is only added after that.
        assertTrue(MultiplayerJobsTest.await(() -> players.getAdapter().getCount() == 3 && MultiplayerJobsTest.player(players, 2) != null));
        confirm(select, players, "kim50");
        Screens.click(select, R.id.start_shooting_btn);
        host.follow();
        host.bindable(SensorForeground.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Activity active = host.follow();
        host.runServices();
        mine.throwAttempt();
        Host.idle();
        net.make();
        Host.idle();
        kims.throwAttempt();
        settle();
        settle();
        Screens.click(active, R.id.complete_button);
        MultiplayerJobsTest.clickDialogButton(R.id.positive_button);
        settle();
        // The results screen is only followed once the active screen is finishing and the sync
        // service can bind.
        assertTrue(Host.waitFor(active::isFinishing));
        host.bindable(SyncWorkoutsService.class);
        Activity results = host.follow();
        host.runServices();
        ListView rows = Screens.view(results, R.id.results_list_view);
        // Two result rows are expected, one for each player.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 2));
        Screens.click(results, R.id.share_btn);
        assertTrue(Host.waitFor(() -> ShareJobsTest.dialog(results) != null));
        settle();
        assertOtherGetsTheImage(ShareJobsTest.dialog(results));
    }

    /** Taps a sensor in the panel, allows the location permission the system asks for, and returns the chooser once it scanned. */
    private Activity choose(Activity screen, int sensorLayout) {
        Screens.click(screen, sensorLayout);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null && screen.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        }
        Activity chooser = host.follow();
        assertNotNull(chooser);
        settle();
        return chooser;
    }

    /** Taps Add on the player's row, waits out the confirmation, and hands its result back to the list. */
    private void confirm(Activity select, ListView players, String user) {
        // The Add button is clicked on a newly built row view (no convertView) for the first
        // adapter entry whose user name matches.
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            MultiplayerSensorDevice player = (MultiplayerSensorDevice) players.getAdapter().getItem(i);
            if (player != null && user.equals(player.getUserName())) {
                players.getAdapter().getView(i, null, players).findViewById(R.id.add_button).performClick();
                break;
            }
        }
        // The request intent is read before following, so the confirmation's result can be routed
        // back to the player list as the answer to that request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity confirm = host.follow();
        // Seven seconds of virtual time let the confirmation screen finish on its own; its result
        // code and data are then delivered to the list by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(confirm.isFinishing());
        shadowOf(select).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        settle();
    }

    private static void assertOtherGetsTheImage(com.quavitor.player.common.widgets.dialogs.ShareDialogFragment share) throws IOException {
        // Tapping Other must start ACTION_CHOOSER whose wrapped intent carries the shared image as
        // EXTRA_STREAM.
        ShareJobsTest.click(share, R.id.other_layout);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ShareJobsTest.assertResultImage(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Signs in with these sensors remembered from an earlier run, once the start has reconnected them. */
    private MainActivity startWithSensors(String userName, Sensors.Device... devices) {
        List<BLEDevice> remembered = new ArrayList<>();
        for (Sensors.Device device : devices) {
            // Each device is saved as NET when its Bluetooth name starts with NET and as WRIST
            // otherwise, stamped with the current time, so the app finds them remembered at start.
            remembered.add(new BLEDevice(device.address(), device.name(), device.bluetoothDevice().getName().startsWith("NET") ? "NET" : "WRIST", new java.util.Date()));
        }
        new CreateBLEDevicesAsyncTask(RuntimeEnvironment.getApplication()).execute(remembered.toArray(new BLEDevice[0]));
        MainActivity main = openTabs(userName, "pw-" + userName);
        // Only the first two devices are awaited, so at least two must be passed. Up to 60 rounds
        // of 500 ms give 30 seconds of virtual time, plus a real wait each round.
        for (int i = 0; i < 60 && !(devices[0].isConnected() && devices[1].isConnected()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Host.waitFor(() -> devices[0].isConnected() && devices[1].isConnected());
        }
        assertTrue(devices[0].isConnected() && devices[1].isConnected());
        return main;
    }

    /** Lets the clock run a second at a time until the app opens its next window; returns it. */
    private Activity next() throws InterruptedException {
        // Up to 30 rounds, each advancing the clock one second. Then the loop polls up to 25 times
        // with 20 ms real sleeps for a started activity, and returns the first window host.follow
        // yields.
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
        // The password is always pw- plus the user name, matching what openTabs and
        // startWithSensors sign in with.
        backend.addPlayer(userName, "pw-" + userName, "Pat", "Share", userName + "@mail.test");
        return userName;
    }
}

/*
 * Drives a multiplayer shoot-around from the Shoot tab's Shoot Around page under Robolectric. The
 * player's own wrist and net sensors are picked in choosers, and other wrists that advertise
 * seeded user names are added as players through a confirmation screen whose result is handed back
 * by hand. Time moves by idling the main looper: a countdown screen, an active screen with one
 * counter per player fed by simulated throws and makes, then a results screen that uploads each
 * player's result. The static helpers (await, pick, openShootAround, player, clickDialogButton)
 * hold no state, and each screen must be followed in the order the app starts them.
 */
package com.quavitor.player;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.sensorlibrary.SensorForeground;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.shootaround.ActiveShootAroundFragment;
import com.quavitor.player.ui.shootaround.MultiplayerShootAroundResultsFragment;
import com.quavitor.player.ui.shootaround.SelectPlayersFragment;
import com.quavitor.sensors.Sensors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Multiplayer shoot-around, from the Shoot Around sub-tab against the sensor and backend stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerJobsTest extends AppTest {

    @Test
    public void multiplayerShootAround() throws IOException {
        // The app's sounds (countdown, whistle, horn) play for half a second, as short clips would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The player's own wrist and net advertise an empty user name, while the other two wrists
        // carry the names returned by seed, which is how they appear as other players.
        Sensors sensors = new Sensors();
        Sensors.Device mine = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        Sensors.Device kims = sensors.addWrist("C0:00:00:00:00:02", "WRIST-0002", seed("kim25"), 80);
        Sensors.Device lees = sensors.addWrist("C0:00:00:00:00:03", "WRIST-0003", seed("lee25"), 80);
        MainActivity main = openTabs(seed("pat25"), "pw-pat25");
        Activity select = selectPlayers(main);
        assertNotNull(Screens.find(select, SelectPlayersFragment.class));
        // The selection screen opens with a dialog, and its positive button is pressed before the
        // list is used.
        clickDialogButton(R.id.positive_button);
        ListView players = Screens.view(select, R.id.users_list);
        // await advances the clock in half-second steps, until the list holds four entries.
        assertTrue(await(() -> players.getAdapter().getCount() == 4));
        host.screenshot(select);
        for (String user : new String[]{"kim25", "lee25"}) {
            // Players are confirmed in this order, and rows 0 to 2 then hold the signed-in player,
            // kim25 and lee25.
            confirm(select, players, user);
        }
        assertEquals("pat25", player(players, 0).getUserName());
        assertEquals("kim25", player(players, 1).getUserName());
        assertEquals("lee25", player(players, 2).getUserName());
        Screens.click(select, R.id.start_shooting_btn);

        // One countdown for all, then each player's own counter.
        Activity countdown = host.follow();
        // The sensor service is made bindable before the countdown runs out and the active screen
        // binds to it.
        host.bindable(SensorForeground.class);
        // Seven seconds of looper time cover the countdown and its half-second sounds, after which
        // the active screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Activity active = host.follow();
        host.runServices();
        assertNotNull(Screens.find(active, ActiveShootAroundFragment.class));
        assertTrue(countdown.isFinishing());
        // The expected counters below imply that each make goes to the last player who threw. The
        // own attempt plus a make gives 1/1, kim's attempt plus a make gives 1/1, lee's attempt
        // gives 0/1, and kim's second attempt turns 1/1 into 1/2.
        mine.throwAttempt();
        Host.idle();
        net.make();
        Host.idle();
        kims.throwAttempt();
        Host.idle();
        net.make();
        Host.idle();
        lees.throwAttempt();
        settle();
        settle();
        kims.throwAttempt();
        settle();
        settle();
        host.screenshot(active);
        ListView counters = Screens.view(active, R.id.counters_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < counters.getAdapter().getCount(); i++) {
            View row = counters.getAdapter().getView(i, null, counters);
            shown.add(text(row, R.id.player_name) + " " + text(row, R.id.shots_made) + "/" + text(row, R.id.attempts));
        }
        // Rows are sorted because their order on screen is not asserted, and names are shown in
        // capitals.
        java.util.Collections.sort(shown);
        assertEquals("[KIM25 1/2, LEE25 0/1, PAT25 1/1]", shown.toString());
        Screens.click(active, R.id.complete_button);
        clickDialogButton(R.id.positive_button);
        settle();
        assertTrue(Host.waitFor(active::isFinishing));

        // The group results, uploaded (the screen starts the sync service it binds to), and what the backend stored.
        host.bindable(SyncWorkoutsService.class);
        Activity results = host.follow();
        // Robolectric records the screen's bind as a start too; Android starts nothing for a bind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getExtras());
        host.runServices();
        assertNotNull(Screens.find(results, MultiplayerShootAroundResultsFragment.class));
        ListView rows = Screens.view(results, R.id.results_list_view);
        // One result row for each of the three players.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 3));
        host.screenshot(results);
        // The test waits for lee25's result to be stored before checking all three.
        assertTrue(Host.waitFor(() -> backend.getResults("lee25").size() == 1));
        assertStored("pat25", 1, 1);
        assertStored("kim25", 1, 2);
        assertStored("lee25", 0, 1);
        // All results of one session share the same multiplayerWorkoutId.
        String group = backend.getResults("pat25").get(0).get("multiplayerWorkoutId").getAsString();
        assertEquals(group, backend.getResults("lee25").get(0).get("multiplayerWorkoutId").getAsString());

        // Play again: back to choosing players.
        Screens.click(results, R.id.restart_btn);
        clickDialogButton(R.id.positive_button);
        Activity again = host.follow();
        assertNotNull(Screens.find(again, SelectPlayersFragment.class));
        ListView playersAgain = Screens.view(again, R.id.users_list);
        // After a restart the list fills again to the same four entries.
        assertTrue(await(() -> playersAgain.getAdapter().getCount() == 4));
    }

    @Test
    public void groupResultsCanBeLeftWhileTheirShareImageIsSaved() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Sensors sensors = new Sensors();
        Sensors.Device mine = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        // The net is added so the session can be set up, but no make is sent in this test.
        sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = openTabs(seed("pat50m"), "pw-pat50m");
        Activity select = selectPlayers(main);
        clickDialogButton(R.id.positive_button);
        ListView players = Screens.view(select, R.id.users_list);
        // A non-null first row means the signed-in player is listed and the session can start with
        // that player alone.
        assertTrue(await(() -> players.getAdapter().getCount() > 0 && player(players, 0) != null));
        Screens.click(select, R.id.start_shooting_btn);
        // The countdown activity is followed but not kept.
        host.follow();
        host.bindable(SensorForeground.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Activity active = host.follow();
        host.runServices();
        mine.throwAttempt();
        // A single attempt gives the session something to record and upload.
        settle();
        Screens.click(active, R.id.complete_button);
        clickDialogButton(R.id.positive_button);
        settle();
        assertTrue(Host.waitFor(active::isFinishing));
        host.bindable(SyncWorkoutsService.class);
        Activity results = host.follow();
        host.runServices();
        ListView rows = Screens.view(results, R.id.results_list_view);
        // A solo session has a single result row.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 1));

        // Share, then Back before the image is saved: the screen closes, and nothing opens on it.
        Screens.view(results, R.id.share_btn).performClick();
        // The screen is closed right after Share, while saving the image may still be under way.
        host.close(results);
        try {
            // Real time passes here, because idling the looper advances only Robolectric's clock.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        settle();
        assertTrue(results.isDestroyed());
    }

    private static void assertStored(String userName, int makes, int attempts) {
        List<JsonObject> stored = backend.getResults(userName);
        // Exactly one stored result is expected per player, and the stored list is printed if that
        // fails.
        assertEquals(stored.toString(), 1, stored.size());
        assertEquals(makes, stored.get(0).get("makeCount").getAsInt());
        assertEquals(attempts, stored.get(0).get("attemptCount").getAsInt());
    }

    /** Taps Add on the player's row, waits out the confirmation, and hands its result back to the list. */
    private void confirm(Activity select, ListView players, String user) {
        // Only the first row with a matching user name is clicked. With no match nothing is
        // clicked and the follow below has no activity to start.
        ListAdapter adapter = players.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            MultiplayerSensorDevice player = (MultiplayerSensorDevice) adapter.getItem(i);
            if (player != null && user.equals(player.getUserName())) {
                adapter.getView(i, null, players).findViewById(R.id.add_button).performClick();
                break;
            }
        }
        // peek leaves the intent queued for host.follow, and keeps it so the result can be routed
        // back to that request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity confirm = host.follow();
        assertTrue(((TextView) Screens.view(confirm, R.id.progress_message)).getText().toString().contains(user));
        // Seven seconds of looper time let the confirmation screen finish itself with its result
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(confirm.isFinishing());
        // Robolectric does not return a finished activity's result by itself, so the
        // confirmation's result code and intent are passed to the selection screen here.
        shadowOf(select).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static MultiplayerSensorDevice player(ListView players, int position) {
        return (MultiplayerSensorDevice) players.getAdapter().getItem(position);
    }

    static void clickDialogButton(int id) {
        // Idling first lets a dialog posted to the looper show. Only the most recently created
        // dialog is used.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(id).performClick();
        Host.idle();
    }

    private static String seed(String userName) {
        // The last name is the user name with its first letter in capitals, for example kim25
        // becomes Kim25.
        backend.addPlayer(userName, "pw-" + userName, "Pat", userName.substring(0, 1).toUpperCase() + userName.substring(1), userName + "@mail.test");
        return userName;
    }

    /** The Shoot tab, then its Shoot Around page. */
    static void openShootAround(MainActivity main) {
        clickTab(main, 1);
        // The Shoot Around sub-tab is found by its label and the first match is clicked. With no
        // match, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        Screens.view(main, R.id.tab_indicator).findViewsWithText(found, main.getString(R.string.shoot_around_menu_item),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    /** Chooses WRIST-0001 and NET-0011 on the Shoot Around page, then taps Multiplayer; returns the player selection. */
    private Activity selectPlayers(MainActivity main) {
        // Pending services run before the page opens.
        host.runServices();
        openShootAround(main);
        Screens.click(main, R.id.sensor_status);
        pick(choose(main, R.id.wrist_sensor_layout), "WRIST-0001");
        pick(choose(main, R.id.net_sensor_layout), "NET-0011");
        settle();
        Screens.click(main, R.id.multiplayer_btn);
        return host.follow();
    }

    /** Taps a sensor in the panel, allows the location permission the system asks for, and returns the chooser once it scanned. */
    private Activity choose(Activity screen, int sensorLayout) {
        Screens.click(screen, sensorLayout);
        // On the first use, the app asks for fine location: the system's permission activity is
        // dropped from the queue, the permission is granted and the result callback is called
        // directly. Once the permission is granted, later calls skip this step.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null && screen.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Activity chooser = host.follow();
        assertNotNull(chooser);
        settle();
        return chooser;
    }

    /** Picks the sensor of this name in the chooser's list, and closes the chooser. */
    static void pick(Activity chooser, String name) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Sensors are matched by the toString of their list items, and the position is also
            // passed as the item id.
            if (name.equals(list.getAdapter().getItem(position).toString())) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                settle();
                // The chooser is finished by the test once its item click has been handled.
                chooser.finish();
                settle();
                return;
            }
        }
        throw new AssertionError("No sensor " + name);
    }

    /** Lets the clock run (the sensors advertise every second) until the condition holds. */
    static boolean await(java.util.function.BooleanSupplier condition) {
        // At most 30 steps of 500 ms, that is 15 seconds of looper time. The condition is checked
        // only after each step, so even a condition that already holds costs one step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}

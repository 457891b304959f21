/*
 * Drives the app through its sensor sessions on a Robolectric device: a wrist device whose throws
 * count as attempts and a net whose makes count as made shots. Each test seeds users on the
 * backend, records remembered sensors and signs in, then taps through screens and checks both the
 * counts shown and the results the backend stores. The helpers share one flow. startWithSensors
 * waits until every device is connected, next() advances the main looper until the app starts a
 * window and then follows it, and answer() taps a button on the latest dialog. A plain HTTP client
 * (token, call, uploadDrill) plays the player's other device by uploading results directly.
 * workoutRows reads the app's local workout table to see what is still waiting to be uploaded.
 */
package com.quavitor.player;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavitor.player.WorkoutResultsSummaryPagerFragment2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.sensors.Sensors;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.Alerts;
import com.quavitor.player.ui.workouts.DrillsDefinitionDetailsPagerFragment;
import com.quavitor.player.ui.workouts.WorkoutDefinitionPagerFragment;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sessions with the sensors: workouts and drills, their results, shoot-arounds, and their upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionJobsTest extends AppTest {
    /**
     * Made fresh before each test, so devices added in one test are never seen in another.
     */
    private Sensors sensors;

    @Before
    public void sensorsNearby() {
        sensors = new Sensors();
        // The device's media player: every sound the app plays lasts a second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both services are passed to host.bindable before any test starts the app.
        host.bindable(com.quavitor.player.sensorlibrary.SensorForeground.class);
        host.bindable(SyncWorkoutsService.class);
        // A former test's request threads may have made the preferences holder again, on the former App's
        // Model2x (so with the former user's id): drop it, as a new process would.
        try {
            // Sets the static "instance" field to null through reflection, so the next access
            // builds a new holder for the current App.
            java.lang.reflect.Field holder = com.quavitor.player.utils.STSharedPreferences.class.getDeclaredField("instance");
            holder.setAccessible(true);
            holder.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or cannot be written, setup fails at once rather than
            // letting tests run with the old holder.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void drillWithTheSensors() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // Both sensors are remembered and connected before the tabs open, so the Start button
        // opens the countdown and not the need-to-connect panel.
        MainActivity main = startWithSensors(seed("pat17"), wrist, net);
        clickTab(main, 1);
        openDefinition(main, "Free Throws");
        host.screenshot(main);
        Screens.click(main, R.id.btn_start_training);
        // next() returns each window in the order the app opens it: first the countdown, then the
        // active drill.
        Activity countdown = next();
        host.screenshot(countdown);
        Activity active = next();
        host.screenshot(active);
        // Each throw of the wrist is an attempt, each make of the net a make; a throw without a make is a miss.
        wrist.throwAttempt();
        settle();
        net.make();
        settle();
        wrist.throwAttempt();
        // Three seconds on the app's clock let the second throw's window close with no make, so it
        // is counted as a miss: 1 made of 2 attempts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.screenshot(active);
        assertEquals("1", text(active, R.id.shots_made));
        assertEquals("2", text(active, R.id.attempts));
        Screens.click(active, R.id.complete_next_button);
        // Yes on the confirmation dialog that Complete raises.
        answer(true);
        Activity summary = next();
        assertNotNull(Screens.find(summary, WorkoutResultsSummaryPagerFragment2x.class));
        host.runServices();
        // One stored result for this user shows that the finished drill was uploaded once.
        assertTrue(Host.waitFor(() -> backend.getResults("pat17").size() == 1));
        settle();
        host.screenshot(summary);
        List<String> texts = Screens.shownTexts(summary);
        // On the summary, each value is the shown text right after its label, so each label is
        // looked up and the next entry is read.
        assertEquals("1", texts.get(texts.indexOf("makes") + 1));
        assertEquals("2", texts.get(texts.indexOf("attempts") + 1));
        JsonObject stored = backend.getResults("pat17").get(0);
        assertEquals(1, stored.get("makeCount").getAsInt());
        assertEquals(2, stored.get("attemptCount").getAsInt());
        // After the upload, no finished row may still be unsynced in the local table.
        assertTrue(Host.waitFor(() -> unsyncedRows().isEmpty()));
    }

    @Test
    public void alertAboutAResultOpensTheWorkoutSummary() throws IOException {
        // The player uploads 8 of 10 from elsewhere, and the coach opens it through the alert.
        Activity summary = summaryFromCoachAlert("pat18", "casey18", 8, 10);
        host.screenshot(summary);
        List<String> texts = Screens.shownTexts(summary);
        assertTrue(texts.contains("FREE THROWS"));
        assertEquals("8", texts.get(texts.indexOf("makes") + 1));
        assertEquals("10", texts.get(texts.indexOf("attempts") + 1));
    }

    @Test
    public void theWorkoutSummaryStillShowsAfterHomeAndBack() throws IOException {
        Activity summary = summaryFromCoachAlert("pat18h", "casey18h", 8, 10);
        // Home, then back to the app: the results' loader hands the pager the same cursor again.
        host.controller(summary).pause().stop().restart().start().resume();
        settle();
        host.screenshot(summary);
        List<String> texts = Screens.shownTexts(summary);
        assertTrue(texts.contains("FREE THROWS"));
        assertEquals("8", texts.get(texts.indexOf("makes") + 1));
        assertEquals("10", texts.get(texts.indexOf("attempts") + 1));
    }

    @Test
    public void refusedUploadIsRetriedHalfAnHourLater() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        String userName = seed("pat51");
        MainActivity main = startWithSensors(userName, wrist, net);
        // Registered before the first sync, so the list's first entry is the sync the start itself
        // runs.
        List<Boolean> syncs = syncResults();
        host.runServices();
        assertTrue(Host.waitFor(() -> syncs.size() == 1));
        // A drill of 3 shots, 2 made, whose upload the backend refuses.
        backend.setUploadsRefused(true);
        try {
            clickTab(main, 1);
            openDefinition(main, "Free Throws");
            Screens.click(main, R.id.btn_start_training);
            // Shots true, false, true give 3 attempts and 2 makes, the counts checked after the
            // retry.
            shootAndComplete(wrist, net, true, false, true);
            // The summary asks for the upload each time its loader delivers: all of them are refused.
            assertTrue(Host.waitFor(() -> host.handledAll(SyncWorkoutsService.class)));
            Host.idle();
        } finally {
            backend.setUploadsRefused(false);
        }
        // Entry 0 is the start's sync from before refusal. Every entry after it is a refused
        // upload, so none may be true.
        assertTrue(syncs.size() >= 2);
        assertFalse(syncs.subList(1, syncs.size()).contains(true));
        // The refused drill stays in the local table as one completed, unsynced row, and the
        // backend holds nothing.
        assertEquals(1, unsyncedRows().size());
        assertEquals(0, backend.getResults(userName).size());

        // Remembers how many syncs had run, so only the outcomes after the half-hour wait are
        // checked.
        int refused = syncs.size();
        // Moves the app's clock 30 minutes, which is when the retry is due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        host.runServices();
        assertTrue(Host.waitFor(() -> host.handledAll(SyncWorkoutsService.class)));
        Host.idle();
        assertTrue(syncs.size() > refused);
        assertFalse(syncs.subList(refused, syncs.size()).contains(false));
        assertTrue(unsyncedRows().isEmpty());
        assertEquals(1, backend.getResults(userName).size());
        JsonObject stored = backend.getResults(userName).get(0);
        assertEquals(2, stored.get("makeCount").getAsInt());
        assertEquals(3, stored.get("attemptCount").getAsInt());
        // The single drill inside the upload also carries all 3 attempts.
        assertEquals(3, stored.getAsJsonArray("drills").get(0).getAsJsonObject().get("attemptCount").getAsInt());
    }

    @Test
    public void workoutDrillByDrillToItsSummary() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors(seed("pat17w"), wrist, net);
        clickTab(main, 1);
        openDefinition(main, "Shooting Warm-Up");
        Screens.click(main, R.id.btn_start_training);
        next();
        // Skips the countdown window and keeps the first drill's active window.
        Activity active = next();
        // The first drill is skipped: Complete with no shot, yes.
        Screens.click(active, R.id.complete_next_button);
        answer(true);
        Activity drillResults = next();
        host.screenshot(drillResults);
        assertNotNull(Screens.find(drillResults, com.quavitor.player.DrillResultsFragment2x.class));
        Screens.click(drillResults, R.id.complete_next_button);
        next();
        // The second drill's countdown is skipped by the line above, so this is the second drill's
        // active window.
        active = next();
        // Paused (a tap on the counter), the sensors' shots don't count; resumed, they do.
        Screens.click(active, R.id.counter_layout);
        wrist.throwAttempt();
        settle();
        net.make();
        settle();
        // Both sensor events came while paused, so the counter still shows none.
        assertEquals("0", text(active, R.id.attempts));
        Screens.click(active, R.id.counter_layout);
        wrist.throwAttempt();
        settle();
        net.make();
        settle();
        wrist.throwAttempt();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After resuming, two throws and one make are counted: 2 attempts, and the second throw
        // becomes a miss once its 3 s have passed.
        assertEquals("2", text(active, R.id.attempts));
        // Ended early, on the second drill.
        Screens.click(active, R.id.end_workout_button);
        answer(true);
        Activity summary = next();
        assertNotNull(Screens.find(summary, WorkoutResultsSummaryPagerFragment2x.class));
        host.runServices();
        assertTrue(Host.waitFor(() -> backend.getResults("pat17w").size() == 1));
        // A page for the totals and one per drill.
        androidx.viewpager.widget.ViewPager pages = Screens.view(summary, R.id.items_pager);
        // Ending on the second drill gives three pages: totals, the skipped first drill and the
        // second.
        assertTrue(Host.waitFor(() -> pages.getAdapter().getCount() == 3));
        // The end banner, from the stand-in.
        assertTrue(Host.waitFor(() -> Screens.view(summary, R.id.banner_text).isShown()));
        // The banner's count matches the stored totals: 1 make of 2 attempts.
        assertTrue(text(summary, R.id.banner_text).startsWith("1 of 2 made."));
        JsonObject stored = backend.getResults("pat17w").get(0);
        assertEquals(1, stored.get("makeCount").getAsInt());
        assertEquals(2, stored.get("attemptCount").getAsInt());
        // Both drills reach the backend, the skipped one included.
        assertEquals(2, stored.getAsJsonArray("drills").size());
    }

    @Test
    public void startWithoutSensorsShowsTheNeedToConnectPanel() {
        // No devices are remembered or added here, so the app has no connected sensors.
        MainActivity main = openTabs(seed("pat17n"));
        clickTab(main, 1);
        openDefinition(main, "Free Throws");
        assertFalse(Screens.view(main, R.id.needToConnectPanel).isShown());
        Screens.click(main, R.id.btn_start_training);
        settle();
        assertTrue(Screens.view(main, R.id.needToConnectPanel).isShown());
        // host.follow() returns null because no window was started: the panel replaces the
        // countdown.
        assertEquals(null, host.follow());
    }

    @Test
    public void restartFromTheSummaryRunsTheDrillAgain() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // Here the coach has sensors, because the summary's restart runs the drill on the coach's
        // device.
        Activity summary = summaryFromCoachAlert("pat19", "casey19", 6, 10, wrist, net);
        Screens.click(summary, R.id.restart_btn);
        answer(true);
        Activity definition = next();
        // Restarting closes the summary and opens the drill's definition screen.
        assertTrue(summary.isFinishing());
        host.screenshot(definition);
        assertNotNull(Screens.find(definition, DrillsDefinitionDetailsPagerFragment.class));
        Screens.click(definition, R.id.action_btn);
        // Shots true, true, false: 2 makes of 3 attempts, stored under the coach, who is the one
        // signed in.
        Activity again = shootAndComplete(wrist, net, true, true, false);
        assertNotNull(Screens.find(again, WorkoutResultsSummaryPagerFragment2x.class));
        // The rerun is uploaded as the coach's result, so the backend holds it under the coach's
        // user name.
        assertTrue(Host.waitFor(() -> backend.getResults("casey19").size() == 1));
        JsonObject second = backend.getResults("casey19").get(0);
        assertEquals("Free Throws", second.getAsJsonArray("drills").get(0).getAsJsonObject()
                .getAsJsonObject("drillDefinition").get("name").getAsString());
        assertEquals(2, second.get("makeCount").getAsInt());
        assertEquals(3, second.get("attemptCount").getAsInt());
    }

    @Test
    public void twoQuickTapsOnStartWorkoutStartOneWorkout() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // A workout definition JSON is passed, so the alert names the workout and the restart
        // opens the workout definition, not the drill alone.
        Activity summary = summaryFromCoachAlert("pat19t", "casey19t", "{\"id\":101}", "Shooting Warm-Up", 6, 10, wrist, net);
        Screens.click(summary, R.id.restart_btn);
        answer(true);
        Activity definition = next();
        assertNotNull(Screens.find(definition, WorkoutDefinitionPagerFragment.class));
        Screens.click(definition, R.id.action_btn);
        // The second tap comes before the first has finished the screen.
        Screens.click(definition, R.id.action_btn);
        assertTrue(Host.waitFor(definition::isFinishing));
        // Gives any work from the second tap real time to create its row before the count.
        sleep(500);
        settle();
        // Exactly one unfinished workout row shows that the two taps started a single workout.
        assertEquals(1, workoutRows("IS_COMPLETED = 0").size());
    }

    @Test
    public void sendResultsToATeamThatThePlayerIsOn() throws IOException {
        Activity summary = summaryFromCoachAlert("pat20", "casey20", 7, 10);
        seed("sam20");
        // The team is created with the coach user as its owner, then another seeded user is made
        // its coach, so two different people can see it.
        long lions = backend.createTeam("Lions", "casey20");
        backend.setTeamCoach(lions, "sam20");
        Screens.click(summary, R.id.send_results_btn);
        Activity send = host.follow();
        ListView teams = Screens.view(send, R.id.teams);
        // The team list fills from the network, so the clock and network run until the new team's
        // row appears.
        assertTrue(runUntil(() -> position(teams, lions) >= 0));
        settle();
        int row = position(teams, lions);
        // The item id passed is the team id, matching how position() found the row.
        teams.performItemClick(teams.getAdapter().getView(row, null, teams), row, lions);
        settle();
        host.screenshot(send);
        shadowOf(send).clickMenuItem(R.id.send_results_item);
        assertTrue(Host.waitFor(send::isFinishing));
        // The id the backend gave the player's uploaded result is the one that must now be the
        // team's only result.
        String sent = backend.getResults("pat20").get(0).get("id").getAsString();
        assertEquals(java.util.Collections.singletonList(sent), backend.getTeamResults(lions));
        // The team's coach sees it among his alerts.
        String alerts = call("GET", "v2/homecourtService/player/alerts/", token("sam20"), null, null);
        assertTrue(alerts, alerts.contains("wants you to see the results of Free Throws, sent to Lions."));
        assertTrue(alerts, alerts.contains("\"workoutId\":\"" + sent + "\""));
    }

    @Test
    public void shootAroundOfNMakesSavedToTheCloud() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors(seed("pat22"), wrist, net);
        openShootAround(main);
        Screens.click(main, R.id.makes_container);
        // Choosing the makes goal shows its default of 25.
        assertEquals("25", text(main, R.id.makes_item_text_view));
        Screens.click(main, R.id.start_shooting_btn);
        answer(true);
        next();
        Activity active = next();
        host.screenshot(active);
        // One throw with no make first, so the counts differ: 25 makes in 26 attempts.
        wrist.throwAttempt();
        settle();
        for (int i = 0; i < 25; i++) {
            wrist.throwAttempt();
            settle();
            net.make();
            settle();
        }
        // The 25th make reaches the goal, and the app opens the results window on its own, with no
        // Complete tap.
        Activity results = next();
        host.runServices();
        assertTrue(Host.waitFor(() -> backend.getResults("pat22").size() == 1));
        assertTrue(Host.waitFor(() -> text(results, R.id.shots_made).equals("25")));
        assertEquals("26", text(results, R.id.attempts));
        settle();
        host.screenshot(results);
        JsonObject stored = backend.getResults("pat22").get(0);
        assertEquals(25, stored.get("makeCount").getAsInt());
        assertEquals(26, stored.get("attemptCount").getAsInt());
    }

    @Test
    public void localOnlyShootAroundOfNAttemptsIsNeverUploaded() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // The helper answers No to the upload question, which keeps this session off the cloud.
        startLocalShootAroundOf25Attempts("pat22l", wrist, net);
        for (int i = 0; i < 25; i++) {
            wrist.throwAttempt();
            settle();
            // i is 0, 5, 10, 15 and 20, so 5 of the 25 throws are made.
            if (i % 5 == 0) {
                net.make();
                settle();
            }
        }
        Activity results = next();
        assertTrue(Host.waitFor(() -> text(results, R.id.shots_made).equals("5")));
        assertEquals("25", text(results, R.id.attempts));
        host.screenshot(results);
        // Neither the results screen nor the start's sweep uploads it.
        host.runServices();
        // Launches the app again, so its start-up pass runs with the local row present.
        assertTrue(host.launch() instanceof MainActivity);
        host.runServices();
        // The result is ignored: the call only gives any upload time to happen before the count is
        // checked.
        Host.waitFor(() -> false);
        assertEquals(0, backend.getResults("pat22l").size());
    }

    /** Signs in with these sensors and starts a shoot-around of the default 25 attempts, kept off the cloud. */
    private void startLocalShootAroundOf25Attempts(String user, Sensors.Device wrist, Sensors.Device net) throws IOException {
        // The attempts goal starts at 25, which the assertion below checks before Start.
        MainActivity main = startWithSensors(seed(user), wrist, net);
        openShootAround(main);
        Screens.click(main, R.id.attempts_container);
        assertEquals("25", text(main, R.id.attempts_item_text_view));
        Screens.click(main, R.id.start_shooting_btn);
        // No on the dialog is what keeps the session local.
        answer(false);
        // The countdown window comes first, then the active window; both are followed and dropped.
        next();
        next();
    }

    @Test
    public void anAttemptRightAfterTheLastOfNAttemptsStillEndsTheShootAround() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        startLocalShootAroundOf25Attempts("pat22n", wrist, net);
        // A throw a second, and one more a second after the 25th, before its 3 s window closes.
        for (int i = 0; i < 26; i++) {
            wrist.throwAttempt();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Activity results = next();
        // The extra throw is not counted, and the session still ends at exactly 25 attempts with
        // no makes.
        assertTrue(Host.waitFor(() -> text(results, R.id.attempts).equals("25")));
        assertEquals("0", text(results, R.id.shots_made));
    }

    @Test
    public void timedShootAroundEndsWhenTheTimeIsUp() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors(seed("pat22t"), wrist, net);
        openShootAround(main);
        // Timed, set to 0 min 10 s in the duration picker.
        Screens.click(main, R.id.timed_container);
        Screens.click(main, R.id.timed_item_text_view);
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.min_picker)).setValue(0);
        ((android.widget.NumberPicker) picker.findViewById(R.id.sec_picker)).setValue(1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("00:10", text(main, R.id.timed_item_text_view));
        Screens.click(main, R.id.start_shooting_btn);
        answer(true);
        next();
        Activity active = next();
        // Two throws and one make: 1 of 2 by the time the 10 s run out.
        wrist.throwAttempt();
        settle();
        net.make();
        settle();
        wrist.throwAttempt();
        settle();
        // The timer counts the wall clock's time.
        sleep(10000);
        Activity results = next();
        host.runServices();
        assertTrue(Host.waitFor(() -> backend.getResults("pat22t").size() == 1));
        assertTrue(Host.waitFor(() -> text(results, R.id.shots_made).equals("1")));
        assertEquals("2", text(results, R.id.attempts));
        JsonObject stored = backend.getResults("pat22t").get(0);
        assertEquals(1, stored.get("makeCount").getAsInt());
        assertEquals(2, stored.get("attemptCount").getAsInt());
    }

    @Test
    public void openShootAroundEndsWhenThePlayerCompletesIt() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors(seed("pat22o"), wrist, net);
        openShootAround(main);
        Screens.click(main, R.id.open_shooting_container);
        Screens.click(main, R.id.start_shooting_btn);
        answer(true);
        next();
        Activity active = next();
        // i = 0 is a throw only; i = 1 and 2 are throw and make: 3 attempts, 2 makes.
        for (int i = 0; i < 3; i++) {
            wrist.throwAttempt();
            settle();
            if (i > 0) {
                net.make();
                settle();
            }
        }
        // The last throw's window closes before Complete, so all three throws are in the totals.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.click(active, R.id.complete_button);
        answer(true);
        Activity results = next();
        host.runServices();
        assertTrue(Host.waitFor(() -> backend.getResults("pat22o").size() == 1));
        assertTrue(Host.waitFor(() -> text(results, R.id.shots_made).equals("2")));
        assertEquals("3", text(results, R.id.attempts));
        host.screenshot(results);
        JsonObject stored = backend.getResults("pat22o").get(0);
        assertEquals(2, stored.get("makeCount").getAsInt());
        assertEquals(3, stored.get("attemptCount").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    /** The coach signs in, opens Profile → Alerts and taps the player's result; returns the summary's window. */
    private Activity summaryFromCoachAlert(String player, String coach, int makes, int attempts, Sensors.Device... sensorsOfTheCoach) throws IOException {
        // Defaults to the drill alone: "null" becomes a JSON null workout definition, and the
        // alert links the drill name "Free Throws".
        return summaryFromCoachAlert(player, coach, "null", "Free Throws", makes, attempts, sensorsOfTheCoach);
    }

    /** As above, for Free Throws done within this workout definition (JSON, or "null" for the drill alone), named so in the alert. */
    private Activity summaryFromCoachAlert(String player, String coach, String workoutDefinition, String name, int makes, int attempts,
                                           Sensors.Device... sensorsOfTheCoach) throws IOException {
        seed(player);
        seed(coach);
        // The player owns the team and the coach is set as its coach, so the player's upload
        // creates an alert for the coach.
        long team = backend.createTeam("Tigers " + player, player);
        backend.setTeamCoach(team, coach);
        // The drill is uploaded before the coach signs in, so the alert list already holds it when
        // the Profile tab loads.
        uploadDrill(player, workoutDefinition, "free-throws-10", makes, attempts);
        MainActivity main = startWithSensors(coach, sensorsOfTheCoach);
        clickTab(main, 3);
        assertNotNull(Screens.find(main, Alerts.class));
        ListView alerts = Screens.view(main, R.id.alerts_list);
        // Waits for exactly one alert, so the first child of the list is this result's alert.
        assertTrue(Host.waitFor(() -> alerts.getAdapter() != null && alerts.getAdapter().getCount() == 1));
        settle();
        host.screenshot(main);
        // The alert's secondary message carries the link. Tapping the word that names the session
        // opens the summary.
        clickLink(alerts.getChildAt(0).findViewById(R.id.secondary_message), name);
        Activity summary = host.follow();
        assertNotNull(Screens.find(summary, WorkoutResultsSummaryPagerFragment.class));
        // The summary's labels appear only once its data has loaded.
        assertTrue(Host.waitFor(() -> Screens.shownTexts(summary).contains("attempts")));
        settle();
        return summary;
    }

    /** Signs in and opens the tabs with these sensors remembered from an earlier run, once the start has reconnected them. */
    private MainActivity startWithSensors(String userName, Sensors.Device... devices) {
        List<BLEDevice> remembered = new ArrayList<>();
        for (Sensors.Device device : devices) {
            // The type stored is NET when the device's Bluetooth name starts with "NET" and WRIST
            // otherwise. It must match the type the app reconnects by.
            remembered.add(new BLEDevice(device.address(), device.name(), device.bluetoothDevice().getName().startsWith("NET") ? "NET" : "WRIST", new java.util.Date()));
        }
        // Writes the devices to the app's store before sign-in, as if they were paired in an
        // earlier run.
        new CreateBLEDevicesAsyncTask(RuntimeEnvironment.getApplication()).execute(remembered.toArray(new BLEDevice[0]));
        MainActivity main = openTabs(userName);
        // Up to 60 rounds of 500 ms on the app's clock, 30 s in all, each followed by a
        // Host.waitFor pass. It stops early once every device is connected.
        for (int i = 0; i < 60 && !allConnected(devices); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Host.waitFor(() -> allConnected(devices));
        }
        assertTrue(allConnected(devices));
        return main;
    }

    /** Lets the clock run a second at a time until the app opens its next window; returns it. */
    private Activity next() {
        // Up to 30 rounds. Each advances the clock one second, then polls up to 25 times, sleeping
        // 20 ms each time, for a started activity.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            for (int j = 0; j < 25 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; j++) {
                Host.waitFor(() -> true);
                sleep(20);
            }
            // host.follow() returns null when nothing was started, and then the next round moves
            // the clock again.
            Activity opened = host.follow();
            if (opened != null) {
                return opened;
            }
        }
        // Fails after 30 s on the app's clock with no window.
        throw new AssertionError("No window opened");
    }

    /** From the countdown that the tap opens: the shots (true = made), Complete, Yes; returns the summary. */
    private Activity shootAndComplete(Sensors.Device wrist, Sensors.Device net, boolean... shots) {
        // The first window is the countdown and is not needed; the second is the active session.
        next();
        Activity active = next();
        for (boolean made : shots) {
            wrist.throwAttempt();
            settle();
            if (made) {
                net.make();
                settle();
            }
        }
        // Closes the last throw's 3 s window so it counts before Complete is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.click(active, R.id.complete_next_button);
        answer(true);
        Activity summary = next();
        // Returns the summary after the services have run, so callers can wait for the upload.
        host.runServices();
        return summary;
    }

    /** The Shoot tab's Shoot Around sub-tab. */
    private static void openShootAround(MainActivity main) {
        clickTab(main, 1);
        ArrayList<View> found = new ArrayList<>();
        Screens.view(main, R.id.tab_indicator).findViewsWithText(found, main.getString(R.string.shoot_around_menu_item),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    /** Lets the clock run half a second at a time (30 s at most), and the network answer, until the condition holds. */
    private static boolean runUntil(java.util.function.BooleanSupplier condition) {
        // 60 rounds of 500 ms on the app's clock make the 30 s. After each round the condition is
        // checked up to 10 times, with idling and 20 ms sleeps between checks.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (int j = 0; j < 10; j++) {
                Host.idle();
                if (condition.getAsBoolean()) {
                    return true;
                }
                sleep(20);
            }
        }
        // One last check after the loop, so a condition that turned true on the final step still
        // counts.
        return condition.getAsBoolean();
    }

    /** The row of the list whose item has this id, or -1. */
    private static int position(ListView list, long id) {
        // A null adapter, or no match, gives -1. The adapter is checked again on each pass because
        // the list may get its adapter while this runs.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /** Answers the dialog shown: its positive or its negative button. */
    static void answer(boolean positive) {
        // Uses the most recent dialog, so it must be called right after the tap that opens the
        // dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The buttons are found by the app's own ids, not by the dialog's standard button slots.
        dialog.findViewById(positive ? R.id.positive_button : R.id.negative_button).performClick();
        Host.idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so later code can still see it. The sleep is cut short.
            Thread.currentThread().interrupt();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) Screens.view(screen, id)).getText().toString();
    }

    /**
     * True for no devices at all, so startWithSensors with none returns at once.
     */
    private static boolean allConnected(Sensors.Device... devices) {
        for (Sensors.Device device : devices) {
            if (!device.isConnected()) {
                return false;
            }
        }
        return true;
    }

    /** On the Shoot tab's Workouts list, taps the workout or drill of this name. */
    static void openDefinition(MainActivity main, String name) {
        ListView list = Screens.view(main, R.id.workouts_list);
        // Waits until the list shows at least nine definitions, so a name is not declared missing
        // while the list is still loading.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 9));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a BaseDefinition and is matched by its name field. The first match is
            // tapped with its adapter id.
            if (name.equals(((com.quavitor.player.obj.BaseDefinition) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("No " + name);
    }

    /** Taps the linked word in a text, as a user taps a link. */
    private static void clickLink(TextView text, String word) {
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        int at = spanned.toString().indexOf(word);
        assertTrue(spanned + " shows " + word, at >= 0);
        // Requires exactly one clickable span over the word; it is then clicked directly, as a tap
        // on the link would.
        android.text.style.ClickableSpan[] links = spanned.getSpans(at, at + word.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Host.idle();
    }

    private static String seed(String userName) {
        // The last name is the user name with its first letter in upper case, for example "pat17"
        // gives "Pat17". The password follows the "pw-" rule that openTabs and token use too.
        backend.addPlayer(userName, "pw-" + userName, "Pat", userName.substring(0, 1).toUpperCase() + userName.substring(1), userName + "@mail.test");
        return userName;
    }

    private MainActivity openTabs(String userName) {
        return openTabs(userName, "pw-" + userName);
    }

    /** The local ids of finished workouts not yet uploaded. */
    private static List<Long> unsyncedRows() {
        // Finished rows whose sync flag is still 0.
        return workoutRows("IS_SYNCED = 0 and IS_COMPLETED = 1");
    }

    /** The local ids of the app's workout rows that match this selection. */
    private static List<Long> workoutRows(String selection) {
        List<Long> ids = new ArrayList<>();
        // The query asks only for _id. A null cursor gives an empty list, and try-with-resources
        // closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), new String[]{"_id"},
                selection, null, null)) {
            while (c != null && c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /** The outcome of each sync the app runs from now on, as SyncWorkoutsService broadcasts it. */
    private static List<Boolean> syncResults() {
        // Copy-on-write, so the test can read the list while the receiver adds to it.
        List<Boolean> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, android.content.Intent intent) {
                        // A broadcast with no success extra counts as a failure.
                        results.add(intent.getBooleanExtra(SyncWorkoutsService.EXTRA_SYNC_OP_IS_SUCCESSFUL, false));
                    }
                }, new android.content.IntentFilter(SyncWorkoutsService.INTENT_ACTION_SYNC_FINISHED));
        return results;
    }


    private static String token(String userName) throws IOException {
        // A password grant with the same "pw-" password that seed gave the user.
        String token = call("POST", "v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        // Keeps only the access_token value from the JSON reply. If no such field matches,
        // replaceAll returns the whole reply unchanged.
        return token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** Uploads a finished drill, within this workout definition (JSON or "null"), as the player's other device would: a password grant, then the complete-workout call. */
    private static void uploadDrill(String userName, String workoutDefinition, String drillId, int makes, int attempts) throws IOException {
        String token = token(userName);
        // Start times are set in the past: the workout starts 10 minutes ago (600000 ms), and its
        // only drill ends 5 minutes ago (300000 ms).
        long now = System.currentTimeMillis();
        // The workout definition is inserted as raw JSON, so "null" becomes a JSON null. The
        // drill's points equal its makes.
        call("POST", "v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"completedWorkout\":{\"workoutDefinition\":" + workoutDefinition + ",\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
    }

    private static String call(String method, String path, String token, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            // Sends the token as a bearer token; calls without one, such as the token request,
            // send no header.
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        if (body != null) {
            // Output is switched on only when there is a body, so GET calls send none.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the reply body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}


/*
 * Robolectric tests of a virtual camp opened from its feed message. Each test seeds the fake
 * backend with players, a camp they join, a drill assigned to it and uploaded results, then signs
 * in as one player. The flows cover leaderboard ranking and filters, a player's history and result
 * summary, the user's own history tab, lists refilling after rotation, and a manual entry for an
 * assigned drill that a sync service uploads. host.follow opens whatever a click started, and
 * activity results are passed back by hand with receiveResult. leaderboardOfLeesCamp sets up the
 * shared one-result camp for the rotation tests.
 */
package com.quavitor.player;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitor.player.ui.camps.VCLeaderboardFiltersFragment;
import com.quavitor.player.ui.camps.VCLeaderboardUserHistoryFragment;
import com.quavitor.player.ui.camps.VCTabbedFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A virtual camp, reached from the feed message that links to it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualCampJobsTest extends ShootTabTest {

    @Test
    public void virtualCampLeaderboardFiltersAndHistory() throws IOException {
        String me = CampSteps.player("jordan49", "Jordan", "Reyes");
        String lee = CampSteps.player("lee49", "Lee", "Park");
        String sam = CampSteps.player("sam49", "Sam", "Ortiz");
        CampSteps.player("coach49", "Kim", "Hart");
        long camp = backend.createCamp("Summer Shooters", "coach49");
        backend.joinCamp(camp, me, 16);
        backend.joinCamp(camp, lee, 15);
        backend.joinCamp(camp, sam, 19);
        // The drill is due one day ahead: 86400000 ms is 24 hours.
        String drill = backend.assignToCamp(camp, 0, "free-throws-10", System.currentTimeMillis() + 86400000L);
        // Lee makes 7, Sam 9 and Jordan 6 of 10, which gives the asserted order Sam, Lee, Jordan
        // and rank 3 for the signed-in Jordan.
        CampSteps.uploadForCamp(lee, camp, drill, 7, 10, true);
        CampSteps.uploadForCamp(sam, camp, drill, 9, 10, false);
        CampSteps.uploadForCamp(me, camp, drill, 6, 10, false);

        Activity campScreen = CampSteps.openCampFromFeed(this, me, "SUMMER SHOOTERS");
        CampSteps.clickTab(campScreen, campScreen.getString(R.string.virtual_camp_leaderboard));
        ListView players = Screens.view(campScreen, R.id.players_list);
        // The adapter reports one item more than the names rowNames returns: 4 here for three
        // names, and 2 after filtering for one.
        assertTrue(Host.waitFor(() -> players.getAdapter().getCount() == 4));
        settle();
        host.screenshot(campScreen);
        assertEquals(List.of("SAM49", "LEE49", "JORDAN49"), CampSteps.rowNames(players));
        assertEquals("3", ((TextView) campScreen.findViewById(R.id.current_user_layout).findViewById(R.id.player_rank)).getText().toString());

        // Filters: 12-17 and manual entries leave Lee alone.
        shadowOf(campScreen).clickMenuItem(R.id.set_filters);
        Activity filters = host.follow();
        assertNotNull(Screens.find(filters, VCLeaderboardFiltersFragment.class));
        Screens.click(filters, R.id.filter_12_17_label);
        Screens.click(filters, R.id.filter_manual_entry_label);
        host.screenshot(filters);
        shadowOf(filters).clickMenuItem(R.id.menu_done_filters_editing);
        assertTrue(filters.isFinishing());
        // The filter result goes back by hand; the leaderboard must then reload with the filters
        // applied.
        shadowOf(campScreen).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        assertTrue(Host.waitFor(() -> players.getAdapter().getCount() == 2));
        assertEquals(List.of("LEE49"), CampSteps.rowNames(players));

        // A player's camp history, then one result in the summary.
        players.performItemClick(players.getChildAt(0), 0, 0);
        Activity history = host.follow();
        assertNotNull(Screens.find(history, VCLeaderboardUserHistoryFragment.class));
        ListView results = Screens.view(history, R.id.workouts_list);
        assertTrue(Host.waitFor(() -> results.getAdapter().getCount() == 1));
        host.screenshot(history);
        assertEquals("7/10 makes", ((TextView) results.getChildAt(0).findViewById(R.id.workout_results)).getText().toString());
        results.performItemClick(results.getChildAt(0), 0, 0);
        Activity summary = host.follow();
        assertNotNull(Screens.find(summary, WorkoutResultsSummaryPagerFragment.class));
        settle();
        host.screenshot(summary);

        // History: the player's own camp results.
        CampSteps.clickTab(campScreen, campScreen.getString(R.string.camps_history_tab));
        ListView mine = Screens.view(campScreen, R.id.workouts_history_list);
        assertTrue("rows: " + mine.getAdapter().getCount(), Host.waitFor(() -> mine.getAdapter().getCount() == 2));
        host.screenshot(campScreen);
    }

    @Test
    public void campLeaderboardStillListsPlayersAfterRotation() throws IOException {
        Activity campScreen = leaderboardOfLeesCamp("50", "Rotated Shooters");

        // The landscape qualifier plus configurationChange recreates the activity, so the list is
        // read from the new instance, not the old views.
        RuntimeEnvironment.setQualifiers("+land");
        Activity rotated = host.controller(campScreen).configurationChange().visible().get();
        ListView players = Screens.view(rotated, R.id.players_list);
        assertTrue(Host.waitFor(() -> players.getAdapter().getCount() == 2));
        assertEquals(List.of("LEE50"), CampSteps.rowNames(players));
    }

    @Test
    public void playersCampHistoryStillListsWorkoutsAfterRotation() throws IOException {
        Activity campScreen = leaderboardOfLeesCamp("51", "Turned Shooters");
        ListView players = Screens.view(campScreen, R.id.players_list);
        players.performItemClick(players.getChildAt(0), 0, 0);
        Activity history = host.follow();
        assertTrue(Host.waitFor(() -> ((ListView) history.findViewById(R.id.workouts_list)).getAdapter().getCount() == 1));

        RuntimeEnvironment.setQualifiers("+land");
        // The history screen is recreated in landscape and must load Lee's result again.
        Activity rotated = host.controller(history).configurationChange().visible().get();
        ListView results = Screens.view(rotated, R.id.workouts_list);
        assertTrue(Host.waitFor(() -> results.getAdapter().getCount() == 1));
        assertEquals("7/10 makes", ((TextView) results.getChildAt(0).findViewById(R.id.workout_results)).getText().toString());
    }

    @Test
    public void assignedDrillDoneByManualEntryShowsInCampHistory() throws Exception {
        String me = CampSteps.player("jordan48", "Jordan", "Reyes");
        CampSteps.player("coach48", "Kim", "Hart");
        long camp = backend.createCamp("Fall Shooters", "coach48");
        backend.joinCamp(camp, me, 16);
        backend.assignToCamp(camp, 0, "elbow-jumpers", System.currentTimeMillis() + 86400000L);
        Activity campScreen = CampSteps.openCampFromFeed(this, me, "FALL SHOOTERS");
        // The sync service is kept in the inherited sync field: the first delivery fetches the
        // assigned drill, the second after saving uploads the manual result.
        sync = Host.runService(com.quavitor.player.sync.SyncWorkoutsService.class);
        Host.deliverStarted(sync);
        ListView assigned = Screens.view(campScreen, R.id.assigned_list);
        assertTrue(Host.waitFor(() -> assigned.getAdapter().getCount() == 1));
        settle();
        host.screenshot(campScreen);
        assigned.performItemClick(assigned.getChildAt(0), 0, 0);
        Activity drill = host.follow();
        assertNotNull(Screens.find(drill, com.quavitor.player.ui.workouts.AssignedDrillDefinitionFragment.class));
        // The drill screen loads before showing its manual button, so the test waits for the view
        // to exist.
        assertTrue(Host.waitFor(() -> drill.findViewById(R.id.manual_btn) != null));
        settle();
        Screens.click(drill, R.id.manual_btn);
        Activity manual = host.follow();
        androidx.recyclerview.widget.RecyclerView shots = Screens.view(manual, R.id.manual_workout_recycler_view);
        assertTrue(Host.waitFor(() -> shots.getAdapter().getItemCount() > 0));
        settle();
        enterShots(shots, 0, 6, 10);
        setDuration(manual, 5);
        host.screenshot(manual);
        shadowOf(manual).clickMenuItem(R.id.save);
        assertTrue(manual.isFinishing());
        // Saving finishes the manual screen; handing its result to the drill screen must make that
        // screen finish too.
        shadowOf(drill).receiveResult(manual.getIntent(), shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        assertTrue(Host.waitFor(drill::isFinishing));
        Host.deliverStarted(sync);
        // One result in the backend proves the second sync uploaded the saved entry.
        assertTrue(Host.waitFor(() -> backend.getResults(me).size() == 1));

        CampSteps.clickTab(campScreen, campScreen.getString(R.string.camps_history_tab));
        ListView mine = Screens.view(campScreen, R.id.workouts_history_list);
        assertTrue(Host.waitFor(() -> mine.getAdapter().getCount() == 2));
        host.screenshot(campScreen);
        // The drill slug "elbow-jumpers" is shown as "ELBOW JUMPERS" in the history list.
        assertTrue(CampSteps.findText(mine, "ELBOW JUMPERS") != null);

        // The camp's leaderboard ranks the player's own result.
        CampSteps.clickTab(campScreen, campScreen.getString(R.string.virtual_camp_leaderboard));
        ListView players = Screens.view(campScreen, R.id.players_list);
        // The leaderboard list sits directly in a SwipeRefreshLayout; the pull fetches the ranking
        // that now holds the new result.
        Screens.pullToRefresh((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) players.getParent());
        assertTrue(Host.waitFor(() -> players.getAdapter().getCount() == 2));
        // Jordan is the only camp member with a result, so the list names only Jordan.
        assertEquals(List.of("JORDAN48"), CampSteps.rowNames(players));
        host.screenshot(campScreen);
    }

    /** Jordan opens the leaderboard of a camp (Lee with 7 of 10 on its drill); returns the camp's window once both rows show. */
    private Activity leaderboardOfLeesCamp(String suffix, String campName) throws IOException {
        // The suffix keeps each test's names apart, e.g. "50" gives jordan50, lee50 and coach50.
        String me = CampSteps.player("jordan" + suffix, "Jordan", "Reyes");
        String lee = CampSteps.player("lee" + suffix, "Lee", "Park");
        CampSteps.player("coach" + suffix, "Kim", "Hart");
        long camp = backend.createCamp(campName, "coach" + suffix);
        backend.joinCamp(camp, me, 16);
        backend.joinCamp(camp, lee, 15);
        String drill = backend.assignToCamp(camp, 0, "free-throws-10", System.currentTimeMillis() + 86400000L);
        CampSteps.uploadForCamp(lee, camp, drill, 7, 10, true);
        // The feed shows the camp name upper-cased; Locale.US keeps the case mapping the same
        // whatever the default locale.
        Activity campScreen = CampSteps.openCampFromFeed(this, me, campName.toUpperCase(java.util.Locale.US));
        CampSteps.clickTab(campScreen, campScreen.getString(R.string.virtual_camp_leaderboard));
        // Two adapter items mean Lee's single ranked row has loaded, matching the counts in the
        // other tests.
        assertTrue(Host.waitFor(() -> ((ListView) campScreen.findViewById(R.id.players_list)).getAdapter().getCount() == 2));
        return campScreen;
    }
}

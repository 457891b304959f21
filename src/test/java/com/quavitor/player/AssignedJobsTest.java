/*
 * Each test seeds a user, opens the Shoot tab, drives the screens by clicks, waits on conditions
 * with Host.waitFor and screenshots the states it reaches. The first assigns one drill to each of
 * two teams, filters to one team and completes its assignment by manual entry, then checks the
 * saved id and the upload. The second expects the non-member text, and the third restarts the
 * process offline and expects the same reference data from the cache.
 */
package com.quavitor.player;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.obj.PositionType;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.shoot.DrillDetailsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Shoot tab's Assigned list and the reference data that the pickers and manual entry read. */
public class AssignedJobsTest extends ShootTabTest {
    @Test
    public void assignedListFilteredByTeamAndDoneByManualEntry() throws IOException {
        String userName = seed("casey24");
        long hawks = backend.createTeam("Harbor Hawks", userName);
        long ballers = backend.createTeam("Bay Ballers", userName);
        // 86400000 ms is one day; the second assignment falls due 1000 ms later, so the two due
        // times differ and the later one appears in the saved id.
        long due = System.currentTimeMillis() + 86400000L;
        backend.assignToTeam(hawks, 102, null, due);
        // Only this schedule id is kept, since this is the assignment the test completes after
        // filtering to Bay Ballers.
        String schedule = backend.assignToTeam(ballers, 0, "corner-threes", due + 1000);
        MainActivity main = openShootTab(userName);
        clickText(main, main.getString(R.string.assigned_tab));
        ListView list = Screens.view(main, R.id.assigned_list);
        // Both teams' assignments are listed before any filter is chosen.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2));
        settle();
        host.screenshot(main);
        Screens.click(main, R.id.filter_bar);
        settle();
        host.screenshot(main);
        Screens.clickRow(main, R.id.teams_dialog_recycler, "Bay Ballers");
        settle();
        // Only Bay Ballers' one assignment remains, so row 0 below is the corner-threes
        // assignment.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        host.screenshot(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertNotNull(Screens.find(main, DrillDetailsFragment.class));
        Screens.click(main, R.id.btn_enter_manually);
        RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        assertTrue(Host.waitFor(() -> shots.getAdapter().getItemCount() == 2));
        settle();
        enterShots(shots, 0, 4, 10);
        enterShots(shots, 1, 6, 10);
        setDuration(main, 6);
        shadowOf(main).clickMenuItem(R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, WorkoutResultsSummaryPagerFragment2x.class) != null));
        settle();
        host.screenshot(main);
        // The saved id joins the schedule id and the due time with an underscore: with due D it is
        // schedule + "_" + (D + 1000).
        assertEquals(schedule + "_" + (due + 1000), savedWorkout(main).getAsString("ASSIGNED_UNIQUE_ID"));
        Host.deliverStarted(sync);
        assertTrue(Host.waitFor(() -> backend.getUploads(userName).size() == 1));
        // The single upload carries the completed assignment's schedule id.
        assertEquals(schedule, backend.getUploads(userName).get(0).get("scheduleId").getAsString());
    }

    @Test
    public void noTeamShowsTheEmptyAssignedText() throws IOException {
        MainActivity main = openShootTab(seed("casey25"));
        clickText(main, main.getString(R.string.assigned_tab));
        TextView empty = Screens.view(main, R.id.empty_message);
        // No team is created for this user, so the message expected is the one for non-members,
        // and it must also be shown.
        assertTrue(Host.waitFor(() -> empty.isShown() && main.getString(R.string.empty_assigned_not_a_member).equals(empty.getText().toString())));
        settle();
        host.screenshot(main);
    }

    @Test
    public void aSecondStartWithoutTheBackendOffersTheCachedLocationsAndPositions() throws IOException {
        MainActivity main = openShootTab(seed("casey53"));
        AppDataLoadManager loaded = App.getInstance().getAppDataLoadManager();
        // Loading must finish first so the list compared later comes from the live backend.
        assertTrue(Host.waitFor(loaded::isDataLoaded));
        List<String> locations = locationsOffered(main);
        // The offline list must later equal this one exactly, order included.
        assertEquals(11, locations.size());
        assertTrue(locations.contains("Top of the Key Three"));
        // From here on only cached data can serve the second start; finally restores the backend
        // for later tests.
        backend.setReachable(false);
        try {
            // A second start of the process: its App reads the reference data that the provider cached.
            Host.endProcess();
            RuntimeEnvironment.getApplication().onCreate();
            Host.pointModelsAtThisApp();
            AppDataLoadManager cached = App.getInstance().getAppDataLoadManager();
            // A different manager proves the App was created again rather than reused.
            assertTrue(cached != loaded);
            MainActivity again = (MainActivity) host.launch();
            assertTrue(Host.waitFor(cached::isDataLoaded));
            clickTab(again, 1);
            assertEquals(locations, locationsOffered(again));
            List<String> positions = new ArrayList<>();
            for (PositionType position : cached.getPositionTypes()) {
                positions.add(position.getValue());
            }
            // The list is the failure message, so a missing position shows what was offered
            // instead.
            assertTrue(positions.toString(), positions.containsAll(List.of("Guard", "Forward", "Center")));
        } finally {
            backend.setReachable(true);
        }
    }

    /** The court locations the shoot-around's manual entry offers for its first shot. */
    private List<String> locationsOffered(MainActivity main) throws IOException {
        clickText(main, main.getString(R.string.shoot_around_menu_item));
        Screens.click(main, R.id.manual_entry_btn);
        RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        settle();
        // Tapping the first row's location field opens the picker as an AlertDialog, which
        // getLatestAlertDialog returns below.
        shots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.location_field).performClick();
        // Lets the click's work run so the dialog exists before it is read.
        Host.idle();
        host.screenshot(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> titles = new ArrayList<>();
        // Reads every adapter entry, not only the visible rows, so the list is complete.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            titles.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        // Closed so the picker does not stay open over the next steps.
        dialog.dismiss();
        return titles;
    }
}

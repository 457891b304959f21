/*
 * Enters shots by hand on the Shoot tab and checks each result in three places: the screen, the
 * newest workout row in the app's content provider and, for the first and fourth tests, the JSON
 * the backend receives after the sync service runs. A workout is entered drill by drill, each
 * drill saved before the workout is saved; a single drill or a shoot-around is saved once.
 * Expected totals are sums of the typed counts. Helpers from ShootTabTest do the typing and
 * picking, and settle or Host.waitFor sit between steps so the screens catch up with each tap.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.obj.BaseDefinition;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.shoot.DrillDetailsFragment;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.shoot.WorkoutDetailsFragment;
import com.quavitor.player.ui.workouts.manual.ManualWorkoutFragment;
import com.quavitor.player.utils.FormatUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Shoot tab without sensors: manual entry of a workout, of a drill and of a shoot-around. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootManualJobsTest extends ShootTabTest {
    @Test
    public void enterAWorkoutManuallyThenItIsUploaded() throws IOException {
        MainActivity main = openShootTab(seed("casey21"));
        openCatalogueItem(main, "Shooting Warm-Up");
        assertNotNull(Screens.find(main, WorkoutDetailsFragment.class));
        Screens.click(main, R.id.btn_enter_manually);
        assertNotNull(Screens.find(main, ManualWorkoutFragment.class));
        ListView drills = Screens.view(main, R.id.drill_def_list);
        // The workout must list exactly three drills before its rows are tapped.
        assertTrue(Host.waitFor(() -> drills.getAdapter().getCount() == 3));
        // Layup Lines and Free Throws fix the makes (10): attempts are entered; Elbow Jumpers fixes 10 attempts a spot: makes are.
        int[][][] entries = {{{10, 12}}, {{10, 15}}, {{6, 10}, {7, 10}}};
        for (int i = 0; i < 3; i++) {
            drills.performItemClick(drills.getChildAt(i), i, i);
            RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
            // Copied into a local because the lambda below cannot capture the changing loop index
            // i.
            int rows = entries[i].length;
            assertTrue(Host.waitFor(() -> shots.getAdapter().getItemCount() == rows));
            settle();
            for (int row = 0; row < entries[i].length; row++) {
                enterShots(shots, row, entries[i][row][0], entries[i][row][1]);
            }
            setDuration(main, 5);
            host.screenshot(main);
            // Saving a drill returns to the drill list, where the next drill is tapped.
            shadowOf(main).clickMenuItem(R.id.save);
            settle();
        }
        host.screenshot(main);
        // After the last drill is saved, the list shows Elbow Jumpers' line with its 65% (13/20
        // shots).
        assertTrue(Screens.shownTexts(main).contains("3. Elbow Jumpers"));
        assertTrue(Screens.shownTexts(main).contains("65% (13/20 shots)"));

        // This second save, on the drill list, saves the whole workout and opens the results
        // pager.
        shadowOf(main).clickMenuItem(R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, WorkoutResultsSummaryPagerFragment2x.class) != null));
        settle();
        host.screenshot(main);
        ContentValues saved = savedWorkout(main);
        assertEquals(1, (int) saved.getAsInteger("IS_MANUAL"));
        assertEquals(101, (long) saved.getAsLong("WORKOUT_DEFINITION_ID"));
        assertEquals(33, (int) saved.getAsInteger("MAKE_COUNT"));
        assertEquals(47, (int) saved.getAsInteger("ATTEMPT_COUNT"));
        // One drill row per entered drill is stored under the saved workout's id.
        assertEquals(3, count(main, QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class), "WORKOUT_ID = " + saved.getAsLong("_id")));
        // The summary's page of the first drill (beside the overall page) shows what was entered for it.
        assertTrue(texts(main, R.id.single_drill_attempts_count).contains("12"));

        // Hands the sync service the start the save made, which sends the workout to the backend.
        Host.deliverStarted(sync);
        assertTrue(Host.waitFor(() -> backend.getUploads("casey21").size() == 1));
        JsonObject upload = backend.getUploads("casey21").get(0);
        assertEquals("Shooting Warm-Up", upload.get("name").getAsString());
        assertTrue(upload.get("isManualEntry").getAsBoolean());
        assertEquals(33, upload.get("makeCount").getAsInt());
        assertEquals(47, upload.get("attemptCount").getAsInt());
        // The free-throw makes come only from the Free Throws drill, 10.
        assertEquals(10, upload.get("freethrowMakes").getAsInt());
    }

    @Test
    public void aDrillReopenedAndSavedUnchangedKeepsItsDuration() throws IOException {
        MainActivity main = openShootTab(seed("casey21r"));
        openCatalogueItem(main, "Shooting Warm-Up");
        Screens.click(main, R.id.btn_enter_manually);
        ListView drills = Screens.view(main, R.id.drill_def_list);
        assertTrue(Host.waitFor(() -> drills.getAdapter().getCount() == 3));
        // Drill 1 gets 10 of 12 and five minutes, then is saved.
        drills.performItemClick(drills.getChildAt(0), 0, 0);
        RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        assertTrue(Host.waitFor(() -> shots.getAdapter().getItemCount() == 1));
        settle();
        enterShots(shots, 0, 10, 12);
        setDuration(main, 5);
        shadowOf(main).clickMenuItem(R.id.save);
        settle();
        // Drill 1 again, saved as it is.
        drills.performItemClick(drills.getChildAt(0), 0, 0);
        settle();
        assertNotNull(Screens.find(main, ManualEntryFragment2x.class));
        // Remembers how many toasts were shown, so that only a toast raised by this save counts.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main).clickMenuItem(R.id.save);
        settle();
        host.screenshot(main);
        // No error shown.
        assertNull(ShadowToast.shownToastCount() > toasts ? lastToast() : null);
        // The entry screen closing shows the unchanged save was accepted.
        assertNull(Screens.find(main, ManualEntryFragment2x.class));
        drills.performItemClick(drills.getChildAt(0), 0, 0);
        settle();
        // Reopening shows the five minutes set before, as 5:00.
        assertEquals("5:00", ((TextView) Screens.view(main, R.id.duration)).getText().toString());
    }

    @Test
    public void aDrillEnteredWithMakesAboveAttemptsIsRefused() throws IOException {
        MainActivity main = openShootTab(seed("casey22"));
        openCatalogueItem(main, "Free Throws");
        assertNotNull(Screens.find(main, DrillDetailsFragment.class));
        Screens.click(main, R.id.btn_enter_manually);
        RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        assertTrue(Host.waitFor(() -> shots.getAdapter().getItemCount() == 1));
        settle();
        // Free Throws fixes makes at 10, so only the attempts, 6, are typed. Ten makes above six
        // attempts must be refused.
        enterShots(shots, 0, 10, 6);
        setDuration(main, 4);
        shadowOf(main).clickMenuItem(R.id.save);
        settle();
        host.screenshot(main);
        assertEquals(main.getString(R.string.shot_location_attempts_less_then_makes), lastToast());
        // The refused save writes no workout row.
        assertNull(savedWorkout(main));

        // The same row with 14 attempts passes, since 10 makes is not above 14.
        enterShots(shots, 0, 10, 14);
        shadowOf(main).clickMenuItem(R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, WorkoutResultsSummaryPagerFragment2x.class) != null));
        settle();
        host.screenshot(main);
        ContentValues saved = savedWorkout(main);
        assertEquals("free-throws-10", saved.getAsString("DRILL_DEFINITION_ID"));
        assertEquals(14, (int) saved.getAsInteger("ATTEMPT_COUNT"));
        // Exactly one view in the pager carries the attempts id, and it shows 14.
        assertEquals(List.of("14"), texts(main, R.id.single_drill_attempts_count));
    }

    @Test
    public void shootAroundEnteredManually() throws IOException {
        MainActivity main = openShootTab(seed("casey23"));
        clickText(main, main.getString(R.string.shoot_around_menu_item));
        settle();
        Screens.click(main, R.id.manual_entry_btn);
        RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        settle();
        pickLocation(shots, 0, "Free Throw");
        // Two rows: 7 of 10 free throws and 3 of 8 left-corner threes, giving 10 makes and 18
        // attempts.
        enterShots(shots, 0, 7, 10);
        // A second row is added before its location can be picked.
        Screens.click(main, R.id.add_new_button);
        settle();
        pickLocation(shots, 1, "Left Corner Three");
        enterShots(shots, 1, 3, 8);
        setDuration(main, 10);
        host.screenshot(main);
        shadowOf(main).clickMenuItem(R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, ShootAroundResultsFragment.class) != null));
        settle();
        host.screenshot(main);
        ContentValues saved = savedWorkout(main);
        assertEquals(1, (int) saved.getAsInteger("IS_SHOOT_AROUND"));
        assertEquals(10, (int) saved.getAsInteger("MAKE_COUNT"));
        assertEquals(18, (int) saved.getAsInteger("ATTEMPT_COUNT"));
        Host.deliverStarted(sync);
        assertTrue(Host.waitFor(() -> backend.getUploads("casey23").size() == 1));
        JsonObject upload = backend.getUploads("casey23").get(0);
        assertEquals("Shoot Around", upload.get("name").getAsString());
        // The backend splits makes by location: 7 free throws, 3 threes.
        assertEquals(7, upload.get("freethrowMakes").getAsInt());
        assertEquals(3, upload.get("threeptMakes").getAsInt());
        // Once uploaded, the results show the totals the server counted from the entered shots.
        TextView attempts = Screens.view(main, R.id.attempts);
        // The results fill in once the upload has finished, so they are polled for, not read at
        // once.
        assertTrue(Host.waitFor(() -> "18".equals(attempts.getText().toString())));
        assertEquals("10", ((TextView) Screens.view(main, R.id.shots_made)).getText().toString());
        settle();
        host.screenshot(main);
    }

    @Test
    public void aShootAroundEnteredForYesterdayShowsItsOwnTimeInTheResultsTitle() throws IOException {
        MainActivity main = openShootTab(seed("casey23y"));
        clickText(main, main.getString(R.string.shoot_around_menu_item));
        settle();
        Screens.click(main, R.id.manual_entry_btn);
        RecyclerView shots = Screens.view(main, R.id.manual_workout_recycler_view);
        settle();
        Screens.click(main, R.id.workout_date_field);
        settle();
        // Takes today's date back one day and sets it on the picker, including across a month or
        // year boundary.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        pickLocation(shots, 0, "Free Throw");
        enterShots(shots, 0, 7, 10);
        setDuration(main, 10);
        shadowOf(main).clickMenuItem(R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, ShootAroundResultsFragment.class) != null));
        settle();
        host.screenshot(main);
        // The expected title is formatted from the end time stored in the newest workout row, so
        // the title must follow the entered date, not now.
        Date end = new Date(savedWorkout(main).getAsLong("DATE_TS_END"));
        assertEquals(FormatUtils.formatDateTime(end, "MMMM dd @ hh:mm a"),
                ((TextView) Screens.view(main, R.id.shoot_around_result_title_text_view)).getText().toString());
    }
}

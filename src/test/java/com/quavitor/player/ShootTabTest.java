/*
 * Holds the helpers the Shoot-tab job tests share, built on AppTest's sign-in, Host and backend.
 * openShootTab signs in, keeps the workout sync service in the sync field and switches to the
 * Shoot tab; later steps deliver uploads to that same instance. Entry helpers type counts into the
 * rows of the manual-entry RecyclerView and answer the location and duration dialogs; read helpers
 * query the content provider and walk the view tree. Rows must be bound before they are typed
 * into, so callers settle first.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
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

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Shoot-tab job tests do on its screens: open the tab, the catalogue, a manual entry, pick and type. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShootTabTest extends AppTest {
    /**
     * Set by openShootTab and read by the tests when they deliver the sync start that a save
     * causes.
     */
    protected SyncWorkoutsService sync;

    /**
     * Signs in and opens the Shoot tab; the workout sync service runs, and has done the sweep that MainActivity starts.
     */
    protected MainActivity openShootTab(String userName) {
        // The password follows seed's "pw-" pattern, so a user made by seed can sign in.
        MainActivity main = openTabs(userName, "pw-" + userName);
        sync = Host.runService(SyncWorkoutsService.class);
        Host.deliverStarted(sync);
        // The Shoot tab is at index 1 of the main tabs.
        clickTab(main, 1);
        return main;
    }

    protected void openCatalogueItem(MainActivity main, String name) {
        ListView list = Screens.view(main, R.id.workouts_list);
        // Waits for the adapter to be set and to hold at least 9 entries, then matches the name
        // exactly.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 9));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((BaseDefinition) list.getAdapter().getItem(i)).name)) {
                // Clicks by position only, with no row view.
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("No " + name);
    }

    /** Types the counts into the row's fields that the drill leaves open; a fixed count must show the given value. */
    protected static void enterShots(RecyclerView shots, int row, int makes, int attempts) {
        // The row must already be laid out, or its view holder is null.
        View item = shots.findViewHolderForAdapterPosition(row).itemView;
        int[] ids = {R.id.makes_field, R.id.attempts_field};
        int[] values = {makes, attempts};
        for (int i = 0; i < 2; i++) {
            TextView field = item.findViewById(ids[i]);
            // A disabled field holds a count the drill fixes, so it is checked instead of typed
            // into.
            if (field.isEnabled()) {
                field.setText(String.valueOf(values[i]));
            } else {
                assertEquals(String.valueOf(values[i]), field.getText().toString());
            }
        }
        // Runs what the text changes posted before the next step.
        Host.idle();
    }

    protected static void pickLocation(RecyclerView shots, int row, String title) {
        View field = shots.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.location_field);
        field.performClick();
        Host.idle();
        // The location chooser is the latest alert dialog, and its options are matched by their
        // string form.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                options.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("No location " + title);
    }

    protected void setDuration(Activity activity, int minutes) {
        Screens.click(activity, R.id.workout_duration_field_container);
        settle();
        // The duration dialog is the latest alert dialog. The value goes into its minutes picker
        // and is confirmed with the positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.min_picker)).setValue(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The newest workout row the app saved, or null. */
    protected static ContentValues savedWorkout(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                null, null, null, "_id DESC")) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        }
    }

    protected static int count(Activity activity, android.net.Uri table, String selection) {
        try (Cursor c = activity.getContentResolver().query(table, null, selection, null, null)) {
            return c.getCount();
        }
    }

    protected static String lastToast() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view).getText().toString();
    }

    protected static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text inside a view's text and ignores case, so the exact,
        // case-insensitive check below skips longer texts. Hidden views are skipped too.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No " + text + " shown");
    }

    /** The texts of the views with this id, in the pager's pages too. */
    protected static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }


    /** A player as the sign-up form would register one. */
    protected static String seed(String userName) {
        // The password "pw-" plus the name is the one openShootTab signs in with.
        backend.addPlayer(userName, "pw-" + userName, "Casey", "Moreno", userName + "@mail.test");
        return userName;
    }
}

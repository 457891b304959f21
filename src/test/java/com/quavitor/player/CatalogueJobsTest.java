/*
 * Two tests drive the Shoot tab for a signed-in player. The first posts a finished drill before
 * sign-in, so the catalogue's recommendations reflect it. It then checks the first-use hint, the
 * item order, the filter dialog, search and two pull-to-refresh reloads. The second opens a
 * workout's details, steps to its next drill, plays a video from its list, then opens a drill's
 * details, shot chart and video. items and names read the list adapter back, and uploadDrill posts
 * through CampSteps.post.
 */
package com.quavitor.player;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.quavitor.player.obj.BaseDefinition;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.shoot.DrillDetailsFragment;
import com.quavitor.player.ui.shoot.DrillShotsFragment;
import com.quavitor.player.ui.shoot.FiltersDialogFragment;
import com.quavitor.player.ui.shoot.WorkoutDetailsFragment;
import com.quavitor.player.ui.shoot.Workouts;
import com.quavitor.player.ui.workouts.WorkoutsVideoListFragment;
import com.quavitor.player.utils.STSharedPreferences;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Shoot tab's catalogue and its workout and drill details with their videos. */
public class CatalogueJobsTest extends ShootTabTest {
    @Test
    public void catalogueRecommendsFiltersSearchesAndRefreshes() throws IOException {
        // Posted before the app opens, so the first catalogue load already sees Big Man done (7 of
        // 10).
        String userName = seed("casey15c");
        uploadDrill(userName, "big-man", 7, 10);
        MainActivity main = openTabs(userName, "pw-" + userName);
        // A new account's first sign-in raises this flag (GetUserMeRequest); the stand-in's seeded players are not new.
        STSharedPreferences.getInstance(main).saveIsNewUser(true);
        clickTab(main, 1);
        ListView list = Screens.view(main, R.id.workouts_list);
        // Waits for the full catalogue of 10 items; a non-null adapter with fewer items still
        // keeps waiting.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        settle();
        host.screenshot(main);
        // The first-use hint lies over the list; a tap closes it.
        View close = main.getWindow().getDecorView().findViewById(R.id.close_btn);
        assertTrue(close.isShown());
        close.performClick();
        settle();
        // Null, not just hidden: closing removes the hint view from the window.
        assertNull(main.getWindow().getDecorView().findViewById(R.id.close_btn));
        // The featured workout, then the drill the history shows done, then one more recommendation.
        List<BaseDefinition> items = items(list);
        assertEquals("Shooting Warm-Up", items.get(0).name);
        assertEquals("Big Man", items.get(1).name);
        // Recommendations sit directly after the featured item: positions 1 and 2 are flagged,
        // position 3 is not.
        assertTrue(items.get(1).isRecommended && items.get(2).isRecommended);
        assertFalse(items.get(3).isRecommended);

        shadowOf(main).clickMenuItem(R.id.set_filters);
        settle();
        // The dialog is reached through the Workouts fragment's child manager, by its class name
        // as tag.
        View filters = ((FiltersDialogFragment) Screens.find(main, Workouts.class).getChildFragmentManager()
                .findFragmentByTag(FiltersDialogFragment.class.getName())).getView();
        // Each toggle is clicked once to switch it off; the loop further down clicks the same four
        // again to switch them back on.
        int[] off = {R.id.workouts_btn, R.id.hard_lvl_btn, R.id.guard_btn, R.id.forward_btn};
        for (int id : off) {
            filters.findViewById(id).performClick();
        }
        settle();
        host.screenshot(main);
        // Drills for centres that are not hard; the featured workout always stays.
        assertEquals(Set.of("Shooting Warm-Up", "Free Throws", "Layup Lines", "Baseline Jumpers", "Big Man"), names(list));
        assertEquals("5 results", ((TextView) filters.findViewById(R.id.results_tv)).getText().toString());
        for (int id : off) {
            filters.findViewById(id).performClick();
        }
        // The count label follows each toggle: back to all 10 once the four are on again.
        assertEquals("10 results", ((TextView) filters.findViewById(R.id.results_tv)).getText().toString());
        filters.findViewById(R.id.emulated_button).performClick();
        settle();
        // After emulated_button is tapped and the looper settles, all 10 items are listed again.
        assertEquals(10, list.getAdapter().getCount());

        Screens.click(main, R.id.leftActionButton);
        EditText search = Screens.view(main, R.id.search_field);
        search.setText("jumpers");
        settle();
        host.screenshot(main);
        // Three matches, with the featured workout kept although its name lacks "jumpers".
        assertEquals(Set.of("Shooting Warm-Up", "Elbow Jumpers", "Baseline Jumpers"), names(list));
        Screens.click(main, R.id.clear_btn);
        // Checked without settling: clearing restores the 10 items at once.
        assertEquals(10, list.getAdapter().getCount());

        // Pull to refresh: the layout hands the gesture to the listener the catalogue registered.
        SwipeRefreshLayout swipe = Screens.view(main, R.id.swipe_to_refresh);
        // Reads the private listener field by reflection and calls it as a swipe would;
        // isRefreshing being true right after shows the listener turned the spinner on.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(swipe.isRefreshing());
        assertTrue(Host.waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getCount() == 10));
        settle();
        // Big Man stays second after the reload, so the recommendation comes back from the
        // refreshed data.
        assertEquals("Big Man", items(list).get(1).name);
        // The hint showed once only.
        assertNull(main.getWindow().getDecorView().findViewById(R.id.close_btn));

        // Workouts only, then pull to refresh: the reload lists each of the three workouts once.
        shadowOf(main).clickMenuItem(R.id.set_filters);
        settle();
        View types = ((FiltersDialogFragment) Screens.find(main, Workouts.class).getChildFragmentManager()
                .findFragmentByTag(FiltersDialogFragment.class.getName())).getView();
        // Switches drills off, leaving only workouts once emulated_button is tapped.
        types.findViewById(R.id.drills_btn).performClick();
        types.findViewById(R.id.emulated_button).performClick();
        // Keeps the current first item so the wait can tell reloaded objects, compared by
        // identity, from the old list, whose count is already above zero.
        Object shown = list.getAdapter().getItem(0);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(Host.waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != shown));
        settle();
        // A count of 3 with a 3-name set shows each workout appears once after the reload.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Set.of("Shooting Warm-Up", "Mid-Range Builder", "Three-Point Challenge"), names(list));
    }

    @Test
    public void workoutAndDrillDetailsPlayTheirVideos() throws IOException {
        MainActivity main = openShootTab(seed("casey16"));
        openCatalogueItem(main, "Shooting Warm-Up");
        assertNotNull(Screens.find(main, WorkoutDetailsFragment.class));
        host.screenshot(main);
        assertEquals("Layups, free throws and elbow jumpers to get loose.",
                ((TextView) Screens.view(main, R.id.trainingDescription)).getText().toString());
        assertTrue(texts(main, R.id.drillName).contains("Layup Lines"));
        Screens.click(main, R.id.btnNextDrill);
        settle();
        assertTrue(texts(main, R.id.drillName).contains("Free Throws"));
        Screens.click(main, R.id.play_btn);
        settle();
        assertNotNull(Screens.find(main, WorkoutsVideoListFragment.class));
        ListView videos = Screens.view(main, R.id.workouts_video_list);
        // The Free Throws drill's video list is filled asynchronously; it waits for its 2 rows.
        assertTrue(Host.waitFor(() -> videos.getAdapter().getCount() == 2));
        host.screenshot(main);
        // Clicks row 0 at position 0 with id 0.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        Activity video = host.follow();
        String title = video.getTitle().toString();
        // Row 0 may belong to either drill, so the expected video id is chosen by the opened
        // activity's title.
        assertEquals(title.equals("Free Throws") ? "fRe3Thr0w5a" : "LaYuP1ine5b", cuedVideo(video));

        video.finish();
        // Two settled back presses leave the video list and then the workout details, so the
        // catalogue can be opened again.
        main.onBackPressed();
        settle();
        main.onBackPressed();
        settle();
        openCatalogueItem(main, "Layup Lines");
        assertNotNull(Screens.find(main, DrillDetailsFragment.class));
        assertNotNull(Screens.find(main, DrillShotsFragment.class));
        assertEquals("Make 10 layups, alternating hands.",
                ((TextView) Screens.view(main, R.id.trainingDescription)).getText().toString());
        assertTrue(texts(main, R.id.shots_count).contains("10"));
        // The pager takes its page's height on the next layout pass: the court chart with the drill's one spot.
        View chart = Screens.view(main, R.id.drill_shots_pager);
        // Forces the layout pass on which the pager takes its page's height; without it the chart
        // can still measure 0.
        chart.requestLayout();
        settle();
        assertTrue(chart.getHeight() > 0 && Screens.view(main, R.id.shots_map).getHeight() > 0);
        host.screenshot(main);
        // The drill's play button opens the video activity directly, unlike the workout's, which
        // opened a list first.
        Screens.click(main, R.id.play_btn);
        video = host.follow();
        assertEquals("Layup Lines", video.getTitle().toString());
        assertEquals("LaYuP1ine5b", cuedVideo(video));
    }

    private String cuedVideo(Activity video) throws IOException {
        host.screenshot(video);
        // The cast requires the player fragment's view to be a TextView; its text is the id of the
        // cued video.
        return ((TextView) Screens.find(video, YouTubePlayerSupportFragment.class).getView()).getText().toString();
    }

    /**
     * Copies every adapter item in order; an item that is not a BaseDefinition makes the cast
     * throw.
     */
    private static List<BaseDefinition> items(ListView list) {
        List<BaseDefinition> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((BaseDefinition) list.getAdapter().getItem(i));
        }
        return items;
    }

    /**
     * A set, so duplicates collapse and order is lost; callers pair it with a count when they need
     * either.
     */
    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        for (BaseDefinition item : items(list)) {
            names.add(item.name);
        }
        return names;
    }

    /** Uploads a finished drill as another device of the player would. */
    private static void uploadDrill(String userName, String drillId, int makes, int attempts) throws IOException {
        String token = CampSteps.post("v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        long now = System.currentTimeMillis();
        CampSteps.post("v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
    }
}

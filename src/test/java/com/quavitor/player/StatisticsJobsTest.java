/*
 * Robolectric tests of the Stats tab, built on the inherited backend, host and sign-in helpers.
 * Each test seeds players and teams into the in-process backend, adds workouts over HTTP or
 * practices and games with per-shot lists, then signs in, opens tab index 2, and waits for the
 * week's blocks or the pager page to show the expected figures before taking screenshots. The
 * helpers read views either from the week's statistic_container blocks or from whichever pager
 * page is now in view. Waits go through until, which advances the main looper between checks so
 * frame-driven layout can finish.
 */
package com.quavitor.player;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.backend.BackendServer.TeamShot;
import com.quavitor.player.statistics.MainStatisticsFragment;
import com.quavitor.player.statistics.boxscore.GameBoxScore2x;
import com.quavitor.player.statistics.boxscore.PracticesBoxScore2x;
import com.quavitor.player.statistics.insidefragments.GameTeamResolutionFragment;
import com.quavitor.player.statistics.insidefragments.GamesStatisticsFragment;
import com.quavitor.player.statistics.insidefragments.PracticesStatisticFragment;
import com.quavitor.player.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Stats tab: the week, workouts by period, team practices and games, leaderboards. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsJobsTest extends AppTest {
    /**
     * One hour in milliseconds, used to date a workout 400 days back so that only the ALL TIME
     * period counts it.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void theWeekShowsWorkoutsPracticesAndGamesOfThePickedTeam() throws IOException {
        // Seeded players sign in with "pw-" plus their user name, which is the password openTabs
        // is given below.
        String me = seed("dana31");
        String mate = seed("eli31");
        long hawks = backend.createTeam("Anchor Hawks", me, mate);
        long owls = backend.createTeam("Bay Owls", me);
        long now = System.currentTimeMillis();
        upload(me, "free-throws-10", 7, 10, now - 60_000);
        // The practice has twos 3/5, threes 1/2 and free throws 2/2, so its block shows field
        // goals only: (3+1)/(5+2) = 4/7.
        backend.addPractice(hawks, now - 50_000, now - 40_000, shots(me, 2, 3, 5, 3, 1, 2, 1, 2, 2));
        backend.addGame(hawks, owls, now - 30_000, now - 20_000, shots(me, 2, 5, 9));
        // An Owls practice with threes 2/6 is dated like the Hawks one, so switching teams changes
        // block 1 to 2/6 while the game, shared by both teams, stays 5/9.
        backend.addPractice(owls, now - 50_000, now - 40_000, shots(me, 3, 2, 6));
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
        // The third block's value is checked too, because the blocks can be present before their
        // figures load.
        assertTrue(Host.waitFor(() -> blocks(main) == 3 && block(main, 2, R.id.shot_value) != null));
        settle();
        host.screenshot(main);
        assertEquals("Anchor Hawks", ((TextView) main.findViewById(R.id.toolbarPickerText)).getText().toString());
        assertEquals("7/10", block(main, 0, R.id.shot_value) + "/" + block(main, 0, R.id.shot_total));
        assertEquals("4/7", block(main, 1, R.id.shot_value) + "/" + block(main, 1, R.id.shot_total));
        assertEquals("5/9", block(main, 2, R.id.shot_value) + "/" + block(main, 2, R.id.shot_total));

        Screens.click(main, R.id.picker);
        Screens.clickRow(main, R.id.titleBarPickerValues, "Bay Owls");
        assertTrue(Host.waitFor(() -> "2/6".equals(block(main, 1, R.id.shot_value) + "/" + block(main, 1, R.id.shot_total))));
        settle();
        host.screenshot(main);
        assertEquals("Bay Owls", ((TextView) main.findViewById(R.id.toolbarPickerText)).getText().toString());
        assertEquals("5/9", block(main, 2, R.id.shot_value) + "/" + block(main, 2, R.id.shot_total));
    }

    @Test
    public void workoutsByPeriodWithAPeriodWithoutData() throws IOException {
        String me = seed("dana32");
        long now = System.currentTimeMillis();
        upload(me, "free-throws-10", 7, 10, now - 60_000);
        upload(me, "layup-lines", 3, 5, now - 400 * 24 * HOUR);
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
        assertTrue(Host.waitFor(() -> block(main, 0, R.id.shot_value) != null));
        ((ViewGroup) main.findViewById(R.id.statistic_container)).getChildAt(0).performClick();
        assertTrue(until(() -> "7/10".equals(workouts(main))));
        settle();
        host.screenshot(main);
        // Pairs of tab title and expected makes/attempts: the 400-day-old 3/5 workout shows only
        // under ALL TIME, giving 7+3 over 10+5 = 10/15.
        for (String[] tabAndShots : new String[][]{{"YEAR", "7/10"}, {"ALL TIME", "10/15"}, {"MONTH", "7/10"}, {"DAY", "7/10"}}) {
            tab(main, tabAndShots[0]);
            assertTrue(tabAndShots[0], until(() -> tabAndShots[1].equals(workouts(main))));
        }

        // The picker opens on this month; OK unchanged keeps it.
        String thisMonth = ((TextView) main.findViewById(R.id.month_selector)).getText().toString();
        // Pressing OK without changing the picker must leave the month label as it was.
        Screens.click(main, R.id.month_selector);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(thisMonth, ((TextView) main.findViewById(R.id.month_selector)).getText().toString());
        Screens.click(main, R.id.month_selector);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> monthAndYear = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, monthAndYear);
        // Month index 0 and year 2015 become "January 2015", a month with no uploaded workouts.
        monthAndYear.get(0).setValue(0);
        monthAndYear.get(1).setValue(2015);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("January 2015", ((TextView) main.findViewById(R.id.month_selector)).getText().toString());
        // Taps the row labelled "15" in the filter list, after which the page for the chosen month
        // must show the empty view.
        Screens.clickRow(main, R.id.statistic_filter_recycler, "15");
        assertTrue(until(() -> page(main) != null && page(main).findViewById(R.id.statistic_emty_view).isShown()));
        settle();
        host.screenshot(main);
    }

    @Test
    public void teamPracticesComparedListedAndBoxScored() throws IOException {
        String me = seed("dana33");
        String mate = seed("eli33");
        long hawks = backend.createTeam("Anchor Hawks", me, mate);
        long now = System.currentTimeMillis();
        // My shots come to 6 makes of 9 attempts with free throws, or 4/7 as field goals; the map
        // stays mutable so the teammate's shots can be added.
        Map<String, List<TeamShot>> shots = shots(me, 2, 3, 5, 3, 1, 2, 1, 2, 2);
        shots.put(mate, shotList(2, 6, 8));
        backend.addPractice(hawks, now - 50_000, now - 40_000, shots);
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
        openBlock(main, PracticesStatisticFragment.class);
        // Waits for the pager page's shots_made to read 6, the count that includes free throws.
        assertTrue(until(() -> page(main) != null && "6".equals(text(page(main), R.id.shots_made))));
        settle();
        host.screenshot(main);
        View week = page(main);
        assertEquals("9", text(week, R.id.attempts));
        assertEquals("3/5", text(week, R.id.value_2pt));
        assertEquals("1/2", text(week, R.id.value_3pt));
        assertEquals("2/2", text(week, R.id.value_ft));
        week.findViewById(R.id.shot_chart_radio_button).performClick();
        Host.idle();
        assertTrue(week.findViewById(R.id.shot_chart_view).isShown());
        // The compare list is filled in later than the totals, so it gets its own wait.
        assertTrue(until(() -> week.findViewById(R.id.statistic_practices_compare_container).findViewById(R.id.compare_recycler_view) != null));
        host.screenshot(main);

        // "57 %" is my field-goal rate in this practice, 4/7 ≈ 57 %, which picks out the
        // practice's row.
        Screens.clickRow(main, R.id.statistic_practices_recycler, "57 %");
        // The row opens a detail screen in place of the pager, so the wait requires
        // MainStatisticsFragment to be gone first.
        assertTrue(until(() -> Screens.find(main, MainStatisticsFragment.class) == null && main.findViewById(R.id.statistic_practices_all_stats_icon) != null
                && main.findViewById(R.id.statistic_practices_all_stats_icon).isShown()));
        settle();
        host.screenshot(main);
        assertEquals("6", ((TextView) main.findViewById(R.id.shots_made)).getText().toString());
        Screens.click(main, R.id.statistic_practices_all_stats_icon);
        // The box score lists every player, so the teammate's name showing proves it loaded the
        // whole team.
        assertTrue(until(() -> Screens.find(main, PracticesBoxScore2x.class) != null && Screens.shownTexts(main).contains("eli33")));
        settle();
        host.screenshot(main);
    }

    @Test
    public void practicesOfAPlayerWithoutATeam() throws IOException {
        String me = seed("dana37");
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
        openBlock(main, PracticesStatisticFragment.class);
        // With no team there are no practices, so the page only has to exist before the empty view
        // is checked.
        assertTrue(until(() -> page(main) != null && Screens.find(main, PracticesStatisticFragment.class) != null));
        settle();
        host.screenshot(main);
        assertTrue(page(main).findViewById(R.id.statistic_emty_view).isShown());
    }

    @Test
    public void teamGamesComparedListedAndBoxScored() throws IOException {
        String me = seed("dana34");
        String mate = seed("eli34");
        String rival = seed("finn34");
        long hawks = backend.createTeam("Anchor Hawks", me, mate);
        long owls = backend.createTeam("Bay Owls", rival);
        long now = System.currentTimeMillis();
        // My game shots: twos 5/9 and threes 1/3, so 6/12 field goals and 5·2 + 1·3 = 13 points.
        Map<String, List<TeamShot>> shots = shots(me, 2, 5, 9, 3, 1, 3);
        shots.put(mate, shotList(2, 2, 4));
        shots.put(rival, shotList(2, 4, 10));
        backend.addGame(hawks, owls, now - 50_000, now - 40_000, shots);
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
        openBlock(main, GamesStatisticsFragment.class);
        // Waits for games_field_goals to read 6, matching the field goals traced above.
        assertTrue(until(() -> page(main) != null && "6".equals(text(page(main), R.id.games_field_goals))));
        settle();
        host.screenshot(main);
        View week = page(main);
        assertEquals("12", text(week, R.id.games_field_goal_attempts));
        assertEquals("13", text(week, R.id.statistic_games_pts));
        week.findViewById(R.id.shot_chart_radio_button).performClick();
        Host.idle();
        assertTrue(until(() -> week.findViewById(R.id.statistic_games_compare_container).findViewById(R.id.compare_recycler_view) != null));

        // The game's row is found by the opponent's name.
        Screens.clickRow(main, R.id.statistic_games_recycler, "Bay Owls");
        // The Hawks score is my 13 plus my teammate's 2 makes × 2 = 17; the Owls score is the
        // rival's 4 × 2 = 8.
        assertTrue(until(() -> Screens.find(main, MainStatisticsFragment.class) == null && main.findViewById(R.id.first_team_score) != null
                && "17".equals(text(main.getWindow().getDecorView(), R.id.first_team_score))));
        settle();
        host.screenshot(main);
        assertEquals("8", ((TextView) main.findViewById(R.id.second_team_score)).getText().toString());
        assertEquals("6", ((TextView) main.findViewById(R.id.games_field_goals)).getText().toString());
        Screens.click(main, R.id.statistic_games_all_stats_icon);
        assertTrue(until(() -> Screens.find(main, GameBoxScore2x.class) != null && Screens.shownTexts(main).contains("eli34")));
        settle();
        host.screenshot(main);
    }

    @Test
    public void practiceAndGameLeaderboardsFollowTheChosenFigure() throws IOException {
        String me = seed("dana35");
        String mate = seed("eli35");
        String third = seed("gus35");
        long hawks = backend.createTeam("Anchor Hawks", me, mate, third);
        long owls = backend.createTeam("Bay Owls", seed("finn35"));
        long now = System.currentTimeMillis();
        // Practice rates: me 4/7 ≈ 57 %, mate 6/8 = 75 %, third 2/10 = 20 %, so by rate the ranks
        // are mate 1, me 2, third 3.
        Map<String, List<TeamShot>> shots = shots(me, 2, 4, 7);
        shots.put(mate, shotList(2, 6, 8));
        shots.put(third, shotList(2, 2, 10));
        backend.addPractice(hawks, now - 50_000, now - 40_000, shots);
        // Game rates: me 3/4 = 75 %, mate 5/5 = 100 %, third 1/6 ≈ 17 %; attempts rank third (6)
        // 1, mate (5) 2, me (4) 3.
        Map<String, List<TeamShot>> gameShots = shots(me, 3, 3, 4);
        gameShots.put(mate, shotList(2, 5, 5));
        gameShots.put(third, shotList(2, 1, 6));
        backend.addGame(hawks, owls, now - 30_000, now - 20_000, gameShots);
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);

        openBlock(main, PracticesStatisticFragment.class);
        assertTrue(until(() -> page(main) != null && page(main).findViewById(R.id.leaderboard_go_forward_layout).isShown()));
        page(main).findViewById(R.id.leaderboard_go_forward_layout).performClick();
        assertTrue(until(() -> leaders(main).size() == 3));
        settle();
        host.screenshot(main);
        // The user comes first, then the others in rank order.
        assertEquals(List.of("2 dana35", "1 eli35", "3 gus35"), leaders(main));
        Screens.click(main, R.id.filter_bar);
        Screens.clickRow(main, R.id.leaderboard_values_dialog_recycler, "SHOTS");
        // SHOTS ranks by attempts: third 10, mate 8, me 7.
        assertTrue(until(() -> List.of("3 dana35", "1 gus35", "2 eli35").equals(leaders(main))));
        assertEquals("SHOTS", ((TextView) main.findViewById(R.id.filter_bar_title)).getText().toString());
        tab(main, "MONTH");
        // Switching to MONTH keeps the chosen figure, and all the shots fall in this month, so the
        // order does not change.
        assertTrue(until(() -> List.of("3 dana35", "1 gus35", "2 eli35").equals(leaders(main))));
        settle();
        host.screenshot(main);

        // Two back presses leave the leaderboard and the practices pager, so openBlock can find
        // the week's blocks again.
        main.onBackPressed();
        main.onBackPressed();
        openBlock(main, GamesStatisticsFragment.class);
        assertTrue(until(() -> page(main) != null && page(main).findViewById(R.id.leaderboard_go_forward_layout).isShown()));
        page(main).findViewById(R.id.leaderboard_go_forward_layout).performClick();
        assertTrue(until(() -> List.of("2 dana35", "1 eli35", "3 gus35").equals(leaders(main))));
        Screens.click(main, R.id.filter_bar);
        Screens.clickRow(main, R.id.leaderboard_values_dialog_recycler, "SHOTS");
        assertTrue(until(() -> List.of("3 dana35", "1 gus35", "2 eli35").equals(leaders(main))));
        settle();
        host.screenshot(main);
    }

    @Test
    public void leaderboardOfATeamWithOnePlayer() throws IOException {
        String me = seed("dana36");
        long solo = backend.createTeam("Lone Pines", me);
        long now = System.currentTimeMillis();
        backend.addPractice(solo, now - 50_000, now - 40_000, shots(me, 2, 4, 7));
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
        openBlock(main, PracticesStatisticFragment.class);
        // With only twos of 4/7, shots_made reads 4.
        assertTrue(until(() -> page(main) != null && "4".equals(text(page(main), R.id.shots_made))));
        View week = page(main);
        // The leaderboard link is tapped only once the compare list has loaded.
        assertTrue(until(() -> week.findViewById(R.id.statistic_practices_compare_container).findViewById(R.id.compare_recycler_view) != null));
        week.findViewById(R.id.leaderboard_go_forward_layout).performClick();
        // A lone player ranks first and is the only row.
        assertTrue(until(() -> List.of("1 dana36").equals(leaders(main))));
        settle();
        host.screenshot(main);
    }

    @Test
    public void aGameFromTheFeedThroughTheTeamResolution() throws IOException {
        String me = seed("dana38");
        long hawks = backend.createTeam("Anchor Hawks", me);
        long owls = backend.createTeam("Bay Owls", seed("finn38"));
        long now = System.currentTimeMillis();
        Map<String, List<TeamShot>> shots = shots(me, 2, 5, 9);
        shots.put("finn38", shotList(3, 1, 4));
        // The Owls are listed first, so the first team score is the rival's one three, 3, and the
        // second is my 5 twos, 10.
        backend.addGame(owls, hawks, now - 50_000, now - 40_000, shots);
        MainActivity main = openTabs(me, "pw-" + me);
        ListView messages = Screens.view(main, R.id.messages_list);
        // The game by itself makes the feed's one message; its row must also be laid out before it
        // can be tapped.
        assertTrue(Host.waitFor(() -> messages.getAdapter().getCount() == 1 && messages.getChildCount() > 0));
        settle();
        // Tapping the workout image of the game's feed entry opens the team resolution screen.
        messages.getChildAt(0).findViewById(R.id.workout_image_layout).performClick();
        assertTrue(until(() -> Screens.find(main, GameTeamResolutionFragment.class) != null && main.findViewById(R.id.first_team_score) != null
                && "5".equals(text(main.getWindow().getDecorView(), R.id.games_field_goals))));
        settle();
        host.screenshot(main);
        assertEquals("Bay Owls", ((TextView) main.findViewById(R.id.fist_team_name)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.first_team_score)).getText().toString());
        assertEquals("10", ((TextView) main.findViewById(R.id.second_team_score)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** A player as the sign-up form would register one. */
    private static String seed(String userName) {
        // Capitalises the first letter for the first name ("dana31" gives "Dana31"), uses a fixed
        // last name, and derives the password and e-mail from the user name.
        backend.addPlayer(userName, "pw-" + userName, Character.toUpperCase(userName.charAt(0)) + userName.substring(1), "Moreno", userName + "@mail.test");
        return userName;
    }

    /**
     * One player's shots as triples (points, makes, attempts): the makes come first, in zone 1 for
     * free throws, 2 for twos and 3 for threes.
     */
    private static Map<String, List<TeamShot>> shots(String userName, int... triples) {
        // A LinkedHashMap keeps players in insertion order and stays mutable for the callers'
        // later put calls.
        Map<String, List<TeamShot>> result = new LinkedHashMap<>();
        result.put(userName, shotList(triples));
        return result;
    }

    /**
     * Builds the shot list behind both shots and the tests' direct calls for other players.
     */
    private static List<TeamShot> shotList(int... triples) {
        List<TeamShot> list = new ArrayList<>();
        // Steps through the triples three values at a time; a trailing incomplete triple would
        // read past the array.
        for (int i = 0; i < triples.length; i += 3) {
            for (int n = 0; n < triples[i + 2]; n++) {
                // The first argument is 2500 + 300 × points (3100, 3400 or 3700), the second steps
                // by 100 from 400 with the shot index, and a shot counts as a make when its index
                // is below the make count. For example, triple (2, 3, 5) gives makes at indexes
                // 0–2 and misses at 3–4.
                list.add(new TeamShot(2500 + 300 * triples[i], 400 + 100 * n, triples[i], triples[i], n < triples[i + 1]));
            }
        }
        return list;
    }

    /**
     * Zero until the week's container exists, so waits can poll before the tab has inflated.
     */
    private static int blocks(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.statistic_container);
        return container == null ? 0 : container.getChildCount();
    }

    /** The text of a view in the week's block at this index. */
    private static String block(MainActivity main, int index, int id) {
        // A missing container, or fewer blocks than the index needs, gives null so waits keep
        // polling.
        ViewGroup container = main.findViewById(R.id.statistic_container);
        if (container == null || container.getChildCount() <= index) {
            return null;
        }
        View view = container.getChildAt(index).findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits for the condition while frames go on (the pager lays out pages it adds in a frame). */
    private static boolean until(BooleanSupplier condition) {
        // Each poll first advances the main looper by 100 ms of virtual time, which runs the
        // frames that lay out newly added pages.
        return Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Taps the period tab with this title in the statistics pager's strip. */
    private static void tab(MainActivity main, String title) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the tab strip that matches the title; an unmatched title makes
        // get(0) throw.
        Screens.view(main, R.id.statistics_tab_indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    /** The view of the pager's page now in view (its primary item). */
    private static View page(MainActivity main) {
        // Before the pager is created, or after it has left, the loop runs over an empty list and
        // gives null.
        MainStatisticsFragment pager = Screens.find(main, MainStatisticsFragment.class);
        for (Fragment f : pager == null ? new ArrayList<Fragment>() : pager.getChildFragmentManager().getFragments()) {
            // Among the pager's child fragments, only the one in view has its menu visible; a
            // fragment whose view is gone is skipped.
            if (f.isMenuVisible() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The workouts page's makes/attempts. */
    private static String workouts(MainActivity main) {
        View page = page(main);
        // Null until the workouts scroll view is shown, so waits on a figure never read a hidden
        // or stale page.
        if (page == null || !page.findViewById(R.id.workouts_content_scroll_view).isShown()) {
            return null;
        }
        return ((TextView) page.findViewById(R.id.workouts_field_goal)).getText() + "/"
                + ((TextView) page.findViewById(R.id.workouts_field_goal_attempts)).getText();
    }

    /**
     * Walks the tree depth-first, parents before children in child order, so the picker's month
     * spinner is found before its year spinner.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Taps the week's block that opens this kind of statistics, once the week has loaded. */
    private static void openBlock(MainActivity main, Class<?> kind) {
        // Needs at least three blocks, then matches each block's tag against the class by
        // identity.
        assertTrue(Host.waitFor(() -> blocks(main) >= 3));
        ViewGroup container = main.findViewById(R.id.statistic_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getTag() == kind) {
                container.getChildAt(i).performClick();
                Host.idle();
                return;
            }
        }
        // Fails the test if no block is tagged with that class.
        throw new AssertionError("No block for " + kind.getSimpleName());
    }

    /**
     * Null when the view is absent, so callers can compare with equals without checking first.
     */
    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }


    /** The ranks and names in the leaderboard on the pager's page now in view, as shown (the user first). */
    private static List<String> leaders(MainActivity main) {
        // Reads only the rows the RecyclerView has laid out as children; an absent page or list
        // gives an empty list.
        List<String> names = new ArrayList<>();
        View page = page(main);
        androidx.recyclerview.widget.RecyclerView list = page == null ? null : page.findViewById(R.id.leaderboardRecycler);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.leaderboard_player_number) + " " + text(list.getChildAt(i), R.id.leaderboard_player_name));
        }
        return names;
    }

    /** Uploads a finished drill as the player's other device would: a password grant, then the complete-workout call. */
    private static void upload(String userName, String drillId, int makes, int attempts, long tsStart) throws IOException {
        // A password-grant token request in form encoding, with the same password seed gives every
        // player.
        String token = post("v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        // Keeps only the access_token value; if the pattern does not match, the whole response
        // body is left as the token.
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        // Reports one completed workout of a single drill lasting 300 seconds, with makes,
        // attempts and points all taken from the arguments.
        post("v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + tsStart + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + tsStart + ",\"tsEnd\":" + (tsStart + 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
    }

    private static String post(String path, String token, String type, String body) throws IOException {
        // The path is appended to the backend's base URL, so that URL must end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            // Only the token request goes out without a bearer header.
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        // The body is written and the stream closed before the response code is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

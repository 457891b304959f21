/*
 * Covers sign-in through the welcome screen and the tutorial, then MainActivity's four tabs, under
 * Robolectric with native graphics so that screenshots render. Each test registers its own player
 * in the backend under a fresh user name with the password "pw-" plus that name, so no test
 * depends on another's data. Tests that need history first post finished drills to the backend
 * over HTTP, with a password grant and then a complete-workout call, before opening the tabs, so
 * the first fetch already includes them. Screens are then driven through the host and Screens
 * helpers, with settle before each screenshot or check.
 */
package com.quavitor.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.quavitor.player.obj.BaseDefinition;
import com.quavitor.player.statistics.Statistic7DaysFragment2x;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.tutorial.TutorialActivity;
import com.quavitor.player.tutorial.TutorialFinishFragment;
import com.quavitor.player.ui.homecourt.HomeCourtFragment2x;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.ProfileFragment2x;
import com.quavitor.player.ui.shoot.ShootFragment;
import com.quavitor.player.ui.shoot.Workouts;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen and the tutorial, then MainActivity's four tabs and their first screens, after sign-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsJobsTest extends AppTest {
    @Test
    public void welcomeScreenSkipsOnInTheQuaviTorFlavour() throws IOException {
        // signIn builds the sign-in intent from the seeded credentials, and its first target must
        // be the welcome screen.
        Intent intent = signIn(seed("casey08"));
        assertEquals(WelcomeScreenActivity2x.class.getName(), intent.getComponent().getClassName());
        // The welcome screen is started without following on, so the checks below can see it
        // finish on its own and inspect what it started.
        Activity welcome = host.startOnly(intent);
        host.screenshot(welcome);
        assertTrue(welcome.isFinishing());
        // Robolectric queues every started activity; this takes the welcome screen's successor off
        // that queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Sensor setup is no longer asked for: the start goes on to the tutorial.
        assertTrue(host.start(next) instanceof TutorialActivity);
    }

    @Test
    public void tutorialPagesThenTheTabs() throws IOException {
        Activity tutorial = host.start(signIn(seed("casey09")));
        assertTrue(tutorial instanceof TutorialActivity);
        host.screenshot(tutorial);
        Screens.click(tutorial, R.id.welcome_tutorial_button);
        // Each of the three tutorial pages must show its title before the right arrow moves on,
        // and the page after the third is the finish fragment.
        for (int title : new int[]{R.string.homecourt, R.string.shoot, R.string.stats}) {
            settle();
            host.screenshot(tutorial);
            assertTrue(Screens.shownTexts(tutorial).contains(tutorial.getString(title)));
            Screens.click(tutorial, R.id.tutorial_right_arrow);
        }
        settle();
        host.screenshot(tutorial);
        assertNotNull(Screens.find(tutorial, TutorialFinishFragment.class));
        Screens.click(tutorial, R.id.finish_tutorial_button);
        assertTrue(tutorial.isFinishing());
        // follow hands back the activity that the finish button started.
        assertTrue(host.follow() instanceof MainActivity);

        // Watched once, the tutorial is not shown again.
        assertTrue(host.launch() instanceof MainActivity);
    }

    @Test
    public void tabs_mainScreenHasToolbarFourTabsAndStartsWorkoutSync() throws IOException {
        MainActivity main = openTabs(seed("casey10"));
        assertNotNull(main.getSupportActionBar());
        // startedServices empties Robolectric's started-service queue, so only the first call in a
        // test sees these starts.
        assertTrue(startedServices().contains(SyncWorkoutsService.class.getName()));
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        int[] labels = {R.string.homecourt, R.string.shoot, R.string.stats, R.string.profile};
        Class<?>[] screens = {HomeCourtFragment2x.class, ShootFragment.class, Statistic7DaysFragment2x.class, ProfileFragment2x.class};
        // Going from the last tab down to the first means each click after the first selects a tab
        // other than the current one, so a tab change is really exercised.
        for (int i = 3; i >= 0; i--) {
            View indicator = tabs.getTabWidget().getChildTabViewAt(i);
            // A visible indicator with a positive width shows that all four tabs fit in the bar.
            assertTrue("tab " + i + " has room in the tab bar", indicator.isShown() && indicator.getWidth() > 0);
            assertEquals(main.getString(labels[i]), ((TextView) indicator.findViewById(R.id.tab_indicator_text)).getText().toString());
            indicator.performClick();
            settle();
            host.screenshot(main);
            assertEquals(i, tabs.getCurrentTab());
            // asSubclass turns the Class<?> into a Fragment class for Screens.find, and throws if
            // the entry is not a fragment.
            assertNotNull(Screens.find(main, screens[i].asSubclass(Fragment.class)));
        }
    }

    @Test
    public void homeCourtShowsTheUsersOwnMessages() throws IOException {
        String userName = seed("casey12");
        // The drill is uploaded before the tabs open, so the messages list holds it on its first
        // load.
        uploadDrill(userName, "free-throws-10", 8, 10);
        MainActivity main = openTabs(userName);
        ListView messages = Screens.view(main, R.id.messages_list);
        assertTrue(Host.waitFor(() -> messages.getAdapter().getCount() >= 1));
        settle();
        host.screenshot(main);
        // The expected line combines the seeded first and last name in capitals with the drill
        // name in capitals and the uploaded 8 of 10. The whole list of shown texts serves as the
        // failure message.
        assertTrue(Screens.shownTexts(main).toString(), Screens.shownTexts(main).contains("CASEY MORENO completed FREE THROWS: 8 of 10 shots made."));
    }

    @Test
    public void shootTabListsTheWorkoutCatalogue() throws IOException {
        MainActivity main = openTabs(seed("casey15"));
        clickTab(main, 1);
        assertNotNull(Screens.find(main, Workouts.class));
        ListView list = Screens.view(main, R.id.workouts_list);
        // At least nine rows are awaited, one for each name checked below; the catalogue may hold
        // more, and order is not checked.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 9));
        settle();
        host.screenshot(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BaseDefinition) list.getAdapter().getItem(i)).name);
        }
        for (String name : new String[]{"Shooting Warm-Up", "Mid-Range Builder", "Three-Point Challenge", "Free Throws",
                "Layup Lines", "Elbow Jumpers", "Baseline Jumpers", "Corner Threes", "Around the Arc"}) {
            assertTrue(name + " in " + names, names.contains(name));
        }
    }

    @Test
    public void statsTabShowsThisWeeksWorkouts() throws IOException {
        String userName = seed("casey31");
        // The uploads of 7/10 and 10/12 add up to the 17 makes and 22 attempts asserted for the
        // week.
        uploadDrill(userName, "free-throws-10", 7, 10);
        uploadDrill(userName, "layup-lines", 10, 12);
        MainActivity main = openTabs(userName);
        clickTab(main, 2);
        // The stats views are inflated only after the data loads, so the test waits for shot_value
        // to exist.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.shot_value) != null));
        settle();
        host.screenshot(main);
        assertEquals("17", ((TextView) main.findViewById(R.id.shot_value)).getText().toString());
        assertEquals("22", ((TextView) main.findViewById(R.id.shot_total)).getText().toString());
    }

    @Test
    public void statsTabOfATeamPlayerPicksTheTeamInTheTitleBar() throws IOException {
        String userName = seed("casey33");
        // The player is put on a team, which the stats title bar then shows as the chosen team.
        backend.createTeam("Harbor Hawks", userName);
        uploadDrill(userName, "elbow-jumpers", 9, 20);
        MainActivity main = openTabs(userName);
        clickTab(main, 2);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.shot_value) != null));
        settle();
        host.screenshot(main);
        assertEquals("Harbor Hawks", ((TextView) main.findViewById(R.id.toolbarPickerText)).getText().toString());
        // The single upload of 9 of 20 makes this week's made count 9.
        assertEquals("9", ((TextView) main.findViewById(R.id.shot_value)).getText().toString());
        assertTrue(Screens.shownTexts(main).contains(main.getString(R.string.no_games_this_week)));
    }

    @Test
    public void statsTabWithoutWorkoutsOffersTheShootTab() throws IOException {
        MainActivity main = openTabs(seed("casey32"));
        // clickTab returns the tab host, which is kept to read the current tab after the
        // empty-state button is tapped.
        FragmentTabHost tabs = clickTab(main, 2);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.shoot_btn) != null));
        settle();
        host.screenshot(main);
        assertTrue(Screens.shownTexts(main).contains(main.getString(R.string.no_workouts_this_week)));
        Screens.click(main, R.id.shoot_btn);
        // The empty-state button switches to tab 1, the Shoot tab.
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void profileTabShowsTheUsersHeader() throws IOException {
        MainActivity main = openTabs(seed("casey36"));
        clickTab(main, 3);
        TextView visibility = Screens.view(main, R.id.profile_visibility_text);
        // A shown and non-empty visibility text marks the profile header as loaded.
        assertTrue(Host.waitFor(() -> visibility.isShown() && visibility.length() > 0));
        settle();
        host.screenshot(main);
        assertEquals("casey36", ((TextView) main.findViewById(R.id.user_name_bold_tv)).getText().toString());
        // The view named user_initials_tv is expected to hold the full seeded first and last name.
        assertEquals("Casey Moreno", ((TextView) main.findViewById(R.id.user_initials_tv)).getText().toString());
        assertEquals(main.getString(R.string.profile_status_public), visibility.getText().toString());
    }

    /** A player as the sign-up form would register one. */
    private static String seed(String userName) {
        // The password and email are derived from the user name, so signIn and openTabs can
        // rebuild the credentials from the name alone.
        backend.addPlayer(userName, "pw-" + userName, "Casey", "Moreno", userName + "@mail.test");
        return userName;
    }

    private Intent signIn(String userName) {
        return signInIntent(userName, "pw-" + userName);
    }

    private MainActivity openTabs(String userName) {
        return openTabs(userName, "pw-" + userName);
    }


    /**
     * An implicit intent has no component, so its action is recorded instead of a class name.
     */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    /** Uploads a finished drill as the player's other device would: a password grant, then the complete-workout call. */
    private static void uploadDrill(String userName, String drillId, int makes, int attempts) throws IOException {
        // A form-encoded password grant for the seeded player, whose JSON response carries the
        // access token.
        String token = post("v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        // The regex keeps only the access_token value. If the field is missing, replaceAll finds
        // no match and returns the whole body unchanged.
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        // The workout and the drill start ten minutes (600000 ms) ago, and the drill ends five
        // minutes (300000 ms) ago.
        long now = System.currentTimeMillis();
        // One completed drill is sent under the given drill id, with points equal to makes and the
        // same make and attempt counts at both workout and drill level.
        post("v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
    }

    private static String post(String path, String token, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // The token request itself passes null and goes out without an Authorization header.
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        // Closing the output stream sends the body before the response code is read.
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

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

/** Job 49: a virtual camp, reached from the feed message that links to it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualCampJobsTest extends AppTest {

    @Test
    public void job49_virtualCampLeaderboardFiltersAndHistory() throws IOException {
        String me = player("jordan49", "Jordan", "Reyes");
        String lee = player("lee49", "Lee", "Park");
        String sam = player("sam49", "Sam", "Ortiz");
        player("coach49", "Kim", "Hart");
        long camp = backend.createCamp("Summer Shooters", "coach49");
        backend.joinCamp(camp, me, 16);
        backend.joinCamp(camp, lee, 15);
        backend.joinCamp(camp, sam, 19);
        String drill = backend.assignToCamp(camp, 0, "free-throws-10", System.currentTimeMillis() + 86400000L);
        uploadForCamp(lee, camp, drill, "Free Throws", 7, 10, true);
        uploadForCamp(sam, camp, drill, "Free Throws", 9, 10, false);
        uploadForCamp(me, camp, drill, "Free Throws", 6, 10, false);

        Activity campScreen = openCampFromFeed(me, "SUMMER SHOOTERS");
        clickTab(campScreen, campScreen.getString(R.string.virtual_camp_leaderboard));
        ListView players = Screens.view(campScreen, R.id.players_list);
        assertTrue(Host.waitFor(() -> players.getAdapter().getCount() == 4));
        settle();
        host.screenshot(campScreen);
        assertEquals(List.of("SAM49", "LEE49", "JORDAN49"), rowNames(players));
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
        shadowOf(campScreen).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        assertTrue(Host.waitFor(() -> players.getAdapter().getCount() == 2));
        assertEquals(List.of("LEE49"), rowNames(players));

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
        clickTab(campScreen, campScreen.getString(R.string.camps_history_tab));
        ListView mine = Screens.view(campScreen, R.id.workouts_history_list);
        assertTrue(Host.waitFor(() -> mine.getAdapter().getCount() == 2));
        host.screenshot(campScreen);
    }

    /** Signs in, finds the camp's message on the home court and taps the camp's name in it. */
    private Activity openCampFromFeed(String userName, String campName) throws IOException {
        MainActivity main = openTabs(userName, "pw-" + userName);
        ListView messages = Screens.view(main, R.id.messages_list);
        assertTrue(Host.waitFor(() -> messages.getAdapter().getCount() > 0));
        settle();
        host.screenshot(main);
        TextView text = findText(main.getWindow().getDecorView(), campName);
        assertNotNull(campName + " in the feed", text);
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(campName);
        ClickableSpan[] spans = spanned.getSpans(start, start + campName.length(), ClickableSpan.class);
        spans[0].onClick(text);
        Activity camp = host.follow();
        assertNotNull(Screens.find(camp, VCTabbedFragment.class));
        return camp;
    }

    private static void clickTab(Activity activity, String title) {
        View strip = Screens.view(activity, R.id.tab_indicator);
        ArrayList<View> found = new ArrayList<>();
        strip.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((com.quavitor.player.obj.VCPlayerResults) list.getAdapter().getItem(i)).user.userName.toUpperCase());
        }
        return names;
    }

    private static String player(String userName, String firstName, String lastName) {
        backend.addPlayer(userName, "pw-" + userName, firstName, lastName, userName + "@mail.test");
        return userName;
    }

    /** Uploads a camp drill as the member's own device would: a password grant, then the complete-workout call. */
    private static void uploadForCamp(String userName, long camp, String scheduleId, String name, int makes, int attempts,
                                      boolean manual) throws IOException {
        String token = post("v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        long now = System.currentTimeMillis();
        post("v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"assignedWorkoutDrill\":{\"scheduleId\":\"" + scheduleId + "\",\"name\":\"" + name + "\",\"virtualCampId\":" + camp
                        + "},\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":" + manual + ",\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"free-throws-10\"}}]}}");
    }

    private static String post(String path, String token, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

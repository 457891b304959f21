package com.quavitor.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitor.backend.BackendServer.TeamShot;
import com.quavitor.player.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Stats tab's jobs 31-35: the week, workouts by period, team practices and games, leaderboards. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsJobsTest extends AppTest {
    private static final long HOUR = 3600_000L;

    @Test
    public void job31_theWeekShowsWorkoutsPracticesAndGamesOfThePickedTeam() throws IOException {
        String me = seed("dana31");
        String mate = seed("eli31");
        long hawks = backend.createTeam("Anchor Hawks", me, mate);
        long owls = backend.createTeam("Bay Owls", me);
        long now = System.currentTimeMillis();
        upload(me, "free-throws-10", 7, 10, now - 60_000);
        backend.addPractice(hawks, now - 50_000, now - 40_000, shots(me, 2, 3, 5, 3, 1, 2, 1, 2, 2));
        backend.addGame(hawks, owls, now - 30_000, now - 20_000, shots(me, 2, 5, 9));
        backend.addPractice(owls, now - 50_000, now - 40_000, shots(me, 3, 2, 6));
        MainActivity main = openTabs(me, "pw-" + me);
        clickTab(main, 2);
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

    // ---------------------------------------------------------------- helpers

    /** A player as the sign-up form would register one. */
    private static String seed(String userName) {
        backend.addPlayer(userName, "pw-" + userName, "Dana", userName.substring(0, 3), userName + "@mail.test");
        return userName;
    }

    /**
     * One player's shots as triples (points, makes, attempts): the makes come first, in zone 1 for
     * free throws, 2 for twos and 3 for threes.
     */
    private static Map<String, List<TeamShot>> shots(String userName, int... triples) {
        Map<String, List<TeamShot>> result = new LinkedHashMap<>();
        result.put(userName, shotList(triples));
        return result;
    }

    private static List<TeamShot> shotList(int... triples) {
        List<TeamShot> list = new ArrayList<>();
        for (int i = 0; i < triples.length; i += 3) {
            for (int n = 0; n < triples[i + 2]; n++) {
                list.add(new TeamShot(2500 + 300 * triples[i], 400 + 100 * n, triples[i], triples[i], n < triples[i + 1]));
            }
        }
        return list;
    }

    private static int blocks(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.statistic_container);
        return container == null ? 0 : container.getChildCount();
    }

    /** The text of a view in the week's block at this index. */
    private static String block(MainActivity main, int index, int id) {
        ViewGroup container = main.findViewById(R.id.statistic_container);
        if (container == null || container.getChildCount() <= index) {
            return null;
        }
        View view = container.getChildAt(index).findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Uploads a finished drill as the player's other device would: a password grant, then the complete-workout call. */
    private static void upload(String userName, String drillId, int makes, int attempts, long tsStart) throws IOException {
        String token = post("v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        post("v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + tsStart + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + tsStart + ",\"tsEnd\":" + (tsStart + 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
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

/*
 * Test helpers for the camp scenarios. player registers a member with the backend. uploadForCamp
 * signs that member in over HTTP and posts a finished drill tagged with a camp and schedule.
 * openCampFromFeed signs in through the app and taps the camp's link in the feed. post is the
 * shared HTTP step, while findText, clickTab and rowNames read or drive the views shown. Every
 * password is "pw-" plus the user name, so a player made by player can be signed in both by the
 * app and by uploadForCamp.
 */
package com.quavitor.player;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitor.player.ui.camps.VCTabbedFragment;
import com.quavitor.player.ui.main.MainActivity;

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

/** Steps of the camp and share tests: players, camp results uploaded by members' own devices, the camp opened from the feed. */
final class CampSteps {
    private CampSteps() {
    }

    /** Signs in, finds the camp's message on the home court and taps the camp's name in it. */
    static Activity openCampFromFeed(AppTest test, String userName, String campName) throws IOException {
        MainActivity main = test.openTabs(userName, "pw-" + userName);
        ListView messages = Screens.view(main, R.id.messages_list);
        // Waits, within Host.waitFor's limit, until the feed has a row; a false result fails here
        // rather than letting findText search an empty list.
        assertTrue(Host.waitFor(() -> messages.getAdapter().getCount() > 0));
        AppTest.settle();
        test.host.screenshot(main);
        TextView text = findText(main.getWindow().getDecorView(), campName);
        assertNotNull(campName + " in the feed", text);
        Spanned spanned = (Spanned) text.getText();
        // findText only returns a view whose text contains campName, so start is never -1 here.
        int start = spanned.toString().indexOf(campName);
        // Calls the first span over the name's range directly instead of sending a touch; if no
        // clickable span covers the name, spans[0] throws and the test fails.
        ClickableSpan[] spans = spanned.getSpans(start, start + campName.length(), ClickableSpan.class);
        spans[0].onClick(text);
        // follow idles the main looper and returns the newest activity the tap started.
        Activity camp = test.host.follow();
        assertNotNull(Screens.find(camp, VCTabbedFragment.class));
        return camp;
    }

    static void clickTab(Activity activity, String title) {
        View strip = Screens.view(activity, R.id.tab_indicator);
        ArrayList<View> found = new ArrayList<>();
        // Collects the strip's views whose text matches the title; get(0) throws when none does.
        strip.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppTest.settle();
    }

    /**
     * Searches depth-first, each parent before its children, and returns the first TextView whose
     * text contains the substring, or null when no view under view has it.
     */
    static TextView findText(View view, String text) {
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

    static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Stops one short of getCount(), so the adapter's last item is never read; each other item
        // must be a VCPlayerResults or the cast throws.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((com.quavitor.player.obj.VCPlayerResults) list.getAdapter().getItem(i)).user.userName.toUpperCase());
        }
        return names;
    }

    static String player(String userName, String firstName, String lastName) {
        AppTest.backend.addPlayer(userName, "pw-" + userName, firstName, lastName, userName + "@mail.test");
        return userName;
    }

    /** Uploads a camp drill as the member's own device would: a password grant, then the complete-workout call. */
    static void uploadForCamp(String userName, long camp, String scheduleId, int makes, int attempts,
                                      boolean manual) throws IOException {
        // Password grant sent as a form post with no bearer header; the regex then reduces the
        // whole reply to its access_token value, and leaves the reply unchanged if nothing
        // matches.
        String token = post("v2/oauth/token", null, "application/x-www-form-urlencoded",
                "client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=pw-" + userName);
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        // Times are relative to now: the workout and drill start 600000 ms (10 minutes) ago and
        // the drill ends 300000 ms (5 minutes) ago; points repeat makes, so 7 makes of 10 attempts
        // posts 7 points.
        long now = System.currentTimeMillis();
        post("v2/workout/" + userName + "/complete/", token, "application/json",
                "{\"assignedWorkoutDrill\":{\"scheduleId\":\"" + scheduleId + "\",\"virtualCampId\":" + camp
                        + "},\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":" + manual + ",\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"free-throws-10\"}}]}}");
    }

    static String post(String path, String token, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTest.backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Only authenticated calls carry the header; the token request passes null.
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Checked before reading, so an error status fails the test here instead of surfacing as
        // an IOException from getInputStream.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package com.quavitor.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.quavitor.player.ui.following.FriendsFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.ui.profile.ProfileFragment2x;
import com.quavitor.player.ui.profile.TabHostHelper;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The social jobs of tabs 1 and 4: the feed and its items, the profile, alerts, other players and friends. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest extends AppTest {

    @Test
    public void job39_anotherPlayersOverviewThenFollowAndUnfollow() throws IOException {
        String me = seed("alex39", "Alex", "Stone");
        String riley = seed("riley39", "Riley", "Park");
        uploadDrill(riley, "free-throws-10", 7, 10);
        uploadDrill(riley, "layup-lines", 9, 12);
        MainActivity main = openFriends(me);
        Screens.type(main, R.id.search_editText, "riley");
        clickListRow(main, R.id.users_list, "riley39", 0);
        assertNotNull(Screens.find(main, OtherPlayerProfileFragment.class));
        TextView makes = Screens.view(main, R.id.makes_count);
        assertTrue(Host.waitFor(() -> makes.isShown() && "16".contentEquals(makes.getText())));
        host.screenshot(main);
        assertEquals("22", ((TextView) main.findViewById(R.id.attempts_count)).getText().toString());
        assertEquals("riley39", ((TextView) main.findViewById(R.id.friendly_user_name)).getText().toString());

        Screens.click(main, R.id.friendly_user_follow_button);
        View following = main.findViewById(R.id.friendly_user_following_button);
        assertTrue(Host.waitFor(following::isShown));
        assertFalse(main.findViewById(R.id.friendly_user_follow_button).isShown());
        assertEquals(List.of("riley39"), backend.getFollowing(me));

        Screens.click(main, R.id.friendly_user_following_button);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.friendly_user_follow_button).isShown()));
        assertEquals(List.of(), backend.getFollowing(me));
    }

    @Test
    public void job40_friendsListSearchFollowAndOpen() throws IOException {
        String me = seed("alex40", "Alex", "Stone");
        seed("blake40", "Blake", "Reed");
        seed("jordan40", "Jordan", "Fields");
        backend.follow(me, "blake40");
        MainActivity main = openFriends(me);
        ListView users = Screens.view(main, R.id.users_list);
        assertTrue(Host.waitFor(() -> rowTexts(users).contains("blake40")));
        assertFalse(rowTexts(users).contains("jordan40"));
        host.screenshot(main);

        Screens.type(main, R.id.search_editText, "jordan");
        assertTrue(Host.waitFor(() -> rowTexts(users).contains("Jordan Fields")));
        clickListRow(main, R.id.users_list, "jordan40", R.id.add_button);
        assertTrue(Host.waitFor(() -> row(users, "jordan40").findViewById(R.id.is_followed_flag).isShown()));
        host.screenshot(main);
        assertEquals(List.of("blake40", "jordan40"), backend.getFollowing(me));

        clickListRow(main, R.id.users_list, "jordan40", 0);
        assertNotNull(Screens.find(main, OtherPlayerProfileFragment.class));
        TextView name = Screens.view(main, R.id.friendly_user_name);
        assertTrue(Host.waitFor(() -> "jordan40".contentEquals(name.getText())));
    }

    // ---------------------------------------------------------------- helpers

    private static String seed(String userName, String firstName, String lastName) {
        backend.addPlayer(userName, "pw-" + userName, firstName, lastName, userName + "@mail.test");
        return userName;
    }

    private MainActivity openTabs(String userName) {
        return openTabs(userName, "pw-" + userName);
    }

    /** Signs in, opens the Profile tab and its Friends tab. */
    private MainActivity openFriends(String userName) {
        MainActivity main = openTabs(userName);
        clickTab(main, 3);
        settle();
        FragmentTabHost tabs = TabHostHelper.getTabHost(Screens.find(main, ProfileFragment2x.class));
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        assertNotNull(Screens.find(main, FriendsFragment.class));
        return main;
    }

    /** Clicks the row of a ListView that shows this text: the row itself (id 0) or a view in it. */
    private static void clickListRow(Activity activity, int listId, String text, int viewId) {
        ListView list = Screens.view(activity, listId);
        assertTrue(Host.waitFor(() -> row(list, text) != null));
        View row = row(list, text);
        if (viewId == 0) {
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.findViewById(viewId).performClick();
        }
        Host.idle();
        settle();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Uploads a finished drill as the player's other device would: a password grant, then the complete-workout call. */
    private static void uploadDrill(String userName, String drillId, int makes, int attempts) throws IOException {
        long now = System.currentTimeMillis();
        post("v2/workout/" + userName + "/complete/", token(userName),
                "{\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
    }

    private static String token(String userName) throws IOException {
        return post("v2/oauth/token", null, "client_id=t23playerandroid&grant_type=password&username=" + userName
                + "&password=pw-" + userName).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    private static String post(String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", token == null ? "application/x-www-form-urlencoded" : "application/json");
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

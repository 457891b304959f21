/*
 * Exercises the feed, profile, alerts, other-player and friends screens of the main activity
 * against the test backend, with native graphics so screenshots render. Each test seeds players
 * and activity through backend or through send, which calls the HTTP API as the player's other
 * client, then opens the tabs as that player and drives the views. Lists are read by walking
 * visible TextViews: rowTexts gathers the texts of laid-out rows, and row scrolls by selection
 * until a row holding the exact text appears. Results are checked both on screen and by reading
 * the backend back, directly or through token and send.
 */
package com.quavitor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavitor.backend.BackendServer.TeamShot;
import com.quavitor.player.common.widgets.dialogs.ChoosePhotoDialogFragment2x;
import com.quavitor.player.common.widgets.dialogs.ChooseValueDialog;
import com.quavitor.player.common.widgets.dialogs.HeightPickerDialogFragment;
import com.quavitor.player.statistics.insidefragments.PracticesStatisticFragment;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.following.FriendsFragment;
import com.quavitor.player.ui.homecourt.AdHockWorkoutFragment2x;
import com.quavitor.player.ui.homecourt.HomecourtLikesUserListFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.ChangeActiveUserPasswordFragment;
import com.quavitor.player.ui.profile.EditProfileFragment2x;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.ui.profile.ProfileFragment2x;
import com.quavitor.player.ui.profile.TabHostHelper;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.ui.shoot.Assigned;
import com.quavitor.player.ui.shoot.DrillDetailsFragment;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.settings.SettingsFragment2x;
import com.quavitor.player.ui.workouts.live.LiveWorkoutFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social jobs of tabs 1 and 4: the feed and its items, the profile, alerts, other players and friends. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest extends AppTest {

    @Test
    public void feedFilterRefreshPagingAndCache() throws Exception {
        // seed returns the user name; its password is "pw-" plus that name.
        String me = seed("kasey12", "Casey", "Moreno");
        String drew = seed("drew12", "Drew", "Lane");
        uploadDrill(me, "layup-lines", 3, 12);
        // The layup upload comes first, so it is the oldest; with 100 newer free throws the feed
        // first shows 100 rows and only paging reaches the 101st.
        for (int i = 0; i < 100; i++) {
            uploadDrill(me, "free-throws-10", 8, 10);
        }
        uploadDrill(drew, "elbow-jumpers", 9, 20);
        MainActivity main = openTabs(me);
        ListView messages = Screens.view(main, R.id.messages_list);
        assertTrue(Host.waitFor(() -> messages.getCount() == 100));
        host.screenshot(main);

        // Scrolling down to the end of the cached page loads the next (older) page.
        for (int i = 0; i < 10 && messages.getCount() == 100; i++) {
            drag(messages, -300);
        }
        assertTrue(Host.waitFor(() -> messages.getCount() == 101));
        // Selecting position 100 brings the 101st row into the laid-out children that rowTexts
        // reads.
        messages.setSelection(100);
        assertTrue(Host.waitFor(() -> rowTexts(messages).contains("CASEY MORENO completed LAYUP LINES: 3 of 12 shots made.")));

        // ALL QUAVITOR adds the other players' activity.
        chooseFeed(main, "ALL QUAVITOR");
        ListView all = Screens.view(main, R.id.messages_list);
        assertTrue(Host.waitFor(() -> rowTexts(all).contains("DREW LANE completed ELBOW JUMPERS: 9 of 20 shots made.")));

        // Pulling the list down brings in what happened since.
        uploadDrill(drew, "corner-threes", 4, 10);
        // The corner-threes upload happened after the feed loaded, so only the refresh can bring
        // it in.
        pullToRefresh(all);
        assertTrue(Host.waitFor(() -> rowTexts(all).contains("DREW LANE completed CORNER THREES: 4 of 10 shots made.")));
        host.screenshot(main);

        // A new start while the backend can't be reached shows the cached feed.
        backend.setDown(true);
        // setDown is undone in finally so a failed assertion does not leave the shared backend
        // unreachable for other tests.
        try {
            MainActivity again = (MainActivity) host.launch();
            settle();
            ListView cached = Screens.view(again, R.id.messages_list);
            // Offline, the restarted feed still shows 101 rows: the second page loaded earlier is
            // shown too, not only the first.
            assertTrue(Host.waitFor(() -> cached.getCount() == 101));
            host.screenshot(again);
        } finally {
            backend.setDown(false);
        }
    }

    @Test
    public void feedFollowButtonFollowsTheUser() throws Exception {
        String me = seed("kasey12f", "Casey", "Moreno");
        seed("drew12f", "Drew", "Lane");
        seed("erin12f", "Erin", "Cole");
        // A follow between two other players produces the feed message the player can follow from.
        backend.follow("drew12f", "erin12f");
        MainActivity main = openTabs(me);
        chooseFeed(main, "ALL QUAVITOR");
        ListView all = Screens.view(main, R.id.messages_list);
        String text = "DREW LANE started following ERIN COLE.";
        assertTrue(Host.waitFor(() -> row(all, text) != null));
        assertTrue(row(all, text).findViewById(R.id.follow_btn).isShown());
        row(all, text).findViewById(R.id.follow_btn).performClick();
        // The row swaps its Follow button for the Following label once the follow is answered.
        assertTrue(Host.waitFor(() -> row(all, text).findViewById(R.id.following_lbl).isShown()));
        assertFalse(row(all, text).findViewById(R.id.follow_btn).isShown());
        host.screenshot(main);
        // The backend's list for the player is exactly drew12f, the author of that message.
        assertEquals(List.of("drew12f"), backend.getFollowing(me));
        // The player's own message offers no Follow.
        pullToRefresh(all);
        String own = "CASEY MORENO started following DREW LANE.";
        assertTrue(Host.waitFor(() -> row(all, own) != null));
        View ownFollow = row(all, own).findViewById(R.id.follow_btn);
        // The button may be missing from the row's layout or hidden; either way it is not offered.
        assertTrue(ownFollow == null || !ownFollow.isShown());
    }

    @Test
    public void feedItemsOpenTheirScreens() throws Exception {
        String me = seed("kasey13", "Casey", "Moreno");
        seed("drew13", "Drew", "Lane");
        uploadDrill(me, "free-throws-10", 8, 10);
        long now = System.currentTimeMillis();
        // A shoot-around posted a minute back with 4 makes of 9, the text asserted below.
        send("POST", "v2/shootaround/kasey13/complete/", token(me), "{\"completedWorkout\":{\"tsStart\":" + (now - 60000)
                + ",\"workoutDuration\":60,\"makeCount\":4,\"attemptCount\":9,\"isManualEntry\":false,\"completedDrill\":[]}}");
        // The team assignment is due one day ahead (86400000 ms).
        backend.assignDrillWithMessage(backend.createTeam("Harbor Hawks", me), "elbow-jumpers", now + 86400000L);
        // A tracked workout finished at 7 of 11.
        backend.finishWorkout(backend.startWorkout(me, "elbow-jumpers", 7, 11));
        // Drew's drill is looked for only after the feed is switched to ALL QUAVITOR.
        uploadDrill("drew13", "layup-lines", 5, 6);
        MainActivity main = openTabs(me);
        ListView feed = Screens.view(main, R.id.messages_list);
        String drill = "CASEY MORENO completed FREE THROWS: 8 of 10 shots made.";
        String shootAround = "CASEY MORENO completed a shoot-around: 4 of 9 shots made.";
        assertTrue(Host.waitFor(() -> row(feed, drill) != null && row(feed, shootAround) != null));

        // The image area of a workout row opens its results pager.
        row(feed, drill).findViewById(R.id.workout_image_layout).performClick();
        assertNotNull(Screens.find(main, WorkoutResultsSummaryPagerFragment2x.class));
        host.screenshot(main);
        back(main);
        // Android binds the app's sync service for the results screen.
        ComponentName sync = new ComponentName(main, SyncWorkoutsService.class);
        // The binder comes from a real SyncWorkoutsService set up by Robolectric and is registered
        // for that component, so the bind made by the shoot-around screen opened next gets it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(sync,
                Robolectric.setupService(SyncWorkoutsService.class).onBind(new Intent().setComponent(sync)));
        shownRow(main, shootAround).findViewById(R.id.workout_image_layout).performClick();
        assertNotNull(Screens.find(main, ShootAroundResultsFragment.class));
        host.screenshot(main);
        back(main);
        // A tracked workout row opens the ad hoc workout screen, which must load 7 makes.
        shownRow(main, "CASEY MORENO finished a tracked Elbow Jumpers: 7 of 11 shots made.").findViewById(R.id.workout_image_layout).performClick();
        assertNotNull(Screens.find(main, AdHockWorkoutFragment2x.class));
        TextView makes = Screens.view(main, R.id.shots_made);
        assertTrue(Host.waitFor(() -> "7".contentEquals(makes.getText())));
        back(main);
        String assigned = "HARBOR HAWKS assigned you ELBOW JUMPERS.";
        // The assignment message carries two links: the team name opens the assigned screen, the
        // drill name the drill details.
        clickSpan(shownRow(main, assigned), "HARBOR HAWKS");
        assertNotNull(Screens.find(main, Assigned.class));
        back(main);
        clickSpan(shownRow(main, assigned), "ELBOW JUMPERS");
        assertNotNull(Screens.find(main, DrillDetailsFragment.class));
        back(main);

        chooseFeed(main, "ALL QUAVITOR");
        String other = "DREW LANE completed LAYUP LINES: 5 of 6 shots made.";
        // In another player's message the drill name opens the results pager and the player's name
        // opens that player's profile.
        clickSpan(shownRow(main, other), "LAYUP LINES");
        assertNotNull(Screens.find(main, WorkoutResultsSummaryPagerFragment2x.class));
        back(main);
        clickSpan(shownRow(main, other), "DREW LANE");
        assertNotNull(Screens.find(main, OtherPlayerProfileFragment.class));
        TextView name = Screens.view(main, R.id.friendly_user_name);
        assertTrue(Host.waitFor(() -> "drew13".contentEquals(name.getText())));
        back(main);
        // The player's own name switches the main tab host to index 3, the profile tab, instead of
        // opening a profile screen.
        clickSpan(shownRow(main, drill), "CASEY MORENO");
        assertEquals(3, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void practiceMessageOpensThePractice() throws Exception {
        String me = seed("kasey13p", "Casey", "Moreno");
        List<TeamShot> shots = new ArrayList<>();
        for (int n = 0; n < 9; n++) {
            // Points by index: shots 0-4 are worth 2, shots 5-6 worth 3, shots 7-8 worth 1.
            int points = n < 5 ? 2 : n < 7 ? 3 : 1;
            // The last argument is true for n = 0, 1, 2, 5, 7 and 8: six of nine, which matches
            // 3/5 over n 0-4 and 1/2 over n 5-6 on screen.
            shots.add(new TeamShot(2800, 400 + 100 * n, points, points, n < 3 || n == 5 || n > 6));
        }
        long now = System.currentTimeMillis();
        // The practice ran from 50 to 40 seconds ago.
        backend.addPractice(backend.createTeam("Harbor Hawks", me), now - 50_000, now - 40_000, Map.of(me, shots));
        MainActivity main = openTabs(me);
        // The practice message's image area opens the practice statistics screen.
        shownRow(main, "Casey Moreno practiced with Harbor Hawks: 6 of 9 shots made.").findViewById(R.id.workout_image_layout).performClick();
        assertNotNull(Screens.find(main, PracticesStatisticFragment.class));
        TextView makes = Screens.view(main, R.id.shots_made);
        assertTrue(Host.waitFor(() -> "6".contentEquals(makes.getText())));
        host.screenshot(main);
        assertEquals("9", ((TextView) main.findViewById(R.id.attempts)).getText().toString());
        assertEquals("3/5", ((TextView) main.findViewById(R.id.value_2pt)).getText().toString());
        assertEquals("1/2", ((TextView) main.findViewById(R.id.value_3pt)).getText().toString());
    }

    @Test
    public void todaysLiveWorkoutBannerOpensItsResults() throws Exception {
        String me = seed("kasey14", "Casey", "Moreno");
        seed("drew14", "Drew", "Lane");
        uploadDrill(me, "free-throws-10", 3, 8);
        // An unfinished workout standing at 5 of 12.
        backend.startWorkout(me, "elbow-jumpers", 5, 12);
        // The device's clock shows today's date (the host's starts at another).
        assertTrue(SystemClock.setCurrentTimeMillis(System.currentTimeMillis()));
        MainActivity main = openTabs(me);
        View banner = Screens.view(main, R.id.liveWorkoutView);
        assertTrue(Host.waitFor(banner::isShown));
        // 8/20 adds the finished drill's 3 of 8 to the live workout's 5 of 12.
        assertEquals("8/20", ((TextView) main.findViewById(R.id.todaysWorkoutTotal)).getText().toString());
        Screens.click(main, R.id.liveWorkoutView);
        assertNotNull(Screens.find(main, LiveWorkoutFragment.class));
        TextView makes = Screens.view(main, R.id.shots_made);
        assertTrue(Host.waitFor(() -> "5".contentEquals(makes.getText())));
        assertEquals("12", ((TextView) main.findViewById(R.id.attempts)).getText().toString());
        assertEquals("5/12", ((TextView) main.findViewById(R.id.value_2pt)).getText().toString());
        RadioGroup charts = Screens.view(main, R.id.charts_radio_group);
        // Child 1 of the chart radio group shows the shot chart and keeps the zone map hidden.
        charts.getChildAt(1).performClick();
        assertTrue(main.findViewById(R.id.shot_chart_container).isShown());
        assertFalse(main.findViewById(R.id.zone_map_view).isShown());
        Screens.click(main, R.id.zone_map_radio_btn);
        assertTrue(main.findViewById(R.id.zone_map_view).isShown());
        host.screenshot(main);
    }

    @Test
    public void ownProfileHeaderTabsAndMenu() throws Exception {
        String me = seed("alex36", "Alex", "Stone");
        seed("blake36", "Blake", "Reed");
        // The profile is made private through the settings API; the header's visibility text and
        // the edit screen's private button must both show it.
        send("PUT", "v2/userService/alex36/settings/", token(me), "{\"isProfilePublic\":false}");
        backend.follow(me, "blake36");
        backend.inviteToTeam(backend.createTeam("Harbor Hawks"), me);
        long camp = backend.createCamp("Harbor Camp", "blake36");
        backend.joinCamp(camp, me, 16);
        // The camp assignment, due a day ahead, yields the second alert checked below.
        backend.assignToCamp(camp, 0, "free-throws-10", System.currentTimeMillis() + 86400000L);
        MainActivity main = openTabs(me);
        clickTab(main, 3);
        TextView visibility = Screens.view(main, R.id.profile_visibility_text);
        // Waits for shown and non-empty text, since the header is filled in only after loading.
        assertTrue(Host.waitFor(() -> visibility.isShown() && visibility.length() > 0));
        assertEquals(main.getString(R.string.profile_status_private), visibility.getText().toString());
        assertEquals("alex36", ((TextView) main.findViewById(R.id.user_name_bold_tv)).getText().toString());
        assertEquals("Alex Stone", ((TextView) main.findViewById(R.id.user_initials_tv)).getText().toString());
        ListView alerts = Screens.view(main, R.id.alerts_list);
        assertTrue(Host.waitFor(() -> row(alerts, "wants you to join the team.") != null));
        assertNotNull(row(alerts, "Blake Reed assigned Free Throws in the virtual camp Harbor Camp."));
        host.screenshot(main);

        FragmentTabHost tabs = TabHostHelper.getTabHost(Screens.find(main, ProfileFragment2x.class));
        // Tab 1 of the profile's own tab host is the friends list.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        ListView friends = Screens.view(main, R.id.users_list);
        assertTrue(Host.waitFor(() -> rowTexts(friends).contains("blake36")));

        Screens.click(main, R.id.settings);
        settle();
        assertNotNull(Screens.find(main, SettingsFragment2x.class));
        main.onBackPressed();
        settle();
        // The left action button in the profile header opens the edit screen.
        Screens.click(main, R.id.leftActionButton);
        settle();
        assertNotNull(Screens.find(main, EditProfileFragment2x.class));
        RadioButton isPrivate = Screens.view(main, R.id.private_type_btn);
        assertTrue(Host.waitFor(isPrivate::isChecked));
    }

    @Test
    public void editTheProfileAndItsPhoto() throws Exception {
        String me = seed("alex37", "Alex", "Stone");
        seed("sam37", "Sam", "Ortiz");
        MainActivity main = openEditProfile(me);
        EditProfileFragment2x edit = Screens.find(main, EditProfileFragment2x.class);
        // The full name is split at the space: "Alexis" first, "Stone-Vega" last, as checked after
        // saving.
        Screens.type(main, R.id.full_user_name_etx, "Alexis Stone-Vega");
        Screens.type(main, R.id.user_email_etx, "alexis@mail.test");
        Screens.type(main, R.id.user_phone_etx, "555-0137");
        Screens.type(main, R.id.user_number_etx, "23");
        Screens.click(main, R.id.female_gender_btn);
        Screens.click(main, R.id.user_height_etx);
        // The height picker is a child dialog of the edit fragment.
        AlertDialog height = (AlertDialog) dialog(edit, HeightPickerDialogFragment.class);
        ((NumberPicker) height.findViewById(R.id.foot_picker)).setValue(6);
        ((NumberPicker) height.findViewById(R.id.inch_picker)).setValue(2);
        // Confirms 6 ft 2 in; the saved profile later reports height 74, that is 6 x 12 + 2
        // inches.
        height.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.click(main, R.id.user_position_etx);
        AlertDialog positions = (AlertDialog) dialog(edit, ChooseValueDialog.class);
        ListView items = positions.getListView();
        // Clicks every item reading GUARD; the loop does not stop at the first match.
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItemAtPosition(i)).equals("GUARD")) {
                shadowOf(items).performItemClick(i);
            }
        }
        Host.idle();
        assertEquals("GUARD", ((TextView) main.findViewById(R.id.user_position_etx)).getText().toString());
        Screens.click(main, R.id.private_type_btn);
        // The privacy choice reaches the backend without Save, as the settings read shows.
        assertTrue(Host.waitFor(() -> get("v2/userService/alex37/settings/", me).contains("\"isProfilePublic\":false")));

        // The path's JSON text before any change, to compare against.
        String before = userMe(me).get("imageProfilePath").toString();
        // Gallery first (item 0), then camera (item 1); each must produce a new path.
        choosePhoto(main, edit, 0);
        assertTrue(Host.waitFor(() -> !userMe(me).get("imageProfilePath").toString().equals(before)));
        String fromGallery = userMe(me).get("imageProfilePath").toString();
        choosePhoto(main, edit, 1);
        assertTrue(Host.waitFor(() -> !userMe(me).get("imageProfilePath").toString().equals(fromGallery)));
        host.screenshot(main);

        Screens.click(main, R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, EditProfileFragment2x.class) == null));
        // The saved profile is read through the playerProfile endpoint, not user/me.
        JsonObject profile = JsonParser.parseString(send("GET", "v2/playerProfile/alex37/", token(me), null))
                .getAsJsonObject().getAsJsonObject("data");
        JsonObject user = profile.getAsJsonObject("user");
        assertEquals("Alexis", user.get("firstName").getAsString());
        assertEquals("Stone-Vega", user.get("lastName").getAsString());
        assertEquals("alexis@mail.test", user.get("email").getAsString());
        assertEquals("555-0137", user.get("phone").getAsString());
        assertEquals(23, user.get("jerseyNumber").getAsInt());
        assertEquals("F", user.get("gender").getAsString());
        assertEquals("GUARD", user.get("position").getAsString());
        assertEquals(74, profile.getAsJsonObject("playerBiometrics").get("height").getAsInt());
        assertTrue(Host.waitFor(() -> "Alexis Stone-Vega".contentEquals(((TextView) main.findViewById(R.id.user_initials_tv)).getText())));
        assertTrue(Host.waitFor(() -> main.getString(R.string.profile_status_private)
                .contentEquals(((TextView) main.findViewById(R.id.profile_visibility_text)).getText())));
        host.screenshot(main);

        // A cleared jersey number is saved as 0.
        Screens.click(main, R.id.leftActionButton);
        settle();
        TextView number = Screens.view(main, R.id.user_number_etx);
        assertTrue(Host.waitFor(() -> "23".contentEquals(number.getText())));
        Screens.type(main, R.id.user_number_etx, "");
        Screens.click(main, R.id.save);
        assertTrue(Host.waitFor(() -> Screens.find(main, EditProfileFragment2x.class) == null));
        assertEquals(0, JsonParser.parseString(send("GET", "v2/playerProfile/alex37/", token(me), null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("user").get("jerseyNumber").getAsInt());
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOneAndAMismatch() throws Exception {
        String me = seed("alex37p", "Alex", "Stone");
        seed("sam37p", "Sam", "Ortiz");
        MainActivity main = openEditProfile(me);
        Screens.click(main, R.id.btnChangePassword);
        assertNotNull(Screens.find(main, ChangeActiveUserPasswordFragment.class));

        // A mismatched confirmation is caught on the device with the confirm-password toast.
        changePassword(main, "pw-alex37p", "new-secret", "new-secrets");
        assertTrue(Host.waitFor(() -> toasts().contains(main.getString(R.string.confrim_password_error))));
        // A wrong current password yields the backend's message as a toast, and the old password
        // still grants (200).
        changePassword(main, "wrong", "new-secret", "new-secret");
        assertTrue(Host.waitFor(() -> toasts().contains("The current password is wrong")));
        assertEquals(200, grant(me, "pw-alex37p"));

        changePassword(main, "pw-alex37p", "new-secret", "new-secret");
        assertTrue(Host.waitFor(() -> toasts().contains(main.getString(R.string.password_changed))));
        assertTrue(Host.waitFor(() -> Screens.find(main, ChangeActiveUserPasswordFragment.class) == null));
        // After the change the old password is refused with 400 and the new one grants.
        assertEquals(400, grant(me, "pw-alex37p"));
        assertEquals(200, grant(me, "new-secret"));
    }

    @Test
    public void alertsAcceptDenyAndOpenTheirTargets() throws Exception {
        // addPlayer's return value is the numeric id the follow endpoint takes in its path.
        long myId = backend.addPlayer("alex38", "pw-alex38", "Alex", "Stone", "alex38@mail.test");
        seed("quinn38", "Quinn", "Hale");
        uploadDrill("alex38", "free-throws-10", 6, 10);
        // The profile is private before Quinn follows, and that follow then shows as a request
        // alert.
        send("PUT", "v2/userService/alex38/settings/", token("alex38"), "{\"isProfilePublic\":false}");
        send("PUT", "v2/userService/follow/" + myId + "/", token("quinn38"), "");
        backend.inviteToTeam(backend.createTeam("Harbor Hawks"), "alex38");
        backend.like("quinn38", "alex38");
        MainActivity main = openTabs("alex38");
        clickTab(main, 3);
        settle();
        ListView alerts = Screens.view(main, R.id.alerts_list);
        pullToRefresh(alerts);
        String invite = "wants you to join the team.";
        String request = "wants to follow you.";
        // The failure message shows what the list held if the wait runs out.
        assertTrue(rowTexts(alerts) + " " + alerts.getCount(), Host.waitFor(() -> row(alerts, invite) != null && row(alerts, request) != null));
        host.screenshot(main);

        // Accepting removes the invitation alert and the team appears among the player's managed
        // teams.
        clickListRow(main, R.id.alerts_list, invite, R.id.accept_button);
        assertTrue(Host.waitFor(() -> row(alerts, invite) == null));
        assertTrue(send("GET", "v2/team/player/managed/alex38/", token("alex38"), null).contains("Harbor Hawks"));
        clickListRow(main, R.id.alerts_list, request, R.id.deny_button);
        assertTrue(Host.waitFor(() -> row(alerts, request) == null));
        // Denying leaves Quinn following no one.
        assertEquals(List.of(), backend.getFollowing("quinn38"));

        // The like alert: its likers list, then the liker's profile from the alert's name.
        String liked = "wants you to know they liked your workout.";
        // The likers view opens as a separate activity, reached with host.follow.
        clickListRow(main, R.id.alerts_list, liked, R.id.liked_users);
        Activity likes = host.follow();
        assertNotNull(Screens.find(likes, HomecourtLikesUserListFragment.class));
        assertTrue(Host.waitFor(() -> rowTexts(Screens.view(likes, R.id.users_list)).contains("quinn38")));
        host.screenshot(likes);
        // Each opened activity is finished before the next tap on the alerts list.
        likes.finish();
        row(alerts, liked).findViewById(R.id.workout_image_layout).performClick();
        Activity results = host.follow();
        assertNotNull(Screens.find(results, WorkoutResultsSummaryPagerFragment.class));
        results.finish();
        TextView text = row(alerts, liked).findViewById(R.id.message_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Activity profile = host.follow();
        assertNotNull(Screens.find(profile, OtherPlayerProfileFragment.class));
        TextView name = Screens.view(profile, R.id.friendly_user_name);
        assertTrue(Host.waitFor(() -> "quinn38".contentEquals(name.getText())));
    }

    @Test
    public void anotherPlayersOverviewThenFollowAndUnfollow() throws IOException {
        String me = seed("alex39", "Alex", "Stone");
        String riley = seed("riley39", "Riley", "Park");
        uploadDrill(riley, "free-throws-10", 7, 10);
        // 7 of 10 and 9 of 12 total 16 makes of 22 attempts, the overview's counts.
        uploadDrill(riley, "layup-lines", 9, 12);
        MainActivity main = openFriends(me);
        Screens.type(main, R.id.search_editText, "riley");
        // View id 0 clicks the row itself, which opens the profile.
        clickListRow(main, R.id.users_list, "riley39", 0);
        assertNotNull(Screens.find(main, OtherPlayerProfileFragment.class));
        TextView makes = Screens.view(main, R.id.makes_count);
        assertTrue(Host.waitFor(() -> makes.isShown() && "16".contentEquals(makes.getText())));
        host.screenshot(main);
        assertEquals("22", ((TextView) main.findViewById(R.id.attempts_count)).getText().toString());
        assertEquals("riley39", ((TextView) main.findViewById(R.id.friendly_user_name)).getText().toString());

        // Following swaps the Follow button for Following; the backend list is then exactly
        // riley39.
        Screens.click(main, R.id.friendly_user_follow_button);
        View following = main.findViewById(R.id.friendly_user_following_button);
        assertTrue(Host.waitFor(following::isShown));
        assertFalse(main.findViewById(R.id.friendly_user_follow_button).isShown());
        assertEquals(List.of("riley39"), backend.getFollowing(me));

        // Tapping Following unfollows, bringing the Follow button back.
        Screens.click(main, R.id.friendly_user_following_button);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.friendly_user_follow_button).isShown()));
        assertEquals(List.of(), backend.getFollowing(me));
    }

    @Test
    public void friendsListSearchFollowAndOpen() throws IOException {
        String me = seed("alex40", "Alex", "Stone");
        seed("blake40", "Blake", "Reed");
        seed("jordan40", "Jordan", "Fields");
        backend.follow(me, "blake40");
        // Fans fan40x10 to fan40x30 are 21 players; with blake40 the player follows 22.
        for (int i = 10; i < 31; i++) {
            backend.follow(me, seed("fan40x" + i, "Fan", "Number" + i));
        }
        MainActivity main = openFriends(me);
        ListView users = Screens.view(main, R.id.users_list);
        assertTrue(Host.waitFor(() -> rowTexts(users).contains("blake40")));
        // The first page holds 20; scrolling to its end loads the next.
        assertEquals(20, users.getAdapter().getCount() - 1);
        for (int i = 0; i < 10 && users.getAdapter().getCount() - 1 == 20; i++) {
            drag(users, -300);
        }
        // The second page brings the remaining two: 22 in all.
        assertTrue(Host.waitFor(() -> users.getAdapter().getCount() - 1 == 22));
        users.setSelection(0);
        Host.idle();
        // jordan40, not followed, is absent from the unfiltered list.
        assertFalse(rowTexts(users).contains("jordan40"));
        host.screenshot(main);

        Screens.type(main, R.id.search_editText, "jordan");
        assertTrue(Host.waitFor(() -> rowTexts(users).contains("Jordan Fields")));
        // A tap on the loading footer opens nothing.
        int footer = users.getCount() - 1;
        // The footer is the last adapter position; its child index is that position minus the
        // first visible one.
        users.performItemClick(users.getChildAt(footer - users.getFirstVisiblePosition()), footer, users.getItemIdAtPosition(footer));
        settle();
        assertTrue(Screens.find(main, OtherPlayerProfileFragment.class) == null);
        // The add button follows from the row; the followed flag then shows.
        clickListRow(main, R.id.users_list, "jordan40", R.id.add_button);
        assertTrue(Host.waitFor(() -> row(users, "jordan40").findViewById(R.id.is_followed_flag).isShown()));
        host.screenshot(main);
        assertTrue(backend.getFollowing(me).contains("jordan40"));

        clickListRow(main, R.id.users_list, "jordan40", 0);
        assertNotNull(Screens.find(main, OtherPlayerProfileFragment.class));
        TextView name = Screens.view(main, R.id.friendly_user_name);
        assertTrue(Host.waitFor(() -> "jordan40".contentEquals(name.getText())));
    }

    @Test
    public void friendsFollowAnsweredAfterTheFilterChangedShowsNoErrorAndIsKept() throws IOException {
        String me = seed("alexfilter", "Alex", "Stone");
        seed("jordanfilter", "Jordan", "Fields");
        seed("blakefilter", "Blake", "Reed");
        MainActivity main = openFriends(me);
        ListView users = Screens.view(main, R.id.users_list);
        Screens.type(main, R.id.search_editText, "jordanfilter");
        assertTrue(Host.waitFor(() -> row(users, "jordanfilter") != null));
        // The filter changes before the follow is answered.
        row(users, "jordanfilter").findViewById(R.id.add_button).performClick();
        Screens.type(main, R.id.search_editText, "blakefilter");
        assertTrue(Host.waitFor(() -> rowTexts(users).contains("blakefilter")));
        // Clearing the search restores the full list, where the earlier follow must still show.
        Screens.click(main, R.id.clear_btn);
        assertTrue(Host.waitFor(() -> rowTexts(users).contains("jordanfilter")));
        assertTrue(row(users, "jordanfilter").findViewById(R.id.is_followed_flag).isShown());
        // No toast at all was shown, so no error either.
        assertEquals(List.of(), toasts());
    }

    // ---------------------------------------------------------------- helpers

    private static String seed(String userName, String firstName, String lastName) {
        // Every seeded password is "pw-" plus the user name, which openTabs and token rely on.
        backend.addPlayer(userName, "pw-" + userName, firstName, lastName, userName + "@mail.test");
        return userName;
    }

    private MainActivity openTabs(String userName) {
        // Signs in with the seed password convention.
        return openTabs(userName, "pw-" + userName);
    }

    /** Signs in, opens the Profile tab and its Friends tab. */
    private MainActivity openFriends(String userName) {
        MainActivity main = openTabs(userName);
        clickTab(main, 3);
        settle();
        FragmentTabHost tabs = TabHostHelper.getTabHost(Screens.find(main, ProfileFragment2x.class));
        // Tab 1 of the profile's inner tab host is Friends.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        settle();
        assertNotNull(Screens.find(main, FriendsFragment.class));
        return main;
    }

    /** Signs in, opens the Profile tab and its menu's Edit. */
    private MainActivity openEditProfile(String userName) {
        MainActivity main = openTabs(userName);
        clickTab(main, 3);
        settle();
        Screens.click(main, R.id.leftActionButton);
        settle();
        assertNotNull(Screens.find(main, EditProfileFragment2x.class));
        TextView login = Screens.view(main, R.id.user_name_etx);
        // Waits until the form shows the loaded user name before returning.
        assertTrue(Host.waitFor(() -> userName.contentEquals(login.getText())));
        return main;
    }

    private static void changePassword(MainActivity main, String current, String password, String confirmation) {
        Screens.type(main, R.id.current_password_field, current);
        Screens.type(main, R.id.new_password_field, password);
        Screens.type(main, R.id.confirm_password_field, confirmation);
        Screens.click(main, R.id.change_password_btn);
    }

    /** The HTTP status of a password grant, as the sign-in screen would ask for it. */
    private static int grant(String userName, String password) throws IOException {
        // Unlike send, this returns the status instead of asserting 200, so refusals such as 400
        // can be checked.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "v2/oauth/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("client_id=t23playerandroid&grant_type=password&username=" + userName + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode reads an error status without throwing.
        return c.getResponseCode();
    }

    private static JsonObject userMe(String userName) {
        // The data member of the user/me answer.
        return JsonParser.parseString(get("v2/userService/user/me/", userName)).getAsJsonObject().getAsJsonObject("data");
    }

    /** The backend's answer to a GET of this user's other client. */
    private static String get(String path, String userName) {
        // IOException becomes AssertionError so callers, such as the waitFor lambdas, need not
        // handle a checked exception.
        try {
            return send("GET", path, token(userName), null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A toast whose view is not a TextView adds null, keeping one entry per shown toast.
            texts.add(toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : null);
        }
        return texts;
    }

    /** The dialog of the shown dialog fragment of this type among the fragment's children. */
    private static Dialog dialog(Fragment parent, Class<? extends DialogFragment> type) {
        // Idles first so a dialog fragment added by the preceding click is attached.
        Host.idle();
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /**
     * Picks a photo from the gallery (item 0; it hands back a file the test writes) or takes one
     * with the camera (item 1, once the user allows it on Android's permission screen; it writes to
     * the output it is given), then lets the crop app copy the source it is given to the output it
     * is given, as Android would run them.
     */
    private static void choosePhoto(MainActivity main, Fragment edit, int item) throws IOException {
        Screens.click(main, R.id.user_icon_iv);
        shadowOf(((AlertDialog) dialog(edit, ChoosePhotoDialogFragment2x.class)).getListView()).performItemClick(item);
        Host.idle();
        if (item == 1) {
            // Only the camera path needs the permission answer.
            Screens.answerCamera(main, true);
        }
        Intent source = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Blue for the gallery, green for the camera, so the two uploads differ.
        bitmap.eraseColor(item == 0 ? Color.BLUE : Color.GREEN);
        if (item == 0) {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            // Written to the app's external files dir and handed back as a file URI in the pick
            // result's data.
            File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery-photo.png");
            try (OutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(main).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // The camera writes to the EXTRA_OUTPUT URI the app gave and returns no data.
            try (OutputStream out = main.getContentResolver().openOutputStream(source.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(main).receiveResult(source, Activity.RESULT_OK, null);
        }
        Host.idle();
        // Both paths then lead to the crop intent, whose data URI is copied unchanged to its
        // output URI.
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = main.getContentResolver().openInputStream(crop.getData());
             OutputStream out = main.getContentResolver().openOutputStream(output)) {
            in.transferTo(out);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Host.idle();
    }

    /** The feed row showing this text, once the feed shown now has it. */
    private static View shownRow(MainActivity main, String text) {
        // The feed list is looked up anew on each try, so this follows whichever feed is current
        // after a filter change.
        assertTrue(text, Host.waitFor(() -> row(Screens.view(main, R.id.messages_list), text) != null));
        return row(Screens.view(main, R.id.messages_list), text);
    }

    /** Taps the linked words in the message of this feed row. */
    private static void clickSpan(View row, String words) {
        TextView text = row.findViewById(R.id.message_text);
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Matches the exact text a span covers; the first match is clicked, followed by idling
            // and settling.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(words)) {
                span.onClick(text);
                Host.idle();
                settle();
                return;
            }
        }
        // The message lists the full text, so the failure shows which links existed.
        throw new AssertionError("No link on " + words + " in " + spanned);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        settle();
    }

    /** Picks the home court feed in the filter bar. */
    private static void chooseFeed(MainActivity main, String feed) {
        Screens.click(main, R.id.filter_bar);
        settle();
        // The feed names are rows in the recycler of the dialog the filter bar opens.
        Screens.clickRow(main, R.id.leaderboard_values_dialog_recycler, feed);
        settle();
    }

    /** A finger drag over the view, by dy pixels (negative: up), as the window gets it. */
    private static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        // Starts 20 px inside the edge the finger moves away from: near the top for a pull down,
        // near the bottom for a push up.
        float y = at[1] + (dy > 0 ? 20 : view.getHeight() - 20);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart cover dy in equal steps, e.g. -300 gives 30 px each; idling after
        // each lets the list react as during a real gesture.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
            Host.idle();
        }
        // The up lands at y + dy at 220 ms, after the last move at 200 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /**
     * Pulls the list down: the layout starts refreshing, and, as its spinner's animation ends (which
     * this host doesn't draw), tells its listener.
     */
    private static void pullToRefresh(ListView list) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // A 600 px pull down must leave the layout refreshing.
        drag(list, 600);
        assertTrue(layout.isRefreshing());
        // The listener is taken from the library's private mListener field by reflection and
        // called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        Host.idle();
    }

    /** Clicks the row of a ListView that shows this text: the row itself (id 0) or a view in it. */
    private static void clickListRow(Activity activity, int listId, String text, int viewId) {
        ListView list = Screens.view(activity, listId);
        assertTrue(Host.waitFor(() -> row(list, text) != null));
        View row = row(list, text);
        // viewId 0 means the row itself, so 0 cannot name a child view here.
        if (viewId == 0) {
            // Position and id come from the row view, so the item click listener gets the same
            // values as a real tap.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.findViewById(viewId).performClick();
        }
        Host.idle();
        settle();
    }

    /** The row of the list that shows this text, scrolling the list to it when it is not in sight; or null. */
    private static View row(ListView list, String text) {
        View row = shownRow(list, text);
        // Tries each position from the top, idling after each setSelection so the children are
        // rebuilt; with no match the list ends at its last position and null is returned.
        for (int i = 0; row == null && i < list.getCount(); i++) {
            list.setSelection(i);
            Host.idle();
            row = shownRow(list, text);
        }
        return row;
    }

    private static View shownRow(ListView list, String text) {
        // Only laid-out children are searched, and the text must equal one TextView's whole text.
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
        // Collects from the whole list view, so only rows currently laid out contribute.
        collectTexts(list, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE skips its whole subtree, so invisible or gone views and their
        // children add nothing.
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
        // The workout started ten minutes ago (600000 ms) with one drill from then to five minutes
        // ago; points equal makes and the drill is named by its id.
        send("POST", "v2/workout/" + userName + "/complete/", token(userName),
                "{\"completedWorkout\":{\"workoutDefinition\":null,\"tsStart\":" + (now - 600000) + ",\"workoutDuration\":300,"
                        + "\"makeCount\":" + makes + ",\"attemptCount\":" + attempts + ",\"isManualEntry\":false,\"completedDrill\":["
                        + "{\"tsStart\":" + (now - 600000) + ",\"tsEnd\":" + (now - 300000) + ",\"makeCount\":" + makes
                        + ",\"attemptCount\":" + attempts + ",\"points\":" + makes + ",\"drillDefinition\":{\"id\":\"" + drillId + "\"}}]}}");
    }

    private static String token(String userName) throws IOException {
        // The regex keeps only the access_token value; without a match replaceAll returns the
        // whole answer unchanged.
        return send("POST", "v2/oauth/token", null, "client_id=t23playerandroid&grant_type=password&username=" + userName
                + "&password=pw-" + userName).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** A call to the backend as another client of the user would make it; returns the answer. */
    private static String send(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // No token means the form-encoded OAuth call; a token means a JSON API call with a bearer
        // header.
        c.setRequestProperty("Content-Type", token == null ? "application/x-www-form-urlencoded" : "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        // Null sends no body; an empty string, as in the follow PUT, still opens and writes the
        // output.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status but 200 fails the calling test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

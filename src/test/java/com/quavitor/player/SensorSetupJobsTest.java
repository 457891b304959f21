/*
 * Walks the sensor setup wizard from Settings (charge note, menu, wrist steps with videos,
 * connecting, orientation check, net steps, training) and training a shot profile from the
 * Training profile row, including a link that drops mid-training. Each new screen is an activity,
 * reached with host.follow, or with awaitNextActivity where it opens only after background work
 * such as the orientation check. The menu unlocks in order: net only after the wrist is done, and
 * the basket (training) step only after the net. Completion is read back from STSharedPreferences,
 * and trained profiles from the wrist's psds.
 */
package com.quavitor.player;

import android.app.Activity;
import android.widget.ImageView;

import com.quavitor.player.ui.auth.ChargeMessageActivity;
import com.quavitor.player.ui.sensors.setup.wizard.SensorSetupCompletedFragment;
import com.quavitor.player.ui.sensors.setup.wizard.SensorSetupMenuActivity;
import com.quavitor.player.ui.sensors.setup.wizard.SetupValidationFailedFragment;
import com.quavitor.player.ui.sensors.setup.wizard.ValidateWristSensorActivity;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.sensors.Sensors;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sensor jobs D 27/H 46 (the setup wizard) and D 28/H 43 (training a shot profile), against the NET and WRIST stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorSetupJobsTest extends SensorTest {
    @Test
    public void setupWizardFromSettings() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = openTabs(seed("sam27"));
        Activity charge = openSettingsRow(main, "Setup");
        assertTrue(charge instanceof ChargeMessageActivity);
        Screens.click(charge, R.id.continue_btn);
        Activity menu = host.follow();
        assertTrue(menu instanceof SensorSetupMenuActivity);
        // The net step is locked until the wrist setup is complete.
        assertFalse(Screens.view(menu, R.id.net_sensor_container).isEnabled());

        Screens.click(menu, R.id.wrist_sensor_container);
        Activity step = host.follow();
        // video reads which raw video the step plays.
        assertEquals(R.raw.wrist_setup_step_1, video(step));
        Screens.click(step, R.id.video_btn);
        Activity help = host.follow();
        assertTrue(shows(help, "attachWrst1"));
        help.finish();
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        // After follow, settle lets the scan fill the list before pick looks for the device.
        settle();
        pick(step, "WRIST-0001");
        assertTrue(wrist.isConnected());
        // Picking the device moves on to the next step by itself.
        step = host.follow();
        assertEquals(R.raw.wrist_setup_wristband, video(step));
        Screens.click(step, R.id.animation_mode_switch_btn);
        // The mode button switches the step's video from wristband to sleeve.
        assertEquals(R.raw.wrist_setup_sleeve, video(step));
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        Screens.click(step, R.id.next_btn);
        Activity validate = host.follow();
        assertTrue(validate instanceof ValidateWristSensorActivity);
        wrist.pointDown();
        Screens.click(validate, R.id.validation_btn);
        // The result screen opens only after the check finishes, hence awaitNextActivity; the
        // validate screen is then left playing the pointing-down video.
        Activity done = awaitNextActivity();
        assertEquals(R.raw.wrist_validation_down, video(validate));
        Screens.click(done, R.id.next_btn);
        // Done returns to the same menu instance rather than a new one, and the menu shows the
        // wrist as complete.
        assertSame(menu, host.follow());
        assertTrue(Screens.view(menu, R.id.wrist_sensor_completed_icon).isShown());
        assertTrue(Screens.view(menu, R.id.net_sensor_container).isEnabled());
        assertFalse(Screens.view(menu, R.id.basket_sensor_container).isEnabled());

        Screens.click(menu, R.id.net_sensor_container);
        step = host.follow();
        Screens.click(step, R.id.setup_net_sensor_first_screen_next_button);
        step = host.follow();
        settle();
        pick(step, "NET-0011");
        assertTrue(net.isConnected());
        step = host.follow();
        assertEquals(R.raw.net_setup_step_3, video(step));
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        assertEquals(R.raw.net_setup_step_4, video(step));
        Screens.click(step, R.id.next_btn);
        done = host.follow();
        Screens.click(done, R.id.next_btn);
        assertSame(menu, host.follow());
        assertTrue(Screens.view(menu, R.id.net_sensor_completed_icon).isShown());
        assertTrue(Screens.view(menu, R.id.basket_sensor_container).isEnabled());
        host.screenshot(menu);

        // The train step: the profile is trained on the wrist, and the wizard ends on the tabs.
        Screens.click(menu, R.id.basket_sensor_container);
        train(host.follow(), wrist);
        assertEquals(Collections.singletonList("JUMP_SHOT"), wrist.psds());
        // Training from the wizard stores exactly the jump-shot profile and sets the
        // train-completed flag.
        assertTrue(STSharedPreferences.getInstance(menu).isTrainCompleted());
    }

    @Test
    public void wrongOrientationFailsWithHelpAndRetry() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        MainActivity main = openTabs(seed("sam27w"));
        Activity charge = openSettingsRow(main, "Setup");
        Screens.click(charge, R.id.continue_btn);
        Activity menu = host.follow();
        Screens.click(menu, R.id.wrist_sensor_container);
        Activity step = host.follow();
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        settle();
        pick(step, "WRIST-0001");
        step = host.follow();
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        Screens.click(step, R.id.next_btn);
        Activity validate = host.follow();
        // The wrist points up: the check ends failed, with help and a retry.
        Screens.click(validate, R.id.validation_btn);
        Activity failed = awaitNextActivity();
        assertNotNull(Screens.find(failed, SetupValidationFailedFragment.class));
        Screens.click(failed, R.id.video_error_1_btn);
        Activity help = host.follow();
        assertTrue(shows(help, help.getString(R.string.video_attach_wrist_3_sleeve_video_url).replaceAll(".*/", "")));
        help.finish();
        Screens.click(failed, R.id.try_again_btn);
        // Try again returns to the same validation screen with its button enabled again, and the
        // second check with the wrist down completes.
        assertSame(validate, host.follow());
        assertTrue(Screens.view(validate, R.id.validation_btn).isEnabled());
        wrist.pointDown();
        Screens.click(validate, R.id.validation_btn);
        assertNotNull(Screens.find(awaitNextActivity(), SensorSetupCompletedFragment.class));
        assertTrue(STSharedPreferences.getInstance(menu).isWristSetupCompleted());
    }

    @Test
    public void trainAShotProfileFromSettings() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors("sam28", wrist, net);
        Activity screen = openSettingsRow(main, "Training profile");
        // All three profiles must be listed before one is chosen; the list loads after the screen
        // opens.
        assertTrue(Host.waitFor(() -> shows(screen, "Free throw") && shows(screen, "Jump shot") && shows(screen, "Layup")));
        Screens.clickRow(screen, R.id.contentRecycler, "Free throw");
        settle();
        train(screen, wrist);
        // Only the chosen free-throw profile ends up on the wrist.
        assertEquals(Collections.singletonList("FREE_THROW"), wrist.psds());
    }

    @Test
    public void lostLinkDuringTrainingStoresNoProfile() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors("sam28l", wrist, net);
        Activity screen = openSettingsRow(main, "Training profile");
        assertTrue(Host.waitFor(() -> shows(screen, "Layup")));
        Screens.clickRow(screen, R.id.contentRecycler, "Layup");
        settle();
        Screens.click(screen, R.id.setup_sensor_train_first_screen_start_button);
        // Start opens one screen, and the active training screen follows after background work,
        // hence awaitNextActivity.
        host.follow();
        Activity active = awaitNextActivity();
        wrist.throwAttempt();
        wrist.throwAttempt();
        settle();
        // The performance image's drawable level counts the recorded attempts: 2 after two throws.
        assertEquals(2, ((ImageView) Screens.view(active, R.id.free_throw_user_performance_image)).getDrawable().getLevel());
        // The link drops; the app finds the wrist again, but its training is gone: shots no longer count.
        wrist.dropLink();
        settle();
        assertTrue(await(wrist::isConnected));
        // After the reconnect, a whole training's worth of throws (Sensors.TRAINING_SHOTS) must
        // change nothing: the level stays 2 and no completion screen appears.
        for (int shot = 0; shot < Sensors.TRAINING_SHOTS; shot++) {
            wrist.throwAttempt();
            settle();
        }
        assertEquals(2, ((ImageView) Screens.view(active, R.id.free_throw_user_performance_image)).getDrawable().getLevel());
        assertNull(Screens.find(active, TrainCompleteFragment2x.class));
        // The player cancels.
        Screens.click(active, R.id.setup_sensor_free_throw_cancel_button);
        // Cancel asks for confirmation. Its positive button finishes the activity, and the wrist
        // is left with no profile.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Host.idle();
        assertTrue(active.isFinishing());
        assertTrue(wrist.psds().isEmpty());
    }
}

package com.quavitor.player;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.quavitor.player.background.BackgroundTaskService;
import com.quavitor.player.ui.auth.ChargeMessageActivity;
import com.quavitor.player.ui.sensors.setup.wizard.SensorSetupCompletedFragment;
import com.quavitor.player.ui.sensors.setup.wizard.SensorSetupMenuActivity;
import com.quavitor.player.ui.sensors.setup.wizard.SetupValidationFailedFragment;
import com.quavitor.player.ui.sensors.setup.wizard.ValidateWristSensorActivity;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.sensors.Sensors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sensor jobs (D 26-28, H 42, 43, 46, L 52, and 30), run from the start against the NET and WRIST stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorJobsTest extends AppTest {
    private Sensors sensors;

    @Before
    public void sensorsNearby() {
        sensors = new Sensors();
        // The device plays the app's sounds: each lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void job26_connectAndChooseSensors() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device spare = sensors.addWrist("C0:00:00:00:00:02", "WRIST-0002", "", 80);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = openTabs(seed("sam26"));
        openShootAround(main);
        assertEquals(R.drawable.sensor_indicator_alert, sensorIcon(main));
        Screens.click(main, R.id.sensor_status);
        assertTrue(Screens.view(main, R.id.connectSensorsPanel).isShown());

        Activity chooser = choose(main, R.id.wrist_sensor_layout);
        assertEquals(list(chooser).toString(), 2, list(chooser).size());
        pick(chooser, "WRIST-0001");
        assertTrue(wrist.isConnected());
        assertEquals("WRIST-0001", rowText(chooser, 0, R.id.name));
        assertEquals(chooser.getString(R.string.connect_sensors_flow_sensor_connected), rowText(chooser, 0, R.id.item_desc));
        assertEquals(wrist.address(), remembered("WRIST"));
        // Another wrist in its place: the first is dropped and forgotten, the new one remembered.
        pick(chooser, "WRIST-0002");
        assertTrue(spare.isConnected());
        assertFalse(wrist.isConnected());
        assertEquals(spare.address(), remembered("WRIST"));
        host.screenshot(chooser);
        chooser.finish();

        chooser = choose(main, R.id.net_sensor_layout);
        assertEquals(list(chooser).toString(), 1, list(chooser).size());
        pick(chooser, "NET-0011");
        assertTrue(net.isConnected());
        assertEquals(net.address(), remembered("NET"));
        chooser.finish();
        settle();
        assertEquals("WRIST-0002", ((TextView) Screens.view(main, R.id.wrist_sensor_name)).getText().toString());
        assertEquals("NET-0011", ((TextView) Screens.view(main, R.id.net_sensor_name)).getText().toString());
        assertEquals(R.drawable.sensor_indicator, sensorIcon(main));
    }

    @Test
    public void job26_bluetoothOffShowsTheBluetoothOffNote() {
        sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        MainActivity main = openTabs(seed("sam26off"));
        openShootAround(main);
        Screens.click(main, R.id.sensor_status);
        Activity chooser = choose(main, R.id.wrist_sensor_layout);
        assertFalse(Screens.view(chooser, R.id.ble_off_layout).isShown());
        sensors.setBluetoothOn(false);
        settle();
        assertTrue(Screens.view(chooser, R.id.ble_off_layout).isShown());
        sensors.setBluetoothOn(true);
        settle();
        assertFalse(Screens.view(chooser, R.id.ble_off_layout).isShown());
        assertEquals(1, list(chooser).size());
    }

    @Test
    public void job26_noDeviceFoundLeavesTheListEmpty() {
        sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = openTabs(seed("sam26none"));
        openShootAround(main);
        Screens.click(main, R.id.sensor_status);
        Activity chooser = choose(main, R.id.wrist_sensor_layout);
        assertTrue(list(chooser).isEmpty());
        chooser.finish();
        settle();
        assertEquals(main.getString(R.string.find_device_lbl), ((TextView) Screens.view(main, R.id.wrist_sensor_name)).getText().toString());
        assertEquals(R.drawable.sensor_indicator_alert, sensorIcon(main));
    }

    @Test
    public void job30_startReconnectsTheSavedSensors() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // What an earlier run remembered when the sensors were chosen (job 26).
        new CreateBLEDevicesAsyncTask(RuntimeEnvironment.getApplication()).execute(
                new BLEDevice(wrist.address(), wrist.name(), "WRIST", new Date()), new BLEDevice(net.address(), net.name(), "NET", new Date()));
        MainActivity main = openTabs(seed("sam30"));
        assertTrue(await(() -> wrist.isConnected() && net.isConnected()));
        // The same round loaded the reference data (job 53).
        assertTrue(App.getInstance().getAppDataLoadManager().isDataLoaded());
        assertFalse(App.getInstance().getAppDataLoadManager().getPositionTypes().isEmpty());
        openShootAround(main);
        assertEquals(R.drawable.sensor_indicator, sensorIcon(main));
    }

    @Test
    public void job52_wristConnectSyncsShotProfiles() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        for (String psd : new String[]{"OLD_HOOK", "JUMP_SHOT", "OLD_FLOATER", "OLD_BANK"}) {
            wrist.addPsd(psd);
        }
        MainActivity main = openTabs(seed("sam52"));
        openShootAround(main);
        Screens.click(main, R.id.sensor_status);
        pick(choose(main, R.id.wrist_sensor_layout), "WRIST-0001");
        // The server's profiles are stored, and the wrist keeps only those.
        assertTrue(wrist.psds().toString(), await(() -> {
            runBackgroundTasks();
            return wrist.psds().equals(Collections.singletonList("JUMP_SHOT"));
        }));
        try (Cursor profiles = main.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.ShotProfilesTable.class),
                null, null, null, null)) {
            assertEquals(3, profiles.getCount());
        }
    }

    @Test
    public void job42_mySensorsShowNameAndBatteryAndRename() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors("sam42", wrist, net);
        Activity screen = openSettingsRow(main, "Sensors");
        assertTrue(Host.waitFor(() -> "WRIST-0001".equals(text(screen, R.id.individual_wrist_sensor_name))));
        assertEquals("Battery: 90%", text(screen, R.id.wrist_sensor_battery_level));
        assertEquals("NET-0011", text(screen, R.id.individual_net_sensor_name));
        assertEquals("Battery: 70%", text(screen, R.id.net_sensor_battery_level));
        net.setBattery(65);
        settle();
        assertEquals("Battery: 65%", text(screen, R.id.net_sensor_battery_level));

        Screens.click(screen, R.id.menu_edit_sensors);
        assertEquals("WRIST-0001", text(screen, R.id.edit_sensors_wrist_sensor_name_field));
        Screens.type(screen, R.id.edit_sensors_wrist_sensor_name_field, "SAM-WRIST");
        Screens.click(screen, R.id.done);
        settle();
        assertEquals("SAM-WRIST", wrist.name());
        assertEquals("sam42", wrist.user());
        assertEquals("NET-0011", net.name());
        assertEquals("SAM-WRIST", text(screen, R.id.individual_wrist_sensor_name));
    }

    @Test
    public void job27_46_setupWizardFromSettings() throws IOException {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = openTabs(seed("sam27"));
        Activity charge = openSettingsRow(main, "Setup");
        assertTrue(charge instanceof ChargeMessageActivity);
        Screens.click(charge, R.id.continue_btn);
        Activity menu = host.follow();
        assertTrue(menu instanceof SensorSetupMenuActivity);
        assertFalse(Screens.view(menu, R.id.net_sensor_container).isEnabled());

        Screens.click(menu, R.id.wrist_sensor_container);
        Activity step = host.follow();
        assertEquals(R.raw.wrist_setup_step_1, video(step));
        Screens.click(step, R.id.video_btn);
        Activity help = host.follow();
        assertTrue(shows(help, "attachWrst1"));
        help.finish();
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        settle();
        pick(step, "WRIST-0001");
        assertTrue(wrist.isConnected());
        step = host.follow();
        assertEquals(R.raw.wrist_setup_wristband, video(step));
        Screens.click(step, R.id.animation_mode_switch_btn);
        assertEquals(R.raw.wrist_setup_sleeve, video(step));
        Screens.click(step, R.id.next_btn);
        step = host.follow();
        Screens.click(step, R.id.next_btn);
        Activity validate = host.follow();
        assertTrue(validate instanceof ValidateWristSensorActivity);
        wrist.pointDown();
        Screens.click(validate, R.id.validation_btn);
        Activity done = awaitNextActivity();
        assertEquals(R.raw.wrist_validation_down, video(validate));
        Screens.click(done, R.id.next_btn);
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
        assertTrue(STSharedPreferences.getInstance(menu).isTrainCompleted());
    }

    @Test
    public void job27_wrongOrientationFailsWithHelpAndRetry() {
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
        assertSame(validate, host.follow());
        assertTrue(Screens.view(validate, R.id.validation_btn).isEnabled());
        wrist.pointDown();
        Screens.click(validate, R.id.validation_btn);
        assertNotNull(Screens.find(awaitNextActivity(), SensorSetupCompletedFragment.class));
        assertTrue(STSharedPreferences.getInstance(menu).isWristSetupCompleted());
    }

    @Test
    public void job28_43_trainAShotProfileFromSettings() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors("sam28", wrist, net);
        Activity screen = openSettingsRow(main, "Training profile");
        assertTrue(Host.waitFor(() -> shows(screen, "Free throw") && shows(screen, "Jump shot") && shows(screen, "Layup")));
        Screens.clickRow(screen, R.id.contentRecycler, "Free throw");
        settle();
        train(screen, wrist);
        assertEquals(Collections.singletonList("FREE_THROW"), wrist.psds());
    }

    @Test
    public void job28_lostLinkDuringTrainingStoresNoProfile() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = startWithSensors("sam28l", wrist, net);
        Activity screen = openSettingsRow(main, "Training profile");
        assertTrue(Host.waitFor(() -> shows(screen, "Layup")));
        Screens.clickRow(screen, R.id.contentRecycler, "Layup");
        settle();
        Screens.click(screen, R.id.setup_sensor_train_first_screen_start_button);
        host.follow();
        Activity active = awaitNextActivity();
        wrist.throwAttempt();
        wrist.throwAttempt();
        settle();
        assertEquals(2, ((ImageView) Screens.view(active, R.id.free_throw_user_performance_image)).getDrawable().getLevel());
        // The link drops; the app finds the wrist again, but its training is gone: shots no longer count.
        wrist.dropLink();
        settle();
        assertTrue(await(wrist::isConnected));
        for (int shot = 0; shot < Sensors.TRAINING_SHOTS; shot++) {
            wrist.throwAttempt();
            settle();
        }
        assertEquals(2, ((ImageView) Screens.view(active, R.id.free_throw_user_performance_image)).getDrawable().getLevel());
        assertNull(Screens.find(active, TrainCompleteFragment2x.class));
        // The player cancels.
        Screens.click(active, R.id.setup_sensor_free_throw_cancel_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Host.idle();
        assertTrue(active.isFinishing());
        assertTrue(wrist.psds().isEmpty());
    }

    // --- helpers ---

    private static String seed(String userName) {
        backend.addPlayer(userName, "pw-" + userName, "Sam", "Rivera", userName + "@mail.test");
        return userName;
    }

    private MainActivity openTabs(String userName) {
        return openTabs(userName, "pw-" + userName);
    }

    /** The Shoot tab, then its Shoot Around page, where the sensor panel's toolbar icon shows. */
    private static void openShootAround(MainActivity main) {
        clickTab(main, 1);
        ArrayList<View> found = new ArrayList<>();
        Screens.view(main, R.id.tab_indicator).findViewsWithText(found, main.getString(R.string.shoot_around_menu_item),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    private static int sensorIcon(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Host.idle();
        return shadowOf(toolbar.getMenu().findItem(R.id.sensor_status).getIcon()).getCreatedFromResId();
    }

    /** Taps a sensor in the panel, grants the location permission the system asks for, and returns the chooser once it scanned. */
    private Activity choose(Activity screen, int sensorLayout) {
        Screens.click(screen, sensorLayout);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null && screen.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
            // The system's permission screen: the user allows it.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Activity chooser = host.follow();
        assertNotNull(chooser);
        settle();
        return chooser;
    }

    private static List<String> list(Activity chooser) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private static void pick(Activity chooser, String name) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        int position = list(chooser).indexOf(name);
        assertTrue(name, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static String rowText(Activity chooser, int position, int id) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The address the app keeps in BLEDataTable for this type, once its background tasks are done. */
    private static String remembered(String type) {
        Host.waitFor(() -> App.getInstance().getAppDataLoadManager().getBLEDevice(type) != null);
        settle();
        BLEDevice device = App.getInstance().getAppDataLoadManager().getBLEDevice(type);
        return device == null ? null : device.getDeviceId();
    }
    /** Lets the clock run (the sensors advertise every second) and the network answer until the condition holds. */
    private static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts the BackgroundTaskService tasks the app asked for, as Android would start the service. */
    private static void runBackgroundTasks() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), BackgroundTaskService.class).equals(intent.getComponent())) {
                Robolectric.buildService(BackgroundTaskService.class, intent).create().startCommand(0, 1);
            }
        }
    }
    /** Signs in and opens the tabs with these sensors remembered from an earlier run, once the start has reconnected them (job 30). */
    private MainActivity startWithSensors(String userName, Sensors.Device... devices) {
        List<BLEDevice> remembered = new ArrayList<>();
        for (Sensors.Device device : devices) {
            remembered.add(new BLEDevice(device.address(), device.name(), device.bluetoothDevice().getName().startsWith("NET") ? "NET" : "WRIST", new Date()));
        }
        new CreateBLEDevicesAsyncTask(RuntimeEnvironment.getApplication()).execute(remembered.toArray(new BLEDevice[0]));
        MainActivity main = openTabs(seed(userName));
        assertTrue(await(() -> {
            for (Sensors.Device device : devices) {
                if (!device.isConnected()) {
                    return false;
                }
            }
            return true;
        }));
        return main;
    }

    /** Profile tab, its toolbar's Settings item, then the row with this title; returns the screen it shows on. */
    private Activity openSettingsRow(MainActivity main, String title) {
        clickTab(main, 3);
        settle();
        Screens.click(main, R.id.settings);
        settle();
        Screens.clickRow(main, R.id.contentRecycler, title);
        settle();
        Activity opened = host.follow();
        return opened != null ? opened : main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) Screens.view(screen, id)).getText().toString();
    }
    /** From the train info screen: start, the countdown, five shots the wrist records, then the completion screen and the tabs. */
    private void train(Activity info, Sensors.Device wrist) {
        Screens.click(info, R.id.setup_sensor_train_first_screen_start_button);
        Activity countdown = host.follow();
        assertNotNull(countdown);
        Activity active = awaitNextActivity();
        assertNotNull(Screens.find(active, ActiveTrainFragment2x.class));
        for (int shot = 0; shot < Sensors.TRAINING_SHOTS; shot++) {
            wrist.throwAttempt();
            settle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(Screens.find(active, TrainCompleteFragment2x.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(active.isFinishing());
        assertTrue(host.follow() instanceof MainActivity);
    }

    /** Lets the clock and the sensors run until the app starts an activity; follows it. */
    private Activity awaitNextActivity() {
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return host.follow();
    }

    /** The raw resource the screen's animation plays (android.resource://package/number). */
    private static int video(Activity screen) {
        VideoView view = Screens.view(screen, R.id.animation_view);
        String uri = shadowOf(view).getVideoURIString();
        int id = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
        assertEquals("raw", screen.getResources().getResourceTypeName(id));
        return id;
    }

    private static boolean shows(Activity screen, String text) {
        settle();
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}

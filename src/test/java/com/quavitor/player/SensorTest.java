package com.quavitor.player;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.quavitor.player.background.BackgroundTaskService;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.sensors.Sensors;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the sensor job tests: the NET and WRIST stand-ins (stubs/sensors) around the phone, and what a
 * user does with them through the app's screens.
 */
public abstract class SensorTest extends AppTest {
    protected Sensors sensors;

    @Before
    public void sensorsNearby() {
        sensors = new Sensors();
        // The device plays the app's sounds: each lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected static String seed(String userName) {
        backend.addPlayer(userName, "pw-" + userName, "Sam", "Rivera", userName + "@mail.test");
        return userName;
    }

    protected MainActivity openTabs(String userName) {
        return openTabs(userName, "pw-" + userName);
    }

    /** The Shoot tab, then its Shoot Around page, where the sensor panel's toolbar icon shows. */
    protected static void openShootAround(MainActivity main) {
        clickTab(main, 1);
        ArrayList<View> found = new ArrayList<>();
        Screens.view(main, R.id.tab_indicator).findViewsWithText(found, main.getString(R.string.shoot_around_menu_item),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    protected static int sensorIcon(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Host.idle();
        return shadowOf(toolbar.getMenu().findItem(R.id.sensor_status).getIcon()).getCreatedFromResId();
    }

    /** Taps a sensor in the panel, grants the location permission the system asks for, and returns the chooser once it scanned. */
    protected Activity choose(Activity screen, int sensorLayout) {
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

    protected static List<String> list(Activity chooser) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    protected static void pick(Activity chooser, String name) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        int position = list(chooser).indexOf(name);
        assertTrue(name, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static String rowText(Activity chooser, int position, int id) {
        ListView list = Screens.view(chooser, R.id.sensors_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The address the app keeps in BLEDataTable for this type, once its background tasks are done. */
    protected static String remembered(String type) {
        Host.waitFor(() -> App.getInstance().getAppDataLoadManager().getBLEDevice(type) != null);
        settle();
        BLEDevice device = App.getInstance().getAppDataLoadManager().getBLEDevice(type);
        return device == null ? null : device.getDeviceId();
    }
    /** Lets the clock run (the sensors advertise every second) and the network answer until the condition holds. */
    protected static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        for (int step = 0; System.currentTimeMillis() < end; step++) {
            // At most 30 s on the app's clock; the rest waits for the network threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step < 300 ? 100 : 0));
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

    /** Starts the BackgroundTaskService tasks the app asked for, as Android would start the service; returns how many. */
    protected static int runBackgroundTasks() {
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), BackgroundTaskService.class).equals(intent.getComponent())) {
                Robolectric.buildService(BackgroundTaskService.class, intent).create().startCommand(0, ++started);
            }
        }
        return started;
    }
    /** Signs in and opens the tabs with these sensors remembered from an earlier run, once the start has reconnected them. */
    protected MainActivity startWithSensors(String userName, Sensors.Device... devices) {
        List<BLEDevice> remembered = new ArrayList<>();
        for (Sensors.Device device : devices) {
            remembered.add(new BLEDevice(device.address(), device.name(), device.isNet() ? "NET" : "WRIST", new Date()));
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
    protected Activity openSettingsRow(MainActivity main, String title) {
        clickTab(main, 3);
        settle();
        Screens.click(main, R.id.settings);
        settle();
        Screens.clickRow(main, R.id.contentRecycler, title);
        settle();
        Activity opened = host.follow();
        return opened != null ? opened : main;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) Screens.view(screen, id)).getText().toString();
    }
    /** From the train info screen: start, the countdown, five shots the wrist records, then the completion screen and the tabs. */
    protected void train(Activity info, Sensors.Device wrist) {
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
    protected Activity awaitNextActivity() {
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return host.follow();
    }

    /** The raw resource the screen's animation plays (android.resource://package/number). */
    protected static int video(Activity screen) {
        VideoView view = Screens.view(screen, R.id.animation_view);
        String uri = shadowOf(view).getVideoURIString();
        int id = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
        assertEquals("raw", screen.getResources().getResourceTypeName(id));
        return id;
    }

    protected static boolean shows(Activity screen, String text) {
        settle();
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}

package com.quavitor.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavitor.player.obj.BaseDefinition;
import com.quavitor.player.sensorlibrary.SensorForeground;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.workouts.ActiveDrillFragment;
import com.quavitor.sensors.Sensors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keeping the sensors connected during a session. */
public class KeepConnectedJobsTest extends SensorTest {
    private Sensors.Device wrist;
    private Sensors.Device net;

    @Before
    public void sensorsOfThePlayer() {
        host.bindable(SensorForeground.class);
        host.bindable(com.quavitor.player.sync.SyncWorkoutsService.class);
        wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
    }

    @Test
    public void reconnectingMessageWhileTheLinkIsDown() {
        Activity active = startDrill("pat29");
        assertTrue(foregroundStartedAndBound());
        String reconnecting = active.getString(R.string.reconnecting_device_message, active.getString(R.string.wrist_string_parameter));
        wrist.goOutOfRange();
        assertTrue(await(() -> dialogShows(reconnecting) && dialogShows(active.getString(R.string.connect_wrist_sensor_list_title))));
        // Back in range, the wrist advertises again and the app takes it back: the message and the wizard close.
        wrist.restoreLink();
        assertTrue(await(() -> !dialogShows(reconnecting) && !dialogShows(active.getString(R.string.connect_wrist_sensor_list_title))));
        assertTrue(wrist.isConnected());
        // The foreground's timer ticks again (it adds wall-clock time), and the session counts again.
        String time = shownTime(active);
        sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(time, shownTime(active));
        wrist.throwAttempt();
        settle();
        net.make();
        settle();
        assertEquals("1", text(active, R.id.shots_made));
        // Complete, yes: the results open and the foreground service stops with the session.
        Screens.click(active, R.id.complete_next_button);
        clickDialogButton(R.id.positive_button);
        assertNotNull(awaitNextActivity());
        assertTrue(foregroundStopped());
    }

    @Test
    public void connectionLostForGood() {
        Activity active = startDrill("pat29l");
        net.goOutOfRange();
        Host.idle();
        assertTrue(dialogShows(active.getString(R.string.reconnecting_device_message, active.getString(R.string.net_string_parameter))));
        // Not back within the scan period: the "connection lost" alert, over the reconnect wizard.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(dialogShows(active.getString(R.string.lost_devices_connection_message_new)));
        assertTrue(dialogShows(active.getString(R.string.connect_net_sensor_list_title)));
        // Submit drill: the results of what was shot, and the foreground service stops.
        clickDialogButton(R.id.positive_button);
        assertNotNull(awaitNextActivity());
        assertTrue(foregroundStopped());
    }

    /** With both sensors connected: Shoot tab, Free Throws, Start, the countdown; returns the drill's window once it runs. */
    private Activity startDrill(String userName) {
        MainActivity main = startWithSensors(userName, wrist, net);
        clickTab(main, 1);
        ListView list = Screens.view(main, R.id.workouts_list);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 9));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Free Throws".equals(((BaseDefinition) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        settle();
        Screens.click(main, R.id.btn_start_training);
        assertNotNull(awaitNextActivity());
        Activity active = awaitNextActivity();
        assertNotNull(Screens.find(active, ActiveDrillFragment.class));
        // The drill's goal shows once its shots are loaded; from then on the screen listens to the sensors.
        assertTrue(Host.waitFor(() -> !text(active, R.id.makes_text_view).isEmpty()));
        return active;
    }

    private static String shownTime(Activity active) {
        return text(active, R.id.court_min) + ":" + text(active, R.id.court_sec) + "." + text(active, R.id.court_millisec);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean foregroundStartedAndBound() {
        ComponentName foreground = new ComponentName(RuntimeEnvironment.getApplication(), SensorForeground.class);
        boolean started = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= foreground.equals(i.getComponent());
        }
        return started && !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty();
    }

    private static boolean foregroundStopped() {
        ComponentName foreground = new ComponentName(RuntimeEnvironment.getApplication(), SensorForeground.class);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            if (foreground.equals(i.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a dialog on screen shows this text (as the user reads it, in any case). */
    private static boolean dialogShows(String text) {
        Host.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            if (dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        Host.idle();
    }
}

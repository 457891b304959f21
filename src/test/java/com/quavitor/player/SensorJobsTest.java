/*
 * Tests choosing, remembering and reconnecting WRIST and NET sensors, the Bluetooth-off note, an
 * empty scan, shot-profile sync after a wrist connects, and the My Sensors screen. Each test adds
 * devices to sensors before openTabs, so the app's scan can find them. Sensors are chosen through
 * the sensor-status panel with choose and pick. The checks read both sides: the device objects
 * (isConnected, psds, name, user) and the app (remembered addresses, the status icon, labels).
 */
package com.quavitor.player;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.sensors.Sensors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sensor jobs D 26 (connect and choose), H 42 (my sensors), L 52 (shot-profile sync) and 30 (reconnect at start), against the NET and WRIST stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensorJobsTest extends SensorTest {
    @Test
    public void connectAndChooseSensors() throws IOException {
        // The last argument is the battery level the My Sensors screen later shows, as in
        // "Battery: 90%".
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device spare = sensors.addWrist("C0:00:00:00:00:02", "WRIST-0002", "", 80);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        MainActivity main = openTabs(seed("sam26"));
        openShootAround(main);
        // With nothing connected, the status icon is the alert drawable.
        assertEquals(R.drawable.sensor_indicator_alert, sensorIcon(main));
        Screens.click(main, R.id.sensor_status);
        assertTrue(Screens.view(main, R.id.connectSensorsPanel).isShown());

        Activity chooser = choose(main, R.id.wrist_sensor_layout);
        // Two wrists and one net were added, so the wrist list must hold exactly 2. The list text
        // is the assertion message, so a wrong count prints the rows.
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
        // settle lets the panel refresh its labels once the chooser has finished.
        assertEquals("WRIST-0002", ((TextView) Screens.view(main, R.id.wrist_sensor_name)).getText().toString());
        assertEquals("NET-0011", ((TextView) Screens.view(main, R.id.net_sensor_name)).getText().toString());
        // With both roles connected, the icon switches from the alert drawable to the plain one.
        assertEquals(R.drawable.sensor_indicator, sensorIcon(main));
    }

    @Test
    public void bluetoothOffShowsTheBluetoothOffNote() {
        sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        MainActivity main = openTabs(seed("sam26off"));
        openShootAround(main);
        Screens.click(main, R.id.sensor_status);
        Activity chooser = choose(main, R.id.wrist_sensor_layout);
        assertFalse(Screens.view(chooser, R.id.ble_off_layout).isShown());
        // Bluetooth is switched off and on while the chooser stays open. The note must follow each
        // change, and afterwards the one wrist is listed again.
        sensors.setBluetoothOn(false);
        settle();
        assertTrue(Screens.view(chooser, R.id.ble_off_layout).isShown());
        sensors.setBluetoothOn(true);
        settle();
        assertFalse(Screens.view(chooser, R.id.ble_off_layout).isShown());
        assertEquals(1, list(chooser).size());
    }

    @Test
    public void noDeviceFoundLeavesTheListEmpty() {
        // Only a net exists, so the wrist scan finds nothing, and the panel keeps the find-device
        // label and the alert icon.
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
    public void startReconnectsTheSavedSensors() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // What an earlier run remembered when the sensors were chosen.
        new CreateBLEDevicesAsyncTask(RuntimeEnvironment.getApplication()).execute(
                new BLEDevice(wrist.address(), wrist.name(), "WRIST", new Date()), new BLEDevice(net.address(), net.name(), "NET", new Date()));
        MainActivity main = openTabs(seed("sam30"));
        // await polls until both are connected.
        assertTrue(await(() -> wrist.isConnected() && net.isConnected()));
        // The same round loaded the reference data.
        assertTrue(App.getInstance().getAppDataLoadManager().isDataLoaded());
        assertFalse(App.getInstance().getAppDataLoadManager().getPositionTypes().isEmpty());
        openShootAround(main);
        assertEquals(R.drawable.sensor_indicator, sensorIcon(main));
    }

    @Test
    public void wristConnectSyncsShotProfiles() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        for (String psd : new String[]{"OLD_HOOK", "JUMP_SHOT", "OLD_FLOATER", "OLD_BANK"}) {
            wrist.addPsd(psd);
        }
        MainActivity main = openTabs(seed("sam52"));
        // The start's reference-data round stores the server's profiles too; its sync finds no wrist yet.
        assertTrue(await(() -> runBackgroundTasks() > 0));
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
            // The table holds three rows. The wrist keeps only JUMP_SHOT, the one of its four
            // names that survives the sync.
            assertEquals(3, profiles.getCount());
        }
    }

    @Test
    public void mySensorsShowNameAndBatteryAndRename() {
        Sensors.Device wrist = sensors.addWrist("C0:00:00:00:00:01", "WRIST-0001", "", 90);
        Sensors.Device net = sensors.addNet("C0:00:00:00:00:11", "NET-0011", "", 70);
        // startWithSensors begins with both devices already chosen for this user.
        MainActivity main = startWithSensors("sam42", wrist, net);
        Activity screen = openSettingsRow(main, "Sensors");
        assertTrue(Host.waitFor(() -> "WRIST-0001".equals(text(screen, R.id.individual_wrist_sensor_name))));
        assertEquals("Battery: 90%", text(screen, R.id.wrist_sensor_battery_level));
        assertEquals("NET-0011", text(screen, R.id.individual_net_sensor_name));
        assertEquals("Battery: 70%", text(screen, R.id.net_sensor_battery_level));
        // A battery change on the device must reach the open screen, here 70 → 65.
        net.setBattery(65);
        settle();
        assertEquals("Battery: 65%", text(screen, R.id.net_sensor_battery_level));

        Screens.click(screen, R.id.menu_edit_sensors);
        assertEquals("WRIST-0001", text(screen, R.id.edit_sensors_wrist_sensor_name_field));
        Screens.type(screen, R.id.edit_sensors_wrist_sensor_name_field, "SAM-WRIST");
        Screens.click(screen, R.id.done);
        settle();
        // Renaming writes the new name and the signed-in user to the wrist; the net keeps its
        // name.
        assertEquals("SAM-WRIST", wrist.name());
        assertEquals("sam42", wrist.user());
        assertEquals("NET-0011", net.name());
        assertEquals("SAM-WRIST", text(screen, R.id.individual_wrist_sensor_name));
    }
}

/*
 * Shows the name, connection state and battery level of a net sensor and a wrist sensor, and
 * offers an edit mode for renaming them. ConnectSensorsHelper reads the connected devices from
 * SensorService, wraps each in a Sensor and requests battery levels. It hands the pair to a
 * callback that runs displaySensorData on the UI thread, which picks an unavailable, active or
 * edit layout for each sensor. The helper and its local broadcast receiver are built and
 * registered in onResume and unregistered in onPause. Connect and disconnect broadcasts and
 * battery readings each trigger a refresh, and leaving edit mode renames the devices whose names
 * changed.
 */
package com.quavitor.player.settings;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.R;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.model.STModelException;
import com.quavitor.player.obj.Sensor;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ui.LoadingIndicator;

public class IndividualSensorWithEditFlowFragment extends Fragment {
    private ConnectSensorsHelper connectSensorsHelper;
    /**
     * Set on each menu selection. displaySensorData reads it to choose the edit or active layout,
     * and the battery listener reads it to skip refreshes while editing.
     */
    private boolean isInEditMode = false;
    /**
     * Layout-side keys that are compared with equals to choose between the net and wrist view ids.
     * They are separate from the integer types that the helper gives each Sensor.
     */
    private final String NET_SENSOR_TYPE = "NET_SENSOR";
    private final String WRIST_SENSOR_TYPE = "WRIST_SENSOR";
    /**
     * Null until onCreateOptionsMenu runs, so every menu change goes through a null check.
     */
    private MenuManager menuManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_individual_sensor_with_edit_flow_layout, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_individual_sensors_menu, menu);
        menuManager = new MenuManager(menu);
        changeMenuVisibilityIfPossible();

        // Relies on connectSensorsHelper having been created in onResume before the menu is built.
        // The refresh lets the new menu match the sensors that are currently connected.
        connectSensorsHelper.tryToGetSensors(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than menu_edit_sensors leaves edit mode, so selecting it acts as save.
        isInEditMode = item.getItemId() == R.id.menu_edit_sensors;
        // Stopped at the end of displaySensorData, once the refresh below delivers its result.
        LoadingIndicator.start(getView());
        if (!isInEditMode) {
            // Runs before the refresh so the fields still hold what the user typed. The refresh
            // then swaps the edit layouts back to the display layouts.
            getSensorsNamesFromInputsAndSetThem();
        }

        changeMenuVisibilityIfPossible();
        connectSensorsHelper.tryToGetSensors(true);

        return super.onOptionsItemSelected(item);
    }

    private void getSensorsNamesFromInputsAndSetThem() {
        View contentView = getView();
        if (contentView == null) {
            return;
        }
        // The stored user's login goes with each rename request. If the user data can't be loaded,
        // the error is reported and nothing is renamed.
        Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        String login;
        try {
             login = model2x.user.getUserData(contentView.getContext()).getLogin();
        } catch (STModelException e) {
            ExceptionsHandler.handleUserAwareExceptionNew(getContext(), e,"can't load user data");
            return;
        }
        // Both fields are read whether or not each sensor is connected; changeDeviceName later
        // skips devices that are absent.
        String newNetSensorName = ((AppCompatEditText) contentView.findViewById(R.id.edit_sensors_net_sensor_name_field)).getText().toString();
        String newWristSensorName = ((AppCompatEditText) contentView.findViewById(R.id.edit_sensors_wrist_sensor_name_field)).getText().toString();

        connectSensorsHelper.renameSensors(login, newNetSensorName, newWristSensorName);
        // Shown once renaming is requested, whether or not any name actually changed.
        Toast.makeText(contentView.getContext(), getString(R.string.edit_sensors_change_name_note), Toast.LENGTH_LONG).show();
    }

    private void changeMenuVisibilityIfPossible() {
        if (menuManager != null) {
            menuManager.changeMenuButtonsVisibility(!isInEditMode);
        }
    }

    private static class MenuManager {
        private Menu menu;

        MenuManager(Menu menu) {
            this.menu = menu;
        }

        /**
         * Item 0 is visible in active mode and item 1 in edit mode. A menu with any other item
         * count is left untouched.
         */
        void changeMenuButtonsVisibility(boolean isInActiveMode) {
            if (menu.size() == 2) {
                menu.getItem(0).setVisible(isInActiveMode);
                menu.getItem(1).setVisible(!isInActiveMode);
            }
        }

        /**
         * Used when neither sensor is connected, which leaves no edit or save action.
         */
        void hideAllButtons() {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume creates a new helper with its own receiver, and this pairs with the
        // unregister in onPause.
        initConnectSensorHelperAndRegisterReceiver();
        TitleHelper.ensureTitle(this, R.string.sectionSensors);
    }

    private void initConnectSensorHelperAndRegisterReceiver() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            connectSensorsHelper = new ConnectSensorsHelper(activity, new ConnectSensorsHelper.onReceiveSensorsCallback() {
                @Override
                public void onSensorsReceived(final Sensor wristSensor, final Sensor netSensor) {
                    // Results can come from the battery listener and from broadcasts, so views are
                    // only touched on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displaySensorData(wristSensor, netSensor);
                        }
                    });
                }
            }, this);
            connectSensorsHelper.registerReceiver(activity);
            connectSensorsHelper.tryToGetSensors(true);
        }
    }

    /**
     * Example: with the net sensor connected, the wrist sensor absent and edit mode off, the net
     * sensor shows its name and battery. The wrist sensor shows the unavailable text and warning
     * icon, and the menu keeps its active-mode button.
     */
    private void displaySensorData(Sensor wristSensor, Sensor netSensor) {
        boolean isNetSensorConnected = netSensor != null;
        boolean isWristSensorConnected = wristSensor != null;

        if (!isNetSensorConnected) {
            makeSensorUnavailable(NET_SENSOR_TYPE);
        } else {
            switchInEditOrActiveMode(NET_SENSOR_TYPE, netSensor);
        }

        if (!isWristSensorConnected) {
            makeSensorUnavailable(WRIST_SENSOR_TYPE);
        } else {
            switchInEditOrActiveMode(WRIST_SENSOR_TYPE, wristSensor);
        }

        hideMenuButtonsIfUnavailableOrShowCorrectButton(isNetSensorConnected, isWristSensorConnected);
        stopIndicator();
    }

    /**
     * Forces the display layout even in edit mode, so a disconnected sensor can't be edited. It
     * sets the unavailable text, hides the battery value and shows the warning icon.
     */
    private void makeSensorUnavailable(String sensorType) {
        View contentView = getView();
        if (contentView == null) {
            return;
        }

        boolean isNetSensor = sensorType.equals(NET_SENSOR_TYPE);
        changeIndividualLayoutsOnEditLayouts(sensorType, false);
        ViewUtils.setText(contentView, isNetSensor ? R.id.individual_net_sensor_name : R.id.individual_wrist_sensor_name,
                isNetSensor ? R.string.individual_net_sensor_unavailable : R.string.individual_wrist_sensor_unavailable);
        ViewUtils.changeVisibilityVisible(contentView, isNetSensor ? R.id.net_sensor_battery_level : R.id.wrist_sensor_battery_level, false);
        ViewUtils.setImageDrawable(contentView, isNetSensor ? R.id.net_sensor_connected_icon : R.id.wrist_sensor_connected_icon,
                ContextCompat.getDrawable(contentView.getContext(), R.drawable.warning_large));
    }

    private void switchInEditOrActiveMode(String sensorType, Sensor sensor) {
        if (isInEditMode) {
            switchOnEditMode(sensorType, sensor);
        } else {
            switchOnActiveMode(sensorType, sensor);
        }
    }

    private void switchOnActiveMode(String sensorType, Sensor sensor) {
        View contentView = getView();
        if (contentView == null) {
            return;
        }

        boolean isNetSensor = sensorType.equals(NET_SENSOR_TYPE);
        changeIndividualLayoutsOnEditLayouts(sensorType, false);
        ViewUtils.changeVisibilityVisible(contentView, isNetSensor ? R.id.net_sensor_battery_level : R.id.wrist_sensor_battery_level, true);

        // Uses the last level stored by the battery listener, which is 0 before any reading; a
        // stored 80, for example, is formatted into the battery pattern string.
        ViewUtils.setText(contentView, !isNetSensor ? R.id.wrist_sensor_battery_level : R.id.net_sensor_battery_level,
                getString(R.string.settings_individual_sensor_battery_pattern,
                        isNetSensor ? connectSensorsHelper.getNetSensorsBatteryLevel() : connectSensorsHelper.getWristSensorBatteryLevel()));
        // The name is the Bluetooth device name captured in tryToGetSensors.
        ViewUtils.setText(contentView, isNetSensor ? R.id.individual_net_sensor_name : R.id.individual_wrist_sensor_name, sensor.getName());
        ViewUtils.setImageDrawable(contentView, isNetSensor ? R.id.net_sensor_connected_icon : R.id.wrist_sensor_connected_icon,
                ContextCompat.getDrawable(contentView.getContext(), R.drawable.individual_sensors_ok_icon));
    }

    private void switchOnEditMode(String sensorType, Sensor sensor) {
        View contentView = getView();
        if (contentView == null) {
            return;
        }

        boolean isNetSensor = sensorType.equals(NET_SENSOR_TYPE);
        View editLayout = contentView.findViewById(isNetSensor ? R.id.edit_net_sensor_content_layout : R.id.edit_wrist_sensor_content_layout);
        // Must be read before changeIndividualLayoutsOnEditLayouts makes the layout visible;
        // otherwise it would always look shown and the field would never be pre-filled. A missing
        // layout counts as not shown.
        boolean wasEditLayoutShown = editLayout != null && editLayout.getVisibility() == View.VISIBLE;
        changeIndividualLayoutsOnEditLayouts(sensorType, true);
        // Pre-filled with the current name, so an untouched field matches and changeDeviceName
        // skips that device. Only filled when the field is first shown, so later refreshes keep
        // what the user has typed.
        if (!wasEditLayoutShown) {
            ViewUtils.setText(contentView, isNetSensor ? R.id.edit_sensors_net_sensor_name_field : R.id.edit_sensors_wrist_sensor_name_field, sensor.getName());
        }
    }

    /**
     * With editMode true, the sensor's edit layout is shown and its display and battery layouts
     * are hidden; with false it is the reverse.
     */
    private void changeIndividualLayoutsOnEditLayouts(String sensorType, boolean editMode) {
        View contentView = getView();
        if (contentView == null) {
            return;
        }

        boolean isNetSensor = sensorType.equals(NET_SENSOR_TYPE);
        ViewUtils.changeVisibility(contentView, isNetSensor ? R.id.individual_net_sensor_content_layout : R.id.individual_wrist_sensor_content_layout, !editMode);
        ViewUtils.changeVisibility(contentView, isNetSensor ? R.id.edit_net_sensor_content_layout : R.id.edit_wrist_sensor_content_layout, editMode);
        ViewUtils.changeVisibility(contentView, isNetSensor ? R.id.net_sensor_battery_layout : R.id.wrist_sensor_battery_layout, !editMode);
    }

    private void hideMenuButtonsIfUnavailableOrShowCorrectButton(boolean isNetSensorConnected, boolean isWristSensorConnected) {
        // With neither sensor connected, all buttons are hidden. Once either sensor reconnects,
        // changeMenuVisibilityIfPossible sets both items by mode again.
        if (!isNetSensorConnected && !isWristSensorConnected && menuManager != null) {
            menuManager.hideAllButtons();
        } else {
            changeMenuVisibilityIfPossible();
        }
    }

    private void stopIndicator() {
        View contentView = getView();
        if (contentView != null) {
            LoadingIndicator.stop(contentView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) {
            // Removes the receiver registered in onResume; getSensorsReceiver returns the same
            // cached instance.
            connectSensorsHelper.unregisterReceiver(context);
        }
    }

    /**
     * Reads the connected devices from SensorService, asks for their battery levels and reports
     * the pair to the callback. It also passes renames on to the service.
     */
    private static class ConnectSensorsHelper {
        private onReceiveSensorsCallback onReceiveSensorsCallback;
        private BroadcastReceiver receiver;
        private SensorService sensorService;
        private final int NET_SENSOR_TYPE = 1;
        private final int WRIST_SENSOR_TYPE = 2;
        /**
         * Written only by the battery listener and read when the active layout is drawn; both
         * start at 0.
         */
        private int netSensorsBatteryLevel, wristSensorBatteryLevel;

        interface onReceiveSensorsCallback {
            void onSensorsReceived(Sensor wristSensor, Sensor netSensor);
        }

        private ConnectSensorsHelper(Context context, onReceiveSensorsCallback onReceiveSensorsCallback, final IndividualSensorWithEditFlowFragment fragment) {
            // Fetches the service from the context each time a helper is built, and sets the
            // service's battery listener to this helper's listener.
            sensorService = SensorService.getSensorService(context);
            sensorService.setScanningforSelect(false);
            sensorService.setMyBatteryListener(new SensorService.batteryListener() {
                @Override
                public void onGotNetBatteryLevel(int i) {
                    // Refreshes without requesting the battery again, since a reading was just
                    // received. In edit mode the battery is hidden, so no refresh is made.
                    netSensorsBatteryLevel = i;
                    if (!fragment.isInEditMode) {
                        tryToGetSensors(false);
                    }
                }

                @Override
                public void onGotWristBatteryLevel(int i) {
                    wristSensorBatteryLevel = i;
                    if (!fragment.isInEditMode) {
                        tryToGetSensors(false);
                    }
                }
            });
            this.onReceiveSensorsCallback = onReceiveSensorsCallback;
        }

        int getNetSensorsBatteryLevel() {
            return netSensorsBatteryLevel;
        }

        int getWristSensorBatteryLevel() {
            return wristSensorBatteryLevel;
        }

        void registerReceiver(Context context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(getSensorsReceiver(), getIntentFilterForSensors());
        }

        void unregisterReceiver(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(getSensorsReceiver());
        }

        /**
         * Created lazily once per helper, so register and unregister use the same instance.
         */
        private BroadcastReceiver getSensorsReceiver() {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Any connect or disconnect broadcast triggers a full refresh that also
                        // requests new battery readings.
                        tryToGetSensors(true);
                    }
                };
            }

            return receiver;
        }

        /**
         * A sensor stays null when its device is not connected. The callback runs even when both
         * are null, so both can be shown as unavailable.
         */
        private void tryToGetSensors(boolean withBattery) {
            Sensor netSensor = null, wristSensor = null;
            if (sensorService.isNetConnected()) {
                netSensor = new Sensor(sensorService.getConnectedNet().getName(), NET_SENSOR_TYPE);
            }
            if (sensorService.isWristConnected()) {
                wristSensor = new Sensor(sensorService.getConnectedWrist().getName(), WRIST_SENSOR_TYPE);
            }

            // The callback below uses whatever levels the battery listener has stored so far.
            if (withBattery) {
                getBatteryForSensors(wristSensor, netSensor);
            }
            onReceiveSensorsCallback.onSensorsReceived(wristSensor, netSensor);
        }

        private void getBatteryForSensors(Sensor wristSensor, Sensor netSensor) {
            if (netSensor != null) {
                sensorService.getbattery("NET");
            }
            if (wristSensor != null) {
                sensorService.getbattery("WRIST");
            }
        }

        /**
         * Intents carrying this category still match, because each category of an intent must
         * appear in the filter.
         */
        IntentFilter getIntentFilterForSensors() {
            IntentFilter filter = new IntentFilter();
            filter.addCategory(SensorService.INTENT_ACTION_SENSOR_STATUS_CATEGORY);
            filter.addAction(SensorService.INTENT_ACTION_WRIST_DISCONNECTED);
            filter.addAction(SensorService.INTENT_ACTION_NET_DISCONNECTED);
            filter.addAction(SensorService.INTENT_ACTION_WRIST_CONNECTED);
            filter.addAction(SensorService.INTENT_ACTION_NET_CONNECTED);
            return filter;
        }

        /**
         * Looks up the devices at call time, so a sensor that disconnected while editing is
         * skipped.
         */
        void renameSensors(String userLogin, String newNetName, String newWristName) {
            BluetoothDevice netSensorDevice = sensorService.getConnectedNet();
            BluetoothDevice wristSensorDevice = sensorService.getConnectedWrist();
            changeDeviceName(netSensorDevice, newNetName, userLogin);
            changeDeviceName(wristSensorDevice, newWristName, userLogin);
        }

        /**
         * Used for both the net and wrist devices. No rename is requested for a null device, for a
         * device whose name is null, or when the new name equals the current one.
         */
        private void changeDeviceName(BluetoothDevice netSensorDevice, String newName, String userLogin) {
            if (netSensorDevice != null) {
                String sensorName = netSensorDevice.getName();
                if (sensorName != null && !sensorName.equals(newName)) {
                    sensorService.renameSensorDevice(netSensorDevice, newName, userLogin);
                }
            }
        }
    }
}

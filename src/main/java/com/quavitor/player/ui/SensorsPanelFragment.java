/*
 * Shows whether a wrist sensor and a net sensor are connected and lets the user open a sensor
 * chooser for either one after a fine-location permission request. While the fragment is resumed
 * it listens on the local broadcast bus for connect and disconnect broadcasts. Each broadcast
 * refreshes the name labels, the status icons and the options-menu indicator from the shared
 * SensorService. Host fragments find it among their child fragments through the static helpers,
 * which run an action only when both sensors are connected, or hide its panels. Instances added
 * through attach run in compatibility mode, which drops the options menu and shows the connection
 * panel from the start.
 */
package com.quavitor.player.ui;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.containerutils.FragmentContainerActivityBuilder2x;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.sensors.setup.ChooseSensorFragment;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.ViewUtils;

public class SensorsPanelFragment extends STBaseFragment {

    /**
     * Argument key for compatibility mode; only createForCompatibility sets it and only
     * inCompatibilityMode reads it.
     */
    private static final String KEY_COMPATIBILITY_MODE = "KEY_COMPATIBILITY_MODE";

    private TextView netNameLabel;
    private TextView wristNameLabel;
    /**
     * Obtained in onCreate; every status query reads it, so none of the status methods may run
     * before onCreate.
     */
    private SensorService sensorService;
    private View wristStatusIcon;
    private View netStatusIcon;

    /**
     * Any matching broadcast triggers a full refresh; the intent's action and extras are ignored.
     */
    private BroadcastReceiver sensorsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSensorStatusUI();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensors_panel, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorService = SensorService.getSensorService(getActivity());
        // The options menu exists only outside compatibility mode, so the menu callbacks below
        // only run in that mode.
        setHasOptionsMenu(!inCompatibilityMode());
    }

    private boolean inCompatibilityMode() {
        final Bundle arguments = getArguments();
        // Missing arguments or a missing key both count as normal mode.
        return arguments != null && arguments.getBoolean(KEY_COMPATIBILITY_MODE, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts only reach the receiver while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addCategory(SensorService.INTENT_ACTION_SENSOR_STATUS_CATEGORY);
        filter.addAction(SensorService.INTENT_ACTION_WRIST_DISCONNECTED);
        filter.addAction(SensorService.INTENT_ACTION_NET_DISCONNECTED);
        filter.addAction(SensorService.INTENT_ACTION_WRIST_CONNECTED);
        filter.addAction(SensorService.INTENT_ACTION_NET_CONNECTED);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(sensorsReceiver, filter);

        // Refreshes once on resume, because broadcasts sent while paused were never received.
        updateSensorStatusUI();
    }

    /**
     * Tags the instance with the class name so that detach can find it again by the same tag.
     */
    public static void attach(FragmentManager manager, int containerId) {
        manager.beginTransaction().add(containerId, createForCompatibility(), SensorsPanelFragment.class.getName()).commit();
    }

    /**
     * Does nothing if no fragment with that tag is present.
     */
    public static void detach(FragmentManager manager) {
        final Fragment fragment = manager.findFragmentByTag(SensorsPanelFragment.class.getName());
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    private void updateSensorStatusUI() {
        // Guards against running while detached, when getActivity and getString would not work.
        if (isAdded()) {
            // Invalidating makes onPrepareOptionsMenu pick the indicator icon again for the new
            // state.
            getActivity().invalidateOptionsMenu();
            final String connectedWrist = getConnectedSensorName(QuaviTorConstants.SensorType.WRIST_SENSOR);
            final String connectedNet = getConnectedSensorName(QuaviTorConstants.SensorType.NET_SENSOR);

            // A status icon is selected exactly when its sensor reports a connection.
            wristStatusIcon.setSelected(connectedWrist != null);
            netStatusIcon.setSelected(connectedNet != null);

            // An unconnected sensor shows the find-device prompt instead of a name.
            final String defaultText = getString(R.string.find_device_lbl);
            wristNameLabel.setText(connectedWrist == null ? defaultText : connectedWrist);
            netNameLabel.setText(connectedNet == null ? defaultText : connectedNet);
        }
    }

    /**
     * Returns the connected sensor's name, or null when that sensor is not connected or the type
     * is neither wrist nor net.
     */
    @Nullable
    private String getConnectedSensorName(int sensorType) {
        if (sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR) {
            if (sensorService.isWristConnected()) {
                return sensorService.getConnectedWrist().getName();
            }
        } else if (sensorType == QuaviTorConstants.SensorType.NET_SENSOR) {
            if (sensorService.isNetConnected()) {
                return sensorService.getConnectedNet().getName();
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are cached here; the first refresh comes from onResume, which runs after
        // onViewCreated.
        netNameLabel = (TextView) view.findViewById(R.id.net_sensor_name);
        wristNameLabel = (TextView) view.findViewById(R.id.wrist_sensor_name);
        wristStatusIcon = view.findViewById(R.id.wrist_sensor_status);
        netStatusIcon = view.findViewById(R.id.net_sensor_status);
        // The chooser opens only if the permission request reports success; it is opened for the
        // wrist type with the wrist title.
        view.findViewById(R.id.wrist_sensor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentContainerActivityBuilder2x.startWithBackButtonFragment(getContext(), ChooseSensorFragment.class,
                                ChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.WRIST_SENSOR, getString(R.string.activity_wrist_sensor)));
                    }
                }, "android.permission.ACCESS_FINE_LOCATION");
            }
        });
        // Same flow as the wrist row, but for the net sensor type and title.
        view.findViewById(R.id.net_sensor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentContainerActivityBuilder2x.startWithBackButtonFragment(getContext(), ChooseSensorFragment.class,
                                ChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.NET_SENSOR, getString(R.string.activity_net_sensor)));
                    }
                }, "android.permission.ACCESS_FINE_LOCATION");
            }
        });
        // Starts with the need-to-connect panel hidden; the connection panel is shown only in
        // compatibility mode.
        switchNeedToConnectPanel(false);
        switchSensorsConnectionPanel(inCompatibilityMode());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sensor_panel_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.sensor_status);
        // The normal icon needs both sensors connected; with only one of them connected the alert
        // icon is shown.
        if (isBLEDeviceConnected()) {
            item.setIcon(R.drawable.sensor_indicator);
        } else {
            item.setIcon(R.drawable.sensor_indicator_alert);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private boolean isBLEDeviceConnected() {
        // True only when both sensors are connected; either one alone counts as not connected.
        return sensorService.isNetConnected() && sensorService.isWristConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sensor_status) {
            // Toggles the connection panel (visible becomes hidden, hidden becomes visible) and
            // always hides the need-to-connect prompt.
            switchNeedToConnectPanel(false);
            switchSensorsConnectionPanel(getView().findViewById(R.id.connectSensorsPanel).getVisibility() != View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an instance whose arguments set the compatibility flag to true.
     */
    private static SensorsPanelFragment createForCompatibility() {
        SensorsPanelFragment sensorsPanelFragment = new SensorsPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_COMPATIBILITY_MODE, true);
        sensorsPanelFragment.setArguments(bundle);
        return sensorsPanelFragment;
    }

    private void switchNeedToConnectPanel(boolean visible) {
        ViewUtils.switchVisibilityToGone(getView(), R.id.needToConnectPanel, visible);
    }

    private void switchSensorsConnectionPanel(boolean visible) {
        ViewUtils.switchVisibilityToGone(getView(), R.id.connectSensorsPanel, visible);
    }

    /**
     * Runs the action only when both sensors are connected. Otherwise it shows the need-to-connect
     * panel and drops the action. Throws IllegalStateException if the given fragment has no
     * SensorsPanelFragment child.
     */
    public static void performActionIfSensorsReady(Fragment fragment, Runnable runnable) {
        final SensorsPanelFragment sensorsPanelFragment = getSensorsFragmentFrom(fragment);
        if (sensorsPanelFragment.isBLEDeviceConnected()) {
            runnable.run();
        } else {
            sensorsPanelFragment.switchNeedToConnectPanel(true);
        }
    }

    private static SensorsPanelFragment getSensorsFragmentFrom(Fragment parentFragment) {
        // Searches only the direct children of the given fragment and returns the first match.
        for (Fragment fragment : parentFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SensorsPanelFragment) {
                return (SensorsPanelFragment) fragment;
            }
        }
        throw new IllegalStateException("Can't find sensors fragment");
    }

    public static void setEnabled(Fragment fragment, boolean enabled) {
        final SensorsPanelFragment sensorsFragmentFrom = getSensorsFragmentFrom(fragment);
        // Shows or hides this fragment's menu items.
        sensorsFragmentFrom.setMenuVisibility(enabled);
        // Disabling also hides both panels; enabling does not reopen them.
        if (!enabled) {
            sensorsFragmentFrom.switchSensorsConnectionPanel(false);
            sensorsFragmentFrom.switchNeedToConnectPanel(false);
        }
    }
}

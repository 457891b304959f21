/*
 * Lists Bluetooth LE sensors of one type (net or wrist, taken from the arguments) found by
 * SensorService scanning, and lets the user pick one. Tapping a row connects the sensor, deletes
 * any stored device record of that type, saves a new record through async tasks, and restarts
 * scanning. Subclasses of SetupChooseSensorFragment are also notified through onSensorChosen. A
 * broadcast receiver, registered from onResume until onPause, reacts to Bluetooth turning on or
 * off by toggling the "Bluetooth off" layout and scanning again. Each scan result rebuilds the
 * list with the currently connected sensor first, and scanning ends in onDestroy.
 */
package com.quavitor.player.ui.sensors.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.adapters.ListItemViewHolder;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.sensorlibrary.DeleteBLEDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sensorlibrary.QuavitorDevice;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.sensors.setup.wizard.SetupChooseSensorFragment;

import java.util.Date;
import java.util.List;

public class ChooseSensorFragment extends STBaseFragment {
    private static final int ACTIVITY_REQUEST_CODE_SENSOR_RENAME = 1;
    private static String ARG_SENSOR_TYPE = "ARG_SENSOR_TYPE";
    private static String ARG_TITLE = "ARG_TITLE";
    private static final String TAG = ChooseSensorFragment.class.getName();
    /**
     * Falls back to net when the argument is missing.
     */
    protected int sensorType = QuaviTorConstants.SensorType.NET_SENSOR;
    private View bleOffLayout;
    private View contentLayout;
    private ListView sensorsListView;
    private SensorAdapter sensorsAdapter;
    private SensorService sensorService;

    /**
     * Builds arguments without a title, so the title is left as it is.
     */
    public static Bundle createArguments(int sensorType) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_SENSOR_TYPE, sensorType);
        return arguments;
    }

    public static Bundle createArguments(int sensorType, String title) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_SENSOR_TYPE, sensorType);
        arguments.putString(ARG_TITLE, title);
        return arguments;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null, so the fragment has to be created with a bundle from
        // createArguments.
        sensorType = getArguments().getInt(ARG_SENSOR_TYPE, QuaviTorConstants.SensorType.NET_SENSOR);
        sensorService = SensorService.getSensorService(getActivity());
        String title = getArguments().getString(ARG_TITLE);
        // A missing or empty title leaves the current title untouched.
        if (title != null && !title.isEmpty()) {
            TitleHelper.ensureTitle(this, title);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_sensor2x, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bleOffLayout = view.findViewById(R.id.ble_off_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        sensorsListView = (ListView) view.findViewById(R.id.sensors_list);
        sensorsAdapter = new SensorAdapter(getActivity());
        sensorsListView.setAdapter(sensorsAdapter);
        sensorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuavitorDevice device = sensorsAdapter.getItem(position);
                // Detaches the scan listener before connecting. startScanning at the end of this
                // handler attaches it again.
                sensorService.setMyScanListener(null);
                // This local String shadows the int field, which is why the field is read through
                // ChooseSensorFragment.this.
                String sensorType;
                sensorService.connectSensor(device.getDeviceObject());
                if (ChooseSensorFragment.this.sensorType == QuaviTorConstants.SensorType.NET_SENSOR) {
                    sensorType = "NET";
                } else {
                    sensorType = "WRIST";
                }
                // The stored record carries the type as "NET" or "WRIST" and the current time.
                BLEDevice bleDevice = new BLEDevice(device.getAddress(), device.getName(), sensorType, new Date());

                // delete device first
                BLEDevice dupBleDevice;
                if (sensorType.equals("NET")){
                    dupBleDevice = App.getInstance().getAppDataLoadManager().getBLEDevice("NET");
                } else {
                    dupBleDevice = App.getInstance().getAppDataLoadManager().getBLEDevice("WRIST");
                }

                // Any existing record of the same type is deleted, so a new record replaces the
                // old one for that type.
                if (dupBleDevice != null) {
                    DeleteBLEDevice deleteDeviceTask = new DeleteBLEDevice(getActivity().getApplicationContext());
                    deleteDeviceTask.execute(dupBleDevice.getDeviceId());
                }

                // save into database
                CreateBLEDevicesAsyncTask createBLEDevicesAsyncTask = new CreateBLEDevicesAsyncTask(getActivity()
                        .getApplicationContext());
                createBLEDevicesAsyncTask.execute(bleDevice);


                // True when the runtime class is SetupChooseSensorFragment or one of its
                // subclasses.
                if (SetupChooseSensorFragment.class.isAssignableFrom(ChooseSensorFragment.this.getClass())) {
                    onSensorChosen();
                }

                // Restarts scanning and re-registers scanListener, so the list refreshes to show
                // the new connection.
                startScanning();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.dialog_subtitle);
        if (sensorType == QuaviTorConstants.SensorType.NET_SENSOR) {
            textView.setText(R.string.connect_sensors_net_title);
        } else {
            textView.setText(R.string.connect_sensors_wrist_title);
        }
    }

    /**
     * Runs on every resume and every Bluetooth on or off broadcast. Scanning is started only while
     * Bluetooth is enabled.
     */
    private void refreshLayoutsState() {
        boolean bluetoothEnabled = sensorService.isBluetoothEnabled();
        setDialogSubtitleColor(bluetoothEnabled);
        // Invalidates the list so rows are rebuilt against the current connection state.
        sensorsAdapter.notifyDataSetInvalidated();
        if (bluetoothEnabled) {
            bleOffLayout.setVisibility(View.GONE);
            startScanning();
        } else {
            bleOffLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives scan results and rebuilds the adapter from scratch on each call.
     */
    SensorService.scanListener scanListener = new SensorService.scanListener() {
        public void onFoundDevices(List<QuavitorDevice> devices) {
            // Example: connected wrist A, and the scan returns A, wrist B and net C. The list
            // becomes A (marked connected), then B; C is filtered out by type, and A is not listed
            // twice.
            sensorsAdapter.clear();
            BluetoothDevice connectedSensor;
            if (ChooseSensorFragment.this.sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR) {
                connectedSensor = sensorService.getConnectedWrist();
            } else {
                connectedSensor = sensorService.getConnectedNet();
            }
            if (!(connectedSensor == null)) {
                // Wraps the connected sensor in a new QuavitorDevice using the int field type, so
                // it shows even when the current scan did not find it.
                sensorsAdapter.add(new QuavitorDevice(connectedSensor.getName(), connectedSensor.getAddress(),
                        sensorType, connectedSensor));
                sensorsListView.setSelection(0);
            }
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getSensorType() == sensorType
                        && (connectedSensor == null || !connectedSensor.equals(devices.get(i).getDeviceObject()))) {
                    sensorsAdapter.add(devices.get(i));
                }
            }
            sensorsAdapter.notifyDataSetChanged();
        }

    };

    private void startScanning() {
        // Select mode is switched on here and switched off only in onDestroy.
        sensorService.setScanningforSelect(true);
        sensorService.startScanning();
        sensorService.setMyScanListener(scanListener);

    }

    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1. That value, like the transitional turning-on and
            // turning-off states, matches no case and is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    refreshLayoutsState();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    refreshLayoutsState();
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        refreshLayoutsState();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // fragment is resumed.
        getActivity().registerReceiver(bleReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(bleReceiver);
        super.onPause();
    }

    /**
     * On RESULT_OK for the rename request, completes the choice just as a tap does in setup
     * subclasses. Other request codes go to the superclass.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_SENSOR_RENAME:
                if (resultCode == Activity.RESULT_OK) {
                    onSensorChosen();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * By default closes the hosting activity; subclasses can override what happens after a choice.
     */
    protected void onSensorChosen() {
        getActivity().finish();
    }

    public void onDestroy() {
        // Stops the scan and clears select mode, undoing what startScanning set.
        sensorService.endScanning();
        sensorService.setScanningforSelect(false);
        super.onDestroy();
    }

    private boolean isSensorConnected(QuavitorDevice device) {
        BluetoothDevice connectedSensor;
        if (sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR) {
            connectedSensor = sensorService.getConnectedWrist();
        } else {
            connectedSensor = sensorService.getConnectedNet();
        }
        // Returns false for a null device and when nothing is connected, since equals(null) is
        // false.
        return device != null && device.getDeviceObject().equals(connectedSensor);
    }

    private void setDialogSubtitleColor(boolean bLEEnabled) {
        // Skips the color change when detached. getView must already exist, which holds from
        // onResume onward.
        if (getActivity() != null) {
            TextView textVieww = (TextView) getView().findViewById(R.id.dialog_subtitle);
            textVieww.setTextColor(ContextCompat.getColor(getActivity(), bLEEnabled ? R.color.textColor
                    : R.color.connect_sensors_bluetooth_off_title_color));
        }
    }

    private class SensorAdapter extends ArrayAdapter<QuavitorDevice> {
        public SensorAdapter(Context context) {
            // ArrayAdapter binds each item's toString into R.id.name; getView then overwrites that
            // text with the device name.
            super(context, R.layout.sensors_flow_item_view, R.id.name);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = super.getView(position, convertView, parent);
            // A holder is created only for newly inflated rows; recycled rows keep the holder they
            // already have.
            if (convertView == null) {
                itemView.setTag(new ListItemViewHolder(itemView));
            }
            ListItemViewHolder viewHolder = (ListItemViewHolder) itemView.getTag();
            QuavitorDevice device = getItem(position);
            boolean isConnected = isSensorConnected(device);
            String sensorName = device.getName();
            // A device without a name shows an empty label instead of the text "null".
            viewHolder.nameTextView.setText(sensorName == null ? "" : sensorName);
            viewHolder.checkMarkView.setVisibility(isConnected ? View.VISIBLE : View.GONE);
            viewHolder.descriptionTextView.setText(getString(isConnected ? R.string.connect_sensors_flow_sensor_connected
                    : R.string.connect_sensors_flow_sensor_not_connected));
            return itemView;
        }
    }
}

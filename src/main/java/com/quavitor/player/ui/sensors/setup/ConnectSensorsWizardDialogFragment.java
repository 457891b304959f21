/*
 * Shows a cancelable dialog that lists nearby Bluetooth sensors of one type at a time and connects
 * the one the user taps. The shared sensorService scans while the fragment is resumed. Its scan
 * listener rebuilds the list from each batch, keeping only devices whose type matches the current
 * sensorType. Choosing a device connects it and replaces the stored record for that type through
 * the async delete and create tasks. The dialog then closes if the other type is already
 * connected, or switches to the other type. A broadcast receiver starts or stops scanning as the
 * Bluetooth adapter turns on or off.
 */
package com.quavitor.player.ui.sensors.setup;

import android.app.Dialog;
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

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.widgets.dialogs.StateLossDialogFragment;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.sensorlibrary.CreateBLEDevicesAsyncTask;
import com.quavitor.player.sensorlibrary.DeleteBLEDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sensorlibrary.QuavitorDevice;
import com.quavitor.player.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConnectSensorsWizardDialogFragment extends StateLossDialogFragment {

    private SensorService sensorService;
    private ArrayAdapter<QuavitorDevice> sensorsAdapter;

    private View dialogView;
    private OnSensorChosenListener onSensorChosenListener;
    /**
     * Type currently being scanned for. The scan listener's filter and onSensorChosen both read
     * it, and only switchSensorType changes it, so onCreateDialog overwrites this default.
     */
    protected int sensorType = QuaviTorConstants.SensorType.NET_SENSOR;

    public static ConnectSensorsWizardDialogFragment newInstance(){
        return new ConnectSensorsWizardDialogFragment();
    }

    /**
     * Active only between onResume and onPause. STATE_ON restarts scanning and STATE_OFF stops it;
     * the -1 default and intermediate states such as turning on match no case and change nothing.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_ON: startScanning(); break;
                case BluetoothAdapter.STATE_OFF: stopScanning(); break;
            }
        }
    };

    public void setOnSensorChosenListener(OnSensorChosenListener onSensorChosenListener){
        this.onSensorChosenListener = onSensorChosenListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateDialog runs, because that method already asks the service
        // whether a wrist is connected.
        sensorService = SensorService.getSensorService(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_sensor_dialog, null);
        // Start with the list visible and the empty-state message hidden;
        // changeContentLayoutsVisibility toggles both later.
        ViewUtils.changeVisibility(dialogView, R.id.sensors_list_layout, true);
        ViewUtils.changeVisibility(dialogView,R.id.content_message_view,false);

        ListView sensorsListView = (ListView) dialogView.findViewById(R.id.sensors_list);
        // ArrayAdapter fills the text view of each row with the device's toString value.
        sensorsAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, R.id.text);
        sensorsListView.setAdapter(sensorsAdapter);
        sensorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuavitorDevice clickedDevice = sensorsAdapter.getItem(position);
                ConnectSensorsWizardDialogFragment.this.onSensorChosen(clickedDevice);
            }
        });

        // Switch the UI elements to be in tune with the type of sensor we're scanning for.
        switchSensorType(!sensorService.isWristConnected() ? QuaviTorConstants.SensorType.WRIST_SENSOR : QuaviTorConstants.SensorType.NET_SENSOR);

        Dialog dialog = new Dialog(getActivity(),R.style.QuaviTorTheme_Dialog_NoBackground);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning starts first and the receiver is registered after it, so later adapter changes
        // restart or stop the scan.
        startScanning();
        getActivity().registerReceiver(bleReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onPause() {
        // Undoes onResume in the same order, pairing each receiver registration with one
        // unregister.
        stopScanning();
        getActivity().unregisterReceiver(bleReceiver);
        super.onPause();
    }

    /**
     * Records the type for later filtering and retitles the list; any value other than NET_SENSOR
     * gets the wrist title. The list contents are left alone here and change only on the next scan
     * callback.
     */
    private void switchSensorType(int sensorType){
        this.sensorType = sensorType;
        if(sensorType == QuaviTorConstants.SensorType.NET_SENSOR) {
            ViewUtils.setText(dialogView, R.id.list_title, R.string.connect_net_sensor_list_title);
        } else {
            ViewUtils.setText(dialogView,R.id.list_title,R.string.connect_wrist_sensor_list_title);
        }
    }

    private void startScanning(){
        // The listener and select mode are set before startScanning is called, so scan results are
        // routed to scanListener.
        sensorService.setMyScanListener(scanListener);
        sensorService.setScanningforSelect(true);
        sensorService.startScanning();
    }

    private void stopScanning(){
        // Reverse of startScanning: the listener is detached first, then the scan ends and select
        // mode is cleared.
        sensorService.setMyScanListener(null);
        sensorService.endScanning();
        sensorService.setScanningforSelect(false);
    }

    /**
     * Runs on a list tap. The stored type string is "NET" for net sensors and "WRIST" for anything
     * else.
     */
    private void onSensorChosen(QuavitorDevice sensor){
        // Make the actual connection
        sensorService.connectSensor(sensor.getDeviceObject());

        // Save the device information in local device database
        String sensorTypeAsString = sensorType == QuaviTorConstants.SensorType.NET_SENSOR ? "NET" : "WRIST";
        // The saved record holds the device's address and name, the type string and the current
        // time.
        BLEDevice deviceToSave = new BLEDevice(sensor.getAddress(),sensor.getName(),sensorTypeAsString,new Date());

        BLEDevice oldConfig = App.getInstance().getAppDataLoadManager().getBLEDevice(sensorTypeAsString.equals("NET") ? sensorTypeAsString : "WRIST");

        // we just use one entry per sensor type so delete old entry before creating new one
        if (oldConfig != null) {
            // Runs only when a record for this type already exists, so a first-time pairing just
            // creates one.
            new DeleteBLEDevice(getActivity().getApplicationContext()).execute(oldConfig.getDeviceId());
        }
        new CreateBLEDevicesAsyncTask(getActivity().getApplicationContext()).execute(deviceToSave);

        // Manage the UI element states.
        if(sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR && sensorService.isNetConnected() || sensorType == QuaviTorConstants.SensorType.NET_SENSOR && sensorService.isWristConnected()){
            // Example: choosing a wrist sensor while a net sensor is connected closes the dialog.
            // Choosing a net sensor with no wrist connected switches the dialog to wrist sensors
            // instead.
            dismiss();
        } else {
            if(sensorType == QuaviTorConstants.SensorType.NET_SENSOR){
                switchSensorType(QuaviTorConstants.SensorType.WRIST_SENSOR);
            } else {
                switchSensorType(QuaviTorConstants.SensorType.NET_SENSOR);
            }
        }

        // The host is notified last, after the connection, the save and the dialog update, and
        // only when a listener has been set.
        if(onSensorChosenListener != null) onSensorChosenListener.onSensorChosen(sensor);
    }

    /**
     * True shows the message view and hides the list, and false does the opposite, so exactly one
     * of the two is visible.
     */
    private void changeContentLayoutsVisibility(boolean showEmptyState){
        ViewUtils.changeVisibility(dialogView,R.id.sensors_list_layout,!showEmptyState);
        ViewUtils.changeVisibility(dialogView,R.id.content_message_view,showEmptyState);
    }

    /**
     * Rebuilds the whole list on every callback. The adapter is cleared first, so devices missing
     * from the latest batch disappear.
     */
    private SensorService.scanListener scanListener = new SensorService.scanListener() {
        @Override
        public void onFoundDevices(List<QuavitorDevice> devices) {
            sensorsAdapter.clear();

            List<QuavitorDevice> listItems = new ArrayList<>();

            BluetoothDevice connectedDevice;
            // if we're looking for the wrist, then check if we've connected to it
            if (sensorType == QuaviTorConstants.SensorType.WRIST_SENSOR) {
                // The connected device is wrapped with the current sensorType and so always passes
                // as the right type.
                connectedDevice = sensorService.getConnectedWrist();
            } else {
                connectedDevice = sensorService.getConnectedNet();
            }
            // If we've found a connected device of the correct type, display it first!
            if(connectedDevice != null){
                listItems.add(new QuavitorDevice(connectedDevice.getName(),connectedDevice.getAddress(),sensorType,connectedDevice));
            }

            // Then add the rest of the devices that are of the right type.
            for(int i=0;i<devices.size();i++){
                // Example: with sensorType WRIST_SENSOR and a batch of one wrist and two net
                // devices, only the wrist device is added.
                if(devices.get(i).getSensorType() == sensorType){
                    listItems.add(devices.get(i));
                }
            }

            sensorsAdapter.addAll(listItems);
            // An empty result switches to the message view. That happens only when no device of
            // this type is connected and none matched in the batch.
            changeContentLayoutsVisibility(listItems.isEmpty());
        }
    };

    /**
     * Implemented by the host to learn which device was picked; onSensorChosen calls it at most
     * once per tap.
     */
    public interface OnSensorChosenListener {
        void onSensorChosen(QuavitorDevice sensor);
    }

}

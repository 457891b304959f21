/*
 * Lets the user rename a connected sensor, starting with the name of the Sensor passed in the
 * arguments bundle. On save it looks up the connected device of the sensor's type in
 * sensorService. It renames that device under the stored user name when the text differs, then
 * finishes the host activity with RESULT_OK. If no device of that type is connected, it finishes
 * with RESULT_CANCELED.
 */
package com.quavitor.player.ui.sensors.setup;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.obj.Sensor;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.utils.STSharedPreferences;

/**
 * Fragment for setting up a name for your sensor.
 */
public class SensorRenameFragment extends STBaseFragment {

    private static final String TAG = SensorRenameFragment.class.getName();
    private static String ARG_SENSOR = "ARG_SENSOR";

    private Sensor sensor;

    private EditText sensorNameField;
    private SensorService sensorService;

    private BluetoothDevice devicetoRename;

    public SensorRenameFragment() { }

    /**
     * onCreate reads the sensor back from this bundle, so the fragment needs it set as its
     * arguments before it is created.
     */
    public static Bundle createArguments(Sensor sensor){
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_SENSOR,sensor);

        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_sensor_name, container, false  );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensor = getArguments().getParcelable(ARG_SENSOR);
        sensorService = SensorService.getSensorService(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_subtitle);
        // Any type other than NET_SENSOR shows the wrist message.
        if(sensor.getType() == QuaviTorConstants.SensorType.NET_SENSOR){
            dialogMessage.setText(R.string.name_net_sensor_message);
        } else {
            dialogMessage.setText(R.string.name_wrist_sensor_message);
        }

        sensorNameField = (EditText) view.findViewById(R.id.sensor_name);
        sensorNameField.setText(sensor.getName());

        Button saveBtn = (Button) view.findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userID = STSharedPreferences.getInstance(getActivity()).getUserName();
                // Concatenating with an empty string turns the field's text into a String for the
                // comparison below.
                String newName = ""+sensorNameField.getText();

                // The device is looked up at click time, not when the view is built, so it
                // reflects the current connection.
                if(sensor.getType() == QuaviTorConstants.SensorType.NET_SENSOR){
                    devicetoRename = sensorService.getConnectedNet();
                } else {
                    devicetoRename = sensorService.getConnectedWrist();
                }

                // With no connected device of that type there is nothing to rename, and the
                // activity closes as cancelled.
                if(devicetoRename == null){
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                } else {
                    // An unchanged name skips the service call but still finishes with RESULT_OK.
                    // Example: typing the device's current name gives no rename call and a result
                    // of OK.
                    if(!newName.equals(devicetoRename.getName())){
                        sensorService.renameSensorDevice(devicetoRename,newName,userID);
                    }
                    onNewNameSaved();
                }
            }
        });
    }

    /**
     * The result is set before finish so the calling activity receives it.
     */
    private void onNewNameSaved(){
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}

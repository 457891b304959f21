package com.quavitor.player.sensorlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.BALL_THROWN;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.CLIENT_CHARACTERISTIC_CONFIG;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.MAKE_DETECTED;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.NET_UUID_STRING;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.UUID_BATTERY_CHARACTERISTIC;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.UUID_BATTERY_LEVEL_SERVICE;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.UUID_NETSENSOR_ACCEL_CHARACTERISTIC;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.UUID_NETSENSOR_ACCEL_SERVICE;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.UUID_WRISTSENSOR_ACCEL_CHARACTERISTIC;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.UUID_WRISTSENSOR_ACCEL_SERVICE;
import static com.quavitor.player.sensorlibrary.ShootawayBLEUtility.WRIST_UUID_STRING;

/**
 * Talks to the NET and WRIST sensors over Bluetooth LE; one instance per application.
 *
 * A sensor advertises its service as a 128-bit service UUID (NET_UUID_STRING or WRIST_UUID_STRING).
 * After connecting, the sensor characteristic of that service is subscribed through its 0x2902
 * descriptor, and the sensor counts as connected once that write completes. Its battery level
 * (0x180F / 0x2A19) is then subscribed, or read when it cannot notify.
 *
 * Packets the sensors notify on their characteristic (byte 0 is the type, text is UTF-8):
 * net 0x01: a make. wrist 0x00: a ball thrown (an attempt); 0x10 name: one stored shot profile
 * (PSD); 0x11: end of that list; 0x12 ok: a PSD deleted; 0x20: a training shot recorded; 0x21:
 * training done, profile stored; 0x30 ok: orientation check started; 0x31: wrist pointed down;
 * 0x32 ok: orientation check ended; 0x40 login: the user the wrist belongs to.
 * Commands written to the same characteristic: 0x10 list PSDs; 0x12 name: delete a PSD; 0x20 name:
 * train a profile; 0x22 cancel training; 0x30 check orientation; 0x40 read the user; 0x41 name:
 * rename; 0x42 login: set the user. setMode writes ShootawayBLEUtility's A5 mode frames.
 */
public class SensorService {

    private static final String TAG = SensorService.class.getName();
    private static SensorService sensorService = null;

    public static final String INTENT_ACTION_SENSOR_STATUS_CATEGORY = ShootawayBLEUtility.INTENT_ACTION_SENSOR_STATUS_CATEGORY;
    public static final String INTENT_ACTION_WRIST_CONNECTED = ShootawayBLEUtility.INTENT_ACTION_WRIST_CONNECTED;
    public static final String INTENT_ACTION_WRIST_DISCONNECTED = ShootawayBLEUtility.INTENT_ACTION_WRIST_DISCONNECTED;
    public static final String INTENT_ACTION_NET_CONNECTED = "com.quavitor.player"+".INTENT_ACTION_NET_CONNECTED";
    public static final String INTENT_ACTION_NET_DISCONNECTED = "com.quavitor.player"+".INTENT_ACTION_NET_DISCONNECTED";

    /**
     * Codes of the wrist's packets and commands (see the class comment). Where a command and a
     * packet share a code, the packet answers the command.
     */
    private static final byte PSD = 0x10;
    private static final byte PSD_LIST_END = 0x11;
    private static final byte PSD_DELETE = 0x12;
    private static final byte TRAINING = 0x20;
    private static final byte TRAINING_DONE = 0x21;
    private static final byte TRAINING_CANCEL = 0x22;
    private static final byte VALIDATION = 0x30;
    private static final byte WRIST_POINTED_DOWN = 0x31;
    private static final byte VALIDATION_ENDED = 0x32;
    private static final byte USER = 0x40;
    private static final byte RENAME = 0x41;
    private static final byte SET_USER = 0x42;

    /**
     * An attempt with no make within this time is reported as a miss.
     */
    private static final long MISS_PERIOD = 3000;
    private long SCAN_PERIOD = 10000;

    private final Context myContext;
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private BluetoothGatt netGatt;
    private BluetoothGatt wristGatt;
    private BluetoothDevice connectedNet = null;
    private BluetoothDevice connectedWrist = null;
    private String savedNETAddress = null;
    private String savedWRISTAddress = null;
    private List<QuavitorDevice> foundDevices = new ArrayList<>();
    private final Set<String> multiplayerAddresses = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, MultiplayerSensorDevice> multiplayerDevices = Collections.synchronizedMap(new LinkedHashMap<String, MultiplayerSensorDevice>());
    private final ArrayList<String> psdNamesTrained = new ArrayList<>();
    private BluetoothGatt commandGatt;
    private byte[][] commandArray;
    private int commandArrayPointer = 0;
    private int netBatteryValue = 100;
    private int wristBatteryValue = 100;
    private boolean isScanningforSelect = false;
    private boolean isTrainingMode = false;
    private boolean isWorkoutMode = false;
    private boolean ismultiplayer = false;
    private Date lastShotAttemptDateTime;
    private String lastShooter;

    private SensorListener sensorListener;
    private scanListener myScanListener;
    private trainingListener myTrainingListener;
    private batteryListener myBatteryListener;
    private deletePSDListener myDeletePSDListener;
    private wristOrientationListener myWristOrientationListener;
    private MultiplayerListener myMultiplayerListener;
    private final List<OnPsdScanListener> psdScanListeners = new CopyOnWriteArrayList<>();

    private SensorService(Context applicationContext) {
        myContext = applicationContext;
    }

    /**
     * The instance belongs to the application context, so a new application gets a new one.
     */
    public static SensorService getSensorService(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sensorService == null || sensorService.myContext != applicationContext) {
            sensorService = new SensorService(applicationContext);
        }
        return sensorService;
    }

    public interface SensorListener extends EventListener {
        void onShotScored(Date time);
        void onShotTaken(Date time);
        void onShotMissed(Date time);
        void onReconnecting(String type);
        void onHideConnectionMessage();
        void onFinalLostConnection();
    }

    public interface scanListener extends EventListener {
        void onFoundDevices(List<QuavitorDevice> devices);
    }

    public interface trainingListener extends EventListener {
        void onTrainingShotSuccessful();
        void onTrainingShotDetectedAtNet();
        void onTrainingCancelled();
        void onTrainingCompleted();
    }

    public interface batteryListener extends EventListener {
        void onGotNetBatteryLevel(int level);
        void onGotWristBatteryLevel(int level);
    }

    public interface deletePSDListener extends EventListener {
        void onDeletePSDResponse(boolean ok);
    }

    public interface OnPsdScanListener extends EventListener {
        void onScanPSDFinished(ArrayList<String> psdList);
    }

    public interface wristOrientationListener extends EventListener {
        void startValidationMode(boolean started);
        void wristPointedDown();
        void endValidationMode(boolean didCompleteValidation);
    }

    public interface MultiplayerListener extends EventListener {
        void onFoundMultiplayerDevices(List<MultiplayerSensorDevice> devices);
        void onTriedToConnectDevice(String deviceName, boolean success);
        void onShotMadebyUser(String userName);
        void onShotTakenbyUser(String userName);
    }

    public void initSensor(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void setListener(SensorListener listener) {
        this.sensorListener = listener;
    }

    public void setMyScanListener(scanListener listener) {
        this.myScanListener = listener;
    }

    public void setMyTrainingListener(trainingListener listener) {
        this.myTrainingListener = listener;
    }

    public void setMyBatteryListener(batteryListener listener) {
        this.myBatteryListener = listener;
    }

    public void setMyDeletePSDListener(deletePSDListener listener) {
        this.myDeletePSDListener = listener;
    }

    public void setMyWristOrientationListener(wristOrientationListener listener) {
        this.myWristOrientationListener = listener;
    }

    public void setMyMultiplayerListener(MultiplayerListener listener) {
        this.myMultiplayerListener = listener;
    }

    public void registerPsdScanListener(OnPsdScanListener listener) {
        psdScanListeners.add(listener);
    }

    public void unregisterPsdScanListener(OnPsdScanListener listener) {
        psdScanListeners.remove(listener);
    }

    /**
     * Reconnection news (reconnecting, back, lost) goes to the SensorListener only in workout mode.
     */
    public void setWorkoutMode(boolean workoutMode) {
        this.isWorkoutMode = workoutMode;
    }

    /**
     * In multiplayer mode other wrists found while scanning are connected to learn their users, and
     * every attempt and make is also reported by user name. Turning it on offers the players found
     * before to the multiplayer listener: their wrists stay connected, so a new scan does not find
     * them again.
     */
    public void setMultiplayerMode(boolean multiplayer) {
        this.ismultiplayer = multiplayer;
        if (multiplayer && !multiplayerDevices.isEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (myMultiplayerListener != null) {
                        myMultiplayerListener.onFoundMultiplayerDevices(new ArrayList<>(multiplayerDevices.values()));
                    }
                }
            });
        }
    }

    /**
     * Only while selecting does the scan listener get the found devices. As in ShootawayBLEUtility,
     * later scans then last 30 seconds.
     */
    public void setScanningforSelect(boolean scanning) {
        SCAN_PERIOD = 30000;
        this.isScanningforSelect = scanning;
    }

    public void setSavedNETAddress(String address) {
        this.savedNETAddress = address;
    }

    public void setSavedWRISTAddress(String address) {
        this.savedWRISTAddress = address;
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    public boolean isNetConnected() {
        return connectedNet != null;
    }

    public boolean isWristConnected() {
        return connectedWrist != null;
    }

    public BluetoothDevice getConnectedNet() {
        return connectedNet;
    }

    public BluetoothDevice getConnectedWrist() {
        return connectedWrist;
    }

    public int getNetBatteryValue() {
        return netBatteryValue;
    }

    public int getWristBatteryValue() {
        return wristBatteryValue;
    }

    /**
     * The list of found devices starts empty on every call. The scan stops by itself after
     * SCAN_PERIOD.
     */
    public void startScanning() {
        foundDevices = new ArrayList<>();
        scanLeDevice(true);
    }

    public void endScanning() {
        scanLeDevice(false);
    }

    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    };

    private void scanLeDevice(boolean enable) {
        mHandler.removeCallbacks(stopScan);
        if (enable) {
            mHandler.postDelayed(stopScan, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Results are handled on the main thread. A sensor with a saved address of its type is connected
     * when seen while that type is not connected; in multiplayer mode other wrists are connected too.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String uuids = Arrays.toString(BLEAdvertisementData.parseAdvertisementData(scanRecord).get128BitServiceUUIDs());
                    boolean isNet = uuids.contains(NET_UUID_STRING);
                    if (!isNet && !uuids.contains(WRIST_UUID_STRING)) {
                        return;
                    }
                    if (!isDuplicate(device)) {
                        foundDevices.add(new QuavitorDevice(device.getName(), device.getAddress(),
                                isNet ? QuaviTorConstants.SensorType.NET_SENSOR : QuaviTorConstants.SensorType.WRIST_SENSOR, device));
                    }
                    String address = device.getAddress();
                    if (isNet ? connectedNet == null && address.equals(savedNETAddress)
                            : connectedWrist == null && address.equals(savedWRISTAddress)) {
                        connectSensor(device);
                    } else if (!isNet && ismultiplayer && !device.equals(connectedWrist) && !gatts.containsKey(address)) {
                        multiplayerAddresses.add(address);
                        connectSensor(device);
                    }
                    if (isScanningforSelect && myScanListener != null) {
                        myScanListener.onFoundDevices(new ArrayList<>(foundDevices));
                    }
                }
            });
        }
    };

    private boolean isDuplicate(BluetoothDevice device) {
        for (QuavitorDevice found : foundDevices) {
            if (device.equals(found.getDeviceObject())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing happens when a connection to the device is already open. Whether it is a NET or a
     * WRIST shows once its services are discovered; it then replaces the sensor of that type and
     * its address becomes the saved one.
     */
    public void connectSensor(BluetoothDevice device) {
        if (gatts.containsKey(device.getAddress())) {
            return;
        }
        BluetoothGatt gatt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(myContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(myContext, false, gattCallback);
        }
        if (gatt != null && !gatts.containsKey(device.getAddress())) {
            gatts.put(device.getAddress(), gatt);
        }
    }

    private void close(BluetoothGatt gatt) {
        gatts.remove(gatt.getDevice().getAddress(), gatt);
        gatt.disconnect();
        gatt.close();
    }

    /**
     * Disconnects every sensor and forgets the saved addresses.
     */
    public void logout() {
        endScanning();
        savedNETAddress = null;
        savedWRISTAddress = null;
        netGatt = null;
        wristGatt = null;
        connectedNet = null;
        connectedWrist = null;
        multiplayerAddresses.clear();
        multiplayerDevices.clear();
        for (BluetoothGatt gatt : gatts.values()) {
            close(gatt);
        }
    }

    /**
     * type is "NET" or "WRIST". The level arrives through the battery listener; when it can't be
     * read now, the last level the sensor notified is given instead.
     */
    public void getbattery(String type) {
        boolean isNet = "NET".equals(type);
        BluetoothGatt gatt = isNet ? netGatt : wristGatt;
        BluetoothGattCharacteristic battery = gatt != null ? batteryCharacteristic(gatt) : null;
        if (battery == null || !gatt.readCharacteristic(battery)) {
            onBatteryLevel(isNet, isNet ? netBatteryValue : wristBatteryValue);
        }
    }

    private void onBatteryLevel(boolean isNet, int level) {
        if (isNet) {
            netBatteryValue = level;
        } else {
            wristBatteryValue = level;
        }
        if (myBatteryListener != null) {
            if (isNet) {
                myBatteryListener.onGotNetBatteryLevel(level);
            } else {
                myBatteryListener.onGotWristBatteryLevel(level);
            }
        }
    }

    /**
     * The wrist records shots for the profile until it reports training done. Wrist attempts are
     * not reported as shots meanwhile.
     */
    public void enterTrainingMode(String shotProfileKey) {
        isTrainingMode = true;
        sendCommands(wristGatt, command(TRAINING, shotProfileKey));
    }

    public void cancelTraining() {
        isTrainingMode = false;
        sendCommands(wristGatt, new byte[]{TRAINING_CANCEL});
        if (myTrainingListener != null) {
            myTrainingListener.onTrainingCancelled();
        }
    }

    /**
     * The registered PSD scan listeners get the wrist's profile names once it has listed them all.
     */
    public void readWristPSDs() {
        psdNamesTrained.clear();
        sendCommands(wristGatt, new byte[]{PSD});
    }

    /**
     * Only a profile from the wrist's last list is deleted, and each one once.
     */
    public void deleteTrainingShot(String shotProfileKey) {
        if (psdNamesTrained.remove(shotProfileKey)) {
            sendCommands(wristGatt, command(PSD_DELETE, shotProfileKey));
        }
    }

    public void enterWristValidationMode() {
        sendCommands(wristGatt, new byte[]{VALIDATION});
    }

    /**
     * Writes the mode frames of ShootawayBLEUtility.setMode to the wrist.
     */
    public void setMode(int mode) {
        sendCommands(wristGatt, ShootawayBLEUtility.hexStringToByteArray("A50000000100C9" + String.format("%02X", mode)),
                ShootawayBLEUtility.hexStringToByteArray("C51BD5"));
    }

    /**
     * Gives the sensor its new name and the login of the user it belongs to.
     */
    public void renameSensorDevice(BluetoothDevice device, String newName, String userLogin) {
        sendCommands(gatts.get(device.getAddress()), command(RENAME, newName), command(SET_USER, userLogin));
    }

    private static byte[] command(byte code, String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        byte[] command = new byte[payload.length + 1];
        command[0] = code;
        System.arraycopy(payload, 0, command, 1, payload.length);
        return command;
    }

    /**
     * Only one write may be outstanding, so the next command is written from onCharacteristicWrite.
     * Nothing is sent when the sensor is not connected.
     */
    private void sendCommands(BluetoothGatt gatt, byte[]... commands) {
        if (gatt == null) {
            return;
        }
        commandGatt = gatt;
        commandArray = commands;
        commandArrayPointer = 0;
        writeNextCommand();
    }

    private void writeNextCommand() {
        BluetoothGattCharacteristic characteristic = sensorCharacteristic(commandGatt);
        if (characteristic != null && commandArrayPointer < commandArray.length) {
            characteristic.setValue(commandArray[commandArrayPointer]);
            commandGatt.writeCharacteristic(characteristic);
        }
    }

    private static boolean isNetGatt(BluetoothGatt gatt) {
        return gatt.getService(UUID_NETSENSOR_ACCEL_SERVICE) != null;
    }

    private static BluetoothGattCharacteristic sensorCharacteristic(BluetoothGatt gatt) {
        BluetoothGattService net = gatt.getService(UUID_NETSENSOR_ACCEL_SERVICE);
        if (net != null) {
            return net.getCharacteristic(UUID_NETSENSOR_ACCEL_CHARACTERISTIC);
        }
        BluetoothGattService wrist = gatt.getService(UUID_WRISTSENSOR_ACCEL_SERVICE);
        return wrist != null ? wrist.getCharacteristic(UUID_WRISTSENSOR_ACCEL_CHARACTERISTIC) : null;
    }

    private static BluetoothGattCharacteristic batteryCharacteristic(BluetoothGatt gatt) {
        BluetoothGattService battery = gatt.getService(UUID_BATTERY_LEVEL_SERVICE);
        return battery != null ? battery.getCharacteristic(UUID_BATTERY_CHARACTERISTIC) : null;
    }

    /**
     * Returns false when the characteristic has no client configuration descriptor to write.
     */
    private static boolean subscribe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(INTENT_ACTION_SENSOR_STATUS_CATEGORY);
        LocalBroadcastManager.getInstance(myContext).sendBroadcast(intent);
    }

    /**
     * A wrist connected for multiplayer is only asked for its user. Otherwise the sensor replaces
     * the one of its type, is saved for reconnecting and announced.
     */
    private void onSensorReady(BluetoothGatt gatt, boolean isNet) {
        BluetoothDevice device = gatt.getDevice();
        if (multiplayerAddresses.contains(device.getAddress())) {
            sendCommands(gatt, new byte[]{USER});
            return;
        }
        BluetoothGatt previous = isNet ? netGatt : wristGatt;
        if (isNet) {
            netGatt = gatt;
            connectedNet = device;
            savedNETAddress = device.getAddress();
        } else {
            wristGatt = gatt;
            connectedWrist = device;
            savedWRISTAddress = device.getAddress();
        }
        if (previous != null && previous != gatt) {
            close(previous);
        }
        Log.d(TAG, (isNet ? "NET" : "WRIST") + " connected: " + device.getAddress());
        broadcast(isNet ? INTENT_ACTION_NET_CONNECTED : INTENT_ACTION_WRIST_CONNECTED);
        if (isWorkoutMode && sensorListener != null) {
            sensorListener.onHideConnectionMessage();
        }
        BluetoothGattCharacteristic battery = batteryCharacteristic(gatt);
        if (battery != null && !subscribe(gatt, battery)) {
            gatt.readCharacteristic(battery);
        }
    }

    /**
     * The sensor is scanned for again and reconnects when its saved address shows up. In workout
     * mode the listener hears of it, and of the final loss if a sensor is still missing after the
     * scan period.
     */
    private void onSensorLost(boolean isNet) {
        if (isNet) {
            netGatt = null;
            connectedNet = null;
        } else {
            wristGatt = null;
            connectedWrist = null;
            isTrainingMode = false;
        }
        broadcast(isNet ? INTENT_ACTION_NET_DISCONNECTED : INTENT_ACTION_WRIST_DISCONNECTED);
        if (isWorkoutMode && sensorListener != null) {
            sensorListener.onReconnecting(isNet ? "NET" : "WRIST");
        }
        scanLeDevice(true);
        mHandler.removeCallbacks(finalLostConnection);
        mHandler.postDelayed(finalLostConnection, SCAN_PERIOD);
    }

    private final Runnable finalLostConnection = new Runnable() {
        @Override
        public void run() {
            if (isWorkoutMode && sensorListener != null && (connectedNet == null || connectedWrist == null)) {
                sensorListener.onFinalLostConnection();
            }
        }
    };

    private final Runnable missedShot = new Runnable() {
        @Override
        public void run() {
            if (sensorListener != null) {
                sensorListener.onShotMissed(lastShotAttemptDateTime);
            }
        }
    };

    private void onNetPacket(byte[] packet) {
        if (packet[0] != MAKE_DETECTED) {
            return;
        }
        if (isTrainingMode) {
            if (myTrainingListener != null) {
                myTrainingListener.onTrainingShotDetectedAtNet();
            }
            return;
        }
        mHandler.removeCallbacks(missedShot);
        if (sensorListener != null) {
            sensorListener.onShotScored(new Date());
        }
        if (ismultiplayer && myMultiplayerListener != null) {
            myMultiplayerListener.onShotMadebyUser(lastShooter);
        }
    }

    /**
     * The attempt belongs to the user of a multiplayer wrist, or else to the signed-in user. Only
     * the user's own wrist is reported to the SensorListener.
     */
    private void onShotAttempt(BluetoothGatt gatt) {
        MultiplayerSensorDevice player = multiplayerDevices.get(gatt.getDevice().getAddress());
        if (player == null && gatt != wristGatt) {
            return;
        }
        lastShooter = player != null ? player.getUserName() : STSharedPreferences.getInstance(myContext).getUserName();
        lastShotAttemptDateTime = new Date();
        mHandler.removeCallbacks(missedShot);
        mHandler.postDelayed(missedShot, MISS_PERIOD);
        if (player == null && sensorListener != null) {
            sensorListener.onShotTaken(lastShotAttemptDateTime);
        }
        if (ismultiplayer && myMultiplayerListener != null) {
            myMultiplayerListener.onShotTakenbyUser(lastShooter);
        }
    }

    private void onWristPacket(BluetoothGatt gatt, byte[] packet) {
        String text = new String(packet, 1, packet.length - 1, StandardCharsets.UTF_8);
        boolean ok = packet.length > 1 && packet[1] != 0;
        switch (packet[0]) {
            case BALL_THROWN:
                if (!isTrainingMode || gatt != wristGatt) {
                    onShotAttempt(gatt);
                }
                break;
            case PSD:
                psdNamesTrained.add(text);
                break;
            case PSD_LIST_END:
                for (OnPsdScanListener listener : psdScanListeners) {
                    listener.onScanPSDFinished(new ArrayList<>(psdNamesTrained));
                }
                break;
            case PSD_DELETE:
                if (myDeletePSDListener != null) {
                    myDeletePSDListener.onDeletePSDResponse(ok);
                }
                break;
            case TRAINING:
                if (myTrainingListener != null) {
                    myTrainingListener.onTrainingShotSuccessful();
                }
                break;
            case TRAINING_DONE:
                isTrainingMode = false;
                if (myTrainingListener != null) {
                    myTrainingListener.onTrainingCompleted();
                }
                break;
            case VALIDATION:
                if (myWristOrientationListener != null) {
                    myWristOrientationListener.startValidationMode(ok);
                }
                break;
            case WRIST_POINTED_DOWN:
                if (myWristOrientationListener != null) {
                    myWristOrientationListener.wristPointedDown();
                }
                break;
            case VALIDATION_ENDED:
                if (myWristOrientationListener != null) {
                    myWristOrientationListener.endValidationMode(ok);
                }
                break;
            case USER:
                onMultiplayerUser(gatt.getDevice(), text);
                break;
        }
    }

    private void onMultiplayerUser(BluetoothDevice device, String userName) {
        MultiplayerSensorDevice player = new MultiplayerSensorDevice();
        player.setUserName(userName);
        player.setSensorName(device.getName());
        player.setSensorPeripheralObject(device);
        multiplayerDevices.put(device.getAddress(), player);
        if (myMultiplayerListener != null) {
            myMultiplayerListener.onTriedToConnectDevice(device.getName(), true);
            myMultiplayerListener.onFoundMultiplayerDevices(new ArrayList<>(multiplayerDevices.values()));
        }
    }

    /**
     * Callbacks use their gatt argument, since they may come before connectGatt has returned.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatts.put(address, gatt);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatts.remove(address, gatt);
                gatt.close();
                if (gatt == netGatt || gatt == wristGatt) {
                    onSensorLost(gatt == netGatt);
                } else if (multiplayerAddresses.remove(address) && multiplayerDevices.remove(address) == null
                        && myMultiplayerListener != null) {
                    myMultiplayerListener.onTriedToConnectDevice(gatt.getDevice().getName(), false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                subscribe(gatt, sensorCharacteristic(gatt));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if (characteristic.getUuid().equals(UUID_BATTERY_CHARACTERISTIC)) {
                gatt.readCharacteristic(characteristic);
            } else if (status == BluetoothGatt.GATT_SUCCESS) {
                onSensorReady(gatt, characteristic.getUuid().equals(UUID_NETSENSOR_ACCEL_CHARACTERISTIC));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().equals(UUID_BATTERY_CHARACTERISTIC)
                    && value != null && value.length > 0) {
                onBatteryLevel(isNetGatt(gatt), value[0] & 0xFF);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt == commandGatt) {
                commandArrayPointer++;
                writeNextCommand();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] packet = characteristic.getValue();
            if (packet == null || packet.length < 1) {
                return;
            }
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(UUID_BATTERY_CHARACTERISTIC)) {
                onBatteryLevel(isNetGatt(gatt), packet[0] & 0xFF);
            } else if (uuid.equals(UUID_NETSENSOR_ACCEL_CHARACTERISTIC)) {
                onNetPacket(packet);
            } else if (uuid.equals(UUID_WRISTSENSOR_ACCEL_CHARACTERISTIC)) {
                onWristPacket(gatt, packet);
            }
        }
    };
}

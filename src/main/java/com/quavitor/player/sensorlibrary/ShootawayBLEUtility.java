/*
 * Discovers, connects to and talks with one BLE shooting device over GATT, and turns its packets
 * into app callbacks. initSensor must run first: it stores the context, handler and adapter, sets
 * the last-make date and fills the zone tables. startScanning fills foundDevices from the legacy
 * LE scan callback, which matches advertised 128-bit service UUIDs and, while selecting, passes
 * the list to the scan listener. connectShootAway opens a GATT link whose callback discovers
 * services, subscribes to indications on the matching characteristic and decodes each incoming
 * packet for ShootAwayListener and ShootAwayTriggerSessionListener. setMode and readMode queue hex
 * commands that go out one per completed write. All of this state lives on the one shared instance
 * returned by getShootawayBLEUtility.
 */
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.UUID;

public class ShootawayBLEUtility {

    private static final String TAG = ShootawayBLEUtility.class.getName();
    /**
     * The single shared instance, created lazily by getShootawayBLEUtility.
     */
    private static ShootawayBLEUtility shootawayBLEUtility=null;
    private Context myContext;
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    /**
     * Created in initSensor on the calling thread's looper; scan results and the delayed scan stop
     * are posted to it, so initSensor must run before any scan.
     */
    private Handler mHandler;
    /**
     * The delayed stop from the latest scan start, kept so that the next start can cancel it.
     */
    private Runnable scanStopRunnable;
    /**
     * While true, every scan callback forwards the whole foundDevices list to myScanListener.
     */
    private boolean isScanningforSelect = false;
    private boolean isTrainingMode = false;
    /**
     * The category and connected action are broadcast through LocalBroadcastManager when a new
     * ShootAway device connects.
     */
    public static final String INTENT_ACTION_SENSOR_STATUS_CATEGORY = "com.quavitor.player"+".INTENT_ACTION_SENSOR_STATUS_CATEGORY";
    public static final String INTENT_ACTION_WRIST_CONNECTED = "com.quavitor.player"+".INTENT_ACTION_WRIST_CONNECTED";
    public static final String INTENT_ACTION_WRIST_DISCONNECTED = "com.quavitor.player"+".INTENT_ACTION_WRIST_DISCONNECTED";
    /**
     * The characteristic that findCharacteristics subscribes to and that queued commands are
     * written into.
     */
    public static final UUID UUID_SHOOTAWAY_CHARACTERISTIC = UUID.fromString("00004292-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NETSENSOR_ACCEL_CHARACTERISTIC = UUID.fromString("0000a1a7-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRISTSENSOR_ACCEL_CHARACTERISTIC = UUID.fromString("0000a1a6-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BATTERY_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NETSENSOR_ACCEL_SERVICE = UUID.fromString("3779a1a7-ffff-7908-f351-44bf632d5d36");
    public static final UUID UUID_WRISTSENSOR_ACCEL_SERVICE = UUID.fromString("3779a1a6-ffff-7908-f351-44bf632d5d36");
    public static final UUID UUID_BATTERY_LEVEL_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * getDeviceServices accepts either of these service UUIDs; the second is the first with its
     * bytes in reverse order, so both byte orders are recognised.
     */
    public static final UUID UUID_SHOOTAWAY_SERVICE = UUID.fromString("2A414292-B983-4B38-9498-5693B55764F4");
    public static final UUID UUID_SHOOTAWAY_SERVICE_REVERSED = UUID.fromString("F46457B5-9356-9894-384B-83B99242412A");
    /**
     * The standard Client Characteristic Configuration descriptor, written to turn on indications.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * These undashed uppercase forms are matched as substrings of the text built from an
     * advertisement's 128-bit UUID list, so that text must use the same form to match.
     */
    public static String WRIST_UUID_STRING = "3779A1A6FFFF7908F35144BF632D5D36";
    public static String NET_UUID_STRING = "3779A1A7FFFF7908F35144BF632D5D36";
    public static String SHOOTAWAY_UUID_STRING = "2A414292B9834B3894985693B55764F4";
    public static String SHOOTAWAY_UUID_STRING_REVERSED = "F46457B593569894384B83B99242412A";




    /**
     * wristconnectedcount goes up on each connect and on each subscription in findCharacteristics,
     * and down on each disconnect.
     */
    private int netconnectedcount=0;
    private int wristconnectedcount = 0;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice connectedNet =null;
    private BluetoothDevice connectedWrist =null;
    /**
     * Set by the first connect callback for a device object that differs from the stored one;
     * cleared only by disconnectShootAway.
     */
    private BluetoothDevice connectedShootAway=null;
    private BluetoothDevice lastConnectedNet =null;
    private BluetoothDevice lastConnectedWrist =null;
    private BluetoothDevice lastConnectedShootaway=null;
    private BluetoothGatt mBluetoothGatt;
    private List<MultiplayerSensorDevice> multiplayerDevices;
    private BluetoothGatt wristBluetoothGatt;
    /**
     * GATT handle from connectShootAway; every command write goes through it, and
     * disconnectShootAway closes it and sets it to null.
     */
    private BluetoothGatt shootawayBluetoothGatt;
    /**
     * Replaced with a new empty list by each startScanning; isDuplicate, isNet and the scan
     * callback read it, so a scan must have started first.
     */
    private List<QuavitorDevice> foundDevices;
    private String usernameString;
    private String serialString;
    private ArrayList<String> psdNamesTrained;
    private List<Byte> psdNamesByteList;
    private BluetoothGattCharacteristic netsensorcharacteristic;
    private BluetoothGattCharacteristic wristSensorCharacteristic;
    private boolean isConnectedShootaway = false;
    /**
     * Set when discovery finds the ShootAway characteristic and cleared on disconnect; while it is
     * null, command writes do nothing.
     */
    private BluetoothGattCharacteristic shootawayCharacteristic;
    /**
     * commandArray holds the commands from the last setMode or readMode, and commandArrayPointer
     * is the index of the one being sent; onCharacteristicWrite moves the pointer forward.
     */
    private int commandArrayPointer = 0;
    private String[] commandArray;
    private boolean readyforNewCommand = false;
    private boolean readingPSDs=false;
    private BluetoothGattCharacteristic batteryCharacteristic;
    private boolean isInit = false;
    private int netBatteryValue=100;
    private int wristBatteryValue=100;
    private String savedNETAddress=null;
    private String savedWRISTAddress=null;
    /**
     * Makes sure setCharacteristicNotification is called once per connection; a disconnect resets
     * it.
     */
    private boolean registeredNetNotifs=false;
    private boolean registeredWristNotifs=false;
    private BluetoothGattCharacteristic wristbatteryCharacterstic;
    private boolean isReconnectingShootAway=false;
    private boolean isReconnectingNet=false;
    private boolean isReconnectingWrist=false;
    public boolean isWorkoutMode=false;
    public boolean isCancelling=false;
    private boolean ismultiplayer=false;
    private boolean connectNearbySensor = false;
    boolean gettingUsername=false;
    boolean gettingSerial=false;
    private boolean gettingwristdetails=false;
    /**
     * Counts findCharacteristics calls and goes back to 0 when it reaches 2.
     */
    private int gotallCharsforWrist=0;
    /**
     * Mode values carried in byte 4 of a location packet and passed to getZone.
     */
    public static final byte SHOOTING_MODE_3PT = 0;
    public static final byte SHOOTING_MODE_2PT = 1;
    public static final byte SHOOTING_MODE_FT = 2;

    public static final byte BALL_THROWN = 0;
    public static final byte MAKE_DETECTED = 1;
    /**
     * GUN_FLAG is the value of byte 0 that marks a gun packet, and byte 1 then selects the
     * command. Equal values such as GUN_SHOT_MADE and GUN_START_WORKOUT don't clash, because they
     * are compared at different byte positions.
     */
    public static final byte GUN_FLAG = 0;
    public static final byte GUN_SHOT_MISSED = 0;
    public static final byte GUN_SHOT_MADE = 1;
    public static final byte GUN_START_WORKOUT = 1;
    public static final byte GUN_END_WORKOUT = 2;
    public static final byte GUN_SHOT_ATTEMPT = 3;
    public static final byte GUN_SHOT_ATTEMPT_WITH_LOCATION = 4;




    /**
     * Tables of 17 zone numbers, one per mode, filled in initSensor and indexed by location code
     * in getZone.
     */
    private int[] zone2Pt, zone3Pt;
    /**
     * Milliseconds before the scheduled scan stop: 10 s by default, and 30 s once
     * setScanningforSelect has been called.
     */
    private long SCAN_PERIOD = 10000;
    private Date lastShotAttemptDateTime;
    private Date lastNetShotAttemptDateTime;
    /**
     * The time of the last reported made shot, used to drop makes that arrive too soon after it.
     */
    private Date lastMakeDate;
    private Date lastShotMadeDateTime;
    ShootAwayTriggerSessionListener shootAwayTriggerSessionListener = null;
    ConnectionListener connectionListener = null;
    ShootAwayListener shootAwayListener = null;
    scanListener myScanListener=null;

    /**
     * The context argument is not kept here; initSensor supplies the context used for GATT
     * connections and broadcasts.
     */
    public ShootawayBLEUtility(Context context) {
    }
    /**
     * Creates the instance on the first call only; later calls ignore the context they pass.
     */
    public static ShootawayBLEUtility getShootawayBLEUtility(Context context) {
        if (shootawayBLEUtility == null)
            shootawayBLEUtility = new ShootawayBLEUtility(context);

        return shootawayBLEUtility;
    }



    /**
     * Receives the whole accumulated list each time, not just the newly seen device.
     */
    public interface scanListener extends EventListener{
        void onFoundDevices(List<QuavitorDevice> devices);
    }
    /**
     * Called for the start and end gun commands, and for workoutStarted also for any packet whose
     * first byte is 0xa5.
     */
    public interface ShootAwayTriggerSessionListener extends EventListener{
        public void workoutStarted();
        public void workoutEnded();
    }

    public void setShootAwayTriggerSessionListener(ShootAwayTriggerSessionListener m){
        this.shootAwayTriggerSessionListener = m;
    }

    public interface ConnectionListener extends EventListener{
        public void onConnected();
    }

    public void setConnectionListener(ConnectionListener me){
        this.connectionListener = me;
    }

    public void setMyScanListener(scanListener listener){
        this.myScanListener = listener;
    }

    public void setShootAwayListener(ShootAwayListener sm){
        this.shootAwayListener = sm;
    }

    /**
     * The packet handler calls this listener without a null check, so it must be set before shot
     * packets arrive.
     */
    public interface ShootAwayListener extends EventListener {
        public void shotTakenAtTime(final Date date);
        public void shotMadeAtTime(final Date date);
        public void shotMissedAtTime(Date time);
        public void workoutStarted();
        public void workoutEnded();
        public void onShotTaken(Date time);
        public void onShotScored(Date time);
        public void shotTakenFromZone(Date time, int zone);
        public void onReconnecting();
        public void onFinalLostConnection();
        public void shotMadeAtLocationatTime(Date time, int zone);
        public void shotMissedAtLocationatTime(Date time, int zone);
        public void onHideConnectionMessage();
    }



    /**
     * The legacy LE scan callback posts each result to mHandler, so list changes and listener
     * calls happen on the handler's thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Parses the raw scan record and turns its 128-bit service UUIDs into
                            // one text string for substring matching.
                            BLEAdvertisementData advertisement = BLEAdvertisementData.parseAdvertisementData(scanRecord);
                            String uuids = Arrays.toString(advertisement.get128BitServiceUUIDs());
                            if (isShootAwayDevice(uuids)) {
                                QuavitorDevice item = new QuavitorDevice(device.getName(), device.getAddress(), QuaviTorConstants.SensorType.SHOOT_AWAY,device);
                                // Devices are compared by BluetoothDevice equality, which is by
                                // address, so repeat advertisements from the same device add no
                                // new entry.
                                if (!isDuplicate(device))
                                    foundDevices.add(item);
                            }

                            // While selecting, every advertisement, including repeats from known
                            // devices, sends the full list again.
                            if(isScanningforSelect) {
                                if (myScanListener != null) {
                                    Log.d(TAG, "[    Sending to LISTENER !!!       ]");
                                    myScanListener.onFoundDevices(foundDevices);
                                }
                            }
                        }
                    });
                }
            };


    /**
     * True when the UUID text contains the service in either byte order.
     */
    public boolean isShootAwayDevice(String dev){
        if(dev.contains(SHOOTAWAY_UUID_STRING)||dev.contains(SHOOTAWAY_UUID_STRING_REVERSED))
        {
            return true;
        }else{
            return false;
        }
    }

    public boolean isQuavitorNet(String dev){
        if(dev.contains(NET_UUID_STRING))
            return true;
        else
            return false;
    }

    public boolean isQuavitorWrist(String dev){
        if(dev.contains(WRIST_UUID_STRING))
            return true;
        else
            return false;
    }


    /**
     * True if any found entry with the same device object is typed NET_SENSOR. Entries added by
     * this class's scan callback are typed SHOOT_AWAY.
     */
    public boolean isNet(BluetoothDevice device) {
        boolean duplicate = false;
        for (int i = 0; i < foundDevices.size(); i++) {
            if (device.equals(foundDevices.get(i).getDeviceObject()))
            {
                if(foundDevices.get(i).getSensorType()== QuaviTorConstants.SensorType.NET_SENSOR)
                    duplicate = true;
            }
        }
        return duplicate;
    }

    public boolean isBluetoothEnabled(){
        // Needs the adapter that initSensor sets.
        return mBluetoothAdapter.isEnabled();
    }



    /**
     * Disconnects and then closes the GATT client, and does nothing when no handle is open.
     * Resetting registeredWristNotifs lets the next connection subscribe again.
     */
    public void disconnectShootAway(){
        if(shootawayBluetoothGatt!=null) {
            shootawayBluetoothGatt.disconnect();
            shootawayBluetoothGatt.close();
            shootawayBluetoothGatt = null;
            connectedShootAway = null;
            isConnectedShootaway=false;
            registeredWristNotifs = false;
        }

    }

    public BluetoothDevice getConnectedShootAway(){return connectedShootAway;}
    public boolean isShootAwayConnected(){return isConnectedShootaway;}


    /**
     * A linear pass over foundDevices using BluetoothDevice equality.
     */
    private boolean isDuplicate(BluetoothDevice device) {
        boolean duplicate = false;
        for (int i = 0; i < foundDevices.size(); i++) {
            if (device.equals(foundDevices.get(i).getDeviceObject()))
                duplicate = true;
        }
        return duplicate;
    }

    /**
     * autoConnect false asks for a direct connection. On Android M and later the link is forced
     * onto LE transport, so a dual-mode device is not reached over classic Bluetooth.
     */
    public void connectShootAway(BluetoothDevice device) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            shootawayBluetoothGatt = device.connectGatt(myContext,false, shootawayGattCallBack,BluetoothDevice.TRANSPORT_LE);
        }
        else
        {
            shootawayBluetoothGatt = device.connectGatt(myContext,false, shootawayGattCallBack);
        }
    }

    /**
     * Reads two characters per byte and ignores an odd trailing character. For example "0AFF"
     * gives 0x0A and then 255, which the cast turns into -1. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int start = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(start, start + 2), 16);
        }
        return data;
    }

    /**
     * A single write that is skipped when the characteristic is not yet known; any exception from
     * the write is swallowed.
     */
    private void writeCommand(String command) {

        byte[] demoByteArray = hexStringToByteArray(command);
        if (shootawayCharacteristic!=null) {
            try {
                shootawayCharacteristic.setValue(demoByteArray);
                shootawayBluetoothGatt.writeCharacteristic(shootawayCharacteristic);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends only commands[pointer]. The next one goes out from onCharacteristicWrite, because
     * Android's GATT client takes one pending operation at a time. A pointer past the end ends the
     * chain.
     */
    private void writeMultipleCommands(String[] commands,int pointer) {
        if(pointer<commands.length) {
            byte[] demoByteArray = hexStringToByteArray(commands[pointer]);

            if (shootawayCharacteristic != null) {
                try {
                    shootawayCharacteristic.setValue(demoByteArray);
                    shootawayBluetoothGatt.writeCharacteristic(shootawayCharacteristic);
                } catch (Exception e) {

                }
            }
        }
    }



    public String getShootawayName(){
        if(connectedShootAway!=null) {
            return connectedShootAway.getName();
        }else{
            // Returns an empty string when no device is connected.
            return "";
        }
    }

    public void setWorkoutMode(boolean workoutmode){
        this.isWorkoutMode = workoutmode;
    }

    public void setScanningforSelect(boolean scanning){
        // Raises the scan period to 30 s whatever the argument, and the raised period stays for
        // all later scans.
        SCAN_PERIOD=30000;
        this.isScanningforSelect = scanning;

    }
    public void endScanning(){
        scanLeDevice(false);
    }
    public void startScanning(){
        // A fresh list per scan means devices found in an earlier scan are reported again.
        foundDevices = new ArrayList<>();
        scanLeDevice(true);
    }

    public void initSensor(Context context) {
        // Runs once; later calls are ignored, even when they pass a different context.
        if(!isInit) {
            isInit = true;
            myContext = context;
            mHandler = new Handler();

            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // Starting these at now means a make reported within the first seconds after init
            // falls inside the gap check and is dropped.
            lastShotAttemptDateTime = new Date();
            lastNetShotAttemptDateTime = new Date();
            lastMakeDate = new Date();

            // Each table has 17 entries indexed by location code 0 to 16; getZone returns 0 for
            // codes outside that range.
            zone3Pt = new int[17];
            zone2Pt = new int[17];
            zone3Pt[0] = 13;
            zone3Pt[1] = 26;
            zone3Pt[2] = 39;
            zone3Pt[3] = 52;
            zone3Pt[4] = 77;
            zone3Pt[5] = 89;
            zone3Pt[6] = 88;
            zone3Pt[7] = 99;
            zone3Pt[8] = 98;
            zone3Pt[9] = 97;
            zone3Pt[10] = 82;
            zone3Pt[11] = 81;
            zone3Pt[12] = 67;
            zone3Pt[13] = 40;
            zone3Pt[14] = 27;
            zone3Pt[15] = 14;
            zone3Pt[16] = 1;

            zone2Pt[0] = 12;
            zone2Pt[1] = 25;
            zone2Pt[2] = 38;
            zone2Pt[3] = 51;
            zone2Pt[4] = 63;
            zone2Pt[5] = 75;
            zone2Pt[6] = 87;
            zone2Pt[7] = 86;
            zone2Pt[8] = 85;
            zone2Pt[9] = 84;
            zone2Pt[10] = 83;
            zone2Pt[11] = 69;
            zone2Pt[12] = 55;
            zone2Pt[13] = 41;
            zone2Pt[14] = 28;
            zone2Pt[15] = 15;
            zone2Pt[16] = 2;
        }
    }


    /**
     * Free-throw mode returns 119 for any location code. The 2PT and 3PT modes look up their
     * table, and codes out of range or unknown modes return 0. For example, mode 1 with code 3
     * returns zone2Pt[3] = 51, and mode 0 with code 17 returns 0.
     */
    private int getZone(byte zone, int locationCode) {
        if (zone == SHOOTING_MODE_FT) {
            return 119;
        } else if (zone == SHOOTING_MODE_2PT) {
            if (locationCode < 0 || locationCode >= zone2Pt.length) {
                return 0;
            }
            return zone2Pt[locationCode];
        } else if(zone == SHOOTING_MODE_3PT){
            if (locationCode < 0 || locationCode >= zone3Pt.length) {
                return 0;
            }
            return zone3Pt[locationCode];
        }
        return 0;
    }


    /**
     * Each start replaces any pending delayed stop with its own, so only the latest stop runs.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (scanStopRunnable != null) {
                mHandler.removeCallbacks(scanStopRunnable);
            }
            scanStopRunnable = new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            };
            // The stop is scheduled before the scan starts, so every scan has a deadline.
            mHandler.postDelayed(scanStopRunnable, SCAN_PERIOD);


            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {

            // An explicit stop leaves the delayed stop queued, and that stop later calls
            // stopLeScan again.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }





    /**
     * Calls findCharacteristics for each discovered service whose UUID matches the ShootAway
     * service in either byte order.
     */
    public void getDeviceServices(BluetoothGatt gatt) {

        List<BluetoothGattService> gattServices = getSupportedGattServices(gatt);
        for (BluetoothGattService gattService : gattServices) {

            if(gattService.getUuid().equals(UUID_SHOOTAWAY_SERVICE)||gattService.getUuid().equals(UUID_SHOOTAWAY_SERVICE_REVERSED)){
                findCharacteristics(gattService,gatt);
            }

        }
    }



    private final BluetoothGattCallback shootawayGattCallBack = new BluetoothGattCallback() {


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Compared by reference: a device object that differs from the stored one, or any
                // device after disconnectShootAway has cleared it, is announced by broadcast and
                // onConnected.
                if(connectedShootAway!=gatt.getDevice()) {
                    connectedShootAway = gatt.getDevice();

                    Intent scanIntent = new Intent(INTENT_ACTION_WRIST_CONNECTED);
                    scanIntent.addCategory(INTENT_ACTION_SENSOR_STATUS_CATEGORY);
                    LocalBroadcastManager.getInstance(myContext).sendBroadcast(scanIntent);
                    isConnectedShootaway = true;
                    // Called without a null check, so a ConnectionListener must be set before
                    // connecting.
                    connectionListener.onConnected();

                }
                isConnectedShootaway = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Asks for the high-priority connection interval, which lowers the latency of
                    // shot indications.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }
                wristconnectedcount++;
                // Discovery finishes in onServicesDiscovered, which finds the characteristic and
                // subscribes.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // connectedShootAway is left set here, so on the next connect only a device object
                // that differs from it is announced again.
                registeredWristNotifs = false;
                wristSensorCharacteristic = null;
                isConnectedShootaway = false;
                shootawayCharacteristic = null;
                gatt.getDevice().getName();
                wristconnectedcount--;
                gatt.close();

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, the characteristic stays unset and command writes are skipped.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                getDeviceServices(gatt);

            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }


        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The pointer moves forward whatever the status, so a failed write still lets the next
            // queued command go out.
            Log.d(TAG, "Wrote characteristic with status :" + status);
            byte[] data = characteristic.getValue();
            String charString = "null";
            try {
                charString = toHexString(data);
                Log.d(TAG,"Char is :"+charString);
            } catch (Exception e) {

            }
            // Send the next queued command once the previous write completes
            commandArrayPointer++;
            writeMultipleCommands(commandArray, commandArrayPointer);
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // Packet layout used below: byte 0 type, byte 1 command, byte 2 made flag, byte 3 arc
            // or location code, byte 4 mode.
            byte[] packet = characteristic.getValue();
            String packetString = null;

            try {
                packetString = toHexString(packet);
            } catch (Exception ex) {

            }


            Date currentDate = null;
            // Null and empty packets are ignored before any byte is read.
            if (packet == null || packet.length < 1) {
                return;
            }
            byte packetType = packet[0];
            // Each command's length check keeps the later byte reads in range: a plain attempt
            // needs 4 bytes and a location attempt needs 5.
            if (packetType == GUN_FLAG && packet.length > 1) {
                byte command = packet[1];
                if (command == GUN_SHOT_ATTEMPT && packet.length > 3) {
                    byte shotMade = packet[2];
                    byte shotArc = packet[3];
                    currentDate = new Date();
                    // Made-flag values other than missed or made are ignored.
                    if (shotMade == GUN_SHOT_MISSED) {
                        shootAwayListener.onShotTaken(currentDate);
                    } else if (shotMade == GUN_SHOT_MADE) {
                        // Whole seconds by integer division, so a make needs at least 2000 ms
                        // since the last one. A gap of 1999 ms gives 1 and is dropped; a gap of
                        // 2000 ms gives 2 and is reported.
                        long difference = (currentDate.getTime() - lastMakeDate.getTime()) / 1000;
                        if (difference > 1) {
                            shootAwayListener.onShotScored(currentDate);
                            lastMakeDate = currentDate;
                        }
                    }
                    //Get Start Workout Event
                } else if (command == GUN_START_WORKOUT) {
                    if (shootAwayTriggerSessionListener != null) {
                        shootAwayTriggerSessionListener.workoutStarted();
                    }
                    //Get End Workout Event
                } else if (command == GUN_END_WORKOUT) {
                    if (shootAwayTriggerSessionListener != null) {
                        shootAwayTriggerSessionListener.workoutEnded();
                    }
                    // Shot with location attempt
                } else if (command == GUN_SHOT_ATTEMPT_WITH_LOCATION && packet.length > 4) {
                    byte shotMade = packet[2];
                    byte mode = packet[4];
                    currentDate = new Date();
                    Byte locationbyte = packet[3];
                    // The byte is signed, so codes from 0x80 upward become negative and getZone
                    // maps them to 0.
                    int locationCode = new Byte(locationbyte).intValue();

                    if (shotMade == GUN_SHOT_MISSED) {
                        shootAwayListener.shotTakenFromZone(currentDate, getZone(mode, locationCode));
                    } else if (shotMade == GUN_SHOT_MADE) {
                        long difference = (currentDate.getTime() - lastMakeDate.getTime()) / 1000;
                        // Here a gap of at least 1000 ms is enough, because the whole-second
                        // difference only has to be above 0.
                        if (difference > 0) {
                            shootAwayListener.shotMadeAtLocationatTime(currentDate, getZone(mode, locationCode));
                            lastMakeDate = currentDate;
                        }

                    }
                }

            } else if (packetType == MAKE_DETECTED) {

            }
            // This check is separate from the GUN_FLAG branch. Any packet whose first byte is 0xa5
            // triggers workoutStarted, whatever its length, while a listener is set.
            if (packetType == (byte)0xa5 && shootAwayTriggerSessionListener != null) {
                shootAwayTriggerSessionListener.workoutStarted();
            }

        }
    };

    public List<BluetoothGattService> getSupportedGattServices(BluetoothGatt gatt) {
        // Null only for a null handle; otherwise these are the services from the last discovery.
        if (gatt == null) return null;

        return gatt.getServices();
    }

    /**
     * For each ShootAway characteristic this turns on local notification once per connection,
     * writes the indication value to its configuration descriptor and stores it for commands. The
     * descriptor must exist, and a command write started before the descriptor write completes can
     * be refused by the GATT client.
     */
    public void findCharacteristics(BluetoothGattService gattService, BluetoothGatt gatt){
        gotallCharsforWrist++;
        List<BluetoothGattCharacteristic> gattCharacteristics =
                gattService.getCharacteristics();
        // Loops through available Characteristics
        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
            if (characteristic.getUuid().equals(UUID_SHOOTAWAY_CHARACTERISTIC)) {
                if(!registeredWristNotifs){
                    gatt.setCharacteristicNotification(characteristic,true);
                    registeredWristNotifs=true;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                        .fromString(CLIENT_CHARACTERISTIC_CONFIG));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                shootawayCharacteristic = characteristic;
                wristconnectedcount++;
            }

        }
        // The counter goes back to 0 after its second call.
        if(gotallCharsforWrist>=2)
        {
            gotallCharsforWrist=0;
        }

    }





    /**
     * Adding 0x100 to the unsigned byte gives three hex digits, and dropping the first keeps two
     * with any leading zero. For example 0x0A becomes 0x10A, then "10a", then "0a", and finally
     * "0A" after upper-casing. A null array throws, and callers catch that.
     */
    public static String toHexString(byte retBuf[]) {
        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < retBuf.length; ++i) {
            retString.append(Integer.toHexString(0x0100 + (retBuf[i] & 0x00FF))
                    .substring(1));
        }
        return retString.toString().toUpperCase();
    }

    /**
     * Digits are not zero-padded, so a tab (9) gives "9" rather than "09", and characters above
     * 0xFF give more than two digits.
     */
    private static String asciiToHex(String asciiValue)
    {
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++)
        {
            hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }

    /**
     * Reads hex in pairs, skips "00" pairs and ignores an odd trailing character. For example
     * "414200" gives "AB".
     */
    public String convertHexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder();
        StringBuilder asciiString = new StringBuilder();

        for (int i = 0; i < hexStr.length() - 1; i += 2) {
            //grab the hex in pairs
            String output2 = hexStr.substring(i, (i + 2));
            //convert hex to decimal
            if(!output2.equals("00")) {
                int decimal = Integer.parseInt(output2, 16);
                //convert the decimal to character
                output.append((char) decimal);


                asciiString.append(decimal);
            }
        }


        return output.toString();
    }


    public void setMode(int mode){
        // The mode is added as uppercase hex of at least two digits, so 3 gives "03" and 26 gives
        // "1A". Values from 0 to 255 fill exactly one byte.
        String commandOne= "A50000000100C9"+ String.format("%02X",mode);
        String commandTwo="C51BD5";
        String[] commands = new String[]{commandOne,commandTwo};
        Log.d(TAG,commands.toString());
        readyforNewCommand = true;
        commandArray = commands;
        // Resetting the pointer before the first write lets onCharacteristicWrite step through
        // this array from index 0.
        commandArrayPointer = 0;
        writeMultipleCommands(commands, commandArrayPointer);
    }

    /**
     * Uses the same one-write-per-completion chain as setMode, with fixed commands.
     */
    public void readMode(){
        String commandOne= "A5000000000018";
        String commandTwo="C59D29";
        String[] commands = new String[]{commandOne,commandTwo};
        Log.d(TAG,commands.toString());
        readyforNewCommand = true;
        commandArray = commands;
        commandArrayPointer = 0;
        writeMultipleCommands(commands, commandArrayPointer);
    }



    public void startGunWorkout(){

    }

    public void endGunWorkout(){

    }


}

package com.quavitor.sensors;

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
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the QuaviTor NET and WRIST sensors (Bluetooth LE peripherals) under Robolectric, at
 * Android's Bluetooth boundary: the phone's adapter (ShadowBluetoothAdapter), the LE scan, the
 * devices (ShadowBluetoothDevice) and their GATT connections (ShadowBluetoothGatt). The app's
 * SensorService runs for real over it.
 *
 * Each device, while in range and not connected, advertises every second to the running LE scans
 * with its 128-bit service UUID (the WRIST or NET service) and its name. It accepts a GATT
 * connection, serves its sensor service (one characteristic: write, notify, with the 0x2902
 * descriptor) and the battery service (0x180F / 0x2A19: read, notify), and speaks the packet
 * protocol of SensorService's class comment, keeping its own state: name, battery level, the user
 * it belongs to, the stored shot profiles (PSDs), training, the orientation check and the mode set
 * by the A5 frames. Answers and events come a moment later on the main looper, as a device's
 * notifications would: tests let the looper run (Host.idle, settle).
 *
 * Use: {@code Sensors sensors = new Sensors();} (turns the phone's Bluetooth on), then
 * {@code Sensors.Device wrist = sensors.addWrist("address", "name", "user login", battery)} and
 * {@code sensors.addNet(...)}; then on a device: throwAttempt() (wrist: a ball thrown, or a training
 * shot while training), make() (net), pointDown()/pointUp() (wrist orientation), setBattery(level),
 * dropLink() (the link drops, the device stays in range and advertises again), goOutOfRange() (the
 * link drops and the device is gone), restoreLink() (back in range); its state through name(),
 * user(), battery(), psds(), addPsd(), isConnected(), isNet(), mode(). sensors.setBluetoothOn(false) turns
 * the phone's Bluetooth off as its settings would.
 */
public final class Sensors {
    public static final UUID WRIST_SERVICE = UUID.fromString("3779a1a6-ffff-7908-f351-44bf632d5d36");
    public static final UUID NET_SERVICE = UUID.fromString("3779a1a7-ffff-7908-f351-44bf632d5d36");
    public static final UUID WRIST_CHARACTERISTIC = UUID.fromString("0000a1a6-0000-1000-8000-00805f9b34fb");
    public static final UUID NET_CHARACTERISTIC = UUID.fromString("0000a1a7-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Shots the wrist records for one shot profile. */
    public static final int TRAINING_SHOTS = 5;
    private static final long ADVERTISING_INTERVAL = 1000;
    /** The orientation check ends by itself, failed, when the wrist is not pointed down by then. */
    private static final long ORIENTATION_CHECK_PERIOD = 10000;

    private static final byte BALL_THROWN = 0x00;
    private static final byte MAKE = 0x01;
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
    private static final byte MODE_FRAME = (byte) 0xA5;

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Device> devices = new ArrayList<>();

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (adapter.isEnabled()) {
                for (Device device : devices) {
                    if (device.inRange && device.gatt == null) {
                        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                            scan.onLeScan(device.device, -60, device.advertisement());
                        }
                    }
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    /** The phone's Bluetooth is on; no device yet. */
    public Sensors() {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        handler.post(advertise);
    }

    public Device addWrist(String address, String name, String user, int battery) {
        return add(new Device(false, address, name, user, battery));
    }

    public Device addNet(String address, String name, String user, int battery) {
        return add(new Device(true, address, name, user, battery));
    }

    private Device add(Device device) {
        devices.add(device);
        return device;
    }

    /** As the phone's settings do: open links drop when it goes off, and the change is broadcast. */
    public void setBluetoothOn(boolean on) {
        if (!on) {
            for (Device device : devices) {
                device.disconnect();
            }
        }
        shadowOf(adapter).setEnabled(on);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** One NET or WRIST sensor. */
    public final class Device {
        private final boolean net;
        private final BluetoothDevice device;
        private String name;
        private String user;
        private int battery;
        private final List<String> psds = new ArrayList<>();
        private boolean inRange = true;
        private boolean pointedDown;
        private boolean checkingOrientation;
        private String training;
        private int trainingShots;
        private int mode;
        private BluetoothGatt gatt;
        private BluetoothGattCallback app;
        private BluetoothGattCharacteristic sensor;
        private BluetoothGattCharacteristic batteryLevel;

        private Device(boolean net, String address, String name, String user, int battery) {
            this.net = net;
            this.name = name;
            this.user = user;
            this.battery = battery;
            device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        }

        public BluetoothDevice bluetoothDevice() {
            return device;
        }

        public boolean isNet() {
            return net;
        }

        public String address() {
            return device.getAddress();
        }

        public String name() {
            return name;
        }

        public String user() {
            return user;
        }

        public int battery() {
            return battery;
        }

        public int mode() {
            return mode;
        }

        /** The shot profiles stored on the wrist, in the order trained. */
        public List<String> psds() {
            return new ArrayList<>(psds);
        }

        public void addPsd(String key) {
            psds.add(key);
        }

        public boolean isConnected() {
            return gatt != null;
        }

        public void setBattery(int level) {
            battery = level;
            if (gatt != null) {
                batteryLevel.setValue(new byte[]{(byte) level});
                notify(batteryLevel, new byte[]{(byte) level});
            }
        }

        /** Wrist: a ball thrown; while training, a shot recorded for the profile. */
        public void throwAttempt() {
            if (training == null) {
                send(BALL_THROWN, "");
                return;
            }
            send(TRAINING, "");
            if (++trainingShots == TRAINING_SHOTS) {
                if (!psds.contains(training)) {
                    psds.add(training);
                }
                training = null;
                send(TRAINING_DONE, "");
            }
        }

        /** Net: the ball went through. */
        public void make() {
            send(MAKE, "");
        }

        public void pointDown() {
            pointedDown = true;
            if (checkingOrientation) {
                reportPointedDown();
            }
        }

        public void pointUp() {
            pointedDown = false;
        }

        public void dropLink() {
            disconnect();
        }

        public void goOutOfRange() {
            inRange = false;
            disconnect();
        }

        public void restoreLink() {
            inRange = true;
        }

        private void disconnect() {
            if (gatt != null) {
                BluetoothGatt lost = gatt;
                gatt = null;
                training = null;
                checkingOrientation = false;
                shadowOf(lost).notifyDisconnection(address());
            }
        }

        /** The scan record: the 128-bit service UUID (least significant byte first), then the name. */
        private byte[] advertisement() {
            UUID service = net ? NET_SERVICE : WRIST_SERVICE;
            byte[] uuid = ByteBuffer.allocate(16).putLong(service.getMostSignificantBits())
                    .putLong(service.getLeastSignificantBits()).array();
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            ByteBuffer record = ByteBuffer.allocate(62);
            record.put((byte) 17).put((byte) 0x07);
            for (int i = 15; i >= 0; i--) {
                record.put(uuid[i]);
            }
            record.put((byte) (Math.min(nameBytes.length, 20) + 1)).put((byte) 0x09).put(nameBytes, 0, Math.min(nameBytes.length, 20));
            return record.array();
        }

        /** connectGatt made a connection object: the device answers it a moment later when in range. */
        private void onConnectGatt(BluetoothGatt connecting) {
            ShadowBluetoothGatt shadow = shadowOf(connecting);
            final BluetoothGattCallback callback = shadow.getGattCallback();
            shadow.setGattCallback(new Relay(callback, connecting));
            handler.post(() -> {
                if (!inRange || gatt != null || !adapter.isEnabled() || shadow.isClosed()) {
                    return;
                }
                BluetoothGattService sensorService = new BluetoothGattService(net ? NET_SERVICE : WRIST_SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                sensor = characteristic(net ? NET_CHARACTERISTIC : WRIST_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                sensorService.addCharacteristic(sensor);
                BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                batteryLevel = characteristic(BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                batteryLevel.setValue(new byte[]{(byte) battery});
                batteryService.addCharacteristic(batteryLevel);
                shadow.addDiscoverableService(sensorService);
                shadow.addDiscoverableService(batteryService);
                shadow.allowCharacteristicNotification(sensor);
                shadow.allowCharacteristicNotification(batteryLevel);
                gatt = connecting;
                app = callback;
                shadow.notifyConnection(address());
            });
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            return characteristic;
        }

        /**
         * A command the phone wrote to the sensor characteristic (SensorService's class comment). The
         * device has taken it in when the write completes; its answers follow as notifications.
         */
        private void onCommand(byte[] command) {
            if (command == null || command.length == 0) {
                return;
            }
            String text = new String(command, 1, command.length - 1, StandardCharsets.UTF_8);
            switch (command[0]) {
                case PSD:
                    for (String psd : psds) {
                        send(PSD, psd);
                    }
                    send(PSD_LIST_END, "");
                    break;
                case PSD_DELETE:
                    send(PSD_DELETE, new byte[]{(byte) (psds.remove(text) ? 1 : 0)});
                    break;
                case TRAINING:
                    training = text;
                    trainingShots = 0;
                    break;
                case TRAINING_CANCEL:
                    training = null;
                    break;
                case VALIDATION:
                    checkingOrientation = true;
                    send(VALIDATION, new byte[]{1});
                    if (pointedDown) {
                        reportPointedDown();
                    } else {
                        handler.postDelayed(endFailedCheck, ORIENTATION_CHECK_PERIOD);
                    }
                    break;
                case USER:
                    send(USER, user);
                    break;
                case RENAME:
                    name = text;
                    shadowOf(device).setName(text);
                    break;
                case SET_USER:
                    user = text;
                    break;
                case MODE_FRAME:
                    if (command.length > 7) {
                        mode = command[7];
                    }
                    break;
            }
        }

        private final Runnable endFailedCheck = () -> {
            if (checkingOrientation) {
                checkingOrientation = false;
                send(VALIDATION_ENDED, new byte[]{0});
            }
        };

        private void reportPointedDown() {
            handler.removeCallbacks(endFailedCheck);
            checkingOrientation = false;
            send(WRIST_POINTED_DOWN, "");
            send(VALIDATION_ENDED, new byte[]{1});
        }

        private void send(byte code, String text) {
            send(code, text.getBytes(StandardCharsets.UTF_8));
        }

        private void send(byte code, byte[] payload) {
            byte[] packet = new byte[payload.length + 1];
            packet[0] = code;
            System.arraycopy(payload, 0, packet, 1, payload.length);
            notify(sensor, packet);
        }

        /** A notification a moment later, if the link still stands then. */
        private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
            final BluetoothGatt link = gatt;
            if (link == null) {
                return;
            }
            handler.post(() -> {
                if (gatt == link) {
                    characteristic.setValue(value);
                    app.onCharacteristicChanged(link, characteristic);
                }
            });
        }

        /** Hands the app's callbacks on, and takes in what the phone writes; sees when it disconnects. */
        private final class Relay extends BluetoothGattCallback {
            private final BluetoothGattCallback to;
            private final BluetoothGatt of;

            Relay(BluetoothGattCallback to, BluetoothGatt of) {
                this.to = to;
                this.of = of;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == of) {
                    gatt = null;
                    training = null;
                    checkingOrientation = false;
                }
                to.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                to.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                to.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                to.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] written = characteristic.getValue();
                if (gatt == of && characteristic == sensor && written != null) {
                    onCommand(Arrays.copyOf(written, written.length));
                }
                to.onCharacteristicWrite(g, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                to.onCharacteristicChanged(g, characteristic);
            }
        }
    }
}

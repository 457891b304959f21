package com.quavitor.player.sensorlibrary;

import java.util.Date;

/**
 * One saved sensor, a row of BLEDataTable. deviceType is "NET" or "WRIST"; dateLastConnect may be
 * null. Fields are package-visible for the tasks that store the row.
 */
public class BLEDevice {
    final String deviceId;
    final String deviceName;
    final String deviceType;
    final Date dateLastConnect;

    public BLEDevice(String deviceId, String deviceName, String deviceType, Date dateLastConnect) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.dateLastConnect = dateLastConnect;
    }

    /**
     * The sensor's Bluetooth address.
     */
    public String getDeviceId() {
        return deviceId;
    }
}

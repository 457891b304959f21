/*
 * Holds the data for one sensor device: name, address, an optional long name, an integer sensor
 * type and, optionally, the BluetoothDevice it came from.
 */
package com.quavitor.player.sensorlibrary;

import android.bluetooth.BluetoothDevice;

public class QuavitorDevice {
    int sensorType;
    String name;
    String address;
    String longName;

    BluetoothDevice deviceObject;

    public QuavitorDevice(){

    }
    /**
     * Used when no BluetoothDevice is at hand, so deviceObject stays null until setDeviceObject is
     * called.
     */
    public QuavitorDevice(String name, String address, String longName, int sensorType){
        this.name = name;
        this.address = address;
        this.longName = longName;
        this.sensorType = sensorType;
    }

    /**
     * Keeps the BluetoothDevice but leaves longName null until setLongName is called.
     */
    public QuavitorDevice(String name, String address, int sensorType, BluetoothDevice deviceObject){
        this.name = name;
        this.address = address;
        this.sensorType = sensorType;
        this.deviceObject = deviceObject;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getLongName() {
        return longName;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setDeviceObject(BluetoothDevice deviceObject) {
        this.deviceObject = deviceObject;
    }

    public BluetoothDevice getDeviceObject() {
        return deviceObject;
    }

    /**
     * Returns the name alone, so a device with a null name prints as null.
     */
    public String toString() {
        return getName();
    }
}

/*
 * Holds one multiplayer player: a user name, a sensor name and the sensor's BluetoothDevice, with
 * getters and setters, value equality and Parcel round-tripping; writeToParcel and the Parcel
 * constructor must keep the same field order for a copy to come back intact.
 */
package com.quavitor.player.sensorlibrary;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A player in a multiplayer shoot-around: the user a wrist sensor belongs to, the sensor's name and
 * the sensor itself. Parcelable so it can travel in arguments and results.
 */
public class MultiplayerSensorDevice implements Parcelable {
    private String userName;
    private String sensorName;
    private BluetoothDevice sensorPeripheralObject;

    public MultiplayerSensorDevice() {
    }

    /**
     * Reads in the order writeToParcel writes (user, sensor name, device); reordering either side
     * alone would put the sensor name into userName and the reverse.
     */
    private MultiplayerSensorDevice(Parcel in) {
        userName = in.readString();
        sensorName = in.readString();
        sensorPeripheralObject = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public BluetoothDevice getSensorPeripheralObject() {
        return sensorPeripheralObject;
    }

    public void setSensorPeripheralObject(BluetoothDevice sensorPeripheralObject) {
        this.sensorPeripheralObject = sensorPeripheralObject;
    }

    /**
     * Same user on the same sensor (BluetoothDevice compares addresses), so a copy that came back
     * through a Parcel still matches.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof MultiplayerSensorDevice)) {
            return false;
        }
        MultiplayerSensorDevice other = (MultiplayerSensorDevice) o;
        // sensorName is deliberately left out, so two players differing only in sensor name count
        // as equal.
        return Objects.equals(userName, other.userName)
                && Objects.equals(sensorPeripheralObject, other.sensorPeripheralObject);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares; change both together or hashed collections
        // stop finding equal players.
        return Objects.hash(userName, sensorPeripheralObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(sensorName);
        // flags are passed on unchanged to the device's own writeToParcel.
        dest.writeParcelable(sensorPeripheralObject, flags);
    }

    public static final Parcelable.Creator<MultiplayerSensorDevice> CREATOR = new Parcelable.Creator<MultiplayerSensorDevice>() {
        @Override
        public MultiplayerSensorDevice createFromParcel(Parcel source) {
            return new MultiplayerSensorDevice(source);
        }

        @Override
        public MultiplayerSensorDevice[] newArray(int size) {
            return new MultiplayerSensorDevice[size];
        }
    };
}

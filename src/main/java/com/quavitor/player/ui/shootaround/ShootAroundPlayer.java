/*
 * Holds one shoot-around participant's name, paired wrist BluetoothDevice and running attempt and
 * make counters, and lets the object travel through Android Parcels. attempt() and make() each
 * raise only their own counter. writeToParcel and the private Parcel constructor must keep the
 * same field order (string, two ints, device), and CREATOR relies on that order to rebuild the
 * object.
 */
package com.quavitor.player.ui.shootaround;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class ShootAroundPlayer implements Parcelable {
    private String userName;
    private int attempts;
    private int makes;
    private BluetoothDevice wristDevice;

    /**
     * Package-private, and both counters start at zero.
     */
    ShootAroundPlayer(String userName, BluetoothDevice wristDevice) {
        this.userName = userName;
        this.wristDevice = wristDevice;
    }

    public void attempt() {
        attempts++;
    }

    /**
     * Only makes changes here, and attempts stays as it is.
     */
    public void make() {
        makes++;
    }

    public String getUserName() {
        return userName;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getMakes() {
        return makes;
    }

    public BluetoothDevice getWristDevice() {
        return wristDevice;
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userName);
        parcel.writeInt(attempts);
        parcel.writeInt(makes);
        // The device is written as a nested Parcelable with no flags, and it is read back last in
        // the same order.
        parcel.writeParcelable(wristDevice, 0);
    }

    private ShootAroundPlayer(Parcel in) {
        userName = in.readString();
        attempts = in.readInt();
        makes = in.readInt();
        // BluetoothDevice's class loader lets the framework find the class when it unparcels the
        // nested device.
        wristDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public static final Creator<ShootAroundPlayer> CREATOR = new Creator<ShootAroundPlayer>() {
        @Override
        public ShootAroundPlayer createFromParcel(Parcel parcel) {
            return new ShootAroundPlayer(parcel);
        }

        @Override
        public ShootAroundPlayer[] newArray(int i) {
            return new ShootAroundPlayer[i];
        }
    };
}

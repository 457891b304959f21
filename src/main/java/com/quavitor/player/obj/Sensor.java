/*
 * Holds a sensor's name and integer type and passes them between components as a Parcel, writing
 * and reading the name first and the type second in both writeToParcel and the private Parcel
 * constructor that CREATOR uses.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Sensor implements Parcelable {

    private String name;
    private int type;

    public Sensor(String name, int type) {
        this.name = name;
        this.type = type;
    }

    private Sensor(Parcel parcel) {
        this.name = parcel.readString();
        this.type = parcel.readInt();
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeInt(this.type);
    }

    public static final Creator<Sensor> CREATOR = new Creator<Sensor>() {
        @Override
        public Sensor createFromParcel(Parcel in) {
            return new Sensor(in);
        }

        @Override
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }
    };
}

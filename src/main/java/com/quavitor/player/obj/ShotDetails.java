/*
 * Holds one shot's court location id, made or missed flag and flight time, and carries them
 * between Android components as a Parcel. Instances start at default values and are filled through
 * the setters or by fromParcel.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ShotDetails implements Parcelable {

    /** [LocationId], shot location part of the court **/
    private int shotLocation;
    
    /** True if the shot was made **/
    private boolean isMake;
    
    /** time taken for the shot to go from player’s hands to the basket **/
    private int flightTime;

    public static final Creator<ShotDetails> CREATOR = new Creator<ShotDetails>() {
        @Override
        public ShotDetails createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ShotDetails[] newArray(int size) {
            return new ShotDetails[size];
        }
    };

    public ShotDetails() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the location, then the make flag as a single byte of 1 or 0, then the flight time.
     * fromParcel reads in this same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shotLocation);
        dest.writeByte((byte) (isMake ? 1 : 0));
        dest.writeInt(flightTime);
    }

    /**
     * Public, so callers can rebuild an instance from a Parcel without going through CREATOR. Any
     * byte other than 1 reads back as a miss.
     */
    public static ShotDetails fromParcel(Parcel source) {
        ShotDetails sd = new ShotDetails();
        sd.shotLocation = source.readInt();
        sd.isMake = source.readByte() == 1;
        sd.flightTime = source.readInt();
        return sd;
    }

    public int getShotLocation() {
        return shotLocation;
    }

    public boolean isMake() {
        return isMake;
    }

    /**
     * Returns the int field widened to a long.
     */
    public long getFlightTime() {
        return flightTime;
    }

    public void setShotLocation(int shotLocation) {
        this.shotLocation = shotLocation;
    }

    public void setMake(boolean make) {
        isMake = make;
    }

    public void setFlightTime(int flightTime) {
        this.flightTime = flightTime;
    }
}

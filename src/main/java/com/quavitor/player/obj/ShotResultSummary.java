/*
 * Tallies made and attempted shots for one court location, and exposes that location through
 * ShotLocation. The counts start at zero and are set through the setters. The object can travel as
 * a Parcel or through Java serialization.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShotResultSummary implements Parcelable, ShotLocation, Serializable {

    @SuppressWarnings("FieldCanBeLocal")
    private int location;

    private int makeCount;
    private int attemptCount;

    public static final Creator<ShotResultSummary> CREATOR = new Creator<ShotResultSummary>() {
        @Override
        public ShotResultSummary createFromParcel(Parcel source) {
            return ShotResultSummary.fromParcel(source);
        }

        @Override
        public ShotResultSummary[] newArray(int size) {
            return new ShotResultSummary[size];
        }
    };

    public ShotResultSummary() {}

    /**
     * Sets only the location; makeCount and attemptCount stay 0 until they are set.
     */
    public ShotResultSummary(int location) {
        this.location = location;
    }

    /**
     * Used by CREATOR. It builds through the empty constructor and fills the fields directly.
     */
    private static ShotResultSummary fromParcel(Parcel source) {
        ShotResultSummary srs = new ShotResultSummary();
        srs.location = source.readInt();
        srs.makeCount = source.readInt();
        srs.attemptCount = source.readInt();
        return srs;
    }

    @Override
    public int getLocation() {
        return location;
    }

    public int getMakeCount() {
        return makeCount;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes location, makes and attempts as three ints. fromParcel reads them back in the same
     * order, so adding a field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(location);
        dest.writeInt(makeCount);
        dest.writeInt(attemptCount);
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setMakeCount(int makeCount) {
        this.makeCount = makeCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }
}

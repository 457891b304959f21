/*
 * Carries a workout's ID, end timestamp, make and attempt counts and name between components as a
 * Parcel, built through the no-argument constructor and setters and rebuilt through CREATOR.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkoutResultsSummaryShort implements Parcelable
{
    private String id;
    private long tsEnd;
    private int makes;
    private int attempts;
    private String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, tsEnd, makes, attempts, name; the private constructor must read in the same
        // order, or every later field shifts.
        dest.writeString(id);
        dest.writeLong(tsEnd);
        dest.writeInt(makes);
        dest.writeInt(attempts);
        dest.writeString(name);
    }

    /**
     * Fields stay null or zero until the setters are called.
     */
    public WorkoutResultsSummaryShort() {
    }

    /**
     * Private, so instances come from a Parcel only through CREATOR.
     */
    private WorkoutResultsSummaryShort(Parcel in) {
        id = in.readString();
        tsEnd = in.readLong();
        makes = in.readInt();
        attempts = in.readInt();
        name = in.readString();
    }

    public static final Creator<WorkoutResultsSummaryShort> CREATOR = new Creator<WorkoutResultsSummaryShort>() {
        @Override
        public WorkoutResultsSummaryShort createFromParcel(Parcel in) {
            return new WorkoutResultsSummaryShort(in);
        }

        @Override
        public WorkoutResultsSummaryShort[] newArray(int size) {
            return new WorkoutResultsSummaryShort[size];
        }
    };

    public String getId() {
        return id;
    }

    public long getTsEnd() {
        return tsEnd;
    }

    public int getMakes() {
        return makes;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTsEnd(long tsEnd) {
        this.tsEnd = tsEnd;
    }

    public void setMakes(int makes) {
        this.makes = makes;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setName(String name) {
        this.name = name;
    }
}

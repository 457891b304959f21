/*
 * Holds the results of one short workout or drill, identified by workout and drill definition ids:
 * make count, attempt count and court time. Values are filled in through setters and carried as a
 * Parcel. writeToParcel writes long, String, int, int, long, and the protected Parcel constructor
 * used by CREATOR reads them back in that order.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerShortWorkoutResults implements Parcelable {

    private long workoutDefinitionId;
    private String drillDefinitionId;
    private int makeCount;
    private int attemptCount;
    private long courtTime;

    public static final Parcelable.Creator<BannerShortWorkoutResults> CREATOR = new Parcelable.Creator<BannerShortWorkoutResults>() {
        @Override
        public BannerShortWorkoutResults createFromParcel(Parcel in) {
            return new BannerShortWorkoutResults(in);
        }

        @Override
        public BannerShortWorkoutResults[] newArray(int size) {
            return new BannerShortWorkoutResults[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the reads in the Parcel constructor below.
        dest.writeLong(workoutDefinitionId);
        dest.writeString(drillDefinitionId);
        dest.writeInt(makeCount);
        dest.writeInt(attemptCount);
        dest.writeLong(courtTime);
    }

    /**
     * Declaring the Parcel constructor removes the implicit default one, so this no-argument
     * constructor is needed to create an empty instance and fill it with setters.
     */
    public BannerShortWorkoutResults() {
    }

    public void setWorkoutDefinitionId(long workoutDefinitionId) {
        this.workoutDefinitionId = workoutDefinitionId;
    }

    public void setDrillDefinitionId(String drillDefinitionId) {
        this.drillDefinitionId = drillDefinitionId;
    }

    public void setMakeCount(int makeCount) {
        this.makeCount = makeCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setCourtTime(long courtTime) {
        this.courtTime = courtTime;
    }

    public long getWorkoutDefinitionId() {
        return workoutDefinitionId;
    }

    public String getDrillDefinitionId() {
        return drillDefinitionId;
    }

    public int getMakeCount() {
        return makeCount;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public long getCourtTime() {
        return courtTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    protected BannerShortWorkoutResults(Parcel in) {
        this.workoutDefinitionId = in.readLong();
        this.drillDefinitionId = in.readString();
        this.makeCount = in.readInt();
        this.attemptCount = in.readInt();
        this.courtTime = in.readLong();
    }
}

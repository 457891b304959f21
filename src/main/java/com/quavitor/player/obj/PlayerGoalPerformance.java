/*
 * Bundles a user id with that user's goals and a goal-performance object, so all three can pass
 * through one Parcel. Each nested object is written with writeParcelable and read back, in the
 * same order, with its own class loader. There are no setters, so the fields are only filled from
 * a parcel.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerGoalPerformance implements Parcelable {

    private long userId;
    private PlayerGoal goals;
    private GoalPerformance goalPerformance;

    public PlayerGoalPerformance() {
    }

    public long getUserId() {
        return userId;
    }

    public PlayerGoal getGoals() {
        return goals;
    }

    public GoalPerformance getGoalPerformance() {
        return goalPerformance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        // Either nested object may be null; readParcelable then returns null in the same slot.
        dest.writeParcelable(this.goals, flags);
        dest.writeParcelable(this.goalPerformance, flags);
    }

    private static PlayerGoalPerformance fromParcel(Parcel src) {
        PlayerGoalPerformance obj = new PlayerGoalPerformance();
        obj.userId = src.readLong();
        obj.goals = src.readParcelable(PlayerGoal.class.getClassLoader());
        obj.goalPerformance = src.readParcelable(GoalPerformance.class.getClassLoader());
        return obj;
    }

    public static final Parcelable.Creator<PlayerGoalPerformance> CREATOR = new Parcelable.Creator<PlayerGoalPerformance>() {
        @Override
        public PlayerGoalPerformance createFromParcel(Parcel in) {
            return PlayerGoalPerformance.fromParcel(in);
        }

        @Override
        public PlayerGoalPerformance[] newArray(int size) {
            return new PlayerGoalPerformance[size];
        }
    };
}

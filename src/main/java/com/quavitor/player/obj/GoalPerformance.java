/*
 * Holds a user's goal results for four shooting categories and writes them both into a Parcel and
 * into a local cache row. Each category is a pair of a goal measure and a group measure.
 * Parcelling covers only the four pairs; the owning userId is transient and never parcelled, so
 * callers set it with setUserId before saveToCache builds the insert. saveToCache flattens the
 * pairs into eight columns plus USER_ID and appends one insert to the caller's list.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class GoalPerformance implements Parcelable, CacheEntity{

    /**
     * Pair of ints for one category. goalMeasure fills the plain column, for example
     * FREE_THROW_PRC, and groupMeasure fills the matching AVG_ column.
     */
    private static class GoalPerformanceObj implements Parcelable{
        private int goalMeasure;
        private int groupMeasure;

        public GoalPerformanceObj() {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(goalMeasure);
            dest.writeInt(groupMeasure);
        }
        private static GoalPerformanceObj fromParcel(Parcel in) {
            GoalPerformanceObj goalPerformance = new GoalPerformanceObj();
            goalPerformance.goalMeasure = in.readInt();
            goalPerformance.groupMeasure = in.readInt();
            return goalPerformance;
        }
        public static final Creator<GoalPerformanceObj> CREATOR = new Creator<GoalPerformanceObj>() {
            public GoalPerformanceObj createFromParcel(Parcel source) {
                return GoalPerformanceObj.fromParcel(source);
            }

            public GoalPerformanceObj[] newArray(int size) {
                return new GoalPerformanceObj[size];
            }
        };
    }

    private GoalPerformanceObj shootingGoalPerformance;
    private GoalPerformanceObj freethrowGoalPerformance;
    private GoalPerformanceObj threeptGoalPerformance;
    private GoalPerformanceObj shotsPerWeekGoalPerformance;
    /**
     * Not part of the parcel layout, so a copy rebuilt by CREATOR starts at 0 until setUserId is
     * called.
     */
    private transient long userId;

    public GoalPerformance() {}

    @Override
    public ContentProviderOperation saveToCache(Context c, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation operation = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerGoalPerformanceTable.class)).withValues(toContentValuesObj()).build();
        operations.add(operation);
        return operation;
    }

    /**
     * All four category objects must be non-null here because each one is dereferenced, so the
     * categories have to be filled before caching.
     */
    private ContentValues toContentValuesObj() {
        ContentValues values = new ContentValues();
        values.put("USER_ID", userId);
        values.put("FREE_THROW_PRC", freethrowGoalPerformance.goalMeasure);
        values.put("AVG_FREE_THROW_PRC", freethrowGoalPerformance.groupMeasure);
        values.put("THREE_POINTS_PRC", threeptGoalPerformance.goalMeasure);
        values.put("AVG_THREE_POINTS_PRC", threeptGoalPerformance.groupMeasure);
        values.put("SHOOTING_PRC", shootingGoalPerformance.goalMeasure);
        values.put("AVG_SHOOTING_PRC", shootingGoalPerformance.groupMeasure);
        values.put("SHOTS_PER_WEEK", shotsPerWeekGoalPerformance.goalMeasure);
        values.put("AVG_SHOTS_PER_WEEK", shotsPerWeekGoalPerformance.groupMeasure);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is shots per week, free throw, three point, shooting, which differs from the
        // field declaration order. fromParcel reads in this same order, and both must change
        // together.
        dest.writeParcelable(shotsPerWeekGoalPerformance, flags);
        dest.writeParcelable(freethrowGoalPerformance, flags);
        dest.writeParcelable(threeptGoalPerformance, flags);
        dest.writeParcelable(shootingGoalPerformance, flags);
    }

    private static GoalPerformance fromParcel(Parcel in) {
        GoalPerformance goalPerformance = new GoalPerformance();
        // Each nested pair was written with its class name, and a category written as null reads
        // back as null.
        goalPerformance.shotsPerWeekGoalPerformance = in.readParcelable(GoalPerformanceObj.class.getClassLoader());
        goalPerformance.freethrowGoalPerformance = in.readParcelable(GoalPerformanceObj.class.getClassLoader());
        goalPerformance.threeptGoalPerformance = in.readParcelable(GoalPerformanceObj.class.getClassLoader());
        goalPerformance.shootingGoalPerformance = in.readParcelable(GoalPerformanceObj.class.getClassLoader());
        return goalPerformance;
    }

    public static final Creator<GoalPerformance> CREATOR = new Creator<GoalPerformance>() {
        @Override
        public GoalPerformance createFromParcel(Parcel source) {
            return GoalPerformance.fromParcel(source);
        }

        @Override
        public GoalPerformance[] newArray(int size) {
            return new GoalPerformance[size];
        }
    };

    public void setUserId(long userId) {
        this.userId = userId;
    }


}

/*
 * Moves a performance record between Android components as a Parcel: two single entries, the high
 * and low score, plus an array of earlier entries. Both classes follow the Parcelable contract:
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and each
 * static CREATOR is what the framework calls to rebuild instances. The outer object writes
 * ShortHistoryObject both as single parcelables and as a typed array, so the inner class's layout
 * is part of the outer one's layout.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class WorkoutDrillHistoryPerformance implements Parcelable {
    private ShortHistoryObject highScore;
    private ShortHistoryObject lowScore;
    private ShortHistoryObject[] history;

    public WorkoutDrillHistoryPerformance(Parcel in) {
        // The class loader lets readParcelable find ShortHistoryObject; a null written by
        // writeParcelable comes back as null.
        highScore = in.readParcelable(ShortHistoryObject.class.getClassLoader());
        lowScore = in.readParcelable(ShortHistoryObject.class.getClassLoader());
        // createTypedArray returns null when a null array was written, so history may be null
        // after unparceling.
        history = in.createTypedArray(ShortHistoryObject.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor's order: high score, low score, then the history array.
        dest.writeParcelable(highScore, flags);
        dest.writeParcelable(lowScore, flags);
        dest.writeTypedArray(history, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework rebuilds instances from a Parcel and sizes arrays through this factory.
     */
    public static final Creator<WorkoutDrillHistoryPerformance> CREATOR = new Creator<WorkoutDrillHistoryPerformance>() {
        @Override
        public WorkoutDrillHistoryPerformance createFromParcel(Parcel in) {
            return new WorkoutDrillHistoryPerformance(in);
        }

        @Override
        public WorkoutDrillHistoryPerformance[] newArray(int size) {
            return new WorkoutDrillHistoryPerformance[size];
        }
    };

    public ShortHistoryObject getHighScore() {
        return highScore;
    }

    public ShortHistoryObject getLowScore() {
        return lowScore;
    }

    public ShortHistoryObject[] getHistory() {
        return history;
    }

    /**
     * One past entry's numbers; its only constructor reads from a Parcel, and it has no setters.
     */
    public static class ShortHistoryObject implements Parcelable {
        private Date dateOccurred;
        private int makeCount;
        private int attemptCount;
        private float shootingPercentage;
        private int points;
        private int courtTime;

        public ShortHistoryObject(Parcel in) {
            // The date travels as epoch milliseconds, so writeToParcel needs a non-null
            // dateOccurred.
            dateOccurred = new Date(in.readLong());
            makeCount = in.readInt();
            attemptCount = in.readInt();
            // The percentage is read as written; nothing here recomputes it from makes and
            // attempts.
            shootingPercentage = in.readFloat();
            points = in.readInt();
            courtTime = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Layout is long, int, int, float, int, int; changing one side without the constructor
            // shifts every later field.
            dest.writeLong(dateOccurred.getTime());
            dest.writeInt(makeCount);
            dest.writeInt(attemptCount);
            dest.writeFloat(shootingPercentage);
            dest.writeInt(points);
            dest.writeInt(courtTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShortHistoryObject> CREATOR = new Creator<ShortHistoryObject>() {
            @Override
            public ShortHistoryObject createFromParcel(Parcel in) {
                return new ShortHistoryObject(in);
            }

            @Override
            public ShortHistoryObject[] newArray(int size) {
                return new ShortHistoryObject[size];
            }
        };

        public Date getDateOccurred() {
            return dateOccurred;
        }

        public int getMakeCount() {
            return makeCount;
        }

        public int getAttemptCount() {
            return attemptCount;
        }

        public float getShootingPercentage() {
            return shootingPercentage;
        }

        public int getPoints() {
            return points;
        }

        public int getCourtTime() {
            return courtTime;
        }
    }
}

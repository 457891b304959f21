/*
 * Holds a player's shot statistics, made up of dated shot attempt entries, a performance summary
 * and per-location shot results, and carries them through a Parcel. isStatisticAvailable decides
 * whether any real shot data exists. calculateTotalData uses that check to sum attempts, makes and
 * court time, or to return an all-zero total. getZonesSummary merges location results into zones
 * through a constant mapping. The Parcel layout is the attempts array, the summary, then the
 * location array.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.QuaviTorConstants;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class PlayerStatistic implements Parcelable {

    public ShotAttempt[] shotAttempts;

    public PlayerPerformanceSummary playerPerformanceSummary;

    public ShotResultSummary[] shotLocationSummary;

    /**
     * True only when the array is non-null, non-empty, and at least one entry has non-zero
     * attempts, makes or court time. Points are not checked, so a single entry holding only points
     * 2 still counts as no data.
     */
    public boolean isStatisticAvailable() {
        return this.shotAttempts != null && this.shotAttempts .length > 0 && !isShotAttemptsArrayIsEmpty();
    }

    private boolean isShotAttemptsArrayIsEmpty() {
        for(ShotAttempt attempt : shotAttempts) {
            if(attempt.attemptCount != 0 || attempt.courtTime != 0 || attempt.makeCount != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each nested reader must match the write order. createTypedArray gives back null for an array
     * that was written as null.
     */
    private static PlayerStatistic fromParcel(Parcel in) {
        PlayerStatistic result = new PlayerStatistic();

        result.shotAttempts = in.createTypedArray(ShotAttempt.CREATOR);
        result.playerPerformanceSummary = in.readParcelable(PlayerPerformanceSummary.class.getClassLoader());
        result.shotLocationSummary  = in.createTypedArray(ShotResultSummary.CREATOR);

        return result;
    }

    public static final Creator<PlayerStatistic> CREATOR = new Creator<PlayerStatistic>() {
        @Override
        public PlayerStatistic createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public PlayerStatistic[] newArray(int size) {
            return new PlayerStatistic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(shotAttempts, flags);
        dest.writeParcelable(playerPerformanceSummary, flags);
        dest.writeTypedArray(shotLocationSummary, flags);
    }

    /**
     * Builds a map keyed by zone, and returns an empty map when there are no location results. A
     * location with no mapping gets -1 and is dropped, as is any zone that is not positive. For
     * example, if two locations both map to zone 2, with makes 1 and 2 and attempts 3 and 4, zone
     * 2 ends up with 3 makes out of 7 attempts.
     */
    public HashMap<Integer, ShotResultSummary> getZonesSummary() {
        HashMap<Integer, ShotResultSummary> zonesSummary = new HashMap<Integer, ShotResultSummary>();
        if(shotLocationSummary == null) {
            return zonesSummary;
        }
        for(ShotResultSummary locationSummary: shotLocationSummary) {
            int location = locationSummary.getLocation();
            int zone = QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(location, -1);
            if(zone > 0) {
                ShotResultSummary zoneSummary = zonesSummary.get(zone);
                if(zoneSummary == null) {
                    zoneSummary = new ShotResultSummary();
                    zonesSummary.put(zone, zoneSummary);
                }
                // The summary's location field holds the zone number here. Only makes and attempts
                // are added up; every other field keeps its default.
                zoneSummary.setLocation(zone);
                zoneSummary.setMakeCount(zoneSummary.getMakeCount() + locationSummary.getMakeCount());
                zoneSummary.setAttemptCount(zoneSummary.getAttemptCount() + locationSummary.getAttemptCount());
            }
        }

        return zonesSummary;
    }

    public static class ShotAttempt implements Parcelable {
        public Date dateCompleted;
        public int attemptCount;
        public int makeCount;
        public int points;
        public int courtTime;

        /**
         * Rebuilds dateCompleted from the epoch milliseconds written by getTime, then reads the
         * four ints in write order.
         */
        private static ShotAttempt fromParcel(Parcel in) {
            ShotAttempt result = new ShotAttempt();
            result.dateCompleted = new Date(in.readLong());
            result.attemptCount = in.readInt();
            result.makeCount = in.readInt();
            result.points = in.readInt();
            result.courtTime = in.readInt();
            return result;
        }

        @Override
        public String toString() {
            return "ShotAttempt{" +
                    "dateCompleted=" + dateCompleted +
                    ", attemptCount=" + attemptCount +
                    ", makeCount=" + makeCount +
                    ", points=" + points +
                    ", courtTime=" + courtTime +
                    '}';
        }

        public static final Creator<ShotAttempt> CREATOR = new Creator<ShotAttempt>() {
            @Override
            public ShotAttempt createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            @Override
            public ShotAttempt[] newArray(int size) {
                return new ShotAttempt[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // dateCompleted must be non-null before parcelling, because getTime is called on it.
            dest.writeLong(dateCompleted.getTime());
            dest.writeInt(attemptCount);
            dest.writeInt(makeCount);
            dest.writeInt(points);
            dest.writeInt(courtTime);
        }
    }

    public static class PlayerPerformanceSummary implements Parcelable {
        public int fieldGoalPercentage;
        public int freeThrowPercentage;
        public int threePointPercentage;
        public int overallPercentage;
        public int courtTime;

        private static PlayerPerformanceSummary fromParcel(Parcel in) {
            PlayerPerformanceSummary result = new PlayerPerformanceSummary();
            result.fieldGoalPercentage = in.readInt();
            result.freeThrowPercentage = in.readInt();
            result.threePointPercentage = in.readInt();
            result.overallPercentage = in.readInt();
            result.courtTime = in.readInt();
            return result;
        }

        public static final Creator<PlayerPerformanceSummary> CREATOR = new Creator<PlayerPerformanceSummary>() {
            @Override
            public PlayerPerformanceSummary createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            @Override
            public PlayerPerformanceSummary[] newArray(int size) {
                return new PlayerPerformanceSummary[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(fieldGoalPercentage);
            dest.writeInt(freeThrowPercentage);
            dest.writeInt(threePointPercentage);
            dest.writeInt(overallPercentage);
            dest.writeInt(courtTime);
        }

        @Override
        public String toString() {
            return "PlayerPerformanceSummary{" +
                    "fieldGoalPercentage=" + fieldGoalPercentage +
                    ", freeThrowPercentage=" + freeThrowPercentage +
                    ", threePointPercentage=" + threePointPercentage +
                    ", overallPercentage=" + overallPercentage +
                    ", courtTime=" + courtTime +
                    '}';
        }
    }

    /**
     * Sums makes, attempts and court time over every entry; points are not totalled. For example,
     * entries of (attempts 5, makes 2, court 30) and (3, 1, 20) give 3 makes, 8 attempts and 50
     * court time. If isStatisticAvailable is false, every total is 0.
     */
    public TotalShotAttemptInfo calculateTotalData() {
        if(isStatisticAvailable()) {
            int attemptCount = 0;
            int makeCount = 0;
            int courtTime = 0;
            for (ShotAttempt attempt : shotAttempts) {
                attemptCount += attempt.attemptCount;
                makeCount += attempt.makeCount;
                courtTime += attempt.courtTime;
            }
            // The makes count goes first, because the constructor takes total shots (makes), then
            // attempts, then court time.
            return new TotalShotAttemptInfo(makeCount, attemptCount, courtTime);
        } else {
            return new TotalShotAttemptInfo();
        }
    }

    @Override
    public String toString() {
        return "PlayerStatistic{" +
                "shotAttempts=" + Arrays.toString(shotAttempts) +
                ", playerPerformanceSummary=" + playerPerformanceSummary +
                ", shotLocationSummary=" + Arrays.toString(shotLocationSummary) +
                '}';
    }


    public static class TotalShotAttemptInfo {
        /**
         * Holds the number of made shots; the attempts total is in the next field.
         */
        private int totalShots;
        private int totalAttempts;
        private int totalCourtTime;

        /**
         * Both constructors are package-private, so only code in this package can build a result;
         * this one leaves every total at 0.
         */
        TotalShotAttemptInfo() {}

        TotalShotAttemptInfo(int totalShots, int totalAttempts, int totalCourtTime) {
            this.totalShots = totalShots;
            this.totalAttempts = totalAttempts;
            this.totalCourtTime = totalCourtTime;
        }

        public int getTotalShots() {
            return totalShots;
        }

        public int getTotalAttempts() {
            return totalAttempts;
        }

        public int getTotalCourtTime() {
            return totalCourtTime;
        }

        @Override
        public String toString() {
            return "TotalShotAttemptInfo{" +
                    "totalShots=" + totalShots +
                    ", totalAttempts=" + totalAttempts +
                    ", totalCourtTime=" + totalCourtTime +
                    '}';
        }
    }
}

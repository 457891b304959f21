/*
 * Represents a manual workout that can travel in a parcel and be saved to the local cache as one
 * workout row plus one row per shot. saveToCache sums the shot attempts and makes into the workout
 * row and appends its insert to the shared operation list. It then appends shot inserts that take
 * MANUAL_WORKOUT_ID from the workout insert's result by back reference, so the batch has to be
 * applied in list order. Parcel write and read mirror each other, using a flag for the shot list
 * and a typed value for the nullable points.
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
import java.util.Date;
import java.util.List;

public class ManualWorkout implements Parcelable, CacheEntity {
    /**
     * Only fromParcel assigns id in this class. A null id is cached with IS_SYNCED false.
     */
    private String id;
    private long userId;
    private String name;
    private String description;
    private int duration;
    private Date tsStart;
    private List<Shot> workoutManualDetail;
    private String drillDefinitionId;
	/**
	 * Boxed so that "no points" can be kept. It is parceled with writeValue/readValue so that null
	 * survives.
	 */
	private Integer points;

    public void addShot(Shot shot) {
        if (workoutManualDetail == null) {
            workoutManualDetail = new ArrayList<Shot>();
        }
        workoutManualDetail.add(shot);
    }

    public String getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getTsStart() {
        return tsStart;
    }

    public void setTsStart(Date tsStart) {
        this.tsStart = tsStart;
    }

    /**
     * Exposes workoutManualDetail under the name getShots. The setter keeps the field name.
     */
    public List<Shot> getShots() {
        return workoutManualDetail;
    }

    public void setWorkoutManualDetail(List<Shot> workoutManualDetail) {
        this.workoutManualDetail = workoutManualDetail;
    }

    public String getDrillDefinitionId() {
        return drillDefinitionId;
    }

    public void setDrillDefinitionId(String drillDefinitionId) {
        this.drillDefinitionId = drillDefinitionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(id);
        out.writeLong(userId);
        out.writeString(name);
        out.writeString(description);
        out.writeInt(duration);
        // A null start is written as 0 and read back as null.
        out.writeLong(tsStart == null ? 0 : tsStart.getTime());
        out.writeInt(workoutManualDetail == null ? 0 : 1);
        if (workoutManualDetail != null) out.writeTypedList(workoutManualDetail);
        out.writeString(drillDefinitionId);
        // writeValue tags the value with its type, so a null Integer is written and restored as
        // null.
        out.writeValue(points);
    }
	
	@Override
	public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> ops) {
		ContentValues workoutCV = new ContentValues();
        workoutCV.put("SYSTEM_ID", id);
        workoutCV.put("USER_ID", userId);
        workoutCV.put("NAME", name);
        workoutCV.put("DESCRIPTION", description);
        // tsStart must be set before saving, because it is dereferenced here without a null check.
        workoutCV.put("DATE_TS_START", tsStart.getTime());
        workoutCV.put("DURATION", duration);
        // A workout counts as synced exactly when it already has an id.
        workoutCV.put("IS_SYNCED", id != null);
        workoutCV.put("POINTS", points);
        workoutCV.put("DRILL_DEFINITION_ID", drillDefinitionId);

        // Example: shots of 5 attempts/3 makes and 4 attempts/1 make give ATTEMPT_COUNT 9 and
        // MAKE_COUNT 4. With no shot list, both stay 0.
        int attemptCount = 0;
        int makeCount = 0;
        if (workoutManualDetail != null)
            for (ManualWorkout.Shot shot : workoutManualDetail) {
                attemptCount += shot.getAttemptCount();
                makeCount += shot.getMakeCount();
            }

        workoutCV.put("ATTEMPT_COUNT", attemptCount);
        workoutCV.put("MAKE_COUNT", makeCount);

        ContentProviderOperation cpo = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ManualWorkoutTable.class)).withValues(workoutCV).build();
        ops.add(cpo);

        // Index of the workout insert just added. It must be taken before any shot insert is
        // appended, since later adds change ops.size().
        int backRef = ops.size() - 1;

        if (workoutManualDetail != null)
            for (ManualWorkout.Shot shot : workoutManualDetail) {
                // withValueBackReference fills MANUAL_WORKOUT_ID from the result of the operation
                // at backRef, which is the id of the newly inserted workout row.
                ContentProviderOperation cpo2 = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ManualWorkoutShotsTable.class)).withValues(shot.toContentValues())
                        .withValueBackReference("MANUAL_WORKOUT_ID", backRef).build();
                ops.add(cpo2);
            }
			
		// Only the workout insert is returned. The shot inserts are reachable only through ops.
		return cpo;
	}

    public static final Parcelable.Creator<ManualWorkout> CREATOR = new Creator<ManualWorkout>() {
        @Override
        public ManualWorkout createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ManualWorkout[] newArray(int size) {
            return new ManualWorkout[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them, ending with the boxed points.
     */
    private static ManualWorkout fromParcel(Parcel source) {
        ManualWorkout inst = new ManualWorkout();
        inst.id = source.readString();
        inst.userId = source.readLong();
        inst.name = source.readString();
        inst.description = source.readString();
        inst.duration = source.readInt();
        long l = source.readLong();
        inst.tsStart = l > 0 ? new Date(l) : null;
        boolean hasDetail = source.readInt() == 1;
        if (hasDetail) {
            inst.workoutManualDetail = new ArrayList<Shot>(); // initialize and populate
            source.readTypedList(inst.workoutManualDetail, Shot.CREATOR);
        }
        inst.drillDefinitionId = source.readString();
        // Integer's class loader is enough here because readValue restores a boxed primitive or
        // null.
        inst.points = (Integer) source.readValue(Integer.class.getClassLoader());
        return inst;
    }

    /**
     * Shot entry for a manual workout: a location string plus attempt and make counts. It is
     * written to ManualWorkoutShotsTable.
     */
    public static class Shot implements Parcelable {
        private String location;
        private int attemptCount;
        private int makeCount;

        public int getAttemptCount() {
            return attemptCount;
        }

        public void setAttemptCount(int attemptCount) {
            this.attemptCount = attemptCount;
        }

        public int getMakeCount() {
            return makeCount;
        }

        public void setMakeCount(int makeCount) {
            this.makeCount = makeCount;
        }

        public String getLocation() {
            return location;
        }

        /**
         * Despite its name, this setter assigns the location field.
         */
        public void setLocationZone(String location) {
            this.location = location;
        }

        public Shot() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeInt(attemptCount);
            out.writeInt(makeCount);
            out.writeString(location);
        }

        public static final Parcelable.Creator<Shot> CREATOR = new Creator<Shot>() {
            @Override
            public Shot createFromParcel(Parcel source) {
                return fromParcel(source);
            }

            @Override
            public Shot[] newArray(int size) {
                return new Shot[size];
            }
        };


        private static Shot fromParcel(Parcel source) {
            Shot inst = new Shot();
            inst.attemptCount = source.readInt();
            inst.makeCount = source.readInt();
            inst.location = source.readString();
            return inst;
        }

        /**
         * Leaves out MANUAL_WORKOUT_ID. saveToCache supplies it through the back reference.
         */
        public ContentValues toContentValues() {
            // ManualWorkoutShotsTable
            ContentValues cvShot = new ContentValues();
            cvShot.put("ATTEMPT_COUNT", attemptCount);
            cvShot.put("MAKE_COUNT", makeCount);
            cvShot.put("SHOT_LOCATION", location);

            return cvShot;
        }
    }
}

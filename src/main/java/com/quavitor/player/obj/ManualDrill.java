/*
 * Holds one manually logged drill and carries it across Android parcels: name, description,
 * duration, start time, a list of Shot entries and a drill definition id. writeToParcel and
 * fromParcel must agree field by field. The shot list is preceded by a 0/1 flag, so a null list
 * comes back null rather than empty. The nested Shot pairs its own write and read in the same way
 * for its four fields.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ManualDrill implements Parcelable {
    private String name;
    private String description;
    private int duration;
    private Date tsStart;
    private List<Shot> shots;
    private String drillDefinitionId;

    /**
     * The list is created on first use, so getShots returns null until a shot is added or a list
     * is set.
     */
    public void addShot(Shot shot) {
        if (shots == null) {
            shots = new ArrayList<Shot>();
        }
        shots.add(shot);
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
     * Returns the field itself, so changes a caller makes to the list change this drill.
     */
    public List<Shot> getShots() {
        return shots;
    }

    public void setShots(List<Shot> shots) {
        this.shots = shots;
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
        out.writeString(name);
        out.writeString(description);
        out.writeInt(duration);
        // A null start is written as 0, and fromParcel turns any value of 0 or less back into
        // null.
        out.writeLong(tsStart == null ? 0 : tsStart.getTime());
        // The presence flag goes before the list. An empty but non-null list writes 1 and reads
        // back as an empty list.
        out.writeInt(shots == null ? 0 : 1);
        if (shots != null) {
            out.writeTypedList(shots);
        }
        out.writeString(drillDefinitionId);
    }

    /**
     * There is no Parcel constructor, so both creators delegate to a static fromParcel.
     */
    public static final Parcelable.Creator<ManualDrill> CREATOR = new Creator<ManualDrill>() {
        @Override
        public ManualDrill createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ManualDrill[] newArray(int size) {
            return new ManualDrill[size];
        }
    };
	
	/**
	 * Reads in exactly the order writeToParcel writes. A mismatch shifts every later field.
	 */
	private static ManualDrill fromParcel(Parcel source) {
		ManualDrill inst = new ManualDrill();
        inst.name = source.readString();
        inst.description = source.readString();
        inst.duration = source.readInt();
        long l = source.readLong();
        inst.tsStart = l > 0 ? new Date(l) : null;
        // Only an exact 1 counts as present, which matches the 0/1 written by writeToParcel.
        boolean hasShots = source.readInt() == 1;
        if (hasShots) {
            inst.shots = new ArrayList<Shot>(); // initialize and populate
            // readTypedList fills the list passed in, using Shot.CREATOR for each element, so the
            // list must exist first.
            source.readTypedList(inst.shots, Shot.CREATOR);
        }
        inst.drillDefinitionId = source.readString();
		return inst;
		
	}
	
    /**
     * One shooting entry within a drill: a zone string, a numeric location, and attempt and make
     * counts.
     */
    public static class Shot implements Parcelable {
        private String locationZone;
        private int location;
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

        public String getLocationZone() {
            return locationZone;
        }

        public void setLocationZone(String locationZone) {
            this.locationZone = locationZone;
        }

        public int getLocation() {
            return location;
        }

        public void setLocation(int location) {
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
            // Write order is attempts, makes, zone, location. Shot.fromParcel reads the same
            // sequence.
            out.writeInt(attemptCount);
            out.writeInt(makeCount);
            out.writeString(locationZone);
            out.writeInt(location);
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
		
		/**
		 * Mirrors Shot.writeToParcel field by field.
		 */
		private static Shot fromParcel(Parcel source) {
			Shot inst = new Shot();
            inst.attemptCount = source.readInt();
            inst.makeCount = source.readInt();
            inst.locationZone = source.readString();
            inst.location = source.readInt();
			return inst;
		}
    }
}

/*
 * Records one finished workout and passes it between components as a Parcel. It holds the start
 * time, duration, make and attempt counts, completed drills, and whether it was entered by hand.
 * The linked definition is kept only as an id inside a small wrapper, so only that id is parcelled
 * and restored.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Workout implements Parcelable {
	
	private WorkoutDefinitionWrapper workoutDefinition;
	
	private Date tsStart;
	private long workoutDuration;
	private int makeCount;
	private int attemptCount;
	private List<Drill> completedDrill;
	private boolean isManualEntry;
	
	/**
	 * Starts with an empty drill list so addDrill works right away. fromParcel replaces it with
	 * the list it reads.
	 */
	public Workout() {
		completedDrill = new ArrayList<Drill>();
	}
	
	/**
	 * Reads in writeToParcel's order: the start time as epoch milliseconds, the duration, the two
	 * counts, the definition id, the drill list through Drill.CREATOR, then a byte where only 1
	 * means manual entry.
	 */
	public static Workout fromParcel(Parcel parcel) {
		Workout workoutDrill = new Workout();
		
		workoutDrill.tsStart = new Date(parcel.readLong());
		workoutDrill.workoutDuration = parcel.readLong();
		workoutDrill.makeCount = parcel.readInt();
		workoutDrill.attemptCount = parcel.readInt();
		workoutDrill.workoutDefinition = new WorkoutDefinitionWrapper(parcel.readLong());
		workoutDrill.completedDrill = new ArrayList<Drill>();
		parcel.readTypedList(workoutDrill.completedDrill, Drill.CREATOR);
		workoutDrill.isManualEntry = parcel.readByte() == 1;
		return workoutDrill;
	}
	
	public void addDrill(Drill drill) {
		completedDrill.add(drill);
	}
	
	public void removeDrill(Drill drill) {
		// List.remove drops only the first drill equal to the argument, and does nothing if none
		// matches.
		completedDrill.remove(drill);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// tsStart and the definition id must both be set before this runs, since it reads the time
		// and the wrapper's id directly.
		dest.writeLong(tsStart.getTime());
		dest.writeLong(workoutDuration);
		dest.writeInt(makeCount);
		dest.writeInt(attemptCount);
		dest.writeLong(workoutDefinition.id);
		dest.writeTypedList(completedDrill);
		dest.writeByte((byte) (isManualEntry ? 1 : 0));
	}
	
	public static final Creator<Workout> CREATOR = new Creator<Workout>() {
		
		@Override
		public Workout[] newArray(int size) {
			return new Workout[size];
		}
		
		@Override
		public Workout createFromParcel(Parcel source) {
			return fromParcel(source);
		}
	};

	public Date getTsStart() {
		return tsStart;
	}

	public void setTsStart(Date tsStart) {
		this.tsStart = tsStart;
	}

	public long getWorkoutDuration() {
		return workoutDuration;
	}

	public void setWorkoutDuration(long workoutDuration) {
		this.workoutDuration = workoutDuration;
	}

	public int getMakeCount() {
		return makeCount;
	}

	public void setMakeCount(int makeCount) {
		this.makeCount = makeCount;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public long getWorkoutDefinitionId() {
		return workoutDefinition.id;
	}

	public void setWorkoutDefinitionId(long workoutDefinitionId) {
		this.workoutDefinition = new WorkoutDefinitionWrapper(workoutDefinitionId);
	}

	/**
	 * Returns the live list, so a caller's changes show up here and in the next parcel.
	 * setCompletedDrill likewise adopts the given list itself.
	 */
	public List<Drill> getCompletedDrill() {
		return completedDrill;
	}

	public void setCompletedDrill(List<Drill> completedDrill) {
		this.completedDrill = completedDrill;
	}

	public boolean isManualEntry() {
		return isManualEntry;
	}

	public void setIsManualEntry(boolean isManualEntry) {
		this.isManualEntry = isManualEntry;
	}

	private static  class WorkoutDefinitionWrapper {
		private long id;

		private WorkoutDefinitionWrapper(long id) {
			this.id = id;
		}
		
	}
}

/*
 * Wraps a completed workout together with its assigned drill for parceling, and for JSON through
 * Gson, where the workout sits under the key completedWorkout. Two local-only values, the
 * shoot-around flag and a local workout id, travel in parcels too.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CompletedWorkout implements Parcelable {

	/**
	 * Gson skips transient fields by default, so this flag and localWorkoutId never reach or come
	 * from JSON; they exist only in memory and in parcels.
	 */
	private transient boolean isShootAround;

	private AssignedWorkoutDrill assignedWorkoutDrill;

	@SerializedName("completedWorkout")
	private Workout workout;

	private transient long localWorkoutId;

	public static final Creator<CompletedWorkout> CREATOR = new Creator<CompletedWorkout>() {
		@Override
		public CompletedWorkout createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public CompletedWorkout[] newArray(int size) {
			return new CompletedWorkout[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean goes out as a single byte, 1 for true and 0 for false, and fromParcel treats
		// only 1 as true. Fields must be read back in this same order.
		dest.writeByte((byte) (isShootAround ? 1 : 0));
		dest.writeParcelable(assignedWorkoutDrill, flags);
		dest.writeParcelable(workout, flags);
		dest.writeLong(localWorkoutId);		
	}

	private static CompletedWorkout fromParcel(Parcel in) {
		CompletedWorkout completedWorkout = new CompletedWorkout();
		completedWorkout.isShootAround = in.readByte() == 1;
		completedWorkout.assignedWorkoutDrill = in.readParcelable(AssignedWorkoutDrill.class.getClassLoader());
		completedWorkout.workout = in.readParcelable(Workout.class.getClassLoader());
		completedWorkout.localWorkoutId = in.readLong();
		return completedWorkout;
	}

	public AssignedWorkoutDrill getAssignedWorkoutDrill() {
		return assignedWorkoutDrill;
	}

	public void setAssignedWorkoutDrill(AssignedWorkoutDrill assignedWorkoutDrill) {
		this.assignedWorkoutDrill = assignedWorkoutDrill;
	}

	public Workout getWorkout() {
		return workout;
	}

	public void setWorkout(Workout workout) {
		this.workout = workout;
	}

	public boolean isShootAround() {
		return isShootAround;
	}

	public void setShootAround(boolean shootAround) {
		isShootAround = shootAround;
	}

	public long getLocalWorkoutId() {
		return localWorkoutId;
	}

	public void setLocalWorkoutId(long localWorkoutId) {
		this.localWorkoutId = localWorkoutId;
	}
}

/*
 * Carries a finished multiplayer shoot-around between components as a Parcel: its start time,
 * duration, shooters and a local group id. The parcel constructor reads the fields back in the
 * order writeToParcel writes them.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Date;

public class CompletedMultiplayerShootAround implements Parcelable {

	private Date tsStart;

	private int workoutDuration;

	private MultiplayerShooter[] shooters;
	/**
	 * transient keeps this id out of Java serialization, yet writeToParcel still includes it, so
	 * it survives parceling.
	 */
	private transient long localWorkoutGroupId;

	public Date getTsStart() {
		return tsStart;
	}

	public void setTsStart(Date tsStart) {
		this.tsStart = tsStart;
	}

	public int getWorkoutDuration() {
		return workoutDuration;
	}

	public void setWorkoutDuration(int workoutDuration) {
		this.workoutDuration = workoutDuration;
	}

	public MultiplayerShooter[] getShooters() {
		return shooters;
	}

	public void setShooters(MultiplayerShooter[] shooters) {
		this.shooters = shooters;
	}

	public long getLocalWorkoutGroupId() {
		return localWorkoutGroupId;
	}

	public void setLocalWorkoutGroupId(long localWorkoutGroupId) {
		this.localWorkoutGroupId = localWorkoutGroupId;
	}

	public static final Creator<CompletedMultiplayerShootAround> CREATOR = new Creator<CompletedMultiplayerShootAround>() {
		@Override
		public CompletedMultiplayerShootAround createFromParcel(Parcel parcel) {
			return new CompletedMultiplayerShootAround(parcel);
		}

		@Override
		public CompletedMultiplayerShootAround[] newArray(int i) {
			return new CompletedMultiplayerShootAround[i];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A missing start time is encoded as -1 and decoded back to null. This reserves -1, so a
		// Date exactly one millisecond before the epoch would come back as null.
		dest.writeLong((null != tsStart) ? tsStart.getTime() : -1);
		dest.writeInt(workoutDuration);
		dest.writeParcelableArray(shooters, flags);
		dest.writeLong(localWorkoutGroupId);
	}

	public CompletedMultiplayerShootAround() {}

	private CompletedMultiplayerShootAround(Parcel in) {
		long temp = in.readLong();
		tsStart = (temp == -1) ? null : new Date(temp);
		workoutDuration = in.readInt();
		// The parcel returns a Parcelable[], so copy it into the typed array.
		Parcelable[] parcelables = in.readParcelableArray(MultiplayerShooter.class.getClassLoader());
		shooters = parcelables == null ? null
				: Arrays.copyOf(parcelables, parcelables.length, MultiplayerShooter[].class);
		// Read last because writeToParcel writes it after the shooter array.
		localWorkoutGroupId = in.readLong();
	}
}

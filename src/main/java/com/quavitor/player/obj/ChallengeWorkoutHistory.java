/*
 * Holds one page of challenge workout history: three counters and an array of per-user workout
 * entries, each a WorkoutUserHistory. Both levels move between Android components as Parcels. The
 * outer writeToParcel writes its counters and then hands the array to each entry's own
 * writeToParcel, and the private fromParcel methods read the fields back in the same order. Each
 * entry can also be cached locally: saveToCache turns it into ContentValues and queues an insert
 * plus a matching update on a batch that the caller applies later.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.Arrays;

public class ChallengeWorkoutHistory implements Parcelable {

	/**
	 * Only total has a getter; limit and offset are still carried through the parcel next to it.
	 */
	private int total;

	private int limit;


	private int offset;

	/**
	 * One user's workout record inside the history. The same fields feed both its parcel form and
	 * its cache row.
	 */
	public static class WorkoutUserHistory implements Parcelable, CacheEntity {
		private String id;

		private String workoutId;

		private String multiplayerWorkoutId;

		/** The name of this workout. */
		private String name;

		/** The description of the workout. */
		private String description;

		/** Whether or not this workout was entered manually. */
		private Boolean isManualEntry;

		/** The time and date this workout started. */
		private long tsStart;

		/** The time and date this workout ended. */
		private long tsEnd;

		/** The amount of time associated with this workout. */
		private int courtTime;

		/** The id of the workout definition. */
		private long workoutDefinitionId;

		private String drillDefinitionId;

		/** The number of shots taken. */
		private int attemptCount;

		/** The number of shots made. */
		private int makeCount;

		/** The total points scored while working out. */
		private int points;

		/** Whether or not this workout is complete. */
		private Boolean isComplete;

		public static final Parcelable.Creator<WorkoutUserHistory> CREATOR = new Parcelable.Creator<WorkoutUserHistory>() {
			@Override
			public WorkoutUserHistory createFromParcel(Parcel source) {
				return fromParcel(source);
			}

			@Override
			public WorkoutUserHistory[] newArray(int size) {
				return new WorkoutUserHistory[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Builds the row for the challenge workout table, one column per field. Ids, strings,
		 * timestamps and counts are put unconditionally, so a null string or a zero count
		 * overwrites what an existing row held when the update runs.
		 */
		protected ContentValues toContentValuesObj() {
			ContentValues values = new ContentValues();
			values.put("SYSTEM_ID", id);
			values.put("WORKOUT_ID", workoutId);
			values.put("MULTIPLAYER_WORKOUT_ID", multiplayerWorkoutId);
			values.put("NAME", name);
			values.put("DESCRIPTION", description);
			values.put("DATE_START", tsStart);
			values.put("DATE_END", tsEnd);
			values.put("COURT_TIME", courtTime);
			values.put("WORKOUT_DEFINITION_ID", workoutDefinitionId);
			values.put("DRILL_DEFINITION_ID", drillDefinitionId);
			values.put("ATTEMPT_COUNT", attemptCount);
			values.put("MAKE_COUNT", makeCount);
			values.put("POINTS", points);

			// ** Optional Values **
			if (null != isManualEntry) {
				values.put("IS_MANUAL", isManualEntry);
			}
			if (null != isComplete) {
				values.put("IS_COMPLETE", isComplete);
			}

			return values;
		}

		@Override
		public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> batch) {
			// The insert URI is built with an extra argument that the update URI below does not
			// pass.
			Uri uri = QuaviTorContract.contentUriNoNotify(QuaviTorContract.ChallengeWorkoutTable.class, 4);
			ContentValues val = toContentValuesObj();
			ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(val).build();
			batch.add(operation);

			// Also update any existing row with the same id to the same values.
			batch.add(
				ContentProviderOperation.newUpdate(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ChallengeWorkoutTable.class))
					.withSelection("SYSTEM_ID = ?", new String[] { String.valueOf(id) })
					.withValues(val)
					.build()
			);
			return operation;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(workoutId);
			dest.writeString(multiplayerWorkoutId);
			dest.writeString(name);
			dest.writeString(description);
			// writeValue is used for the nullable Booleans so that null survives the round trip,
			// which a primitive write could not represent.
			dest.writeValue(isManualEntry);
			dest.writeLong(tsStart);
			dest.writeLong(tsEnd);
			dest.writeInt(courtTime);
			dest.writeLong(workoutDefinitionId);
			dest.writeString(drillDefinitionId);
			dest.writeInt(attemptCount);
			dest.writeInt(makeCount);
			dest.writeInt(points);
			dest.writeValue(isComplete);
		}

		private static WorkoutUserHistory fromParcel(Parcel in) {
			WorkoutUserHistory workoutUserHistory = new WorkoutUserHistory();
			workoutUserHistory.id = in.readString();
			workoutUserHistory.workoutId = in.readString();
			workoutUserHistory.multiplayerWorkoutId = in.readString();
			workoutUserHistory.name = in.readString();
			workoutUserHistory.description = in.readString();
			workoutUserHistory.isManualEntry = (Boolean) in.readValue(Boolean.class.getClassLoader());
			workoutUserHistory.tsStart = in.readLong();
			workoutUserHistory.tsEnd = in.readLong();
			workoutUserHistory.courtTime = in.readInt();
			workoutUserHistory.workoutDefinitionId = in.readLong();
			workoutUserHistory.drillDefinitionId = in.readString();
			workoutUserHistory.attemptCount = in.readInt();
			workoutUserHistory.makeCount = in.readInt();
			workoutUserHistory.points = in.readInt();
			workoutUserHistory.isComplete = (Boolean) in.readValue(Boolean.class.getClassLoader());
			return workoutUserHistory;
		}

		public int getPoints() {
			return points;
		}

		public int getMakeCount() {
			return makeCount;
		}

		public int getAttemptCount() {
			return attemptCount;
		}

		public String getDrillDefinitionId() {
			return drillDefinitionId;
		}

		public long getWorkoutDefinitionId() {
			return workoutDefinitionId;
		}

		public int getCourtTime() {
			return courtTime;
		}

		public long getTsStart() {
			return tsStart;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		public String getWorkoutId() {
			return workoutId;
		}

		public String getId() {
			return id;
		}

		/**
		 * A null flag counts as not complete; only an explicit true returns true.
		 */
		public boolean isComplete() {
			return isComplete != null && isComplete;
		}
	}

	/** A collection of shooters' workouts associated with this player challenge workout. */
	@SuppressWarnings("UnusedDeclaration")
	private WorkoutUserHistory[] workoutUserHistory;

	public WorkoutUserHistory[] getWorkoutUserHistory() {
		return workoutUserHistory;
	}

	public int getTotal() {
		return total;
	}

	public static final Parcelable.Creator<ChallengeWorkoutHistory> CREATOR = new Parcelable.Creator<ChallengeWorkoutHistory>() {
		@Override
		public ChallengeWorkoutHistory createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public ChallengeWorkoutHistory[] newArray(int size) {
			return new ChallengeWorkoutHistory[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(total);
		dest.writeInt(limit);
		dest.writeInt(offset);
		dest.writeParcelableArray(workoutUserHistory, flags);
	}

	private static ChallengeWorkoutHistory fromParcel(Parcel in) {
		ChallengeWorkoutHistory challengeWorkoutHistory = new ChallengeWorkoutHistory();
		challengeWorkoutHistory.total = in.readInt();
		challengeWorkoutHistory.limit = in.readInt();
		challengeWorkoutHistory.offset = in.readInt();
		// The parcel returns a Parcelable[], so copy it into the typed array.
		Parcelable[] histories = in.readParcelableArray(WorkoutUserHistory.class.getClassLoader());
		challengeWorkoutHistory.workoutUserHistory = histories == null ? null
				: Arrays.copyOf(histories, histories.length, WorkoutUserHistory[].class);
		return challengeWorkoutHistory;
	}
}

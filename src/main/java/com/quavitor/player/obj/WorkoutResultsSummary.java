/*
 * Holds the results of one workout and writes them as one batch of content provider operations:
 * the workout definition when present, one workout row, drill rows with their shot rows,
 * workout-level shot rows, and an update that links existing drill history rows to the new
 * workout. Child rows get the ID of a newly inserted parent through back-references to that
 * parent's index in the shared list, so the list must be applied in full and in this order. The
 * class is also passed between components as a Parcel, and its DrillResultsSummary entries travel
 * inside that parcel through Java serialization.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.ui.shootaround.ShotLocationTrackingData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkoutResultsSummary implements Parcelable, CacheEntity {

    private String id;
    private long userId;
    private int freethrowMakes;
    private int freethrowAttempts;
    private int threeptMakes;
    private int threeptAttempts;
    private int fieldgoalMakes;
    private int fieldgoalAttempts;
    private int attemptCount;
    private int makeCount;
    private int points;
    private long tsStart;
    private long tsEnd;
    private int courtTime;
    private boolean isComplete;
    private boolean isManualEntry;
    private List<ShotLocationTrackingData> shotLocationTracking;
    private WorkoutDefinition workoutDefinition;
    private List<DrillResultsSummary> drills;
    private List<ShotResultSummary> shotDetails;
    private List<ShotResultSummary> shotZoneDetails;

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> transactions) {
        // Save the workout definition first
        ContentProviderOperation cp = null;
        if (workoutDefinition != null)
        {
            // Any operations the definition adds land in the list ahead of the workout insert.
            workoutDefinition.saveToCache(context, transactions);
        }

        // Prep the workoutValues
        ContentValues workoutValues = new ContentValues();
        workoutValues.put("SYSTEM_ID", id);
        workoutValues.put("USER_ID", userId);
        workoutValues.put("FREE_THROW_MAKES", freethrowMakes);
        workoutValues.put("FREE_THROW_ATTEMPTS", freethrowAttempts);
        workoutValues.put("THREEPT_MAKES", threeptMakes);
        workoutValues.put("THREEPT_ATTEMPTS", threeptAttempts);
        workoutValues.put("FIELDGOAL_MAKES", fieldgoalMakes);
        workoutValues.put("FIELDGOAL_ATTEMPTS", fieldgoalAttempts);
        workoutValues.put("POINTS", points);
        workoutValues.put("DATE_TS_START", tsStart);
        workoutValues.put("DATE_TS_END", tsEnd);
        // IS_COMPLETED and IS_SYNCED are written as true whatever isComplete holds.
        workoutValues.put("IS_COMPLETED", true);
        workoutValues.put("IS_SYNCED", true);
        // courtTime goes into the DURATION column.
        workoutValues.put("DURATION", courtTime);
        workoutValues.put("IS_MANUAL", isManualEntry);

        // The workout row's totals come from the first source that applies: the sum over drills
        // when the list exists, else the field-goal counts when either is non-zero, else the
        // free-throw counts. Example: drills at 5/10 and 3/8 give 8 makes of 18 attempts; with no
        // drills, field goals at 0/0 and free throws at 7/10, the row gets 7/10.
        int makes = 0;
        int attempts = 0;
        // A summary rebuilt from a parcel always has a non-null drills list, possibly empty, so it
        // takes this branch.
        if (drills != null)
        {
            for (DrillResultsSummary drill : drills)
            {
                makes += drill.makeCount;
                attempts += drill.attemptCount;
            }
        }
        else if (fieldgoalMakes != 0 || fieldgoalAttempts != 0)
        {
            makes = fieldgoalMakes;
            attempts = fieldgoalAttempts;
        }
        else
        {
            makes = freethrowMakes;
            attempts = freethrowAttempts;
        }

        workoutValues.put("ATTEMPT_COUNT", attempts);
        workoutValues.put("MAKE_COUNT", makes);

        // Workout ID
        if (workoutDefinition != null && workoutDefinition.getId() >= 0)
        {
            // Assign the workout definition id
            workoutValues.put("WORKOUT_DEFINITION_ID", workoutDefinition.getId());
            // The test is >= 0, so an ID of 0 still takes this branch; only a missing definition
            // or a negative ID falls through to the drill check.
            workoutValues.put("IS_SHOOT_AROUND", false);
        } else if (drills != null && drills.size() > 0 && drills.get(0) != null && drills.get(0).drillDefinition != null && drills.get(0).drillDefinition.getId() != null)
        {
            // Assign the drill definition id
            workoutValues.put("DRILL_DEFINITION_ID", drills.get(0).drillDefinition.getId());
            // Only the first drill's definition ID is recorded on the workout row, and only when
            // the drill, its definition and the ID are all non-null.
            workoutValues.put("IS_SHOOT_AROUND", false);
        }
        else
        {
            // With neither a usable workout definition nor a first-drill definition ID, the
            // workout counts as shoot-around.
            workoutValues.put("IS_SHOOT_AROUND", true);
        }

        cp = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutTable.class)).withValues(workoutValues).build();
        transactions.add(cp);
        // Index of the workout insert within the list; a back-reference resolves to the ID of the
        // row inserted at that index, so this holds only if the whole list goes to applyBatch
        // unchanged.
        int backreference = transactions.size() - 1;

        // Drill Save Operations
        if (drills != null)
        {
            // i becomes each drill's NO column, its 0-based position in the list.
            int i = 0;
            for (DrillResultsSummary drill : drills)
            {
                // Every drill gets the workout's field-goal counts, not its own, to set the
                // FIELD_GOAL flag on its shot rows.
                drill.appendSaveOperationsToTransaction(context, i, transactions, backreference, fieldgoalMakes, fieldgoalAttempts);
                i++;
            }
        }

        // Individual shot summaries of the workout
        if (shotDetails != null)
        {
            for (ShotResultSummary shotDetail : shotDetails)
            {
                ContentValues shotValues = new ContentValues();
                shotValues.put("SHOT_LOCATION", shotDetail.getLocation());
                shotValues.put("MAKE_COUNT", shotDetail.getMakeCount());
                shotValues.put("ATTEMPT_COUNT", shotDetail.getAttemptCount());
                // FIELD_GOAL is 1 when the summary recorded any field-goal make or attempt and 0
                // otherwise, e.g. 0/0 gives 0 and 0/3 gives 1; every shot row of this workout gets
                // the same value.
                if (fieldgoalMakes == 0 && fieldgoalAttempts == 0)
                {
                    shotValues.put("FIELD_GOAL", 0);
                }
                else
                {
                    shotValues.put("FIELD_GOAL", 1);
                }
                // WORKOUT_ID comes from the workout insert's result; these rows carry no DRILL_ID.
                ContentProviderOperation cpShotDetail = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotSummaryTable.class)).withValues(shotValues).withValueBackReference("WORKOUT_ID", backreference).build();
                transactions.add(cpShotDetail);
            }
        }

        // Link the matching history entry to the saved workout
        ContentProviderOperation remHistory = ContentProviderOperation.newUpdate(QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDrillHistoryTable.class, 4)).withSelection("WORKOUT_SYSTEM_ID = ?", new String[]{id}).withValueBackReference("WORKOUT_ID", backreference).build();
        // Targets history rows whose WORKOUT_SYSTEM_ID, written by WorkoutDrillHistory, equals
        // this id and sets their WORKOUT_ID to the new workout row; when no row matches, the
        // update changes nothing.
        transactions.add(remHistory);

        // Returns the workout insert, not the last operation added.
        return cp;
    }

    /**
     * Every field keeps its default; the lists stay null until set, which saveToCache treats as
     * absent.
     */
    public WorkoutResultsSummary()
    {

    }

    public void setFreethrowMakes(int freethrowMakes) {
        this.freethrowMakes = freethrowMakes;
    }

    public void setFreethrowAttempts(int freethrowAttempts) {
        this.freethrowAttempts = freethrowAttempts;
    }

    public void setThreeptMakes(int threeptMakes) {
        this.threeptMakes = threeptMakes;
    }

    public void setThreeptAttempts(int threeptAttempts) {
        this.threeptAttempts = threeptAttempts;
    }

    public void setFieldgoalMakes(int fieldgoalMakes) {
        this.fieldgoalMakes = fieldgoalMakes;
    }

    public void setFieldgoalAttempts(int fieldgoalAttempts) {
        this.fieldgoalAttempts = fieldgoalAttempts;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setShotLocationTracking(List<ShotLocationTrackingData> shotLocationTracking) {
        this.shotLocationTracking = shotLocationTracking;
    }

    public void setShotZoneDetails(List<ShotResultSummary> shotZoneDetails) {
        this.shotZoneDetails = shotZoneDetails;
    }

    public String getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public int getFreethrowMakes() {
        return freethrowMakes;
    }

    public int getFreethrowAttempts() {
        return freethrowAttempts;
    }

    public int getThreeptMakes() {
        return threeptMakes;
    }

    public int getThreeptAttempts() {
        return threeptAttempts;
    }

    public int getFieldgoalMakes() {
        return fieldgoalMakes;
    }

    public int getFieldgoalAttempts() {
        return fieldgoalAttempts;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public int getMakeCount() {
        return makeCount;
    }

    public int getPoints() {
        return points;
    }

    public long getTsStart() {
        return tsStart;
    }

    public long getTsEnd() {
        return tsEnd;
    }

    public int getCourtTime() {
        return courtTime;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public List<ShotLocationTrackingData> getShotLocationTracking() {
        return shotLocationTracking;
    }

    public WorkoutDefinition getWorkoutDefinition() {
        return workoutDefinition;
    }

    public List<DrillResultsSummary> getDrills() {
        return drills;
    }

    public List<ShotResultSummary> getShotDetails() {
        return shotDetails;
    }

    public List<ShotResultSummary> getShotZoneDetails() {
        return shotZoneDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly; attemptCount, makeCount,
        // isComplete, shotLocationTracking and shotZoneDetails are not written, so a rebuilt copy
        // holds their defaults.
        dest.writeString(id);
        dest.writeLong(userId);
        dest.writeInt(freethrowMakes);
        dest.writeInt(freethrowAttempts);
        dest.writeInt(threeptMakes);
        dest.writeInt(threeptAttempts);
        dest.writeInt(fieldgoalMakes);
        dest.writeInt(fieldgoalAttempts);
        dest.writeInt(points);
        dest.writeLong(tsStart);
        dest.writeLong(tsEnd);
        dest.writeInt(courtTime);
        // The boolean travels as a byte, 1 or 0, and is read back as any non-zero value.
        dest.writeByte((byte) (isManualEntry ? 1 : 0));
        dest.writeParcelable(workoutDefinition, flags);
        // Each DrillResultsSummary, with its DrillDefinition and shot list, goes through Java
        // serialization, so every type it holds must be serializable for this write to succeed.
        dest.writeList(drills);
        dest.writeTypedList(shotDetails);
    }

    private WorkoutResultsSummary (Parcel in)
    {
        id = in.readString();
        userId = in.readLong();
        freethrowMakes = in.readInt();
        freethrowAttempts = in.readInt();
        threeptMakes = in.readInt();
        threeptAttempts = in.readInt();
        fieldgoalMakes = in.readInt();
        fieldgoalAttempts = in.readInt();
        points = in.readInt();
        tsStart = in.readLong();
        tsEnd = in.readLong();
        courtTime = in.readInt();
        isManualEntry = in.readByte() != 0;
        workoutDefinition = in.readParcelable(WorkoutDefinition.class.getClassLoader());
        // The lists are created before reading, so after unparceling drills and shotDetails are
        // never null.
        drills = new ArrayList<>();
        in.readList(drills, DrillResultsSummary.class.getClassLoader());
        shotDetails = new ArrayList<>();
        // Pairs with writeTypedList and rebuilds each entry through ShotResultSummary.CREATOR.
        in.readTypedList(shotDetails, ShotResultSummary.CREATOR);
    }

    public static final Creator<WorkoutResultsSummary> CREATOR = new Creator<WorkoutResultsSummary>() {
        @Override
        public WorkoutResultsSummary createFromParcel(Parcel in) {
            return new WorkoutResultsSummary(in);
        }

        @Override
        public WorkoutResultsSummary[] newArray(int size)
        {
            return new WorkoutResultsSummary[size];
        }
    };

    /**
     * One drill within the workout. It is saved only through the enclosing summary's batch. It is
     * Serializable so that the summary's parcel can carry it.
     */
    public static class DrillResultsSummary implements Serializable
    {

        private String id;
        private Date tsStart;
        private Date tsEnd;
        private int makeCount;
        private int attemptCount;
        private int points;
        private int drillDuration;
        private DrillDefinition drillDefinition;
        private List<ShotResultSummary> shotDetails;

        /**
         * Queues the drill's definition, a drill insert linked to the workout insert at
         * backreference, and one shot insert per shot detail linked to the drill insert;
         * drillDefinition, tsStart and shotDetails are dereferenced without checks, so each must
         * be set.
         */
        private void appendSaveOperationsToTransaction(Context context, int drillNo, ArrayList<ContentProviderOperation> transactions, int backreference, int fieldGoalMakes, int fieldGoalAttempts)
        {
            // The definition's operations go in before the drill insert, which is why the drill's
            // index is read only after its own insert is added.
            drillDefinition.saveToCache(context, transactions);

            ContentValues drillValues = new ContentValues();
            drillValues.put("SYSTEM_ID", id);
            drillValues.put("DATE_TS_START", tsStart.getTime());
            drillValues.put("DURATION", drillDuration);
            drillValues.put("MAKE_COUNT", makeCount);
            drillValues.put("ATTEMPT_COUNT", attemptCount);
            drillValues.put("POINTS", points);
            drillValues.put("DRILL_DEFINITION_ID", drillDefinition.getId());
            drillValues.put("IS_COMPLETED", true);
            drillValues.put("IS_SYNCED", true);
            // drillNo is the drill's 0-based position, passed in by the enclosing summary.
            drillValues.put("NO", drillNo);

            ContentProviderOperation cpDrill = ContentProviderOperation.newInsert(
                    QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillTable.class)).withValues(drillValues).withValueBackReference("WORKOUT_ID", backreference).build();
            transactions.add(cpDrill);
            // Example: with the workout insert at index 2 and a definition that adds one
            // operation, that operation sits at 3, the drill insert at 4, and this drill's shot
            // rows reference 4.
            int drillBackReference = transactions.size() - 1;

            for (ShotResultSummary shotDetail : shotDetails)
            {
                ContentValues shotValues = new ContentValues();
                shotValues.put("SHOT_LOCATION", shotDetail.getLocation());
                shotValues.put("MAKE_COUNT", shotDetail.getMakeCount());
                shotValues.put("ATTEMPT_COUNT", shotDetail.getAttemptCount());
                // Same FIELD_GOAL rule as the workout-level shot rows, using the workout's counts
                // passed in.
                if (fieldGoalMakes == 0 && fieldGoalAttempts == 0)
                {
                    shotValues.put("FIELD_GOAL", 0);
                }
                else
                {
                    shotValues.put("FIELD_GOAL", 1);
                }

                // These rows take DRILL_ID from the drill insert and set no WORKOUT_ID.
                ContentProviderOperation cpShotDetail = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotSummaryTable.class)).withValues(shotValues).withValueBackReference("DRILL_ID", drillBackReference).build();
                transactions.add(cpShotDetail);
            }
        }

        public String getId() {
            return id;
        }

        public Date getTsStart() {
            return tsStart;
        }

        public Date getTsEnd() {
            return tsEnd;
        }

        public int getMakeCount() {
            return makeCount;
        }

        public int getAttemptCount() {
            return attemptCount;
        }

        public int getPoints() {
            return points;
        }

        public int getDrillDuration() {
            return drillDuration;
        }

        public DrillDefinition getDrillDefinition() {
            return drillDefinition;
        }

        public List<ShotResultSummary> getShotDetails() {
            return shotDetails;
        }
    }

}

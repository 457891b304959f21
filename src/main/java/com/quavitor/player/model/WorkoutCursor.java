/*
 * Wraps a workout-results cursor and gives typed getters for its columns. Each column's index is
 * looked up once, in the constructor, and every getter then reads the wrapper's current row. The
 * caller must move the cursor to a row before reading, and it keeps ownership of closing it. Most
 * counters, flags, IDs and timestamps are read as int. The system ID, drill definition ID, user
 * name, image ID and workout name are read as strings.
 */
package com.quavitor.player.model;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

public class WorkoutCursor extends CursorWrapper {


    /**
     * Indices are resolved from the cursor passed to the constructor. Cursor.getColumnIndex
     * returns -1 for any column that the query did not select.
     */
    private final int workoutIDFromDatabaseColumnIndex,
            systemIDColumnIndex,
            userIDColumnIndex,
            userNameColumnIndex,
            dateStartTimeStampColumnIndex,
            dateEndTimeStampColumnIndex,
            workoutDefinitionIDColumnIndex,
            drillDefinitionIDColumnIndex,
            attemptCountColumnIndex,
            makeCountColumnIndex,
            pointsColumnIndex,
            freeThrowAttemptColumnIndex,
            freeThrowMakesColumnIndex,
            threeptAttemptsColumnIndex,
            threeptMakesColumnIndex,
            fieldGoalAttemptColumnIndex,
            fieldGoalMakesColumnIndex,
            isSyncedColumnIndex,
            isCompleteColumnIndex,
            assigneeUniqueIDColumnIndex,
            durationColumnIndex,
            isShootAroundColumnIndex,
            isLocalOnlyColumnIndex,
            isMultiplayerColumnIndex,
            multiplayerWorkoutLocalGroupIDColumnIndex,
            multiplayerWorkoutSystemGroupIDColumnIndex,
            isManualColumnIndex,
            imageIDColumnIndex,
            workoutDefinitionTableNameColumnIndex;

    public WorkoutCursor(Cursor cursor){
        super(cursor);

        // BaseColumns._ID is the local row ID column, which is separate from SYSTEM_ID below.
        workoutIDFromDatabaseColumnIndex = cursor.getColumnIndex(BaseColumns._ID);
        systemIDColumnIndex = cursor.getColumnIndex("SYSTEM_ID");
        userIDColumnIndex = cursor.getColumnIndex("USER_ID");
        userNameColumnIndex = cursor.getColumnIndex("USER_NAME");
        dateStartTimeStampColumnIndex = cursor.getColumnIndex("DATE_TS_START");
        dateEndTimeStampColumnIndex = cursor.getColumnIndex("DATE_TS_END");
        workoutDefinitionIDColumnIndex = cursor.getColumnIndex("WORKOUT_DEFINITION_ID");
        drillDefinitionIDColumnIndex = cursor.getColumnIndex("DRILL_DEFINITION_ID");
        attemptCountColumnIndex = cursor.getColumnIndex("ATTEMPT_COUNT");
        makeCountColumnIndex = cursor.getColumnIndex("MAKE_COUNT");
        pointsColumnIndex = cursor.getColumnIndex("POINTS");
        freeThrowAttemptColumnIndex = cursor.getColumnIndex("FREE_THROW_ATTEMPTS");
        freeThrowMakesColumnIndex = cursor.getColumnIndex("FREE_THROW_MAKES");
        threeptAttemptsColumnIndex = cursor.getColumnIndex("THREEPT_ATTEMPTS");
        threeptMakesColumnIndex = cursor.getColumnIndex("THREEPT_MAKES");
        fieldGoalAttemptColumnIndex = cursor.getColumnIndex("FIELDGOAL_ATTEMPTS");
        fieldGoalMakesColumnIndex = cursor.getColumnIndex("FIELDGOAL_MAKES");
        isSyncedColumnIndex = cursor.getColumnIndex("IS_SYNCED");
        isCompleteColumnIndex = cursor.getColumnIndex("IS_COMPLETED");
        assigneeUniqueIDColumnIndex = cursor.getColumnIndex("ASSIGNED_UNIQUE_ID");
        durationColumnIndex = cursor.getColumnIndex("DURATION");
        isShootAroundColumnIndex = cursor.getColumnIndex("IS_SHOOT_AROUND");
        isLocalOnlyColumnIndex = cursor.getColumnIndex("IS_LOCAL_ONLY");
        isMultiplayerColumnIndex = cursor.getColumnIndex("IS_MULTIPLAYER");
        multiplayerWorkoutLocalGroupIDColumnIndex = cursor.getColumnIndex("MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID");
        multiplayerWorkoutSystemGroupIDColumnIndex = cursor.getColumnIndex("MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID");
        isManualColumnIndex = cursor.getColumnIndex("IS_MANUAL");
        imageIDColumnIndex = cursor.getColumnIndex("IMAGE_ID");
        // The workout name comes from the NAME column, which the result set must include for
        // getWorkoutName to return it.
        workoutDefinitionTableNameColumnIndex = cursor.getColumnIndex("NAME");

    }

    /**
     * Each getter reads its column from the current row, so its value changes as the cursor moves.
     */
    public int getWorkoutIDFromDatabase(){
        return this.getInt(workoutIDFromDatabaseColumnIndex);
    }
    public String getWorkoutSystemID(){
        return this.getString(systemIDColumnIndex);
    }
    public int getUserID(){
        return this.getInt(userIDColumnIndex);
    }
    public String getUserName(){
        return this.getString(userNameColumnIndex);
    }
    /**
     * The start and end timestamps are read with getInt, so each value must fit in a Java int.
     */
    public int getStartTimeStamp(){
        return this.getInt(dateStartTimeStampColumnIndex);
    }
    public int getEndTimeStamp(){
        return this.getInt(dateEndTimeStampColumnIndex);
    }
    public int getWorkoutDefinitionID(){
        return this.getInt(workoutDefinitionIDColumnIndex);
    }
    public String getDrillDefinitionID(){
        return this.getString(drillDefinitionIDColumnIndex);
    }
    public int getAttempts(){
        return this.getInt(attemptCountColumnIndex);
    }
    public int getMakes(){
        return this.getInt(makeCountColumnIndex);
    }
    public int getPoints(){
        return this.getInt(pointsColumnIndex);
    }
    public int getFreeThrowAttempts(){
        return this.getInt(freeThrowAttemptColumnIndex);
    }
    public int getFreeThrowMakes(){
        return this.getInt(freeThrowMakesColumnIndex);
    }
    public int getThreeptAttempts(){
        return this.getInt(threeptAttemptsColumnIndex);
    }
    /**
     * Returns the three-point makes value of the current row, not a column index, despite the
     * method name.
     */
    public int getThreeptMakesColumnIndex(){
        return this.getInt(threeptMakesColumnIndex);
    }
    public int getFieldGoalAttempts(){
        return this.getInt(fieldGoalAttemptColumnIndex);
    }
    public int getFieldGoalMakes(){
        return this.getInt(fieldGoalMakesColumnIndex);
    }
    /**
     * The flag getters return the raw stored int without turning it into a boolean.
     */
    public int isSynced(){
        return this.getInt(isSyncedColumnIndex);
    }
    public int isComplete(){
        return this.getInt(isCompleteColumnIndex);
    }
    public int getAssigneeUniqueID(){
        return this.getInt(assigneeUniqueIDColumnIndex);
    }
    public int getDuration(){
        return this.getInt(durationColumnIndex);
    }
    public int isShootAround(){
        return this.getInt(isShootAroundColumnIndex);
    }
    public int isLocalOnly(){
        return this.getInt(isLocalOnlyColumnIndex);
    }
    public int getIsMultiplayer(){
        return this.getInt(isMultiplayerColumnIndex);
    }
    public int getMultiplayerWorkoutLocalGroupID(){
        return this.getInt(multiplayerWorkoutLocalGroupIDColumnIndex);
    }
    /**
     * Returns the system group ID value of the current row, not a column index.
     */
    public int getMultiplayerWorkoutSystemGroupIDColumnIndex(){
        return this.getInt(multiplayerWorkoutSystemGroupIDColumnIndex);
    }
    public int isManual(){
        return this.getInt(isManualColumnIndex);
    }
    /**
     * The image ID is read as a string, unlike the numeric ID getters around it.
     */
    public String getImageID(){
        return this.getString(imageIDColumnIndex);
    }
    public String getWorkoutName(){
        return this.getString(workoutDefinitionTableNameColumnIndex);
    }

    /**
     * Adds free-throw makes and field-goal makes from the current row, e.g. 3 free-throw makes and
     * 5 field-goal makes give 8.
     */
    public int getShootAroundTotalMakes(){
        int totalWorkoutMakes = getFreeThrowMakes() + getFieldGoalMakes();
        //TODO add the rest of the makes for three pointers, etc.
        return totalWorkoutMakes;
    }

    /**
     * Adds free-throw and field-goal attempts the same way, e.g. 4 and 10 attempts give 14.
     */
    public int getShootAroundTotalAttempts(){
        int totalWorkoutAttempts = getFreeThrowAttempts() + getFieldGoalAttempts();
        //TODO add the rest of the attempts for three pointers, etc.
        return totalWorkoutAttempts;
    }

}

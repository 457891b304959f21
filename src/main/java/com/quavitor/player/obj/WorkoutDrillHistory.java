/*
 * Holds one recorded workout or drill session and turns it into a single row insert for the
 * workout drill history table. saveToCache gets its values from toContentValues, appends the
 * insert to the caller's batch list and also returns it; the caller applies the list later.
 * toContentValues fills gaps along the way: a missing user ID comes from shared preferences, a
 * missing workout ID falls back to id, and the shoot-around and multiplayer flags are derived from
 * which IDs are present. WorkoutResultsSummary later finds these rows by the same workout ID to
 * link them to a saved workout.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.Date;

public class WorkoutDrillHistory implements CacheEntity {

    private String id;
    private String workoutId;
    private long userId;
    private String name;
    private String description;
    private Date tsStart;
    private Date tsEnd;
    private long workoutDefinitionId;
    private long challengeDefinitionId;
    private int attemptCount;
    private int makeCount;
    private long courtTime;
    private int points;
    private int rank;
    private String drillDefinitionId;
    private String multiplayerWorkoutId; // If part of a multiplayer group workout.
    /**
     * Starts false and has no setter here; while it is true, saveToCache queues nothing.
     */
    private boolean isLocationTracking = false;
    private boolean isManualEntry;


    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> transactions) {
        // A location-tracking entry adds no operation to the batch and makes this method return
        // null, so callers must handle a null result.
        if (!isLocationTracking())
        {
            ContentValues cv = toContentValues(context);
            ContentProviderOperation cp = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDrillHistoryTable.class, 4)).withValues(cv).build();
            // Adding to the shared list fixes the insert's position there, which later
            // back-references depend on.
            transactions.add(cp);
            return cp;
        }

        return null;
    }

    /**
     * tsStart must be set before this runs because its time is read without a check; tsEnd may be
     * null.
     */
    protected ContentValues toContentValues(Context context)
    {
        ContentValues cv = new ContentValues();

        // Zero, the default for an unset long, or any negative value falls back to the user ID in
        // STSharedPreferences; for example 0 stores the preference value and 42 stores 42.
        cv.put("USER_ID", (userId > 0) ? userId : STSharedPreferences.getInstance(context).getUserID());
        // Same fallback as getWorkoutId; WorkoutResultsSummary.saveToCache selects on this column
        // when it links history rows to a newly inserted workout.
        cv.put("WORKOUT_SYSTEM_ID", (workoutId != null) ? workoutId : id);
        cv.put("NAME", name);
        cv.put("DESCRIPTION", description);
        cv.put("DATE_TS_START", tsStart.getTime());
        // A missing end time is stored as 0 rather than as null.
        cv.put("DATE_TS_END", (tsEnd != null) ? tsEnd.getTime() : 0);
        // Zero or negative definition IDs become SQL NULL instead of 0; the conditional yields a
        // boxed Long, so the null goes through put(String, Long).
        cv.put("WORKOUT_DEFINITION_ID", (workoutDefinitionId > 0) ? workoutDefinitionId : null);
        cv.put("DRILL_DEFINITION_ID", drillDefinitionId);
        cv.put("WORKOUT_CHALLENGE_DEFINITION_ID", (challengeDefinitionId > 0) ? challengeDefinitionId : null);
        cv.put("ATTEMPT_COUNT", attemptCount);
        cv.put("COURT_TIME", courtTime);
        cv.put("MAKE_COUNT", makeCount);
        cv.put("POINTS", points);
        cv.put("RANK", rank);
        // Shoot-around means no positive workout definition ID and no drill definition ID; a
        // challenge definition ID alone still counts as shoot-around. Example: workoutDefinitionId
        // 0 with drillDefinitionId null gives true.
        cv.put("IS_SHOOT_AROUND", (workoutDefinitionId > 0 || drillDefinitionId != null) ? false : true);
        cv.put("MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID", multiplayerWorkoutId);
        cv.put("IS_MULTIPLAYER", (multiplayerWorkoutId != null) ? true : false);
        // Every row written from here is flagged as already synced.
        cv.put("IS_SYNCED", true);
        cv.put("IS_MANUAL", isManualEntry);

        return cv;
    }

    public String getWorkoutId() {
        return (workoutId != null) ? workoutId : id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Date getTsStart() {
        return tsStart;
    }

    public Date getTsEnd() {
        return tsEnd;
    }

    public long getWorkoutDefinitionId() {
        return workoutDefinitionId;
    }

    public long getChallengeDefinitionId() {
        return challengeDefinitionId;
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

    public long getCourtTime() {
        return courtTime;
    }

    public int getRank() {
        return rank;
    }

    public String getMultiplayerWorkoutId() {
        return multiplayerWorkoutId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * A positive value set here keeps toContentValues from using the preference fallback.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isLocationTracking() {
        return isLocationTracking;
    }
}

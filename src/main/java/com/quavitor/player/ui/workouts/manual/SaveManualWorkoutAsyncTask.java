/*
 * Saves a finished manual workout through the content provider on a background thread and returns
 * the new workout row id. It sums makes, attempts and duration over all entries, then inserts the
 * workout row. For each drill it inserts a drill row and bulk-inserts that drill's shot summaries,
 * and it ends with a history row that may link to a virtual camp. This order is required because
 * drill rows need the workout id and shot rows need each drill id. The single-drill constructors
 * leave workoutDefinitionID at -1, which makes the rows store the drill's definition instead of a
 * workout definition.
 */
package com.quavitor.player.ui.workouts.manual;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.material.internal.ParcelableSparseArray;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.List;

public class SaveManualWorkoutAsyncTask extends AsyncTask<Void, Void, Long> {

  private Context context;
  /**
   * -1 means there is no workout definition, so the rows are tied to the single drill's definition
   * id.
   */
  private long workoutDefinitionID = -1;
  private boolean isShootAround;
  private ParcelableSparseArray manualDrills;
  private String workoutName;
  private String assignedID;

  public SaveManualWorkoutAsyncTask (Context context, long workoutDefinitionID, String workoutName, ParcelableSparseArray manualDrills, String assignedID) {
    // Keeps only the application context, so the task never holds an activity while it runs.
    this.context = context.getApplicationContext();
    this.isShootAround = false;
    this.workoutDefinitionID = workoutDefinitionID;
    this.manualDrills = manualDrills;
    this.workoutName = workoutName;
    this.assignedID = assignedID;
  }

  public SaveManualWorkoutAsyncTask(Context context, ManualDrill manualDrill, boolean isShootAround, String assignedUniqueId) {
    this.context = context.getApplicationContext();
    this.manualDrills = new ParcelableSparseArray();
    this.manualDrills.put(0, manualDrill);
    this.isShootAround = isShootAround;
    this.assignedID = assignedUniqueId;
  }
  
  public SaveManualWorkoutAsyncTask(Context context, ManualDrill manualDrill, boolean isShootAround) {
    this(context, manualDrill, isShootAround, null);
  }

  @Override
  protected Long doInBackground(Void... params) {
    // Needs an entry under key 0 and under every key up to size-1. The earliest drill start found
    // below becomes the workout start.
    long workoutStartTime = ((ManualDrill) manualDrills.get(0)).getTsStart().getTime();
    long workoutDuration = 0;
    ContentResolver cr = context.getContentResolver();
    int workoutMakeCount = 0, workoutAttemptsCount = 0;

    //get all shots
    for(int drillPos = 0; drillPos < manualDrills.size(); drillPos++) {
      ManualDrill manualDrill = (ManualDrill) manualDrills.get(drillPos);
      List<ManualDrill.Shot> shots = manualDrill.getShots();
      for(ManualDrill.Shot shot: shots) {
        workoutMakeCount += shot.getMakeCount();
        workoutAttemptsCount += shot.getAttemptCount();
      }
      workoutDuration += manualDrill.getDuration();
      if(workoutStartTime > manualDrill.getTsStart().getTime()) {
        workoutStartTime = manualDrill.getTsStart().getTime();
      }
    }

    // Durations are in seconds and timestamps in milliseconds. Example: an earliest start of
    // 1,000,000 ms with drills of 60 s and 90 s gives a duration of 150 and an end of 1,150,000.
    long workoutEndTime = workoutStartTime + workoutDuration * 1000; //workout end time in millisec
    //1. first save the workout
    ContentValues values = new ContentValues();
    values.put("IS_SYNCED", false);
    values.put("IS_COMPLETED", true);
    values.put("MAKE_COUNT", workoutMakeCount);
    values.put("ATTEMPT_COUNT", workoutAttemptsCount);
    values.put("DATE_TS_START", workoutStartTime);
    values.put("DATE_TS_END", workoutEndTime);
    values.put("DURATION", workoutDuration);
    values.put("IS_SHOOT_AROUND", isShootAround);
    values.put("POINTS", 0);
    // A negative definition id selects single-drill mode, which reads the drill definition from
    // the entry at key 0.
    if(this.workoutDefinitionID < 0) {
      ManualDrill manualDrill = (ManualDrill) manualDrills.get(0);
      values.put("DRILL_DEFINITION_ID", manualDrill.getDrillDefinitionId());
    } else {
      values.put("WORKOUT_DEFINITION_ID", this.workoutDefinitionID);
    }
    values.put("IS_LOCAL_ONLY", false);
    values.put("USER_ID", STSharedPreferences.getInstance(context).getUserID());
    values.put("USER_NAME", STSharedPreferences.getInstance(context).getUserName());
    values.put("IS_MANUAL", true);
    values.put("ASSIGNED_UNIQUE_ID", assignedID);
    Uri workoutUri = context.getContentResolver().insert(
        QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
        values);

    // parseId reads the new row id from the end of the returned URI; every drill row below uses it
    // as its workout id.
    long workoutID = ContentUris.parseId(workoutUri);

    //2. Second save the drills
    for(int drillPos = 0; drillPos < manualDrills.size(); drillPos++) {
      ManualDrill manualDrill = (ManualDrill) manualDrills.get(drillPos);
      int shotsCount = 0;
      int madeShotsCount = 0;
      for(ManualDrill.Shot shot: manualDrill.getShots()) {
        shotsCount += shot.getAttemptCount();
        madeShotsCount += shot.getMakeCount();
      }

      long drillStartTime = manualDrill.getTsStart().getTime();
      long drillEndTime = drillStartTime + manualDrill.getDuration() * 1000;

      values = new ContentValues();
      values.put("IS_SYNCED", false);
      values.put("DRILL_DEFINITION_ID", manualDrill.getDrillDefinitionId());
      values.put("WORKOUT_ID", workoutID);
      // NO stores the drill's order within the workout, taken from its key.
      values.put("NO", drillPos);
      values.put("MAKE_COUNT", madeShotsCount);
      values.put("ATTEMPT_COUNT", shotsCount);
      values.put("POINTS", 0);
      values.put("DATE_TS_START", drillStartTime);
      values.put("DATE_TS_END", drillEndTime);
      values.put("DURATION", manualDrill.getDuration());
      values.put("IS_COMPLETED", true);
      Uri drillUri = cr.insert(QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class), values);
    
      long drillId = ContentUris.parseId(drillUri);

      // The array is sized to the shot count, so the loop fills every slot before bulkInsert.
      ContentValues[] drillShotsDbValues = new ContentValues[manualDrill.getShots().size()];
      int insertShotsIter = 0;
      for(ManualDrill.Shot shot: manualDrill.getShots()) {
        ContentValues shotValues = new ContentValues();
        shotValues.put("DRILL_ID", drillId);
        shotValues.put("ATTEMPT_COUNT", shot.getAttemptCount());
        shotValues.put("MAKE_COUNT", shot.getMakeCount());
        shotValues.put("SHOT_LOCATION", shot.getLocation());

        drillShotsDbValues[insertShotsIter] = shotValues;
        insertShotsIter++;
      }

      //save all shots at once
      cr.bulkInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotSummaryTable.class), drillShotsDbValues);
    }

    // Stays 0 when no assignment id is given or when no assignment row matches it.
    long virtualCampId = 0;
    if(assignedID != null) {
      Cursor c = cr.query(
          QuaviTorContract.contentUri(QuaviTorContract.PlayerAssignedTable.class),
          new String[]{"VIRTUAL_CAMP_ID"},
          "UNIQUE_ID = ?",
          new String[]{assignedID},
          null);
      // The cursor is closed once its single value is read, whether or not a row was found.
      if (c != null) {
        if (c.moveToFirst()) {
          virtualCampId = c.getLong(0);
        }
        c.close();
      }
    }

    values = new ContentValues();
    values.put("USER_ID", STSharedPreferences.getInstance(context).getUserID());
    values.put("IS_SHOOT_AROUND", isShootAround);
    values.put("DATE_TS_START", workoutStartTime);
    values.put("MAKE_COUNT", workoutMakeCount);
    values.put("ATTEMPT_COUNT", workoutAttemptsCount);
    values.put("DATE_TS_END", workoutEndTime);
    values.put("COURT_TIME", workoutDuration);
    values.put("IS_MULTIPLAYER", false);
    values.put("IS_SYNCED", false);
    values.put("IS_MANUAL", true);
    // A zero id is stored as NULL, so the history row then has no camp link.
    values.put("VIRTUAL_CAMP_ID", virtualCampId > 0 ? virtualCampId : null);
    // Same branch as for the workout row: single-drill mode stores the drill's name and
    // definition, otherwise the loaded workout name.
    if(this.workoutDefinitionID < 0) {
      ManualDrill manualDrill = (ManualDrill) manualDrills.get(0);
      values.put("NAME", manualDrill.getName());
      values.put("DRILL_DEFINITION_ID", manualDrill.getDrillDefinitionId());
    } else {
      values.put("NAME", workoutName);
      values.put("WORKOUT_DEFINITION_ID", this.workoutDefinitionID);
    }
    values.put("WORKOUT_ID", workoutID);
    cr.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class), values);

    // The fragment passes this id on to open the results screen.
    return workoutID;
  }
}

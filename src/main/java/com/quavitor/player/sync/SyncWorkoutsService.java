/*
 * Uploads workouts from the local content provider with an IntentService, so each start request is
 * handled one after another on a worker thread. A request names a workout, a manual workout or a
 * multiplayer group by ID in its extras. With no ID it syncs every row the provider queries report
 * as unsynced. The sync task classes do the upload. Each request is bracketed by local "started"
 * and "finished" broadcasts, and each item's result is also sent to callbacks that bound clients
 * register per local ID. Those callback maps are the state shared between binder clients and the
 * worker, and results reach them through a Handler post.
 */
package com.quavitor.player.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.log.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Clients either start it with one of the static helpers and listen for the broadcasts, or bind to
 * it and register callbacks for particular IDs.
 */
public class SyncWorkoutsService extends IntentService {
    /**
     * Only whether any of these three extras is present matters in onHandleIntent: if none is, the
     * request becomes a full sync of every unsynced row.
     */
    private static final String EXTRA_WORKOUT_ID = "EXTRA_WORKOUT_ID";
    private static final String EXTRA_MANUAL_WORKOUT_ID = "EXTRA_MANUAL_WORKOUT_ID";
    private static final String EXTRA_MULTIPLAYER_WORKOUTS_GROUP_ID = "EXTRA_MULTIPLAYER_WORKOUTS_GROUP_ID";
    /**
     * Boolean extra on the finished broadcast; it is false if any single item in the request
     * failed.
     */
    public static final String EXTRA_SYNC_OP_IS_SUCCESSFUL = "EXTRA_SYNC_OP_IS_SUCCESSFUL";
    /**
     * Prefixing the class name keeps these action strings from clashing with other local
     * broadcasts.
     */
    public static final String INTENT_ACTION_SYNC_STARTED = SyncWorkoutsService.class.getName() + ".INTENT_ACTION_SYNC_STARTED";
    public static final String INTENT_ACTION_SYNC_FINISHED = SyncWorkoutsService.class.getName() + ".INTENT_ACTION_SYNC_FINISHED";

    /**
     * Unlike the other two helpers this returns the started intent, so a caller can keep it, for
     * example to stop the service later.
     */
    public static Intent startSyncWorkout(Context context, long workoutId) {
        Intent intent = new Intent(context, SyncWorkoutsService.class);
        intent.putExtra(EXTRA_WORKOUT_ID, workoutId);
        context.startService(intent);
        return intent;
    }

    public static void startSyncManualWorkout(Context context, long manualWorkoutId) {
        Intent intent = new Intent(context, SyncWorkoutsService.class);
        intent.putExtra(EXTRA_MANUAL_WORKOUT_ID, manualWorkoutId);
        context.startService(intent);
    }

    public static void startSyncMultiplayerWorkout(Context context, long multiplayerWorkoutsGroupId) {
        Intent intent = new Intent(context, SyncWorkoutsService.class);
        intent.putExtra(EXTRA_MULTIPLAYER_WORKOUTS_GROUP_ID, multiplayerWorkoutsGroupId);
        context.startService(intent);
    }

    /**
     * Handed out by onBind; a client in the same process casts it and calls getServiceInstance to
     * reach the register and unregister methods.
     */
    public IBinder serviceBinder = new SyncWorkoutServiceBinder();


    public class SyncWorkoutServiceBinder extends Binder {
        public SyncWorkoutsService getServiceInstance() {
            return SyncWorkoutsService.this;
        }
    }

    /**
     * Each map is keyed by local ID and holds every callback waiting on that ID, duplicates
     * included; register and unregister lock on the map itself.
     */
    private final HashMap<Long, List<ISyncWorkoutServiceCallback>> workoutCallbacks = new HashMap<>();
    private final HashMap<Long, List<ISyncWorkoutServiceCallback>> manualWorkoutCallbacks = new HashMap<>();
    private final HashMap<Long, List<ISyncMultiplayerWorkoutsGroupServiceCallback>> multiplayerWorkoutsGroupCallbacks = new HashMap<>();

    /**
     * Created when the service object is constructed, so it posts to that thread's Looper, the
     * main thread for a service, rather than the IntentService worker.
     */
    private Handler handler = new Handler();

    public SyncWorkoutsService() {
        super("SyncWorkoutsService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Intent syncStartedIntent = new Intent(INTENT_ACTION_SYNC_STARTED);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(syncStartedIntent);

        boolean success = true;
        // A request can carry several of the ID extras at once; each one present is synced in the
        // fixed order workout, manual, then multiplayer group.
        if (intent.hasExtra(EXTRA_WORKOUT_ID) || intent.hasExtra(EXTRA_MANUAL_WORKOUT_ID) || intent.hasExtra(EXTRA_MULTIPLAYER_WORKOUTS_GROUP_ID)) {
            // A missing extra comes back as -1, and only IDs of 0 or more are synced, so an absent
            // kind is skipped and leaves success unchanged.
            long workoutId = intent.getLongExtra(EXTRA_WORKOUT_ID, -1);
            if (workoutId >= 0) {
                success = syncWorkout(workoutId);
            }
            workoutId = intent.getLongExtra(EXTRA_MANUAL_WORKOUT_ID, -1);
            if (workoutId >= 0) {
                // The non-short-circuit &= still runs every sync after an earlier failure. For
                // example, workout 5 succeeding and manual workout 7 failing gives success = true
                // & false = false.
                success &= syncManualWorkout(workoutId);
            }
            long multiplayerWorkoutsGroupId = intent.getLongExtra(EXTRA_MULTIPLAYER_WORKOUTS_GROUP_ID, -1);
            if (multiplayerWorkoutsGroupId >= 0) {
                success &= syncMultiplayerShootAround(multiplayerWorkoutsGroupId);
            }
        } else {
            // The first assignment replaces the initial true, and every later list is still
            // attempted even after an earlier list reports a failure.
            success = syncAllWorkouts();
            success &= syncAllManualWorkouts();
            success &= syncAllMultiplayerWorkouts();
        }

        Intent syncFinishedIntent = new Intent(INTENT_ACTION_SYNC_FINISHED);
        syncFinishedIntent.putExtra(EXTRA_SYNC_OP_IS_SUCCESSFUL, success);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(syncFinishedIntent);
    }

    /**
     * A null array from the loader means no rows matched, which counts as success. Otherwise the
     * result is false if any one group fails.
     */
    private boolean syncAllMultiplayerWorkouts() {
        boolean allSuccess = true;
        long[] unsyncedWorkouts = loadUnsyncedMultiplayerWorkouts();
        if (unsyncedWorkouts != null) {
            for (long workout : unsyncedWorkouts) {
                allSuccess &= syncMultiplayerShootAround(workout);
            }
        }
        return allSuccess;
    }

    private boolean syncAllWorkouts() {
        boolean allSuccess = true;
        long[] unsyncedWorkouts = loadUnsyncedWorkouts();
        if (unsyncedWorkouts != null) {
            for (long workout : unsyncedWorkouts) {
                allSuccess &= syncWorkout(workout);
            }
        }
        return allSuccess;
    }

    private boolean syncAllManualWorkouts() {
        boolean allSuccess = true;
        long[] unsyncedWorkouts = loadUnsyncedManualWorkouts();
        if (unsyncedWorkouts != null) {
            for (long workout : unsyncedWorkouts) {
                allSuccess &= syncManualWorkout(workout);
            }
        }
        return allSuccess;
    }

    /**
     * Runs the upload on the calling worker thread and returns whether it threw. The listener
     * notification is posted to the handler so callbacks run on the handler's thread, not the
     * worker.
     */
    private boolean syncWorkout(final long workoutId) {
        SyncWorkoutTask syncWorkoutTask = new SyncWorkoutTask(getApplicationContext(), workoutId);

        try {
            final long cloudWorkoutId = syncWorkoutTask.sync();
            // The cloud ID is captured as a final local so the posted Runnable can pass it on
            // after this method has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(false, workoutId, cloudWorkoutId);
                }
            });
        } catch (final Exception e) {
            // Any exception is logged and turned into a false result, so one bad workout never
            // stops the loop in syncAllWorkouts. The message passed to callbacks may be null.
            Log.e("SyncWorkoutService", "Sync error", e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(false, workoutId, e.getMessage());
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Same pattern as syncWorkout, but the task returns a String cloud identifier and results go
     * to the multiplayer group callbacks keyed by the group ID.
     */
    private boolean syncMultiplayerShootAround(final long localMultiplayerShootAroundId) {
        SyncMultiplayerTask syncMultiplayerTask = new SyncMultiplayerTask(getApplicationContext(), localMultiplayerShootAroundId);

        try {
            final String cloudWorkoutId = syncMultiplayerTask.sync();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyMultiplayerGroupSuccess(localMultiplayerShootAroundId, cloudWorkoutId);
                }
            });
        } catch (final Exception e) {
            Log.e("SyncWorkoutService", "Sync error", e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyMultiplayerGroupFailure(localMultiplayerShootAroundId, e.getMessage());
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Same pattern as syncWorkout for the manual workout table. The true flag makes notifySuccess
     * and notifyFailure look in manualWorkoutCallbacks.
     */
    private boolean syncManualWorkout(final long manualWorkoutId) {
        SyncManualWorkoutTask syncWorkoutTask = new SyncManualWorkoutTask(getApplicationContext(), manualWorkoutId);
        try {
            final long cloudWorkoutId = syncWorkoutTask.sync();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(true, manualWorkoutId, cloudWorkoutId);
                }
            });
        } catch (final Exception e) {
            Log.e("SyncWorkoutService", "Sync error", e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(true, manualWorkoutId, e.getMessage());
                }
            });
            return false;
        }

        return true;
    }

    /**
     * The isManual flag chooses which map to read. A local ID with no registered callbacks gives
     * null and nothing is sent.
     */
    private void notifySuccess(boolean isManual, long localWorkoutId, long cloudWorkoutId) {
        List<ISyncWorkoutServiceCallback> iSyncWorkoutServiceCallbacks;
        if (isManual) {
            iSyncWorkoutServiceCallbacks = manualWorkoutCallbacks.get(localWorkoutId);
        } else {
            iSyncWorkoutServiceCallbacks = workoutCallbacks.get(localWorkoutId);
        }

        if (iSyncWorkoutServiceCallbacks != null) {
            // Iterating a copy lets a callback unregister itself while being notified without a
            // ConcurrentModificationException on the live list.
            for (ISyncWorkoutServiceCallback iSyncWorkoutServiceCallback: new LinkedList<>(iSyncWorkoutServiceCallbacks)) {
                iSyncWorkoutServiceCallback.onWorkoutSynced(localWorkoutId, cloudWorkoutId);
            }
        }
    }

    /**
     * Mirrors notifySuccess but calls the failure method with the exception message from the sync.
     */
    private void notifyFailure(boolean isManual, long localWorkoutId, String errorMessage) {
        List<ISyncWorkoutServiceCallback> iSyncWorkoutServiceCallbacks;
        if (isManual) {
            iSyncWorkoutServiceCallbacks = manualWorkoutCallbacks.get(localWorkoutId);
        } else {
            iSyncWorkoutServiceCallbacks = workoutCallbacks.get(localWorkoutId);
        }

        if (iSyncWorkoutServiceCallbacks != null) {
            for (ISyncWorkoutServiceCallback iSyncWorkoutServiceCallback: new LinkedList<>(iSyncWorkoutServiceCallbacks)) {
                iSyncWorkoutServiceCallback.onWorkoutSynFailed(localWorkoutId, errorMessage);
            }
        }
    }

    /**
     * Looks up callbacks by group ID and sends the task's cloud string to each one, using a copied
     * list as the workout notifiers do.
     */
    private void notifyMultiplayerGroupSuccess(long multiplayerGroupId, String cloudWorkoutId) {
        List<ISyncMultiplayerWorkoutsGroupServiceCallback> iSyncMultiplayerWorkoutsGroupServiceCallbacks;
        iSyncMultiplayerWorkoutsGroupServiceCallbacks = multiplayerWorkoutsGroupCallbacks.get(multiplayerGroupId);

        if (iSyncMultiplayerWorkoutsGroupServiceCallbacks != null) {
            for (ISyncMultiplayerWorkoutsGroupServiceCallback iSyncMultiplayerShootAroundServiceCallback: new LinkedList<>(iSyncMultiplayerWorkoutsGroupServiceCallbacks)) {
                iSyncMultiplayerShootAroundServiceCallback.onMutiplayerWorkoutsGroupSynced(multiplayerGroupId, cloudWorkoutId);
            }
        }
    }

    private void notifyMultiplayerGroupFailure(long multiplayerGroupId, String errorMessage) {
        List<ISyncMultiplayerWorkoutsGroupServiceCallback> iSyncMultiplayerWorkoutsGroupServiceCallbacks;
        iSyncMultiplayerWorkoutsGroupServiceCallbacks = multiplayerWorkoutsGroupCallbacks.get(multiplayerGroupId);

        if (iSyncMultiplayerWorkoutsGroupServiceCallbacks != null) {
            for (ISyncMultiplayerWorkoutsGroupServiceCallback iSyncMultiplayerShootAroundServiceCallback: new LinkedList<>(iSyncMultiplayerWorkoutsGroupServiceCallbacks)) {
                iSyncMultiplayerShootAroundServiceCallback.onMutiplayerWorkoutsGroupSyncFailed(multiplayerGroupId, errorMessage);
            }
        }
    }

    /**
     * Returns the _id of workouts that are completed, not yet synced, not local-only and not
     * multiplayer. It returns null rather than an empty array when no rows match.
     */
    private long[] loadUnsyncedWorkouts() {
        Cursor cursor = getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                new String[]{"_id"},
                "IS_SYNCED = ? and IS_COMPLETED = ? and IS_LOCAL_ONLY = ? and IS_MULTIPLAYER = ? ",
                new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(0), String.valueOf(0)},
                null
        );


        // moveToFirst is false for an empty result, so the array is sized from getCount only when
        // at least one row exists.
        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            long[] ids = new long[cursor.getCount()];
            do {
                ids[i++] = cursor.getLong(0);
            }while (cursor.moveToNext());
            // The cursor is closed on both paths: here after reading, and below when it is empty.
            cursor.close();
            return ids;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Unlike its neighbours, it closes the cursor in one place and keeps ids at null unless a
     * first row exists.
     */
    private long[] loadUnsyncedMultiplayerWorkouts() {
        long[] ids = null;
        // DISTINCT on the group column yields one entry per group, so a group with several
        // unsynced completed shoot-around rows is synced once, not once per row.
        Cursor cursor = getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                new String[]{"DISTINCT MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID"},
                "IS_SHOOT_AROUND = ? and IS_SYNCED = ? and IS_COMPLETED = ? and IS_LOCAL_ONLY = ? and IS_MULTIPLAYER = ?",
                new String[]{String.valueOf(1), String.valueOf(0), String.valueOf(1), String.valueOf(0), String.valueOf(1)},
                null
        );

        if (cursor != null){
            if (cursor.moveToFirst()) {
                int i = 0;
                ids = new long[cursor.getCount()];
                do {
                    ids[i++] = cursor.getLong(0);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return ids;
    }

    /**
     * Manual workouts are filtered on IS_SYNCED alone; there are no completion, local-only or
     * multiplayer checks as for the workout table.
     */
    private long[] loadUnsyncedManualWorkouts() {
        Cursor cursor = getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.ManualWorkoutTable.class),
                new String[]{"_id"},
                "IS_SYNCED = ? ",
                new String[]{String.valueOf(0)},
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            long[] ids = new long[cursor.getCount()];
            do {
                ids[i++] = cursor.getLong(0);
            }while (cursor.moveToNext());
            cursor.close();
            return ids;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder object, which points to this one service instance.
        return serviceBinder;
    }

    /**
     * Creates the list for a group ID the first time it is needed. Registering the same callback
     * twice adds it twice, so it is then notified twice.
     */
    public void registerMultiplayerWorkoutsGroupCallback(long workoutId, ISyncMultiplayerWorkoutsGroupServiceCallback iSyncWorkoutServiceCallback) {
        synchronized (multiplayerWorkoutsGroupCallbacks) {
            List<ISyncMultiplayerWorkoutsGroupServiceCallback> iSyncWorkoutServiceCallbacks = multiplayerWorkoutsGroupCallbacks.get(workoutId);
            if (iSyncWorkoutServiceCallbacks == null) {
                iSyncWorkoutServiceCallbacks = new LinkedList<>();
                multiplayerWorkoutsGroupCallbacks.put(workoutId, iSyncWorkoutServiceCallbacks);
            }
            iSyncWorkoutServiceCallbacks.add(iSyncWorkoutServiceCallback);
        }
    }

    /**
     * Removes the callback from every group's list, because the caller gives no ID. List.remove
     * drops only the first matching entry per list, and emptied lists stay in the map.
     */
    public void unregisterMultiplayerWorkoutsGroupCallback(ISyncMultiplayerWorkoutsGroupServiceCallback iSyncWorkoutServiceCallback) {
        synchronized (multiplayerWorkoutsGroupCallbacks) {
            for (List<ISyncMultiplayerWorkoutsGroupServiceCallback> iSyncWorkoutServiceCallbacks: multiplayerWorkoutsGroupCallbacks.values()) {
                iSyncWorkoutServiceCallbacks.remove(iSyncWorkoutServiceCallback);
            }
        }
    }

    /**
     * Same create-on-demand registration as for groups, for standard workouts, matched by the
     * local workout ID that notifySuccess and notifyFailure receive.
     */
    public void registerWorkoutCallback(long workoutId, ISyncWorkoutServiceCallback iSyncWorkoutServiceCallback) {
        synchronized (workoutCallbacks) {
            List<ISyncWorkoutServiceCallback> iSyncWorkoutServiceCallbacks = workoutCallbacks.get(workoutId);
            if (iSyncWorkoutServiceCallbacks == null) {
                iSyncWorkoutServiceCallbacks = new LinkedList<>();
                workoutCallbacks.put(workoutId, iSyncWorkoutServiceCallbacks);
            }
            iSyncWorkoutServiceCallbacks.add(iSyncWorkoutServiceCallback);
        }
    }

    /**
     * Scans every workout ID's list, so a client that registered under several IDs is removed from
     * all of them in one call.
     */
    public void unregisterWorkoutCallback(ISyncWorkoutServiceCallback iSyncWorkoutServiceCallback) {
        synchronized (workoutCallbacks) {
            for (List<ISyncWorkoutServiceCallback> iSyncWorkoutServiceCallbacks: workoutCallbacks.values()) {
                iSyncWorkoutServiceCallbacks.remove(iSyncWorkoutServiceCallback);
            }
        }
    }

    /**
     * Manual workout IDs have their own map, so the same numeric ID can be registered separately
     * for a workout and for a manual workout.
     */
    public void registerManualWorkoutCallback(long workoutId, ISyncWorkoutServiceCallback iSyncWorkoutServiceCallback) {
        synchronized (manualWorkoutCallbacks) {
            List<ISyncWorkoutServiceCallback> iSyncWorkoutServiceCallbacks = manualWorkoutCallbacks.get(workoutId);
            if (iSyncWorkoutServiceCallbacks == null) {
                iSyncWorkoutServiceCallbacks = new LinkedList<>();
                manualWorkoutCallbacks.put(workoutId, iSyncWorkoutServiceCallbacks);
            }
            iSyncWorkoutServiceCallbacks.add(iSyncWorkoutServiceCallback);
        }
    }

    /**
     * Same removal as unregisterWorkoutCallback, for the manual workout map only.
     */
    public void unregisterManualWorkoutCallback(ISyncWorkoutServiceCallback iSyncWorkoutServiceCallback) {
        synchronized (manualWorkoutCallbacks) {
            for (List<ISyncWorkoutServiceCallback> iSyncWorkoutServiceCallbacks: manualWorkoutCallbacks.values()) {
                iSyncWorkoutServiceCallbacks.remove(iSyncWorkoutServiceCallback);
            }
        }
    }

    /**
     * Both methods are called through the handler after the sync task returns or throws. The
     * success one gets the cloud ID from the sync task.
     */
    public interface ISyncWorkoutServiceCallback {
        void onWorkoutSynced(long localWorkoutId, long cloudWorkoutId);
        void onWorkoutSynFailed(long localWorkoutId, String message);
    }

    /**
     * The success method receives the String returned by the multiplayer sync task unchanged, and
     * the failure method receives the exception message.
     */
    public interface ISyncMultiplayerWorkoutsGroupServiceCallback {
        void onMutiplayerWorkoutsGroupSynced(long multiplayerWorkoutsGroupId, String arrayOfCloudWorkoutId);
        void onMutiplayerWorkoutsGroupSyncFailed(long multiplayerWorkoutsGroupId, String message);
    }
}

/*
 * Keeps in-memory copies of reference data read from the app's content provider: player positions,
 * locations, ball and shoe gear types and BLE devices. It also tracks whether workout definitions,
 * drill definitions and shot profiles exist there. The constructor reads everything from the local
 * store. The refresh methods send server requests through APICallManager, and each finished or
 * failed request re-reads the matching table in an AsyncTask. Each task's onPostExecute stores its
 * result on the main thread and then calls onDataLoaded or onDataLoadingFailed. During a refresh,
 * these send a single local broadcast: success once every piece is present, or error at the first
 * missing piece.
 */
package com.quavitor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetBallGearTypeRequest;
import com.quavitor.player.network.api.requests.GetShoesGearTypesRequest;
import com.quavitor.player.network.api.requests.GetShotProfilesRequest;
import com.quavitor.player.network.api.requests.GetUserDrillDefinitionsRequest;
import com.quavitor.player.network.api.requests.GetUserWorkoutDefinitionsRequest;
import com.quavitor.player.network.api.requests.LoadManualWorkoutPossibleLocations;
import com.quavitor.player.network.api.requests.LoadPositionTypesRequest;
import com.quavitor.player.obj.GearType;
import com.quavitor.player.obj.LocationType;
import com.quavitor.player.obj.PositionType;
import com.quavitor.player.sensorlibrary.BLEDevice;
import com.quavitor.player.ui.APICallManager;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Built through a package-private constructor; the retry dialog below reaches the instance through
 * App.getInstance().getAppDataLoadManager().
 */
public class AppDataLoadManager {
    /**
     * At most one of these two actions is broadcast per refresh cycle, because both the success
     * path and the failure path clear isLoading before sending.
     */
    public static final String ACTION_INITIAL_DATA_LOADED = "ACTION_INITIAL_DATA_LOADED";
    public static final String ACTION_INITIAL_DATA_LOADING_ERROR = "ACTION_INITIAL_DATA_LOADING_ERROR";

    public static final String TAG = AppDataLoadManager.class.getName();

    /**
     * Request codes are passed to APICallManager and handed back in its callbacks, where
     * onRequestFinished uses them to pick which cached table to re-read, so they must stay
     * distinct.
     */
    private static final int LOAD_POSITIONS_REQUEST = 1;
    private static final int LOAD_LOCATIONS_REQUEST = 2;
    private static final int LOAD_BALL_TYPES_REQUEST = 3;
    private static final int LOAD_SHOES_TYPES_REQUEST = 4;
    private static final int LOAD_WORKOUT_DEFINITIONS_REQUEST = 5;
    private static final int LOAD_DRILL_DEFINITIONS_REQUEST = 6;
    private static final int LOAD_SHOT_PROFILES_REQUEST = 7;

    private APICallManager apiCallManager;
    private Context context;
    /**
     * Used only by getLocations, for a blocking load when the location cache is empty.
     */
    private ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Goes true on each refresh call and back to false at the first success or error broadcast; it
     * is volatile so isLoading() can read it without taking the lock.
     */
    private volatile boolean isLoading = false;

    /**
     * The tasks replace these fields wholesale rather than mutating them; positionTypes becomes
     * null when the position table has no rows.
     */
    private Map<String, PositionType> positionTypes = new HashMap<>();
    private Map<String, LocationType> locationTypes = new HashMap<>();
    private List<GearType> shoesTypes = new ArrayList<>();
    private List<GearType> ballTypes = new ArrayList<>();

    /**
     * Stays null until the first device task finishes; isDataLoaded treats null as not loaded,
     * while an empty map counts as loaded.
     */
    private HashMap<String, BLEDevice> bleDeviceMap = null;
    /**
     * Each of these flags is set by a count task and is true only when the count is above zero.
     */
    private boolean isUserWorkoutDefinitionsLoaded;
    private boolean isUserDrillDefinitionsLoaded;
    private boolean isShotProfilesLoaded; //not user specific
    /**
     * Set by onSignUp, then invoked and cleared by whichever position or gear task first finds all
     * three lists non-empty.
     */
    private SignUpCallback signUpCallback;

    AppDataLoadManager(Context context) {
        // Holding only the application context keeps this object from referencing the caller, such
        // as an Activity.
        this.context = context.getApplicationContext();

        APICallManager.APICallback callback = new APICallManager.APICallback() {
            @Override
            public void onAPICallSucceeded(int requestCode, Bundle resultData, Bundle argument) {
                // Success and failure both re-read the local table, so the outcome is decided by
                // what is cached rather than by the server response itself.
                onRequestFinished(requestCode);
            }

            @Override
            public void onAPICallFailed(int requestCode, String message, Bundle argument) {
                onRequestFinished(requestCode);
                Log.e(TAG, "onAPICallFailed: " + requestCode);
                Crashlytics.log("onAPICallFailed: " + requestCode);
            }

            // Maps each request code to the task that re-reads its table; codes not listed are
            // ignored.
            private void onRequestFinished(int requestCode) {
                if (requestCode == LOAD_LOCATIONS_REQUEST) {
                    loadCachedLocations();
                } else if (requestCode == LOAD_BALL_TYPES_REQUEST) {
                    loadCachedBallTypes();
                } else if (requestCode == LOAD_SHOES_TYPES_REQUEST) {
                    loadCachedShoesTypes();
                } else if (requestCode == LOAD_POSITIONS_REQUEST) {
                    loadCachedPlayerPositions();
                } else if (requestCode == LOAD_WORKOUT_DEFINITIONS_REQUEST) {
                    checkWorkoutDefinitions();
                } else if (requestCode == LOAD_DRILL_DEFINITIONS_REQUEST) {
                    checkDrillDefinitions();
                } else if (requestCode == LOAD_SHOT_PROFILES_REQUEST) {
                    checkShotProfiles();
                }
            }
        };

        apiCallManager = new APICallManager(this.context, callback);

        // The observer's Handler binds to the Looper of the constructing thread. With
        // notifyForDescendants set to true, any change under the BLE table URI reloads the whole
        // device map, which also runs onDataLoaded again.
        context.getContentResolver()
                .registerContentObserver(QuaviTorContract.contentUri(QuaviTorContract.BLEDataTable.class),
                        true, new ContentObserver(new Handler()) {
                            @Override
                            public void onChange(boolean selfChange) {
                                loadBLEDevices();
                            }
                        });

        // Startup reads run while isLoading is false, so they fill the fields and can set the
        // preference markers but never broadcast.
        loadLocalData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //Region: debug exceptions

    private static class DialogDebugException extends RuntimeException {
        public DialogDebugException(String string) {
            super("#SPA-1050: " + string);
        }
    }

    /**
     * Logs a diagnostic when the cursor is null, has no rows, or its first column reads zero or
     * below or throws. For count(*) cursors, column 0 is the row count. The positions task calls
     * this only after moveToFirst has failed, so only the first two branches apply there. It
     * leaves the cursor on its first row, and callers call moveToFirst again anyway.
     */
    private static void checkCursorAndLogIssue1050IfEmpty(Cursor cursor) {
        String errorMessage = null;
        if (cursor == null) {
            errorMessage = "cursor == null";
        } else if (!cursor.moveToFirst()) {
            errorMessage = "!cursor.moveToFirst()";
        } else {
            try {
                int result = cursor.getInt(0); // call with zero index because it's count request
                if (result <= 0) {
                    errorMessage = "cursor.getInt(0) <= 0";
                } else {
                    Log.d(TAG, "cursor check result: " + result);
                }
            } catch (Exception e) {
                errorMessage = "got exception: " + e.toString();
            }
        }
        if (errorMessage != null) {
            Crashlytics.log("Data loading failed with: " + errorMessage);
            // The RuntimeException only carries the current stack into the debug log; it is never
            // thrown.
            Log.d(TAG, "Data loading failed with: " + errorMessage, new RuntimeException("just for stack trace"));
        }
    }

    //End region
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void loadLocalData() {
        // Each call starts its own task. onDataLoaded re-checks the full set every time, so the
        // order in which the tasks finish does not matter.
        loadCachedLocations();
        loadCachedBallTypes();
        loadCachedShoesTypes();
        loadCachedPlayerPositions();
        checkWorkoutDefinitions();
        checkDrillDefinitions();
        checkShotProfiles();
        loadBLEDevices();
    }

    private void loadBLEDevices() {
        new LoadDevicesAsyncTask().execute();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //Region: load online data

    public synchronized void refreshFromServerLight() {
        // Pending requests are cancelled before isLoading is raised again for the new cycle.
        apiCallManager.cancelAllRequests();
        Log.d(TAG, "Attempt to refreshFromServerLight");
        Crashlytics.log("Attempt to refreshFromServerLight");

        isLoading = true;

        // Unlike refreshFromServer, this omits the workout and drill definition requests.
        // isDataLoaded still requires their flags, so success here depends on those flags already
        // being true from earlier local reads.
        apiCallManager.callAPIRequest(LOAD_POSITIONS_REQUEST,
                LoadPositionTypesRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_LOCATIONS_REQUEST,
                LoadManualWorkoutPossibleLocations.class, null);

        apiCallManager.callAPIRequest(LOAD_BALL_TYPES_REQUEST,
                GetBallGearTypeRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_SHOES_TYPES_REQUEST,
                GetShoesGearTypesRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_SHOT_PROFILES_REQUEST,
                GetShotProfilesRequest.class, null);
    }

    public synchronized void refreshFromServer() {
        apiCallManager.cancelAllRequests();
        Log.d(TAG, "Attempt to refreshFromServer");
        Crashlytics.log("Attempt to refreshFromServer");

        isLoading = true;

        apiCallManager.callAPIRequest(LOAD_POSITIONS_REQUEST,
                LoadPositionTypesRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_LOCATIONS_REQUEST,
                LoadManualWorkoutPossibleLocations.class, null);

        apiCallManager.callAPIRequest(LOAD_BALL_TYPES_REQUEST,
                GetBallGearTypeRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_SHOES_TYPES_REQUEST,
                GetShoesGearTypesRequest.class, null);

        // Workout and drill definitions are requested for the user name stored in shared
        // preferences.
        apiCallManager.callAPIRequest(LOAD_WORKOUT_DEFINITIONS_REQUEST,
                GetUserWorkoutDefinitionsRequest.class,
                GetUserWorkoutDefinitionsRequest
                        .createArguments(STSharedPreferences
                                .getInstance(context).getUserName()));

        apiCallManager.callAPIRequest(LOAD_DRILL_DEFINITIONS_REQUEST,
                GetUserDrillDefinitionsRequest.class,
                GetUserDrillDefinitionsRequest
                        .createArguments(STSharedPreferences
                                .getInstance(context).getUserName()));

        apiCallManager.callAPIRequest(LOAD_SHOT_PROFILES_REQUEST,
                GetShotProfilesRequest.class, null);
    }

    /**
     * Does not cancel requests or set isLoading, so these results never trigger a broadcast;
     * completion is reported only through the callback.
     */
    public synchronized void onSignUp(SignUpCallback callback) {
        signUpCallback = callback;
        Log.d(TAG, "Attempt to onSignUp");

        apiCallManager.callAPIRequest(LOAD_POSITIONS_REQUEST,
                LoadPositionTypesRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_BALL_TYPES_REQUEST,
                GetBallGearTypeRequest.class, null);

        apiCallManager.callAPIRequest(LOAD_SHOES_TYPES_REQUEST,
                GetShoesGearTypesRequest.class, null);
    }

    /**
     * Stricter than isDataLoaded, because all three collections must be non-empty. For example, an
     * empty ball list passes isDataLoaded but holds back the sign-up callback.
     */
    private synchronized boolean isSignUpAllowed() {
        return positionTypes != null && ballTypes != null && shoesTypes != null
                && positionTypes.size() > 0 && ballTypes.size() > 0 && shoesTypes.size() > 0;
    }

    //End region
    //////////////////////////////////////////////////////////////////////////////////////////////

    public List<PositionType> getPositionTypes() {
        if (positionTypes != null) {
            return new ArrayList<>(positionTypes.values());
        } else {
            return new ArrayList<>();
        }
    }

    public List<LocationType> getLocationTypes() {
        return new ArrayList<>(getLocations().values());
    }

    public LocationType getLocationTypeFroKey(String locationKey) {
        return getLocations().get(locationKey);
    }

    /**
     * The key must be present. Otherwise get returns null and dereferencing it throws
     * NullPointerException.
     */
    public int getLocationPositionForKey(String locationKey) {
        return getLocations().get(locationKey).getLocation();
    }

    /**
     * Fast path: returns the cached map when it is non-empty. Otherwise it runs the location query
     * on a pool thread and blocks the caller in Future.get until the query finishes, storing the
     * result in locationTypes as a side effect. An interrupt or an execution error is logged and
     * yields an empty map.
     */
    private Map<String, LocationType> getLocations() {
        Map<String, LocationType> locationTypesMap = locationTypes;
        if (locationTypesMap != null && locationTypesMap.size() > 0){
            return locationTypes;
        }
        Callable<Map<String, LocationType>> load = new Callable<Map<String, LocationType>>() {
            @Override
            public Map<String, LocationType> call() throws Exception {
                // doInBackground is called as a plain method and the task is never executed, so
                // its onPostExecute, and with it onDataLoaded or a broadcast, does not run on this
                // path.
                locationTypes = new LoadLocationsAsyncTask().doInBackground();
                return locationTypes;
            }
        };
        final Future<Map<String, LocationType>> submit = pool.submit(load);
        try {
            return submit.get();
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        }
        return new HashMap<>();
    }

    /**
     * These getters return the field lists themselves, not copies. A later task assigns a new
     * list, so a list obtained earlier keeps its old contents.
     */
    public List<GearType> getShoesTypes() {
        return shoesTypes;
    }

    public List<GearType> getBallTypes() {
        return ballTypes;
    }

    /**
     * The success broadcast goes out once per cycle, on the first call where all data is present
     * and isLoading is true, because that call clears the flag. The preference markers are written
     * on every call with complete data, including the startup reads.
     */
    private synchronized void onDataLoaded() {
        boolean dataLoaded = isDataLoaded();

        if (dataLoaded && isLoading) {
            isLoading = false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_INITIAL_DATA_LOADED));
        }
        if (dataLoaded) {
            STSharedPreferences preferences = STSharedPreferences.getInstance(context);
            preferences.setDataWasLoadedForApp();
            preferences.setDataWasLoadedForUser();
        }
    }

    /**
     * Does nothing outside a refresh. Within one, it cancels the outstanding requests, so their
     * tables are not re-read again in this cycle.
     */
    private synchronized void onDataLoadingFailed() {
        if (isLoading) {
            apiCallManager.cancelAllRequests();
            isLoading = false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_INITIAL_DATA_LOADING_ERROR));
        }
    }

    /**
     * Positions, ball types and shoe types only need to be non-null, while locations must also be
     * non-empty.
     */
    public synchronized boolean isDataLoaded() {
        return bleDeviceMap != null
                && positionTypes != null
                && locationTypes != null && locationTypes.size() > 0
                && ballTypes != null
                && shoesTypes != null
                && isUserDrillDefinitionsLoaded
                && isUserWorkoutDefinitionsLoaded
                && isShotProfilesLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    private void loadCachedPlayerPositions() {
        new LoadPositionsAsyncTask().execute();
    }

    private void loadCachedLocations() {
        new LoadLocationsAsyncTask().execute();
    }

    private void loadCachedBallTypes() {
        new LoadBallTypesAsyncTask().execute();
    }

    private void loadCachedShoesTypes() {
        new LoadShoesTypesAsyncTask().execute();
    }

    private void checkWorkoutDefinitions() {
        new CheckWorkoutDefinitionsLoadedAsyncTask().execute();
    }

    private void checkDrillDefinitions() {
        new CheckDrillDefinitionsLoadedAsyncTask().execute();
    }

    private void checkShotProfiles() {
        new CheckShotProfilesLoadedAsyncTask().execute();
    }

    public BLEDevice getBLEDevice(String deviceType) {
        HashMap<String, BLEDevice> devices = bleDeviceMap;
        return devices != null ? devices.get(deviceType) : null;
    }

    /**
     * Builds a key-to-PositionType map, and a duplicate key keeps the later row. When there are no
     * rows it returns null rather than an empty map, which onPostExecute treats as a failure.
     */
    private class LoadPositionsAsyncTask extends AsyncTask<Void, Void, Map<String, PositionType>> {

        @Override
        protected Map<String, PositionType> doInBackground(Void... params) {
            Cursor cursor = null;
            Map<String, PositionType> result = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.PositionTypeTable.class),
                        null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    result = new HashMap<>();
                    do {
                        PositionType type = new PositionType();
                        type.setKey(cursor.getString(cursor.getColumnIndex("POSITION_KEY")));
                        type.setValue(cursor.getString(cursor.getColumnIndex("POSITION_VALUE")));
                        result.put(type.getKey(), type);
                    } while (cursor.moveToNext());
                } else {
                    checkCursorAndLogIssue1050IfEmpty(cursor);
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, PositionType> result) {
            // The result is assigned before the branch, so a null result is stored too;
            // getPositionTypes handles that case.
            positionTypes = result;
            if (result == null) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }

            // The same sign-up check appears in all three position and gear tasks because any of
            // them may be the last to finish.
            if (isSignUpAllowed() && signUpCallback != null) {
                signUpCallback.onFinished();
                signUpCallback = null;
            }
        }
    }

    private class LoadLocationsAsyncTask extends AsyncTask<Void, Void, Map<String, LocationType>> {
        @Override
        public Map<String, LocationType> doInBackground(Void... params) {
            Cursor cursor = null;
            // The result starts as an empty map and is never null, so the failure branch below
            // fires only when the table has no rows.
            Map<String, LocationType> result = new HashMap<>();
            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.LocationTypeTable.class),
                        null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LocationType type = new LocationType();
                        type.setKey(cursor.getString(cursor.getColumnIndex("LOCATION_KEY")));
                        type.setValue(cursor.getString(cursor.getColumnIndex("LOCATION_VALUE")));
                        // LOCATION_POSITION is the value returned later by
                        // getLocationPositionForKey.
                        type.setLocation(cursor.getInt(cursor.getColumnIndex("LOCATION_POSITION")));
                        result.put(type.getKey(), type);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, LocationType> result) {
            locationTypes = result;
            if (result == null || result.isEmpty()) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }
        }
    }

    private class LoadBallTypesAsyncTask extends AsyncTask<Void, Void, List<GearType>> {
        @Override
        protected List<GearType> doInBackground(Void... params) {
            Cursor cursor = null;
            ArrayList<GearType> result = new ArrayList<>();
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // Both gear lists come from the same table, split by the TYPE column: this task
                // selects 2 and the shoe task selects 1.
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.GearTypeTable.class),
                        null, "TYPE = ? ", new String[]{String.valueOf(2)}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GearType type = new GearType();
                        type.setId(cursor.getLong(cursor.getColumnIndex("SYSTEM_ID")));
                        type.setBrand(cursor.getString(cursor.getColumnIndex("BRAND")));
                        result.add(type);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Returns an empty list when there are no rows and never null. So an empty table does
            // not trigger the failure branch; it only holds back the sign-up callback.
            return result;
        }

        @Override
        protected void onPostExecute(List<GearType> result) {
            ballTypes = result;
            if (result == null) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }

            if (isSignUpAllowed() && signUpCallback != null) {
                signUpCallback.onFinished();
                signUpCallback = null;
            }
        }
    }

    private class LoadShoesTypesAsyncTask extends AsyncTask<Void, Void, List<GearType>> {
        @Override
        protected List<GearType> doInBackground(Void... params) {
            Cursor cursor = null;
            ArrayList<GearType> result = new ArrayList<>();
            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.GearTypeTable.class),
                        null, "TYPE = ? ", new String[]{String.valueOf(1)}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        GearType type = new GearType();
                        type.setId(cursor.getLong(cursor.getColumnIndex("SYSTEM_ID")));
                        type.setBrand(cursor.getString(cursor.getColumnIndex("BRAND")));
                        result.add(type);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<GearType> result) {
            shoesTypes = result;
            if (result == null) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }

            if (isSignUpAllowed() && signUpCallback != null) {
                signUpCallback.onFinished();
                signUpCallback = null;
            }
        }
    }

    private class CheckWorkoutDefinitionsLoadedAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // A count(*) projection with IS_AVAILABLE = 1 yields one row holding the count.
                // For example, 3 available rows give getInt(0) = 3 and a result of true, while 0
                // rows give false and are also logged by the checker.
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTable.class),
                        new String[]{"count(*)"}, "IS_AVAILABLE = ? ", new String[]{"1"}, null);

                checkCursorAndLogIssue1050IfEmpty(cursor);

                if (cursor != null && cursor.moveToFirst()) {
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // on every path.
                    return cursor.getInt(0) > 0;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isUserWorkoutDefinitionsReceived) {
            // Storing false here before calling onDataLoadingFailed makes isDataLoaded report
            // false until a later check succeeds.
            AppDataLoadManager.this.isUserWorkoutDefinitionsLoaded = isUserWorkoutDefinitionsReceived;
            if (!AppDataLoadManager.this.isUserWorkoutDefinitionsLoaded) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }
        }
    }

    private class CheckDrillDefinitionsLoadedAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTable.class),
                        new String[]{"count(*)"}, "IS_AVAILABLE = ? ", new String[]{"1"}, null);
                // Same count check as the workout task, applied to the drill definition table.
                checkCursorAndLogIssue1050IfEmpty(cursor);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isUserDrillDefinitionsReceived) {
            AppDataLoadManager.this.isUserDrillDefinitionsLoaded = isUserDrillDefinitionsReceived;
            if (!AppDataLoadManager.this.isUserDrillDefinitionsLoaded) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }
        }
    }

    private class CheckShotProfilesLoadedAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // No selection is used, so every shot profile row is counted regardless of
                // availability, unlike the workout and drill checks.
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.ShotProfilesTable.class),
                        new String[]{"count(*)"}, null, null, null);

                checkCursorAndLogIssue1050IfEmpty(cursor);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0) > 0;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isShotProfilesReceived) {
            AppDataLoadManager.this.isShotProfilesLoaded = isShotProfilesReceived;
            if (!AppDataLoadManager.this.isShotProfilesLoaded) {
                onDataLoadingFailed();
            } else {
                onDataLoaded();
            }
        }
    }

    private class LoadDevicesAsyncTask extends AsyncTask<Void, Void, HashMap<String, BLEDevice>> {

        @Override
        protected HashMap<String, BLEDevice> doInBackground(Void... params) {
            Cursor cursor = null;
            HashMap<String, BLEDevice> result = new HashMap<>();
            try {
                ContentResolver contentResolver = AppDataLoadManager.this.context.getContentResolver();
                cursor = contentResolver.query(QuaviTorContract.contentUri(QuaviTorContract.BLEDataTable.class),
                        null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // Column indexes are looked up once, before the loop, rather than on every
                    // row.
                    int indexDeviceName = cursor.getColumnIndex("DEVICE_NAME");
                    int indexDeviceType = cursor.getColumnIndex("DEVICE_TYPE");
                    int indexDeviceId = cursor.getColumnIndex("DEVICE_ID");
                    int indexDateTsLastConnect = cursor.getColumnIndex("DATE_TS_LAST_CONNECT");
                    do {
                        String deviceName = cursor.getString(indexDeviceName);
                        String deviceType = cursor.getString(indexDeviceType);
                        String deviceId = cursor.getString(indexDeviceId);
                        long dateTsLastConnect = cursor.getLong(indexDateTsLastConnect);
                        // A timestamp of zero or below becomes a null date; a positive one is read
                        // as milliseconds since the epoch.
                        Date date = dateTsLastConnect > 0 ? new Date(dateTsLastConnect) : null;
                        // The map is keyed by device type, so a later row of the same type
                        // replaces an earlier one; getBLEDevice looks devices up by that type.
                        result.put(deviceType, new BLEDevice(deviceId, deviceName, deviceType, date));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, BLEDevice> result) {
            AppDataLoadManager.this.bleDeviceMap = result;
            // Always reports success, because even an empty table yields a non-null map, which
            // satisfies isDataLoaded.
            onDataLoaded();
        }
    }

    /**
     * Invoked on the main thread from a task's onPostExecute, at most once per onSignUp call
     * because the field is cleared right after.
     */
    public interface SignUpCallback {
        void onFinished();
    }

    /**
     * Error dialog whose only action is a retry of the full refresh.
     */
    public static class LoadingErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            STSharedPreferences preferences = STSharedPreferences.getInstance(getContext());
            // Reports a non-fatal exception only when app data had been loaded at some earlier
            // point, and attaches the user-level marker as a key.
            if (preferences.dataWasLoadedForApp()) {
                Crashlytics.setBool("data was loaded for user", preferences.dataWasLoadedForUser());
                Crashlytics.logException(new DialogDebugException("When showing dialog"));
            }
            View layout = View.inflate(getActivity(), R.layout.dialog_layout, null);
            Button positive = (Button) layout.findViewById(R.id.positive_button);
            positive.setText(R.string.retry);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts a full refresh on the shared manager before dismissing, so a
                    // new success or error broadcast follows.
                    App.getInstance().getAppDataLoadManager().refreshFromServer();
                    dismiss();
                }
            });

            Button negative = (Button) layout.findViewById(R.id.negative_button);
            // The negative button is hidden, which leaves retry as the only button.
            negative.setVisibility(View.GONE);

            TextView message = (TextView) layout.findViewById(R.id.dialog_message);
            message.setText(R.string.error_loading_required_data_nessage);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setView(layout);

            // Set on the fragment, so back presses and outside taps cannot close the dialog
            // without a retry.
            setCancelable(false);

            return alertDialogBuilder.create();
        }
    }
}

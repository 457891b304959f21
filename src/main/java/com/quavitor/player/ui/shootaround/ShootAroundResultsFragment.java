/*
 * Shows the results of a finished shoot-around workout: makes, attempts, a percentage arc, court
 * minutes and a date title, all read from the local workout table through a CursorLoader. The
 * workout is identified by a local row id or, failing that, a server system id. With only a system
 * id known it also asks the server through GetWorkoutResultsSummary, whose success stores the
 * returned local id. While started, it binds to SyncWorkoutsService and registers a callback that
 * swaps in the synced workout id and reloads the row. The share menu item appears only for the
 * row's own user, and sharing renders a separate layout to an image once a storage permission is
 * granted.
 */
package com.quavitor.player.ui.shootaround;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.ArcView;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.containerutils.FragmentContainerActivity2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.db.QuaviTorContract.WorkoutTable;
import com.quavitor.player.network.api.requests.GetWorkoutResultsSummary;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.shoot.ShootAround;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.Date;

public class ShootAroundResultsFragment extends STAPIFragment {

    /**
     * Column order is part of the contract, because onLoadFinished reads values by these numeric
     * indices. Reordering or inserting a column silently shifts every value read there.
     */
    private static final String[] workoutInfoProjection = new String[]{
            "MAKE_COUNT",           //0
            "ATTEMPT_COUNT",        //1
            "IS_SYNCED",            //2
            "DURATION",             //3
            "SYSTEM_ID",            //4
            "DATE_TS_END",          //5
            "IS_LOCAL_ONLY",        //6
            "USER_ID",              //7
            "IS_MANUAL",            //8
            "FREE_THROW_MAKES",     //9
            "FREE_THROW_ATTEMPTS",  //10
            "FIELDGOAL_MAKES",      //11
            "FIELDGOAL_ATTEMPTS"    //12
    };
    private static final String ARG_ACTIVE_WORKOUT_ID = "ARG_ACTIVE_WORKOUT_ID";
    private static final String ARG_WORKOUT_SYSTEM_ID = "ARG_WORKOUT_SYSTEM_ID";
    /**
     * A fixed loader id, so restartLoader replaces the previous query instead of adding a second
     * loader.
     */
    private static final int LOADER_WORKOUT_INFO = 100;
    /**
     * Request code matched in onAPICallSucceeded and onAPICallFailed to tell this call's results
     * apart.
     */
    private static final int REQUEST_LOAD_RESULTS_SUMMARY = 1;
    private ArcView arcView;
    private TextView shotsMadeView;
    private TextView attemptsView;
    private TextView minDurationView;

    private TextView title;

    /**
     * Milliseconds, derived from the row's DURATION seconds times 1000.
     */
    private long totalWorkoutCourtTime;
    private int totalWorkoutAttempts;
    private int totalWorkoutMakes;
    /**
     * Filled by QuaviTorCalculator from makes and attempts, and used only for the share image arc.
     */
    private int totalWorkoutPrc;

    /**
     * -1 means no local row id is known yet, and every check tests for >= 0.
     */
    private long activeWorkoutId = -1;

    private ServiceConnection syncServiceConnection;
    private SyncWorkoutsService.ISyncWorkoutServiceCallback syncWorkoutsServiceCallback;
    private String activeWorkoutSystemId;
    private SyncWorkoutsService syncWorkoutsService;
    /**
     * True only when bindService returned true, so unbind runs only for a binding actually held.
     */
    private boolean syncServiceBound;
    /**
     * Set in onLoadFinished and read by onCreateOptionsMenu after the menu is invalidated.
     */
    private boolean showShareBtn = false;

    /**
     * Sets only the local-id key, which onCreate checks before the system-id key.
     */
    public static Bundle createArgumentsForLocalWorkout(long workoutID) {
        Bundle result = new Bundle();
        result.putLong(ARG_ACTIVE_WORKOUT_ID, workoutID);
        return result;
    }

    public static Bundle createArgumentsForSystemId(String workoutSystemId) {
        Bundle result = new Bundle();
        result.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        return result;
    }

    public ShootAroundResultsFragment() {
        // Built in the constructor so the connection and callback exist before onStart first
        // binds.
        syncServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                SyncWorkoutsService.SyncWorkoutServiceBinder binder = (SyncWorkoutsService.SyncWorkoutServiceBinder) iBinder;
                syncWorkoutsService = binder.getServiceInstance();
                // Registers under the activeWorkoutId held at connect time, which is still -1 if
                // only a system id is known by then.
                syncWorkoutsService.registerWorkoutCallback(activeWorkoutId, syncWorkoutsServiceCallback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the reference is dropped; syncServiceBound stays true, so onStop still
                // unbinds.
                syncWorkoutsService = null;
            }
        };

        syncWorkoutsServiceCallback = new SyncWorkoutsService.ISyncWorkoutServiceCallback() {
            @Override
            public void onWorkoutSynced(long requestId, long workoutId) {
                // The synced id replaces the current one. The reload runs only while attached,
                // because the loader manager needs a host.
                activeWorkoutId = workoutId;
                if (isAdded()) {
                    loadWorkoutInfo();
                }
            }

            @Override
            public void onWorkoutSynFailed(long requestId, String errorText) {
                showError(getString(R.string.sync_failed, errorText));
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        Bundle initialArgs = null;
        // Saved state wins over arguments, so a recreated fragment keeps the id it learned later.
        // Saved state holds the local id when one is known, otherwise the system id.
        if (savedInstanceState != null) {
            initialArgs = savedInstanceState;
        } else if (getArguments() != null) {
            initialArgs = getArguments();
        }

        // With neither key present, activeWorkoutId stays -1 and activeWorkoutSystemId stays null.
        if (initialArgs != null) {
            if (initialArgs.containsKey(ARG_ACTIVE_WORKOUT_ID)) {
                activeWorkoutId = initialArgs.getLong(ARG_ACTIVE_WORKOUT_ID);
            } else if (initialArgs.containsKey(ARG_WORKOUT_SYSTEM_ID)) {
                activeWorkoutSystemId = initialArgs.getString(ARG_WORKOUT_SYSTEM_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoot_around_results2x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        arcView = view.findViewById(R.id.shots_made_progress);
        shotsMadeView = view.findViewById(R.id.shots_made);
        attemptsView = view.findViewById(R.id.attempts);
        minDurationView = view.findViewById(R.id.court_min);

        title = view.findViewById(R.id.shoot_around_result_title_text_view);

        // Until the workout row loads, the title shows the time the view is built.
        String dateTitle = FormatUtils.formatDateTime(new Date(System.currentTimeMillis()), "MMMM dd @ hh:mm a");
        title.setText(dateTitle);

        // try to sync workout if not synced
        loadWorkoutInfo();
        // The server is queried whenever no local id is known.
        if (activeWorkoutId < 0) {
            loadFromServer();
        }
    }

    private void onShareClicked() {
        // onPreExecute runs on the UI thread and builds and fills the share layout from the
        // current totals. doInBackground renders it to a bitmap and writes the temp file.
        // onPostExecute shows the share dialog.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            View shareView;
            boolean imageSaved;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                startLoadingIndicator();
                // Inflated with no parent, so this view is never attached to the screen and serves
                // only as the image source.
                shareView = View.inflate(getActivity(), R.layout.shootaround_results_share_layout, null);
                TextView workoutName = shareView.findViewById(R.id.workout_name_text_view);
                workoutName.setText(getString(R.string.shoot_around_share_title));

                STProgressView arcView = shareView.findViewById(R.id.shots_made_progress);
                TextView shotsMade = shareView.findViewById(R.id.shots_made);
                TextView courtTime = shareView.findViewById(R.id.court_time);

                arcView.setProgress(totalWorkoutPrc);
                // Court time goes from milliseconds to seconds for formatDuration, e.g. 754000 ms
                // becomes 754.
                courtTime.setText(FormatUtils.formatDuration(totalWorkoutCourtTime / 1000));
                shotsMade.setText(getString(R.string.shots_made_value, totalWorkoutMakes, totalWorkoutAttempts));
            }

            @Override
            protected Void doInBackground(Void... params) {
                Bitmap bitmap = BitmapUtils.loadBitmapFromView(shareView);

                try {
                    BitmapUtils.saveBitmapToFile(bitmap, ShareDialogFragment.getDefaultTempFileToShareImage(getContext()));
                    imageSaved = true;
                } catch (Exception ex) {
                    // On failure imageSaved stays false, so onPostExecute skips the dialog and
                    // only hides the indicator.
                    Crashlytics.logException(ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                stopLoadingIndicator();
                FragmentActivity activity = getActivity();
                // The dialog needs a live activity, because the task can finish after the fragment
                // has left it.
                if (imageSaved && activity != null && !activity.isFinishing()) {
                    DialogFragment dialogFragment = new ShareDialogFragment();
                    dialogFragment.setArguments(ShareDialogFragment.createArguments(activity, ShareDialogFragment.DialogMode.SHOOTAROUND_COMPLETE));
                    dialogFragment.show(activity.getSupportFragmentManager(), null);
                }
            }
        };

        PermissionsRequester.OnRequestListener listener = new PermissionsRequester.OnRequestListener() {
            @Override
            public void onSuccess() {
                // The task starts only from the grant callback, so the file is written only after
                // the permission request succeeds.
                task.execute();
            }
        };

        PermissionsRequester.requestPermissions(getActivity(), listener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void restartWorkout() {
        Mixpanel.track("User starts a shootaround");
        new FragmentContainerActivity.Builder(getActivity(), ShootAround.class)
                .setActivityTitle(getString(R.string.title_activity_shoot_aound_session_options))
                .setNoHistory()
                .startActivity();
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The local id is saved when known, otherwise activeWorkoutSystemId.
        if (activeWorkoutId >= 0) {
            outState.putLong(ARG_ACTIVE_WORKOUT_ID, activeWorkoutId);
        } else {
            outState.putString(ARG_WORKOUT_SYSTEM_ID, activeWorkoutSystemId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, "SHOOT AROUND RESULTS");
    }

    @Override
    public void onStart() {
        // Binding in onStart and unbinding in onStop keep the service connection alive only while
        // the fragment is visible.
        bindSyncWorkoutService();
        super.onStart();
    }

    @Override
    public void onStop() {
        // The callback is unregistered before unbinding, so no sync events reach a stopped
        // fragment.
        unbindSyncWorkoutService();
        super.onStop();
    }

    private boolean isSensorConnected() {
        SensorService sensorService = SensorService.getSensorService(getContext());
        return sensorService.isNetConnected() && sensorService.isWristConnected();
    }

    private void syncWorkout() {
        SyncWorkoutsService.startSyncWorkout(getActivity(), activeWorkoutId);
    }

    private void bindSyncWorkoutService() {
        // Skips binding again while a binding is already held.
        if (!syncServiceBound) {
            Intent intent = new Intent(getActivity(), SyncWorkoutsService.class);
            // Flags 0 omit BIND_AUTO_CREATE, so this binding does not create the service. The
            // connection arrives only while the service is running.
            syncServiceBound = getActivity().bindService(intent, syncServiceConnection, 0);
        }
    }

    private void unbindSyncWorkoutService() {
        if (syncWorkoutsService != null) {
            syncWorkoutsService.unregisterWorkoutCallback(syncWorkoutsServiceCallback);
            syncWorkoutsService = null;
        }
        if (syncServiceBound) {
            getActivity().unbindService(syncServiceConnection);
            syncServiceBound = false;
        }
    }


    private void loadFromServer() {
        startLoadingIndicator();
        // Uses the system id as it stands, which is null if neither id was supplied.
        Bundle args = GetWorkoutResultsSummary.createArguments(activeWorkoutSystemId);
        getAPICallManager().callAPIRequest(REQUEST_LOAD_RESULTS_SUMMARY, GetWorkoutResultsSummary.class, args);
    }

    private LoaderManager.LoaderCallbacks<Cursor> infoLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String where = null;
            String[] whereArgs = null;
            // Filters by the local _ID when one is known and otherwise by SYSTEM_ID. The column is
            // qualified with the table name.
            if (activeWorkoutId >= 0) {
                where = QuaviTorContract.getTableName(WorkoutTable.class) + "." + BaseColumns._ID + " = ? ";
                whereArgs = new String[]{String.valueOf(activeWorkoutId)};
            } else {
                where = QuaviTorContract.getTableName(WorkoutTable.class) + ".SYSTEM_ID = ? ";
                whereArgs = new String[]{activeWorkoutSystemId};
            }
            return new CursorLoader(getActivity(),
                    QuaviTorContract.contentUri(WorkoutTable.class),
                    workoutInfoProjection,
                    where,
                    whereArgs,
                    null
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty cursor leaves every view and total unchanged, so the title keeps the time
            // set in onViewCreated.
            if (data.moveToFirst()) {
                // Totals add free throws and field goals, e.g. FT 3/4 and FG 7/12 give 10 makes of
                // 16 attempts.
                totalWorkoutMakes = data.getInt(9) + data.getInt(11);
                totalWorkoutAttempts = data.getInt(10) + data.getInt(12);
                // DURATION is stored in seconds, e.g. 1500 becomes 1,500,000 ms.
                totalWorkoutCourtTime = data.getLong(3) * 1000;
                boolean isLocalOnly = data.getInt(6) == 1;
                totalWorkoutPrc = QuaviTorCalculator.calculateShotsPrc(totalWorkoutMakes, totalWorkoutAttempts);

                boolean synced = data.getInt(2) == 1;
                // A sync is started only for rows that are neither synced nor marked local-only.
                if (!synced && !isLocalOnly) syncWorkout();
                // Stored so onSaveInstanceState has a system id to fall back on.
                activeWorkoutSystemId = data.getString(4);
                title.setText(FormatUtils.formatDateTime(new Date(data.getLong(5)), "MMMM dd @ hh:mm a"));

                // The arc takes a fraction, e.g. 10 makes of 16 attempts gives 0.625.
                arcView.setPercentage((float) totalWorkoutMakes / (float) totalWorkoutAttempts);
                shotsMadeView.setText(String.valueOf(totalWorkoutMakes));
                attemptsView.setText(String.valueOf(totalWorkoutAttempts));
                // Whole minutes, truncated, e.g. 1,530,000 ms is 25.5 minutes and shows as 25.
                minDurationView.setText(String.format("%d", (int) (totalWorkoutCourtTime * 1.0d / (1000 * 60))));

                long userId = data.getLong(7);
                // Share is offered only when the row's USER_ID equals the stored user.
                // invalidateOptionsMenu makes onCreateOptionsMenu run again with the new flag.
                showShareBtn = userId == STSharedPreferences.getInstance(getActivity()).getUserID();
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private void loadWorkoutInfo() {
        // restartLoader rebuilds the query with the current ids; initLoader would keep reusing the
        // first query.
        getLoaderManager().restartLoader(LOADER_WORKOUT_INFO, null, infoLoaderCallback);
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle resultData, Bundle requestParams) {
        switch (requestCode) {
            case REQUEST_LOAD_RESULTS_SUMMARY: {
                stopLoadingIndicator();
                // Stores the local id from the response but does not reload the row here.
                activeWorkoutId = resultData.getLong("RESPONSE_ARG_WORKOUT_ID");
                break;
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestParams) {
        switch (requestCode) {
            case REQUEST_LOAD_RESULTS_SUMMARY: {
                stopLoadingIndicator();
                showError(errorMessage);
                break;
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        FragmentActivity activity = getActivity();
        // Besides ownership, the share menu also requires one of these two host activity types;
        // every other case gets the plain done menu.
        if (showShareBtn && (activity instanceof MainActivity || activity instanceof FragmentContainerActivity2x)) {
            inflater.inflate(R.menu.done_and_share, menu);
        } else {
            inflater.inflate(R.menu.done, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item and the left action button both act as back.
        if (item.getItemId() == R.id.done || item.getItemId() == R.id.leftActionButton) {
            if (getActivity() != null) getActivity().onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.share_btn) {
            onShareClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }
}

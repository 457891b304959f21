/*
 * Shows the results of one finished workout or drill as a pager of result pages, with a header
 * holding restart, share and send actions. The workout is identified either by a local row id or
 * by a server system id; with only a system id it first fetches the summary from the server, whose
 * response supplies the local id. Two cursor loaders read the workout's info row and its
 * per-location shot totals. The info row decides whether to fetch missing definition details,
 * start and bind to the sync service, and request an end-of-workout banner. After upload the sync
 * service reports a new local id, and the fragment then reloads pages and info with it.
 */
package com.quavitor.player.ui.workouts;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.common.widgets.ShotResultsLocationsView;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetDrillDefinitionDetailsRequest;
import com.quavitor.player.network.api.requests.GetWorkoutDefinitionDetailsRequest;
import com.quavitor.player.network.api.requests.GetWorkoutResultsSummary;
import com.quavitor.player.network.api.requests.LoadEndWorkoutBannerRequest;
import com.quavitor.player.network.api.requests.LoadMidWorkoutBannerRequest;
import com.quavitor.player.obj.BannerShortWorkoutResults;
import com.quavitor.player.obj.InfoBanner;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;

public class WorkoutResultsSummaryPagerFragment extends ItemsPagerFragment {

    /**
     * Local row id of the workout; when it is present in arguments or saved state, onCreate uses
     * it instead of the system id.
     */
    private static final String ARG_ACTIVE_WORKOUT_ID = "ARG_ACTIVE_WORKOUT_ID";

    private static final String ARG_IS_SHOOT_AROUND = "ARG_IS_SHOOT_AROUND";
    private static final String ARG_CHALLENGE_ACTIVITY = "ARG_CHALLENGE_ACTIVITY";

    /**
     * Read only from the fragment arguments, never from saved state. It is true only via
     * createArgumentsForNewLocalWorkout, and it gates the banner request in the info loader.
     */
    private static final String ARG_FIRST_OPEN = "ARG_FIRST_OPEN";

    private static final String ARG_WORKOUT_SYSTEM_ID = "ARG_WORKOUT_SYSTEM_ID";

    /**
     * Arguments for a workout just recorded on the device: the local id is known, so no server
     * fetch runs, and first-open enables the banner request.
     */
    public static Bundle createArgumentsForNewLocalWorkout(long workoutId) {
        Bundle args = new Bundle();
        args.putLong(ARG_ACTIVE_WORKOUT_ID, workoutId);
        args.putBoolean(ARG_FIRST_OPEN, true);
        return args;
    }

    /**
     * For reopening a stored local workout; first-open is false, so no banner is requested.
     */
    public static Bundle createArgumentsForLocalWorkout(long workoutId, boolean isShootAround) {
        Bundle args = new Bundle();
        args.putLong(ARG_ACTIVE_WORKOUT_ID, workoutId);
        args.putBoolean(ARG_IS_SHOOT_AROUND, isShootAround);
        args.putBoolean(ARG_FIRST_OPEN, false);
        return args;
    }

    /**
     * Without a local id, onCreate keeps the system id and onViewCreated fetches the summary from
     * the server before any page can load.
     */
    public static Bundle createArgumentsForSystemId(String workoutSystemId, boolean isShootAround) {
        Bundle args = new Bundle();
        args.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        args.putBoolean(ARG_IS_SHOOT_AROUND, isShootAround);
        return args;
    }

    /**
     * Like a system-id load, plus a flag kept as isChallengeWorkout and saved again in
     * onSaveInstanceState while no local id exists.
     */
    public static Bundle createArgumentsForChallengeWorkoutId(String workoutSystemId) {
        Bundle args = new Bundle();
        args.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
        args.putBoolean(ARG_CHALLENGE_ACTIVITY, true);

        return args;
    }

    /**
     * Request ids passed to the API call manager and matched in onAPICallSucceeded and
     * onAPICallFailed; they share values with the loader ids below but are used in a separate
     * space.
     */
    private static final int REQUEST_LOAD_RESULTS_SUMMARY = 1;

    private static final int REQUEST_LOAD_DRILL_DEFINITION_DETAILS = 2;
    private static final int REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS = 3;

    private static final int REQUEST_LOAD_BANNER = 4;

    /**
     * Loader ids handled by infoLoaderCallback; loadShortWorkoutInfo reruns both with the current
     * ids.
     */
    private static final int LOADER_LOAD_INFO_FOR_SHARING = 1;
    private static final int LOADER_LOAD_WORKOUT_SHOTS_SUMMARY = 2;

    /**
     * onLoadFinished reads this row by position, so order matters: 1 make count, 2 attempt count,
     * 3 drill definition id, 4 workout definition id, 5 and 6 workout and drill names, 7 synced
     * flag, 9 duration, 10 system id, 11 user id, 13 and 14 the fully-loaded flags. Inserting a
     * column shifts every later index.
     */
    private static final String[] workoutInfoProjection = {
            "POINTS",
            "MAKE_COUNT",
            "ATTEMPT_COUNT",
            "DRILL_DEFINITION_ID",

            "WORKOUT_DEFINITION_ID",
            QuaviTorContract.getTableName(QuaviTorContract.WorkoutDefinitionTable.class)
                    + ".NAME",

            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class)
                    + ".NAME",
            "IS_SYNCED",

            "DATE_TS_END",
            "DURATION",

            QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class)
                    + ".SYSTEM_ID",
            "USER_ID",
            "IS_MANUAL",
            QuaviTorContract.getTableName(QuaviTorContract.WorkoutDefinitionTable.class)
                    + ".IS_FULLY_LOADED",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class)
                    + ".IS_FULLY_LOADED",
    };

    private Button sendBtn;

    /**
     * -1 means no local row id yet; every check on it tests >= 0. workoutDefId stays -1 for
     * drills, which picks the drill path in restart and share.
     */
    private long activeWorkoutId = -1;
    private long workoutDefId = -1;

    /**
     * True when the linked definition is marked fully loaded or its details request succeeded;
     * false from the info row triggers a details fetch.
     */
    private boolean isFullWorkoutOrDrillDefinition;

    /**
     * Filled by the shots loader and drawn on the share image's court map.
     */
    private ShotResultSummary[] shotsSummary;

    /**
     * Set after a successful banner response so later info reloads, such as after a sync, do not
     * request it again.
     */
    private boolean isBannerLoaded = false;
    private GatoradeBannerViewHolder gatoradeBannerViewHolder;

    private boolean isChallengeWorkout = false;

    private String workoutName;
    private String drillDefId;

    private String workoutSystemId;
    /**
     * Set in onStart and checked before binding; onStop does not clear it and unbinds directly.
     */
    private boolean bindSyncService;

    /**
     * Totals copied from the info row, used for the share image and the banner request.
     */
    private int totalWorkoutMakes;
    private int totalWorkoutAttempts;
    private long totalWorkoutCourtTime;
    private long workoutUserId;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The local id is written once known. Until then the system id is kept, so on restore
        // onCreate takes the same branch as on first creation.
        if (activeWorkoutId >= 0) {
            outState.putLong(ARG_ACTIVE_WORKOUT_ID, activeWorkoutId);
        } else {
            outState.putString(ARG_WORKOUT_SYSTEM_ID, workoutSystemId);
            if (isChallengeWorkout) {
                outState.putBoolean(ARG_CHALLENGE_ACTIVITY, true);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Set before calling super, so the flag is already true for any loader result delivered
        // from then on.
        bindSyncService = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters the callback and releases the binding before the fragment stops; a later
        // info load with an unsynced row binds again.
        unbindSyncWorkoutService();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments because it can carry a local id learned
        // after creation: arguments with only a system id but a saved local id of 42 restore 42.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_ACTIVE_WORKOUT_ID)) {
                activeWorkoutId = savedInstanceState.getLong(ARG_ACTIVE_WORKOUT_ID);
            } else {
                workoutSystemId = savedInstanceState.getString(ARG_WORKOUT_SYSTEM_ID);
                if (savedInstanceState.containsKey(ARG_CHALLENGE_ACTIVITY)) {
                    isChallengeWorkout = true;
                }
            }

        } else {
            if (getArguments().containsKey(ARG_ACTIVE_WORKOUT_ID)) {
                activeWorkoutId = getArguments().getLong(ARG_ACTIVE_WORKOUT_ID);
            } else {
                workoutSystemId = getArguments().getString(ARG_WORKOUT_SYSTEM_ID);
                if (getArguments().containsKey(ARG_CHALLENGE_ACTIVITY)) {
                    isChallengeWorkout = true;
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached to headerViewContainer, so the returned view is that container and the buttons
        // are found inside it.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.workout_results_pager_header_layout, headerViewContainer, true);

        Button restartBtn = headerView.findViewById(R.id.restart_btn);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askRestartWorkout();
            }
        });
        Button shareBtn = headerView.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        sendBtn = headerView.findViewById(R.id.send_results_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });
        // No system id means the workout is not on the server yet; the info loader enables the
        // button once column 10 is non-null.
        if (workoutSystemId == null) {
            sendBtn.setEnabled(false);
        }

        // Starts both cursor loaders now; they run again after the server response or a sync
        // supplies a local id.
        loadShortWorkoutInfo();

        // The server fetch runs on first creation, or after a rotation that came before the
        // response. Once the local id is known it comes back from saved state instead.
        if (savedInstanceState == null || activeWorkoutId < 0) {
            if (workoutSystemId != null) {
                loadFromServer();
            }
        }

        // Hidden until a banner response arrives; only a first open requests one.
        View gatoradeView = view.findViewById(R.id.gatorade_banner_layout_view);
        gatoradeBannerViewHolder = new GatoradeBannerViewHolder(gatoradeView, this);
        gatoradeBannerViewHolder.hide();

        updateActionButtonsState();
    }

    /**
     * A null banner, passed on a failed request, hides the view.
     */
    private void updateGatoradeBannerState(InfoBanner banner) {
        if (banner == null) {
            gatoradeBannerViewHolder.hide();
        } else {
            gatoradeBannerViewHolder.showBanner(getActivity(), banner);
        }
    }

    /**
     * The response is handled under REQUEST_LOAD_BANNER in onAPICallSucceeded.
     */
    private void loadGatoradeBanner(BannerShortWorkoutResults results) {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_BANNER, LoadEndWorkoutBannerRequest.class,
                LoadEndWorkoutBannerRequest.createArguments(results));
    }

    /**
     * Needs the server system id, which is why the send button stays disabled without it.
     */
    private void onSendClicked() {
        FragmentContainerActivity.Builder builder = new FragmentContainerActivity.Builder(getActivity(), SendResultsToTheTeamFragment.class)
                .setFragmentArguments(SendResultsToTheTeamFragment.createArguments(workoutSystemId))
                .setActivityTitle(getString(R.string.activity_send_title));

        builder.startActivity();
    }

    /**
     * The page query binds activeWorkoutId through getSelectionArgs, so pages load only once a
     * local id exists. The server response and the sync callback call this again after setting it.
     */
    @Override
    protected void loadPageItems() {
        if (activeWorkoutId >= 0) {
            super.loadPageItems();
        }
    }

    /**
     * Called when the info row says the workout definition is not fully loaded; success sets
     * isFullWorkoutOrDrillDefinition to true.
     */
    private void loadWorkoutDefinitionDetails() {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS,
                GetWorkoutDefinitionDetailsRequest.class,
                GetWorkoutDefinitionDetailsRequest.createArguments(workoutDefId));
    }

    /**
     * Drill counterpart of the workout details fetch, keyed by the drill definition's string id.
     */
    private void loadDrillDefinitionDetails() {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_DRILL_DEFINITION_DETAILS,
                GetDrillDefinitionDetailsRequest.class,
                GetDrillDefinitionDetailsRequest.createArguments(drillDefId));
    }

    @Override
    protected void onItemSelected(int position) {
        // Type 1 pages show the fixed results subtitle; any other type hides it.
        super.onItemSelected(position);

        Cursor cursor = itemsPagerAdapter.getCursor();

        int type = cursor.getInt(cursor.getColumnIndex("COLUMN_TYPE"));

        if (type == 1) {
            itemSubTitle.setVisibility(View.VISIBLE);
            itemSubTitle.setText(R.string.workout_results_subtitle);
        } else {
            itemSubTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the results into an off-screen layout, saves it as an image file, and opens the
     * share dialog, all only after storage permission is granted. A new task is built on each
     * click because an AsyncTask can execute only once.
     */
    private void onShareClicked() {
        final AsyncTask<Void, Void, Void> savePhotoTask = new AsyncTask<Void, Void, Void>() {

            private View shareView;
            private boolean isSaved;

            // Runs on the main thread, so the views are inflated and filled here with the totals
            // and shot summary from the loaders.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startLoadingIndicator();
                shareView = View.inflate(getActivity(), R.layout.workout_results_share_layout,
                        null);

                TextView workoutNameTv = shareView.findViewById(R.id.workout_name_text_view);
                workoutNameTv.setText(workoutName.toUpperCase());

                ShotResultsLocationsView courtView = shareView.findViewById(R.id.shots_court_map);
                courtView.setLocations(shotsSummary);

                TextView shotsMadeTv = shareView.findViewById(R.id.shots_made);

                TextView courtTimeTextView = shareView.findViewById(R.id.court_time);

                courtTimeTextView.setText(FormatUtils.formatDuration(totalWorkoutCourtTime));

                shotsMadeTv.setText(getString(R.string.shots_made_value,
                        totalWorkoutMakes, totalWorkoutAttempts));
            }

            @Override
            protected Void doInBackground(Void... params) {
                Bitmap bitmap = BitmapUtils.loadBitmapFromView(shareView);

                try {
                    BitmapUtils.saveBitmapToFile(bitmap, ShareDialogFragment.getDefaultTempFileToShareImage(getContext()));
                    isSaved = true;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                stopLoadingIndicator();
                // Without a saved file there is nothing to share, so no dialog opens.
                if (!isSaved) {
                    return;
                }

                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                // For example, workoutDefId 12 gives workout mode, and -1 (a drill) gives drill
                // mode.
                shareDialogFragment.setArguments(ShareDialogFragment.createArguments(getContext(),
                        workoutDefId >= 0 ? ShareDialogFragment.DialogMode.WORKOUT_COMPLETE : ShareDialogFragment.DialogMode.DRILL_COMPLETE));
                shareDialogFragment.show(getActivity().getSupportFragmentManager(), null);
            }
        };

        // The task runs only from onSuccess; if permission is denied nothing happens.
        PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
            @Override
            public void onSuccess() {
                savePhotoTask.execute();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    /**
     * Opens the definition details screen for the same workout or drill, selected by system id,
     * then finishes this activity so that back does not return to these results.
     */
    private void restartWorkout() {
        if (workoutDefId >= 0) {
            Mixpanel.track("User starts a workout");

            String[] selectionArgs = new String[]{String.valueOf(workoutDefId)};
            new FragmentContainerActivity.Builder(getActivity(), WorkoutDefinitionPagerFragment.class)
                    .setFragmentArguments(WorkoutDefinitionPagerFragment.createArguments(0, "SYSTEM_ID = ?", selectionArgs, null))
                    .setActivityTitle(getString(R.string.title_activity_workout_details))
                    .startActivity();
        } else {
            Mixpanel.track("User starts a drill");

            String[] selectionArgs = new String[]{drillDefId};
            new FragmentContainerActivity.Builder(getActivity(), DrillsDefinitionDetailsPagerFragment.class)
                    .setFragmentArguments(DrillsDefinitionDetailsPagerFragment.createArguments(0, "SYSTEM_ID = ?", selectionArgs, null))
                    .setActivityTitle(getString(R.string.title_activity_drill_details))
                    .startActivity();
        }

        getActivity().finish();
    }

    private void askRestartWorkout() {
        // Shown in the child fragment manager so the dialog's getParentFragment returns this
        // fragment. It is not cancelable, so only yes or no closes it.
        STMessageDialogFragment messageDialogFragment = new RestartConfirmationDialogFragment();

        messageDialogFragment.setArguments(new STMessageDialogFragment.Configurator(1)
                .setMessage(getString(R.string.restart_workout_confirmation_message))
                .setPositiveButtonText(getString(R.string.yes_btn))
                .setNegativeButtonText(getString(R.string.no_btn))
                .buildArguments());
        messageDialogFragment.setCancelable(false);
        messageDialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * Starts uploading the local workout and returns the intent that bindSyncWorkoutService binds
     * with.
     */
    private Intent syncWorkout() {
        return SyncWorkoutsService.startSyncWorkout(getActivity(), activeWorkoutId);
    }

    private void bindSyncWorkoutService(Intent sycnServiceIntent) {
        if (!isSyncServiceBound) {
            // Flag 0 does not create the service, so the bind attaches only to the instance
            // already started by syncWorkout(). The bound flag stops a second bind while a bind
            // is outstanding.
            getActivity().bindService(sycnServiceIntent, syncServiceConnection, 0);
            isSyncServiceBound = true;
        }
    }

    private void unbindSyncWorkoutService() {
        // Unregistering first stops callbacks to this fragment. The bound flag guards
        // unbindService, which throws IllegalArgumentException for a connection that is not bound.
        if (syncWorkoutsService != null) {
            syncWorkoutsService.unregisterWorkoutCallback(syncWorkoutsServiceCallback);
            syncWorkoutsService = null;
        }
        if (isSyncServiceBound) {
            getActivity().unbindService(syncServiceConnection);
            isSyncServiceBound = false;
        }
    }

    private boolean isSyncServiceBound;
    private SyncWorkoutsService syncWorkoutsService;
    /**
     * Registers for callbacks on the workout known when the connection arrives; sync results then
     * come through syncWorkoutsServiceCallback.
     */
    private ServiceConnection syncServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SyncWorkoutsService.SyncWorkoutServiceBinder syncServiceBinder = (SyncWorkoutsService.SyncWorkoutServiceBinder) service;
            syncWorkoutsService = syncServiceBinder.getServiceInstance();
            syncWorkoutsService.registerWorkoutCallback(activeWorkoutId, syncWorkoutsServiceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound flag stays set, so onStop still calls unbindService.
            syncWorkoutsService = null;
        }
    };

    /**
     * Static so the framework can recreate it. It reaches the results fragment through
     * getParentFragment, which works because the dialog is shown in that fragment's child manager.
     */
    public static class RestartConfirmationDialogFragment extends STMessageDialogFragment {

        private WorkoutResultsSummaryPagerFragment workoutResultsFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            workoutResultsFragment = (WorkoutResultsSummaryPagerFragment) getParentFragment();
        }

        @Override
        protected void onPositiveClicked() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    workoutResultsFragment.restartWorkout();
                    return null;
                }
            }.execute();
        }

        /**
         * Declining does nothing, so the results stay on screen.
         */
        @Override
        protected void onNegativeClicked() {

        }
    }

    private SyncWorkoutsService.ISyncWorkoutServiceCallback syncWorkoutsServiceCallback =
            new SyncWorkoutsService.ISyncWorkoutServiceCallback() {
                @Override
                public void onWorkoutSynced(long oldWorkoutId, long newWorkoutId) {
                    // The upload gives the workout a new local id. Reloading pages and info with
                    // it picks up the synced row and its system id.
                    activeWorkoutId = newWorkoutId;
                    loadPageItems();

                    loadShortWorkoutInfo();
                }

                @Override
                public void onWorkoutSynFailed(long localWorkoutId, String errorMessage) {
                    // Shows the service's message inside the sync-failed text; the local id stays
                    // unchanged.
                    showError(getString(R.string.sync_failed, errorMessage));
                }
            };

    private LoaderManager.LoaderCallbacks<Cursor> infoLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            Loader<Cursor> cursorLoader = null;

            String where;
            String[] arg;
            // Selects by local _id when known, else by system id; for example, id 42 gives "._id =
            // ?" bound to "42". The shots loader reuses the same argument.
            if (activeWorkoutId >= 0) {
                where = QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id = ? ";
                arg = new String[]{String.valueOf(activeWorkoutId)};
            } else {
                where = QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + ".SYSTEM_ID = ? ";
                arg = new String[]{workoutSystemId};
            }

            switch (loaderId) {
                case LOADER_LOAD_INFO_FOR_SHARING:
                    cursorLoader = new CursorLoader(getActivity(),
                            QuaviTorContract.contentUri(QuaviTorContract.WorkoutDetailsJoin.class),
                            workoutInfoProjection, where, arg, null);
                    break;
                case LOADER_LOAD_WORKOUT_SHOTS_SUMMARY:
                    // Null projection returns every column; the shots case looks its columns up by
                    // name.
                    cursorLoader = new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                            null, "WORKOUT_ID = ? ", arg, null);
                    break;
            }

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            int loaderId = loader.getId();
            switch (loaderId) {
                case LOADER_LOAD_INFO_FOR_SHARING:
                    // An empty cursor leaves all fields as they were.
                    if (data.moveToFirst()) {

                        workoutUserId = data.getLong(11);

                        int workoutDefinitionIdIndex = 4;
                        // A non-null workout definition id marks a workout. Otherwise the row
                        // belongs to a drill, and the drill id and name come from columns 3 and 6.
                        if (!data.isNull(workoutDefinitionIdIndex)) {
                            workoutDefId = data.getLong(workoutDefinitionIdIndex);
                            workoutName = data.getString(5);
                            isFullWorkoutOrDrillDefinition = data.getInt(13) == 1;

                            if (!isFullWorkoutOrDrillDefinition) {
                                loadWorkoutDefinitionDetails();
                            }
                        } else {
                            drillDefId = data.getString(3);
                            workoutName = data.getString(6);
                            isFullWorkoutOrDrillDefinition = data.getInt(14) == 1;

                            if (!isFullWorkoutOrDrillDefinition) {
                                loadDrillDefinitionDetails();
                            }
                        }

                        totalWorkoutMakes = data.getInt(1);
                        totalWorkoutAttempts = data.getInt(2);
                        totalWorkoutCourtTime = data.getLong(9);

                        // An unsynced row starts a sync each time the info loader delivers;
                        // binding waits until onStart has set bindSyncService.
                        if (data.getInt(7) != 1) {
                            Intent sycnServiceIntent = syncWorkout();
                            if (bindSyncService) {
                                bindSyncWorkoutService(sycnServiceIntent);
                            }
                        }

                        // Taken from the row even when it came from arguments, so the send button
                        // follows the stored value.
                        workoutSystemId = data.getString(10);
                        sendBtn.setEnabled(workoutSystemId != null);

                        // A row with no definition name falls back to the fixed shoot-around
                        // label, which also feeds the title and the share image.
                        if (workoutName == null) {
                            workoutName = "Shoot around";
                        }

                        getActivity().setTitle(workoutName.toUpperCase());

                        BannerShortWorkoutResults shortWorkoutResults = new BannerShortWorkoutResults();
                        shortWorkoutResults.setAttemptCount(totalWorkoutAttempts);
                        shortWorkoutResults.setCourtTime(totalWorkoutCourtTime);
                        shortWorkoutResults.setWorkoutDefinitionId(workoutDefId);
                        shortWorkoutResults.setDrillDefinitionId(drillDefId);
                        shortWorkoutResults.setMakeCount(totalWorkoutMakes);

                        // Only the first open of a freshly recorded workout asks for a banner, and
                        // no longer asks once a banner response succeeds.
                        if (getArguments().getBoolean(ARG_FIRST_OPEN, false) && !isBannerLoaded) {
                            loadGatoradeBanner(shortWorkoutResults);
                        }

                        updateActionButtonsState();
                    }
                    break;
                case LOADER_LOAD_WORKOUT_SHOTS_SUMMARY:
                    // Sized by row count but filled only with kept rows: with 5 rows of which 2
                    // are dropped, slots 0 to 2 hold summaries and 3 to 4 stay null.
                    shotsSummary = new ShotResultSummary[data.getCount()];
                    if (data.moveToFirst()) {
                        int locationColIndex = data.getColumnIndex("SHOT_LOCATION");
                        int makeCountColIndex = data.getColumnIndex("MAKE_COUNT");
                        int attemptCountColIndex = data.getColumnIndex("ATTEMPT_COUNT");
                        int index = 0;
                        do {
                            int shotLocation = data.getInt(locationColIndex);
                            // A location is kept only when it is positive and maps to a positive
                            // value in the zone mapping; a missing key reads as -1 and is dropped.
                            if (shotLocation > 0 && QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(shotLocation, -1) > 0) {
                                ShotResultSummary shotSummary = new ShotResultSummary();
                                shotSummary.setLocation(shotLocation);
                                shotSummary.setAttemptCount(data.getInt(attemptCountColIndex));

                                shotSummary.setMakeCount(data.getInt(makeCountColIndex));

                                shotsSummary[index] = shotSummary;
                                index++;
                            }
                        } while (data.moveToNext());
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private void loadFromServer() {
        // The success handler takes the local id from the response and loads pages and info;
        // failure shows the message.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_LOAD_RESULTS_SUMMARY, GetWorkoutResultsSummary.class,
                GetWorkoutResultsSummary.createArguments(workoutSystemId));
    }

    private void loadShortWorkoutInfo() {
        // restartLoader is used instead of initLoader, so both queries rebuild their selection
        // from the ids current at the time of the call.
        getLoaderManager().restartLoader(LOADER_LOAD_INFO_FOR_SHARING, null, infoLoaderCallback);
        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_SHOTS_SUMMARY, null, infoLoaderCallback);
    }

    @Override
    protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        return new WorkoutResultsPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected Uri getUri() {
        return QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutResultsRawQuery.class);
    }

    @Override
    protected String[] getSelectionArgs() {
        // Both placeholders of the raw results query receive the same local id.
        return new String[]{
                String.valueOf(activeWorkoutId),
                String.valueOf(activeWorkoutId),
        };
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle result, Bundle customArgs) {
        if (requestId == REQUEST_LOAD_RESULTS_SUMMARY) {
            stopLoadingIndicator();
            // The response names the local row id, which lets loadPageItems proceed and switches
            // the loaders to the _id query.
            activeWorkoutId = result.getLong("RESPONSE_ARG_WORKOUT_ID");
            loadPageItems();

            loadShortWorkoutInfo();
        } else if (requestId == REQUEST_LOAD_DRILL_DEFINITION_DETAILS || requestId == REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS) {
            // Details fetched; the action buttons refresh with the new state.
            isFullWorkoutOrDrillDefinition = true;
            updateActionButtonsState();
        } else if (requestId == REQUEST_LOAD_BANNER) {
            InfoBanner banner = LoadMidWorkoutBannerRequest.getResultBanner(result);
            updateGatoradeBannerState(banner);

            // Set only on success, so after a failure a later info load on a first open asks
            // again.
            isBannerLoaded = true;
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String message, Bundle customArgs) {
        if (requestId == REQUEST_LOAD_RESULTS_SUMMARY) {
            stopLoadingIndicator();
            showError(message);
        } else if (requestId == REQUEST_LOAD_DRILL_DEFINITION_DETAILS || requestId == REQUEST_LOAD_WORKOUT_DEFINITION_DETAILS) {
            // Failure keeps the definition marked incomplete; the buttons refresh to match.
            isFullWorkoutOrDrillDefinition = false;
            updateActionButtonsState();
        } else if (requestId == REQUEST_LOAD_BANNER) {
            updateGatoradeBannerState(null);

        }
    }

    private void updateActionButtonsState() {
        long userId = STSharedPreferences.getInstance(getActivity()).getUserID();
        int compareId = workoutUserId < userId ? -1 : workoutUserId == userId ? 0 : 1;
    }
}

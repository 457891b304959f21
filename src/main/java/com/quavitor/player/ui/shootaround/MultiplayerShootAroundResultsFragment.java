/*
 * Shows the ranked results of a multiplayer shoot-around group, read from the local workout table
 * through a cursor loader that filters by the server group id when it is known and otherwise by
 * the local group id. While the fragment is started it binds to the sync service and registers a
 * callback for the local group. When that group finishes syncing, the callback stores the server
 * id and restarts the loader, so the query switches to the server id. A group known only by server
 * id also sends a summary request to the server on first creation. Share draws the share adapter's
 * views into an off-screen two-column layout, saves it as an image and opens the share dialog,
 * while Restart asks for confirmation in a child dialog before opening player selection.
 */
package com.quavitor.player.ui.shootaround;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetMultiplayerWorkoutResultsSummaryRequest;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.log.Log;

public class MultiplayerShootAroundResultsFragment extends STAPIFragment {

    /**
     * Only the local id is written, so the server id starts as null and the loader filters by
     * local id until a sync reports the server id.
     */
    public static Bundle createArgumentsForLocalMultiplayerWorkoutsGroup(Long multiplayerLocalGroupId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_LOCAL_MULTIPLAYER_GROUP_ID, multiplayerLocalGroupId);
        return bundle;
    }

    /**
     * Keys read in onCreate: the server group id is stored as a string and the local group id as a
     * long.
     */
    private static final String ARG_SYSTEM_MULTIPLAYER_GROUP_ID = "ARG_SYSTEM_MULTIPLAYER_GROUP_ID";
    private static final String ARG_LOCAL_MULTIPLAYER_GROUP_ID = "ARG_LOCAL_MULTIPLAYER_GROUP_ID";

    /**
     * Both API callbacks react only to this request code.
     */
    private static final int REQUEST_LOAD_RESULTS_SUMMARY = 1;

    /**
     * loadMultiplayerResults restarts this loader id, so each new query replaces the previous one.
     */
    private static final int LOADER_MULTIPLAYER_RESULTS = 100;

    /**
     * This is -1 when the argument is absent and 0 when there are no arguments at all. A negative
     * value lets onViewCreated fetch from the server, and syncMultiplayer runs only when it is
     * positive.
     */
    private long multiplayerLocalGroupId;
    /**
     * Stays null until it comes from the arguments or from the sync callback; while it is null the
     * loader filters by local id.
     */
    private String multiplayerSystemGroupId;

    /**
     * This is non-null only between onServiceConnected and either a disconnect or
     * unbindSyncWorkoutService.
     */
    private SyncWorkoutsService syncWorkoutsService;
    /**
     * Holds bindService's return value, so unbindService is called only after a successful bind.
     */
    private boolean syncServiceBound;

    private MultiplayerShootAroundResultsAdapter resultsAdapter;

    /**
     * Receives the same cursor as resultsAdapter and builds the views that are drawn into the
     * share image.
     */
    private MultiplayerShareResultsAdapter shareResultsAdapter;

    /**
     * This callback is registered for multiplayerLocalGroupId. On success it stores the server id
     * and restarts the loader, so rows are then selected by server id. On failure it shows an
     * error that includes the server id.
     */
    private SyncWorkoutsService.ISyncMultiplayerWorkoutsGroupServiceCallback syncWorkoutsServiceCallback =
            new SyncWorkoutsService.ISyncMultiplayerWorkoutsGroupServiceCallback() {
                @Override
                public void onMutiplayerWorkoutsGroupSynced(long localMultiplayerWorkoutsGroup, String systemMultiplayerWorkoutsGroup) {
                    multiplayerSystemGroupId = systemMultiplayerWorkoutsGroup;
                    loadMultiplayerResults();
                }

                @Override
                public void onMutiplayerWorkoutsGroupSyncFailed(long localMultiplayerWorkoutsGroup, String systemMultiplayerWorkoutsGroup) {
                    showError(
                            getString(R.string.sync_failed,
                                    systemMultiplayerWorkoutsGroup
                            )
                    );
                }
            };

    /**
     * Once connected, it registers the sync callback for the local group. A disconnect only drops
     * the reference, and the callback is unregistered in unbindSyncWorkoutService.
     */
    private ServiceConnection syncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SyncWorkoutsService.SyncWorkoutServiceBinder serviceBinder =
                    (SyncWorkoutsService.SyncWorkoutServiceBinder) binder;
            syncWorkoutsService = serviceBinder.getServiceInstance();
            syncWorkoutsService.registerMultiplayerWorkoutsGroupCallback(multiplayerLocalGroupId, syncWorkoutsServiceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            syncWorkoutsService = null;
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> resultsLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The server id takes precedence over the local id. For example, with no server id and a
        // local id of 42, the selection is the local-group column with argument "42". Rows are
        // sorted from the most makes to the fewest.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] selectionArgs;
            String selection;
            if (multiplayerSystemGroupId != null) {
                selectionArgs = new String[] { multiplayerSystemGroupId };
                selection =
                        "MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID = ? ";
            } else {
                selectionArgs = new String[] { String.valueOf(multiplayerLocalGroupId) };
                selection =
                        "MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ? ";
            }

            return new CursorLoader(
                    getActivity(),
                    QuaviTorContract.contentUri(
                            QuaviTorContract.WorkoutTable.class
                    ),
                    new String[] {
                            "USER_NAME",
                            "MAKE_COUNT",
                            "ATTEMPT_COUNT",
                            "DURATION",
                            "DATE_TS_END",
                            "IS_SYNCED",
                            "_id"
                    },
                    selection,
                    selectionArgs,
                    "MAKE_COUNT DESC "
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Both adapters share the loader's cursor. Reset passes null to both, so neither keeps
            // a cursor the loader is releasing.
            resultsAdapter.swapCursor(data);
            shareResultsAdapter.setCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            resultsAdapter.swapCursor(null);
            shareResultsAdapter.setCursor(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the server id stays null and the local id stays 0, so neither a server
        // fetch nor a sync happens.
        if (getArguments() != null) {
            multiplayerSystemGroupId = getArguments().getString(ARG_SYSTEM_MULTIPLAYER_GROUP_ID, null);
            multiplayerLocalGroupId = getArguments().getLong(ARG_LOCAL_MULTIPLAYER_GROUP_ID, -1);
        }

        setHasSensorPanel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multilplayer_shoot_around_results, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView resultsListView = (ListView) view.findViewById(R.id.results_list_view);

        // Both adapters must exist before loadMultiplayerResults, because onLoadFinished uses them
        // directly.
        resultsAdapter = new MultiplayerShootAroundResultsAdapter(getActivity());

        shareResultsAdapter = new MultiplayerShareResultsAdapter(getActivity());

        resultsListView.setAdapter(resultsAdapter);

        Button restartBtn = (Button) view.findViewById(R.id.restart_btn);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting requires both the net and the wrist connection; otherwise the
                // no-connection panel is shown instead of the dialog.
                if (isSensorConnected()) {
                    askRestartWorkout();
                } else {
                    showSensorsNoConnectionPanel();
                }
            }
        });

        Button shareBtn = (Button) view.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        // Local rows are shown right away, whatever their sync state.
        loadMultiplayerResults();

        // The server fetch runs only for a group that has no local id, and only on first creation,
        // so recreating the view with saved state does not send the request again.
        if (multiplayerLocalGroupId < 0 && savedInstanceState == null) {
            loadFromServer();
        }
    }


    private void onShareClicked() {
        // The off-screen share view is built in onPreExecute on the main thread, where views can
        // be created. Rendering and saving the image happen in doInBackground.
        new AsyncTask<Void, Void, Void>() {

            View shareView;
            boolean imageSaved;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startLoadingIndicator();
                shareView = View.inflate(getActivity(), R.layout.multiplayer_results_share_layout, null);

                FrameLayout containerLayout =
                        (FrameLayout) shareView.findViewById(R.id.results_container);

                LinearLayout resultsLayout = new LinearLayout(getActivity());

                resultsLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                resultsLayout.setOrientation(LinearLayout.VERTICAL);

                // Players are laid out two per row. For example, 5 players gives round(2.5) = 3
                // rows, holding (0,1), (2,3) and (4); 0 players gives no rows.
                int rows = Math.round(shareResultsAdapter.getCount() * 1.0f / 2.0f);
                for (int i = 0; i < rows; i++) {
                    LinearLayout rowLayout = new LinearLayout(getActivity());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    View child1 = shareResultsAdapter.getShareView(2 * i);
                    child1.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    rowLayout.addView(child1);

                    // When the count is odd, the last row holds a single child.
                    if (shareResultsAdapter.getCount() > 2 * i + 1) {
                        View child2 = shareResultsAdapter.getShareView(2 * i + 1);
                        child2.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));

                        rowLayout.addView(child2);
                    }

                    resultsLayout.addView(rowLayout);
                }

                containerLayout.addView(resultsLayout);
            }

            @Override
            protected Void doInBackground(Void... params) {

                // The share view is never attached to a window; the bitmap is made from it
                // directly by BitmapUtils.
                Bitmap finalResultsBitmap = BitmapUtils.loadBitmapFromView(shareView);

                try {
                    // A save failure is only logged, and the share dialog does not open.
                    BitmapUtils.saveBitmapToFile(finalResultsBitmap, ShareDialogFragment.getDefaultTempFileToShareImage(getContext()));
                    imageSaved = true;
                } catch (Exception e) {
                    Log.e(MultiplayerShootAroundResultsFragment.class.getName(), "Error saving sharing file", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                stopLoadingIndicator();
                // If the fragment is detached by the time the task finishes, it returns without
                // creating the dialog.
                if (getActivity() == null) {
                    return;
                }
                DialogFragment shareDialogFragment = new ShareDialogFragment();
                shareDialogFragment.setArguments(ShareDialogFragment.createArguments(getContext(), ShareDialogFragment.DialogMode.SHOOTAROUND_COMPLETE));
                // The dialog opens only when the image was saved and the activity is still
                // running.
                if (imageSaved && getActivity() != null && !getActivity().isFinishing()) {
                    shareDialogFragment
                            .show(getActivity().getSupportFragmentManager(), null);
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sync is attempted on every resume until the server id is known.
        syncMultiplayer();
    }

    @Override
    public void onStart() {
        // Binding in onStart and unbinding in onStop means the sync callback is registered only
        // while the fragment is started.
        bindSyncWorkoutService();
        super.onStart();
    }

    @Override
    public void onStop() {
        unbindSyncWorkoutService();
        super.onStop();
    }

    private void syncMultiplayer() {
        // For example, local id 42 with no server id starts a sync. After the callback stores the
        // server id, later resumes skip it.
        if (multiplayerSystemGroupId == null && multiplayerLocalGroupId > 0) {
            SyncWorkoutsService.startSyncMultiplayerWorkout(getActivity(), multiplayerLocalGroupId);
        }
    }

    private boolean isSensorConnected() {
        SensorService sensorService = SensorService.getSensorService(getActivity());
        return sensorService.isNetConnected() && sensorService.isWristConnected();
    }

    private void bindSyncWorkoutService() {
        if (!syncServiceBound) {
            Intent intent = new Intent(getActivity(), SyncWorkoutsService.class);
            // Flags 0 means binding does not create the service. The connection is made only while
            // the service exists, for example after startSyncMultiplayerWorkout.
            syncServiceBound = getActivity().bindService(intent, syncServiceConnection, 0);
        }
    }

    private void unbindSyncWorkoutService() {
        // The callback is unregistered before unbinding, so no sync results arrive after onStop.
        if (syncWorkoutsService != null) {
            syncWorkoutsService.unregisterMultiplayerWorkoutsGroupCallback(syncWorkoutsServiceCallback);
            syncWorkoutsService = null;
        }
        if (syncServiceBound) {
            getActivity().unbindService(syncServiceConnection);
            syncServiceBound = false;
        }
    }

    private void askRestartWorkout() {
        if (!getActivity().isFinishing()) {
            // The dialog is shown through the child fragment manager, so
            // RestartConfirmationDialogFragment can reach this fragment through getParentFragment.
            // It is not cancelable, so the user must pick yes or no.
            RestartConfirmationDialogFragment dialogFragment =
                    new RestartConfirmationDialogFragment();

            dialogFragment.setArguments(
                    new STMessageDialogFragment.Configurator(1)
                            .setMessage(getString(R.string.restart_workout_confirmation_message))
                            .setPositiveButtonText(getString(R.string.yes_btn))
                            .setNegativeButtonText(getString(R.string.no_btn))
                            .buildArguments()
            );

            dialogFragment.setCancelable(false);
            dialogFragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * The request is keyed by the server group id. On success only the indicator stops, and the
     * list still comes from the loader.
     */
    private void loadFromServer() {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(
                REQUEST_LOAD_RESULTS_SUMMARY,
                GetMultiplayerWorkoutResultsSummaryRequest.class,
                GetMultiplayerWorkoutResultsSummaryRequest.createArguments(
                        multiplayerSystemGroupId
                )
        );
    }

    private void loadMultiplayerResults() {
        // Using restartLoader instead of initLoader makes onCreateLoader run again, so the current
        // id choice is used.
        getLoaderManager().restartLoader(
                LOADER_MULTIPLAYER_RESULTS,
                null,
                resultsLoaderCallback
        );
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle requestData, Bundle resultData) {
        if (requestCode == REQUEST_LOAD_RESULTS_SUMMARY) {
            stopLoadingIndicator();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestData) {
        if (requestCode == REQUEST_LOAD_RESULTS_SUMMARY) {
            stopLoadingIndicator();
            showError(errorMessage);
        }
    }

    public void onRestartConfirmed() {
        // Sensor connection is checked again at confirmation time, because it can change while the
        // dialog is open.
        if (isSensorConnected()) {
            new FragmentContainerActivity.Builder(getActivity(), SelectPlayersFragment.class).
                    setActivityTitle(getString(R.string.activity_multiplayer_select_player_title)).
                    startActivity();
        } else {
            showSensorsNoConnectionPanel();
        }
    }

    /**
     * The parent fragment is cast in onCreate, so this dialog must be shown as a child of
     * MultiplayerShootAroundResultsFragment. Choosing no does nothing.
     */
    public static class RestartConfirmationDialogFragment extends STMessageDialogFragment {

        private MultiplayerShootAroundResultsFragment multiplayerShootAroundResultsFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            multiplayerShootAroundResultsFragment = (MultiplayerShootAroundResultsFragment) getParentFragment();
        }

        @Override
        protected void onPositiveClicked() {
            multiplayerShootAroundResultsFragment.onRestartConfirmed();
        }

        @Override
        protected void onNegativeClicked() {
        }
    }
}

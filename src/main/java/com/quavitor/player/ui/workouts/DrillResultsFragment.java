/*
 * Shows the results of one completed drill and previews the next drill of the same workout.
 * Loading is a chain of cursor loaders. The drill-details query fills the score views and records
 * the workout id, the drill position and a BannerShortWorkoutResults. Only then does the
 * workout-definition drills query start, because it needs those values to count drills, pick the
 * next row and start the shot query for that next drill. At the workout's midpoint an API request
 * fetches a banner, and the API callbacks show or hide it.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.SimpleShotLocationView;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.LoadMidWorkoutBannerRequest;
import com.quavitor.player.obj.BannerShortWorkoutResults;
import com.quavitor.player.obj.InfoBanner;
import com.quavitor.player.obj.ShotInfo;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

public class DrillResultsFragment extends STAPIFragment {

    /**
     * Argument key for the _id of the completed row in the drill table; it is read once in
     * onCreate.
     */
    public static final String ARG_COMPLETED_DRILL_ID = "ARG_COMPLETED_DRILL_ID";

    /**
     * Request code passed to the API call manager and matched in both API callbacks. It shares the
     * value 1 with a loader id, but request codes and loader ids are checked in separate
     * callbacks, so they do not clash.
     */
    private static final int REQUEST_LOAD_BANNER = 1;

    /**
     * Loader ids, run in the order 1, 2, 3: each later loader is started from onLoadFinished of
     * the one before it.
     */
    private static final int LOADER_LOAD_DRILL_DETAILS = 1;
    private static final int LOADER_LOAD_WORKOUT_DEF_DRILLS = 2;
    private static final int LOADER_LOAD_DRILL_SHOTS = 3;

    /**
     * Bundle key that carries the next drill's definition id into the shot loader.
     */
    private static final String LOADER_ARG_DRILL_DEF_ID = "LOADER_ARG_DRILL_DEF_ID";

    /**
     * Column aliases used in the join projections ("table.COLUMN as alias") so that results can be
     * looked up by a fixed name. The details and workout-drills queries both reuse the def name
     * and def id aliases for different source columns.
     */
    private static final String COLUMN_DRILL_DEF_NAME = "drill_def_name";
    private static final String COLUMN_DRILL_ATTEMPT_COUNT = "drill_attempt_count";
    private static final String COLUMN_DRILL_MAKE_COUNT = "drill_make_count";
    private static final String COLUMN_WORKOUT_ID = "workout_id";
    private static final String COLUMN_DRILL_DEF_ID = "drill_def_id";
    private static final String COLUMN_DRILL_NO = "drill_no";
    private static final String COLUMN_DRILL_DEF_DESC = "drill_def_desc";
    private static final String COLUMN_WORKOUT_DEF_ID = "workout_def_id";
    private static final String COLUMN_WORKOUT_DEF_NAME = "workout_def_name";
    private static final String COLUMN_DRILL_DEF_VIDEO = "drill_def_video";
    private static final String COLUMN_DRILL_POINTS = "drill_points";
    private static final String COLUMN_DRILL_DURATION = "drill_duration";

    /**
     * Workout that the completed drill belongs to, set when the drill details load. It stays 0
     * until then, and both the continue button and the delete dialog act on it.
     */
    private long activeWorkoutId;
    /**
     * Zero-based position of the completed drill in its workout, taken from the drill row's NO
     * column. It is shown as currentDrillNo + 1 and used to find the next drill's row.
     */
    private int currentDrillNo;

    /**
     * Wraps the banner layout; it is hidden at start and changed only through
     * updateGatoradeBannerState.
     */
    private GatoradeBannerViewHolder gatoradeBannerViewHolder;
    /**
     * Summary of the completed drill, built in the details callback. The workout-drills loader
     * reads its workout definition id when created, and the banner request sends it.
     */
    private BannerShortWorkoutResults shortWorkoutResults;
    private STProgressView progressField;
    private SimpleShotLocationView shotsMapView;
    private TextView drillNameField;
    private TextView drillIndexInWorkoutField;
    private TextView shotsMadeField;
    private TextView pointsField;
    private TextView courtTimeField;
    private TextView nextDrillName;
    private TextView nextDrillDesc;
    private Button watchVideoBtn;

    /**
     * Row id of the completed drill and the only selection argument of the details query.
     */
    private long drillId;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drill_results, container, false);
    }

    /**
     * Builds the arguments this fragment reads in onCreate; callers pass the _id of the finished
     * drill row.
     */
    public static Bundle createArguments(long drillId) {
        Bundle args = new Bundle();
        args.putLong(ARG_COMPLETED_DRILL_ID, drillId);
        return args;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a missing argument queries for the
        // drill with _id 0.
        this.drillId = getArguments().getLong(ARG_COMPLETED_DRILL_ID);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button completeNextButton = (Button) view.findViewById(R.id.complete_next_button);
        completeNextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the countdown for the same workout in a new container activity, then
                // finishes this activity so it is no longer on the back stack behind the
                // countdown.
                new FragmentContainerActivity.Builder(getActivity(),
                        DrillCountdownFragment.class)
                        .setHasActionBar(false)
                        .setFragmentArguments(DrillCountdownFragment
                                .createArgumentsForActiveWorkout(activeWorkoutId))
                        .startActivity();
                getActivity().finish();
            }
        });
        shotsMapView = ((SimpleShotLocationView) view.findViewById(R.id.shots_court_map));
        drillNameField = ((TextView) view.findViewById(R.id.drill_name_text_view));
        drillIndexInWorkoutField = ((TextView) view.findViewById(R.id.drill_index_in_workout));
        progressField = ((STProgressView) view.findViewById(R.id.shots_made_progress));
        shotsMadeField = ((TextView) view.findViewById(R.id.shots_made));
        pointsField = ((TextView) view.findViewById(R.id.points));
        courtTimeField = ((TextView) view.findViewById(R.id.court_time));

        nextDrillName = ((TextView) view.findViewById(R.id.next_drill_name));
        nextDrillDesc = ((TextView) view.findViewById(R.id.next_drill_desc));
        watchVideoBtn = ((Button) view.findViewById(R.id.watch_video_btn));

        ((TextView) view.findViewById(R.id.header_view)).setText(R.string.up_next);

        // The holder is given this fragment. The banner stays hidden until the banner request
        // succeeds with a non-null banner.
        gatoradeBannerViewHolder = new GatoradeBannerViewHolder(
                view.findViewById(R.id.gatorade_banner_layout_view), this);
        gatoradeBannerViewHolder.hide();

        // Starts the loader chain. restartLoader drops any existing loader with this id, so the
        // details are queried again every time the view is created.
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_DETAILS, null, callback);

        // Focusable in touch mode so the root view can receive the key events handled by the
        // listener below.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed and turned into the delete prompt; the
                // key-down returns false.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    askToCancelDrill();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A null banner, from a failed call or an empty result, hides the holder; otherwise the holder
     * shows it with the activity as context.
     */
    private void updateGatoradeBannerState(InfoBanner infoBanner) {
        if (infoBanner == null) {
            gatoradeBannerViewHolder.hide();
        } else {
            gatoradeBannerViewHolder.showBanner(getActivity(), infoBanner);
        }
    }

    /**
     * Sends the summary through the API call manager. The result comes back in onAPICallSucceeded
     * or onAPICallFailed under REQUEST_LOAD_BANNER.
     */
    private void loadGatoradeBanner(BannerShortWorkoutResults shortWorkoutResults) {
        getAPICallManager().callAPIRequest(REQUEST_LOAD_BANNER,
                LoadMidWorkoutBannerRequest.class,
                LoadMidWorkoutBannerRequest.createArguments(shortWorkoutResults));
    }

    /**
     * Does nothing once the activity is finishing, so a back press during shutdown raises no
     * dialog.
     */
    private void askToCancelDrill() {
        if (!getActivity().isFinishing()) {
            STMessageDialogFragment confirmationFragment
                    = new DeleteConfirmationDialogFragment();
            confirmationFragment.setArguments(
                    new STMessageDialogFragment.Configurator(1)
                            .setMessage(getString(R.string.delete_workout_confirmation_message))
                            .setPositiveButtonText(getString(R.string.yes_btn))
                            .setNegativeButtonText(getString(R.string.no_btn))
                            .buildArguments());
            // Back presses and outside touches do not dismiss it, so the user has to answer yes or
            // no.
            confirmationFragment.setCancelable(false);
            // Shown on the child fragment manager so that the dialog's getParentFragment returns
            // this fragment, which the dialog's onCreate depends on.
            confirmationFragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Restarts the shot loader with the given id, so a repeat call replaces the earlier query.
     */
    private void loadShotLocations(String drillDefinitionId) {
        Bundle loaderArgs = new Bundle(1);
        loaderArgs.putString(LOADER_ARG_DRILL_DEF_ID, drillDefinitionId);
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_SHOTS, loaderArgs, callback);
    }

    private LoaderManager.LoaderCallbacks<Cursor> callback =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                // Builds the loader for each id. The details and workout-drills queries go to join
                // content URIs with aliased columns, while the shot query asks for every column of
                // the shot table.
                @Override public Loader<Cursor> onCreateLoader(int index, Bundle args) {
                    if (index == LOADER_LOAD_DRILL_DETAILS) {
                        // Expects one row: the drill whose _id equals drillId, joined with its
                        // workout, workout definition and drill definition.
                        return new CursorLoader(getActivity(),
                                QuaviTorContract.contentUri(
                                        QuaviTorContract.DrillDetailsJoin.class),
                                new String[]{
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.WorkoutTable.class)
                                                + "._id as " + COLUMN_WORKOUT_ID,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.WorkoutTable.class)
                                                + ".WORKOUT_DEFINITION_ID as " + COLUMN_WORKOUT_DEF_ID,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillDefinitionTable.class)
                                                + ".NAME as " + COLUMN_DRILL_DEF_NAME,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.WorkoutDefinitionTable.class)
                                                + ".NAME as " + COLUMN_WORKOUT_DEF_NAME,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillTable.class)
                                                + ".NO as " + COLUMN_DRILL_NO,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillTable.class)
                                                + ".ATTEMPT_COUNT as " + COLUMN_DRILL_ATTEMPT_COUNT,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillTable.class)
                                                + ".MAKE_COUNT as " + COLUMN_DRILL_MAKE_COUNT,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillTable.class)
                                                + ".POINTS as " + COLUMN_DRILL_POINTS,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillTable.class)
                                                + ".DURATION as " + COLUMN_DRILL_DURATION,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillTable.class)
                                                + ".DRILL_DEFINITION_ID as " + COLUMN_DRILL_DEF_ID
                                },
                                QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class)
                                        + "._id = ?",
                                new String[] {String.valueOf(drillId)},
                                null);
                    } else if (index == LOADER_LOAD_WORKOUT_DEF_DRILLS) {
                        // Only started after shortWorkoutResults is set, because its workout
                        // definition id is the selection argument. No sort order is given, so row
                        // positions follow the provider's default order, and the next-drill lookup
                        // by index depends on that order.
                        return new CursorLoader(getActivity(),
                                QuaviTorContract.contentUri(
                                        QuaviTorContract.WorkoutDrillsDefinitionsJoin.class),
                                new String[]{
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillDefinitionTable.class)
                                                + ".NAME as " + COLUMN_DRILL_DEF_NAME,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillDefinitionTable.class)
                                                + ".DESCRIPTION as " + COLUMN_DRILL_DEF_DESC,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillDefinitionTable.class)
                                                + ".SYSTEM_ID as " + COLUMN_DRILL_DEF_ID,
                                        QuaviTorContract
                                                .getTableName(QuaviTorContract.DrillDefinitionTable.class)
                                                + ".VIDEO_URL as " + COLUMN_DRILL_DEF_VIDEO
                                },
                                QuaviTorContract
                                        .getTableName(QuaviTorContract.WorkoutDrillsDefinitionsTable.class)
                                        + ".WORKOUT_DEFINITION_ID = ?",
                                new String[] {String.valueOf(shortWorkoutResults.getWorkoutDefinitionId())},
                                null);
                    } else if (index == LOADER_LOAD_DRILL_SHOTS) {
                        // The definition id comes from the Bundle built by loadShotLocations.
                        String drillDefinitionId = args.getString(LOADER_ARG_DRILL_DEF_ID);
                        return new CursorLoader(getActivity(),
                                QuaviTorContract.contentUri(QuaviTorContract.ShotTable.class),
                                null,
                                "DRILL_DEFINITION_ID = ? ",
                                new String[] {String.valueOf(drillDefinitionId)},
                                null);
                    } else {
                        // Unknown ids get no loader.
                        return null;
                    }
                }

                @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    int loaderId = loader.getId();
                    if (loaderId == LOADER_LOAD_DRILL_DETAILS) {
                        // An empty cursor leaves every view at its layout default and never starts
                        // the next loader.
                        if (data.moveToFirst()) {
                            int drillDefNameIndex = data.getColumnIndex(COLUMN_DRILL_DEF_NAME);
                            int attemptCountIndex = data.getColumnIndex(COLUMN_DRILL_ATTEMPT_COUNT);
                            int makeCountIndex = data.getColumnIndex(COLUMN_DRILL_MAKE_COUNT);
                            int workoutIdIndex = data.getColumnIndex(COLUMN_WORKOUT_ID);
                            int workoutDefinitionIdIndex = data.getColumnIndex(COLUMN_WORKOUT_DEF_ID);
                            int drillNoIndex = data.getColumnIndex(COLUMN_DRILL_NO);
                            int workoutDefNameIndex = data.getColumnIndex(COLUMN_WORKOUT_DEF_NAME);
                            int drillPointsIndex = data.getColumnIndex(COLUMN_DRILL_POINTS);
                            int drillDurationIndex = data.getColumnIndex(COLUMN_DRILL_DURATION);

                            // This local drillId shadows the field; it holds the drill definition
                            // id that goes into the banner summary.
                            String drillId = data.getString(data.getColumnIndex(COLUMN_DRILL_DEF_ID));

                            String workoutDefinitionName = data.getString(workoutDefNameIndex);
                            // The activity title is the workout definition name, upper-cased in
                            // the default locale.
                            getActivity().setTitle(workoutDefinitionName.toUpperCase());

                            currentDrillNo = data.getInt(drillNoIndex);
                            String drillDefName = data.getString(drillDefNameIndex).toUpperCase();
                            drillNameField.setText(drillDefName);
                            int attemptCount = data.getInt(attemptCountIndex);
                            int makeCount = data.getInt(makeCountIndex);
                            // The shot percentage comes from the calculator, given makes first and
                            // then attempts.
                            int shotsProgress = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
                            progressField.setProgress(shotsProgress);

                            int drillDuration = data.getInt(drillDurationIndex);
                            courtTimeField.setText(FormatUtils.formatDuration(drillDuration));

                            // The format arguments are makes, then attempts.
                            shotsMadeField.setText(getString(R.string.shots_made_value, makeCount, attemptCount));
                            int drillPoints = data.getInt(drillPointsIndex);
                            pointsField.setText(String.valueOf(drillPoints));


                            // Saved for the continue button and the delete dialog.
                            activeWorkoutId = data.getLong(workoutIdIndex);

                            long workoutDefinitionId = data.getLong(workoutDefinitionIdIndex);

                            shortWorkoutResults = new BannerShortWorkoutResults();
                            shortWorkoutResults.setAttemptCount(attemptCount);
                            shortWorkoutResults.setCourtTime(drillDuration);
                            shortWorkoutResults.setWorkoutDefinitionId(workoutDefinitionId);
                            shortWorkoutResults.setDrillDefinitionId(drillId);
                            shortWorkoutResults.setMakeCount(makeCount);
                            // Started only now because its onCreateLoader reads the
                            // shortWorkoutResults built just above.
                            getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_DEF_DRILLS,
                                    null, callback);
                        }
                    } else if (loaderId == LOADER_LOAD_WORKOUT_DEF_DRILLS) {
                        // The row count is the total number of drills in the workout definition.
                        int drillsTotal = data.getCount();
                        drillIndexInWorkoutField.setText(
                                getString(R.string.counter_workout_drills_lbl,
                                        currentDrillNo + 1, drillsTotal));

                        // Mid-workout banner is requested once the middle drill is done
                        if (currentDrillNo + 1 == Math.round(drillsTotal * 1f / 2)) {
                            // Math.round rounds half up. With 5 drills the target is round(2.5) =
                            // 3, so the banner is requested after the drill with NO 2. With 4
                            // drills the target is 2, so it is requested after NO 1.
                            loadGatoradeBanner(shortWorkoutResults);
                        }

                        // The next drill is the row right after the completed drill's position.
                        // After the last drill, moveToPosition returns false and the up-next views
                        // keep their layout defaults.
                        if (data.moveToPosition(currentDrillNo + 1)) {
                            int drillDefNameIndex = data.getColumnIndex(COLUMN_DRILL_DEF_NAME);
                            int drillDefDescIndex = data.getColumnIndex(COLUMN_DRILL_DEF_DESC);
                            int drillDefIdIndex = data.getColumnIndex(COLUMN_DRILL_DEF_ID);
                            int drillDefVideoIndex = data.getColumnIndex(COLUMN_DRILL_DEF_VIDEO);

                            // Here the def id alias holds the drill definition's SYSTEM_ID.
                            String drillId = data.getString(drillDefIdIndex);

                            // The shot map shows locations for the next drill, not for the one
                            // just completed.
                            loadShotLocations(drillId);

                            String drillDefName = data.getString(drillDefNameIndex);
                            nextDrillName.setText(drillDefName.toUpperCase());
                            String drillDefDesc = data.getString(drillDefDescIndex);
                            nextDrillDesc.setText(drillDefDesc);

                            // A null video URL hides the button. Otherwise a click opens a video
                            // fragment for that URL, titled with the upper-cased drill name.
                            if (data.isNull(drillDefVideoIndex)) {
                                watchVideoBtn.setVisibility(View.GONE);
                            } else {
                                // Final so that the click listener can capture it.
                                final String videoUrl = data.getString(drillDefVideoIndex);

                                watchVideoBtn.setVisibility(View.VISIBLE);
                                watchVideoBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        FragmentContainerActivity.Builder.newInstance(getActivity(),
                                                YouTubeFragment.class)
                                                .setFragmentArguments(YouTubeFragment.createArguments(videoUrl))
                                                .setActivityTitle(drillDefName.toUpperCase())
                                                .startActivity();
                                    }
                                });
                            }
                        }
                    } else if (loaderId == LOADER_LOAD_DRILL_SHOTS) {
                        // Stays null when the drill has no shots, and that null is passed to the
                        // map as it is.
                        ShotInfo[] shots = null;
                        if (data.moveToFirst()) {
                            // Sized to the row count and filled in cursor order through the index
                            // i.
                            shots = new ShotInfo[data.getCount()];
                            int i =0;
                            // Shot columns are looked up by their raw names, since this query uses
                            // no aliases.
                            int locationIndex = data.getColumnIndex("LOCATION");
                            int locationZoneIndex = data.getColumnIndex("LOCATION_ZONE");
                            int freethrowIndex = data.getColumnIndex("IS_FREE_THROW");
                            int measureIndex = data.getColumnIndex("MEASURE");
                            int measureValueIndex = data.getColumnIndex("MEASURE_VALUE");
                            int orderIndex = data.getColumnIndex("ORDER_NO");
                            do {
                                ShotInfo shotInfo = new ShotInfo();
                                shotInfo.setLocation(data.getInt(locationIndex));
                                shotInfo.setLocationZone(data.getString(locationZoneIndex));
                                // Only the value 1 counts as a free throw; any other number gives
                                // false.
                                shotInfo.setFreethrow(data.getInt(freethrowIndex) == 1);
                                shotInfo.setMeasure(data.getString(measureIndex));
                                shotInfo.setMeasureValue(data.getInt(measureValueIndex));
                                shotInfo.setOrder(data.getInt(orderIndex));
                                shots[i] = shotInfo;
                                i++;
                            } while (data.moveToNext());
                        }
                        shotsMapView.setLocations(shots);
                    }
                }

                // Only the shot loader clears its view on reset; the text set by the other loaders
                // stays.
                @Override public void onLoaderReset(Loader<Cursor> loader) {
                    if (loader.getId() == LOADER_LOAD_DRILL_SHOTS) {
                        shotsMapView.setLocations(null);
                    }
                }
            };

    /**
     * getResultBanner may give null, which hides the banner just as a failed call does.
     */
    @Override public void onAPICallSucceeded(int requestCode, Bundle resultBundle,
                                             Bundle requestArgs) {
        if (requestCode == REQUEST_LOAD_BANNER) {
            InfoBanner resultBanner = LoadMidWorkoutBannerRequest
                    .getResultBanner(resultBundle);
            updateGatoradeBannerState(resultBanner);
        }
    }

    /**
     * A failed banner call hides the banner; other request codes are ignored.
     */
    @Override public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestArgs) {
        if (requestCode == REQUEST_LOAD_BANNER) {
            updateGatoradeBannerState(null);
        }
    }

    /**
     * Static nested class, so the framework can recreate it without an outer instance; it reaches
     * the results fragment through getParentFragment instead.
     */
    public static class DeleteConfirmationDialogFragment extends STMessageDialogFragment {

        private DrillResultsFragment drillResultsFragment;

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This cast holds only when the dialog is shown from the child fragment manager of a
            // DrillResultsFragment, as askToCancelDrill does.
            drillResultsFragment = (DrillResultsFragment) getParentFragment();
        }

        @Override protected void onPositiveClicked() {
            // The application context is taken because the activity is finished right after the
            // task starts.
            final Context ctx = getActivity().getApplicationContext();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Runs on the background thread, and activeWorkoutId is read from the results
                    // fragment at that moment.
                    DeleteWorkoutTask deleteWorkoutTask = new DeleteWorkoutTask(ctx,
                            drillResultsFragment.activeWorkoutId);
                    deleteWorkoutTask.executeSync();
                    return null;
                }
            };
            task.execute();
            // Finishes right away without waiting for the delete to complete.
            getActivity().finish();
        }

        /**
         * No extra work; declining leaves the results screen as it is.
         */
        @Override protected void onNegativeClicked() {

        }
    }
}

/*
 * Counts down before a drill in an active workout, then records a new drill row and opens the
 * active drill screen. Attaching posts counterRunnable, which ticks once a second from MAX_COUNTER
 * down to zero and then calls startDrill. Tapping the counter or the start button skips the rest
 * of the countdown. Meanwhile onViewCreated chains up to three loaders: the completed-drill count,
 * then the workout row, and, when that row names no drill definition, the workout definition's
 * drill list, indexed by that count. startDrill inserts the drill with whatever definition id and
 * count those loads have set by then. Back pauses the countdown and asks whether to delete the
 * whole workout.
 */
package com.quavitor.player.ui.workouts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.MediaUtils;
import com.quavitor.player.utils.ViewUtils;

public class DrillCountdownFragment extends STBaseFragment {

    /**
     * Key under which the active workout id travels; written by createArgumentsForActiveWorkout
     * and read back in onCreate.
     */
    public static final String ARG_ACTIVE_WORKOUT_ID = "ARG_ACTIVE_WORKOUT_ID";

    /**
     * The runnable shows the value before decrementing and keeps going while counter >= 0, so 5
     * shows 5, 4, 3, 2, 1, 0 over about six seconds before the drill starts.
     */
    private static final int MAX_COUNTER = 5;
    private static final int MAX_SHOOTAWAY_COUNTER = 3;

    private static final String TAG = DrillCountdownFragment.class.getName();
    /**
     * Loader ids; each branch of onCreateLoader and onLoadFinished matches exactly one of them, so
     * the three values (1, 3, 4) must stay distinct.
     */
    private static final int LOADER_LOAD_WORKOUTDEF_DRILLDEF = 3;
    private static final int LOADER_LOAD_COMPLETED_DRILLS_COUNT = 4;


    /**
     * Aliases given with "as" in the loaders' projections, so onLoadFinished looks up drill
     * columns by the same names whichever join produced the cursor, even though the id comes from
     * DRILL_DEFINITION_ID in one and SYSTEM_ID in the other.
     */
    private static final String COLUMN_DRILL_DEF_ID = "drill_def_id";
    private static final String COLUMN_DRILL_DEF_NAME = "drill_def_name";
    private static final String COLUMN_DRILL_DEF_DESCRIPTION = "drill_def_description";
    private static final String COLUMN_WORKOUT_DEF_ID = "workout_def_id";
    private static final String COLUMN_WORKOUT_DEF_NAME = "workout_def_name";
    private static final int LOADER_LOAD_ACTIVE_WORKOUT_DETAILS = 1;
    /**
     * Bundle key that carries the workout definition id into the drill-definition loader.
     */
    private static final String LOADER_ARG_WORKOUT_DEF_ID = "LOADER_ARG_WORKOUT_DEF_ID";

    /**
     * Next value to display; each tick decrements it and pausing does not reset it, so resuming
     * continues from where it stopped.
     */
    private int counter = MAX_COUNTER;
    private long activeWorkoutID;
    /**
     * Completed drills in this workout; it is both the cursor position of the next drill
     * definition and the NO value of the inserted drill.
     */
    private int completedDrillsCount;
    private MediaPlayer mediaPlayer;
    protected TextView drillName;
    private TextView counterField;
    protected TextView drillDesc;
    /**
     * Drill definition stored on the new drill; null until a loader sets it.
     */
    private String drillDefId;
    private Handler handler = new Handler();
    /**
     * Guards startDrill so that reaching zero and a button tap cannot both insert a drill.
     */
    private boolean drillStarted;
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Joins the workout row with its workout and drill definitions, filtered by the active
            // workout's _id; onLoadFinished reads only the first row.
            if (LOADER_LOAD_ACTIVE_WORKOUT_DETAILS == id) {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDetailsJoin.class),
                        new String[]{QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + ".DRILL_DEFINITION_ID as " + COLUMN_DRILL_DEF_ID,
                                QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + ".WORKOUT_DEFINITION_ID as " + COLUMN_WORKOUT_DEF_ID,
                                QuaviTorContract.getTableName(QuaviTorContract.WorkoutDefinitionTable.class) + ".NAME as " + COLUMN_WORKOUT_DEF_NAME,
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".NAME as " + COLUMN_DRILL_DEF_NAME,
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".DESCRIPTION as " + COLUMN_DRILL_DEF_DESCRIPTION
                        },
                        QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id = ?",
                        new String[]{String.valueOf(activeWorkoutID)},
                        null);
            } else if (LOADER_LOAD_COMPLETED_DRILLS_COUNT == id) {
                // Counts this workout's drills with IS_COMPLETED = 1; the single COUNT(*) column
                // is later read by index 0.
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class),
                        new String[]{"COUNT(*)"},
                        "WORKOUT_ID = ? and IS_COMPLETED = ?",
                        new String[]{String.valueOf(activeWorkoutID), String.valueOf(1)},
                        null);
            } else if (LOADER_LOAD_WORKOUTDEF_DRILLDEF == id) {
                // Needs args holding the workout definition id, which the active-details branch of
                // onLoadFinished supplies.
                long strangeWorkoutDefId = args.getLong(LOADER_ARG_WORKOUT_DEF_ID);
                // Lists the drill definitions of that workout definition with no sort order, so
                // row order is whatever the provider returns, and onLoadFinished takes the row at
                // completedDrillsCount.
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class),
                        new String[]{QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".SYSTEM_ID as " + COLUMN_DRILL_DEF_ID,
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".NAME as " + COLUMN_DRILL_DEF_NAME,
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".DESCRIPTION as " + COLUMN_DRILL_DEF_DESCRIPTION
                        },
                        QuaviTorContract.getTableName(QuaviTorContract.WorkoutDrillsDefinitionsTable.class) + ".WORKOUT_DEFINITION_ID = ? ",
                        new String[]{String.valueOf(strangeWorkoutDefId)},
                        null);
            }
            // Unrecognised ids get no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            int id = loader.getId();
            if (id == LOADER_LOAD_WORKOUTDEF_DRILLDEF) {
                data.getCount();
                // With 2 completed drills, position 2 is the third definition; if the list is
                // shorter the move fails and the views and drillDefId are left unchanged.
                if (data.moveToPosition(completedDrillsCount)) {
                    int drillDefNameIdx = data.getColumnIndex(COLUMN_DRILL_DEF_NAME);
                    int drillDefDescriptionIdx = data.getColumnIndex(COLUMN_DRILL_DEF_DESCRIPTION);
                    int drillDefIdIdx = data.getColumnIndex(COLUMN_DRILL_DEF_ID);

                    drillDefId = data.getString(drillDefIdIdx);

                    String drillDefName = data.getString(drillDefNameIdx);
                    drillName.setText(drillDefName.toUpperCase());

                    String drillDefDescription = data.getString(drillDefDescriptionIdx);
                    drillDesc.setText(transformStringInUnderlineSpanString(drillDefDescription));
                }
            } else if (id == LOADER_LOAD_ACTIVE_WORKOUT_DETAILS) {
                if (data.moveToFirst()) {
                    int drillDefIdIdx = data.getColumnIndex(COLUMN_DRILL_DEF_ID);
                    drillDefId = data.getString(drillDefIdIdx);
                    if (drillDefId != null) {
                        int drillDefNameIdx = data.getColumnIndex(COLUMN_DRILL_DEF_NAME);
                        int drillDefDescriptionIdx = data.getColumnIndex(COLUMN_DRILL_DEF_DESCRIPTION);

                        String drillDefName = data.getString(drillDefNameIdx);
                        drillName.setText(drillDefName.toUpperCase());

                        String drillDefDescription = data.getString(drillDefDescriptionIdx);
                        drillDesc.setText(transformStringInUnderlineSpanString(drillDefDescription));
                    } else {
                        // The workout row names no drill definition, so the workout name is shown
                        // and the drill is resolved from the workout definition's list.
                        int workoutDefIdIdx = data.getColumnIndex(COLUMN_WORKOUT_DEF_ID);
                        int workoutDefNameIdx = data.getColumnIndex(COLUMN_WORKOUT_DEF_NAME);
                        long workoutDefId = data.getLong(workoutDefIdIdx);
                        String workoutDefName = data.getString(workoutDefNameIdx);

                        ViewUtils.changeVisibility(getView(), R.id.workout_name_text_view, true);
                        ViewUtils.setText(getView(), R.id.workout_name_text_view, workoutDefName.toUpperCase());

                        Bundle loadStrangeFreestyle = new Bundle(1);
                        loadStrangeFreestyle.putLong(LOADER_ARG_WORKOUT_DEF_ID, workoutDefId);
                        // restartLoader replaces any earlier load under this id with one for the
                        // new workout definition id.
                        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUTDEF_DRILLDEF, loadStrangeFreestyle, callback);
                    }
                }
            } else if (id == LOADER_LOAD_COMPLETED_DRILLS_COUNT) {
                // COUNT(*) yields exactly one row, so moveToFirst succeeds.
                data.moveToFirst();
                completedDrillsCount = data.getInt(0);
                // Chained here so the details load, and the drill-list lookup it may trigger,
                // start only once completedDrillsCount is known.
                getLoaderManager().restartLoader(LOADER_LOAD_ACTIVE_WORKOUT_DETAILS, null, callback);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    public static Bundle createArgumentsForActiveWorkout(long workoutId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ACTIVE_WORKOUT_ID, workoutId);
        return bundle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getLong gives 0 when the key is absent.
        activeWorkoutID = args.getLong(ARG_ACTIVE_WORKOUT_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is made on each start and released on stop, so mediaPlayer is null while
        // the fragment is stopped; counterRunnable checks for that.
        mediaPlayer = MediaUtils.createPlayerForRaw(getActivity(), R.raw.countdown_sound);
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drill_countdown, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drillName = (TextView) view.findViewById(R.id.drill_name_text_view);
        drillDesc = (TextView) view.findViewById(R.id.drill_desc);

        counterField = (TextView) view.findViewById(R.id.counter);
        counterField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDrill();
            }
        });

        // Lets the root view hold focus in touch mode so that its key listener receives the back
        // key.
        view.setFocusableInTouchMode(true);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the back key's release and consumes it, showing the cancel dialog
                // instead.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    askToCancelDrill();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.cancel_countdown_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the activity's back handling directly, which does not pass through the key
                // listener above.
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.start_countdown_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDrill();
            }
        });

        // Starts the loader chain: count first, then workout details, then the drill list if
        // needed.
        getLoaderManager().restartLoader(LOADER_LOAD_COMPLETED_DRILLS_COUNT, null, callback);
    }

    private void askToCancelDrill() {
        pauseCountDown();
        // While the activity is finishing no dialog is shown, and the countdown stays paused.
        if (!getActivity().isFinishing()) {
            STMessageDialogFragment dialog = new DeleteConfirmationDialogFragment();
            dialog.setArguments(new STMessageDialogFragment.Configurator(1)
                    .setMessage(getString(R.string.delete_workout_confirmation_message))
                    .setPositiveButtonText(getString(R.string.yes_btn))
                    .setNegativeButtonText(getString(R.string.no_btn))
                    .buildArguments());
            // Not cancelable, so the user has to choose, and the countdown resumes only through
            // onNegativeClicked.
            dialog.setCancelable(false);
            // Shown as a child so DeleteConfirmationDialogFragment can reach this fragment through
            // getParentFragment.
            dialog.show(getChildFragmentManager(), null);
        }
    }

    private void startDrill() {
        if (drillStarted) {
            return;
        }
        drillStarted = true;
        // Stops further ticks; the insert then runs off the main thread and the next screen opens
        // when it completes.
        pauseCountDown();
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {
                return createNewDrill();
            }

            @Override
            protected void onPostExecute(Long drillId) {
                // The fragment may have detached while the insert ran; in that case no screen
                // opens.
                if (getActivity() == null) {
                    return;
                }
                new FragmentContainerActivity.Builder(getActivity(), ActiveDrillFragment.class)
                        .setHasActionBar(false)
                        .setFragmentArguments(ActiveDrillFragment.createArguments(drillId))
                        .setFullScreen()
                        .startActivity();
                // Finishing this activity means backing out of the active drill does not return to
                // the countdown.
                getActivity().finish();
            }
        }.execute();
    }

    /**
     * Runs on the AsyncTask's background thread; the drill gets NO = completedDrillsCount (0 for a
     * workout's first drill), and its id is parsed from the Uri that the insert returns.
     */
    private long createNewDrill() {
        ContentResolver cr = getActivity().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("IS_SYNCED", false);
        cv.put("DRILL_DEFINITION_ID", drillDefId);
        cv.put("WORKOUT_ID", activeWorkoutID);
        cv.put("IS_COMPLETED", false);
        cv.put("NO", completedDrillsCount);
        Uri uri = cr.insert(QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class), cv);
        return ContentUris.parseId(uri);
    }

    private void pauseCountDown() {
        // Removes pending ticks; counter keeps its current value.
        handler.removeCallbacks(counterRunnable);
    }

    private void resumeCountDown() {
        handler.post(counterRunnable);
    }

    private Runnable counterRunnable = new Runnable() {
        @Override
        public void run() {
            // After 0 has been shown counter becomes -1, so the next tick starts the drill.
            if (counter >= 0) {
                // Starts the sound only when the previous playback has ended, so a clip longer
                // than a second is not restarted mid-play.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                counterField.setText(String.valueOf(counter--));
                handler.postDelayed(counterRunnable, 1000);
            } else {
                startDrill();
            }
        }
    };

    private SpannableString transformStringInUnderlineSpanString(String inputStr) {
        SpannableString spanStr = new SpannableString(inputStr);
        // Underlines the whole text; an empty string gives an empty span.
        spanStr.setSpan(new UnderlineSpan(), 0, inputStr.length(), 0);
        return spanStr;
    }

    @Override
    public void onAttach(Context context) {
        // The first tick is posted rather than run now, so it happens in a later handler message.
        handler.post(counterRunnable);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Drops pending ticks so none run after detach.
        handler.removeCallbacks(counterRunnable);
        super.onDetach();
    }

    public static class DeleteConfirmationDialogFragment extends STMessageDialogFragment {

        /**
         * Set in onCreate; the cast holds only when the dialog is shown from a
         * DrillCountdownFragment's child fragment manager.
         */
        private DrillCountdownFragment drillCountdownFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            drillCountdownFragment = (DrillCountdownFragment) getParentFragment();
        }

        @Override
        protected void onNegativeClicked() {
            // Continues the countdown from the paused value.
            drillCountdownFragment.resumeCountDown();
        }

        @Override
        protected void onPositiveClicked() {
            // The application context outlives the activity finished below, which the background
            // delete still needs.
            final Context context = getActivity().getApplicationContext();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    DeleteWorkoutTask deleteJob = new DeleteWorkoutTask(context, drillCountdownFragment.activeWorkoutID);
                    deleteJob.executeSync();
                    return null;
                }
            }.execute();
            // Finishes at once, without waiting for the delete to complete.
            getActivity().finish();
        }
    }
}

/*
 * Shows one workout definition: its description, a header with its drill count, a numbered list of
 * its drills, and a video button that is hidden when no drill has a video. Three cursor loaders
 * share one callbacks object and are told apart by id. The definition and drills loaders restart
 * on every resume, while the video loader is started once in onViewCreated. When no cached
 * definition row exists, the fragment asks the server for the details and shows a loading
 * indicator until an API callback arrives. workoutDefId and assignedUniqueId are read from the
 * arguments in onCreate and feed the queries and the screens opened from the list and the buttons.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetWorkoutDefinitionDetailsRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.manual.ManualWorkoutFragment;

public class WorkoutDefinitionDetailsFragment extends STAPIFragment {
    /**
     * Argument keys shared by newInstance, createArguments and onCreate.
     */
    private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";
    private static final String ARG_ASSIGNED_UNIQUE_ID = "ARG_ASSIGNED_UNIQUE_ID";

    /**
     * Column order matters: onLoadFinished reads DESCRIPTION at index 1 and DRILLS_COUNT at index
     * 2.
     */
    private static final String[] workoutDefinitionProjection = new String[]{"SYSTEM_ID", "DESCRIPTION", "DRILLS_COUNT", "NAME"};
    /**
     * Each column is qualified with the drill definition table name, so it refers to that table
     * inside the join query; the adapter finds NAME and DESCRIPTION by name, not by position.
     */
    private static final String[] drillDefinitionProjection = new String[]{QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "." + "SYSTEM_ID",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "." + "DESCRIPTION",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "." + "NAME",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "." + "IS_ALLOWED",
            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "." + "_id"};

    /**
     * Loader ids must differ from each other because one callbacks object routes on them.
     */
    private static final int LOADER_LOAD_WORKOUT_DEFINITION = 1;
    private static final int LOADER_LOAD_WORKOUT_DRILLS = 2;
    private static final int LOADER_LOAD_WORKOUT_DRILLS_VIDEOS = 3;

    /**
     * Matched in the API callbacks to stop the indicator.
     */
    private static final int REQUEST_GET_WORKOUT_DETAILS = 1;
    private long workoutDefId;
    private String assignedUniqueId;

    private TextView workoutDescField;
    private TextView headerField;

    private WorkoutDrillsCursorAdapter drillsCursorAdapter;
    private Button videoBtn;

    //<editor-fold desc="Loader Callback instance">
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            switch (i) {
                case LOADER_LOAD_WORKOUT_DEFINITION:
                    // The id is bound as a selection argument; it is 0 when the fragment had no
                    // arguments.
                    return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTable.class), workoutDefinitionProjection, "SYSTEM_ID" + " = ?", new String[]{String.valueOf(workoutDefId)}, null);
                case LOADER_LOAD_WORKOUT_DRILLS:
                    return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class), drillDefinitionProjection, "WORKOUT_DEFINITION_ID" + " = ?", new String[]{String.valueOf(workoutDefId)}, null);
                case LOADER_LOAD_WORKOUT_DRILLS_VIDEOS:
                    // A null projection returns all columns, but only the row count is used, to
                    // decide whether any drill has a video.
                    return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class), null, "WORKOUT_DEFINITION_ID" + " = ? and " + "VIDEO_URL" + " is not null ", new String[]{String.valueOf(workoutDefId)}, null);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            switch (cursorLoader.getId()) {
                case LOADER_LOAD_WORKOUT_DEFINITION:
                    // moveToFirst fails only when no cached row exists, and that case starts a
                    // server fetch.
                    if (data.moveToFirst()) {
                        workoutDescField.setText(data.getString(1));
                        int drillsCount = data.getInt(2);
                        // The count is put into a format string resource.
                        headerField.setText(getString(R.string.drills_count_header, drillsCount));
                    } else {
                        refreshFromServer();
                    }
                    break;
                case LOADER_LOAD_WORKOUT_DRILLS:
                    drillsCursorAdapter.swapCursor(data);
                    break;
                case LOADER_LOAD_WORKOUT_DRILLS_VIDEOS:
                    // Only the count is checked; with no drill videos the button is set to GONE
                    // and takes no space.
                    if (data.getCount() == 0) {
                        videoBtn.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Only the drills cursor is held by an adapter; the other cursors are read once in
            // onLoadFinished.
            if (cursorLoader.getId() == LOADER_LOAD_WORKOUT_DRILLS) {
                drillsCursorAdapter.swapCursor(null);
            }
        }
    };
    //</editor-fold>

    public static WorkoutDefinitionDetailsFragment newInstance(long workoutDefId, String assignedUniqueId) {
        // Stores both ids; createArguments below stores only the definition id, so in that case
        // assignedUniqueId reads back as null in onCreate.
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
        arguments.putString(ARG_ASSIGNED_UNIQUE_ID, assignedUniqueId);
        WorkoutDefinitionDetailsFragment fragment = new WorkoutDefinitionDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static Bundle createArguments(long workoutDefId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
        return arguments;
    }

    /**
     * The indicator started here is stopped in both API callbacks; the id is read again from the
     * arguments, the same value as workoutDefId.
     */
    private void refreshFromServer() {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_WORKOUT_DETAILS, GetWorkoutDefinitionDetailsRequest.class, GetWorkoutDefinitionDetailsRequest.createArguments(getArguments().getLong(ARG_WORKOUT_DEF_ID)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments workoutDefId stays 0 and assignedUniqueId stays null.
        if (getArguments() != null) {
            workoutDefId = getArguments().getLong(ARG_WORKOUT_DEF_ID);
            assignedUniqueId = getArguments().getString(ARG_ASSIGNED_UNIQUE_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the definition and drills queries on every resume so the cached rows are read
        // again.
        loadCachedWorkoutDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workout_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        workoutDescField = (TextView) view.findViewById(R.id.workout_desc);
        headerField = (TextView) view.findViewById(R.id.header_counter_view);
        ListView workoutDrillsList = (ListView) view.findViewById(R.id.drills_list);

        drillsCursorAdapter = new WorkoutDrillsCursorAdapter(getActivity());
        workoutDrillsList.setAdapter(drillsCursorAdapter);
        workoutDrillsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped list position and the workout id tell the pager which drill to open
                // first.
                new FragmentContainerActivity.Builder(getActivity(), WorkoutDrillsPagerFragment.class)
                        .setFragmentArguments(WorkoutDrillsPagerFragment.createArguments(position, workoutDefId, null))
                        .setActivityTitle(getString(R.string.title_activity_drill_details))
                        .startActivity();
            }
        });

        Button assignedManualWorkout = (Button) view.findViewById(R.id.manual_btn);
        assignedManualWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContainerActivity.Builder.newInstance(getActivity(), ManualWorkoutFragment.class)
                        .setFragmentArguments(ManualWorkoutFragment.createArguments(workoutDefId, assignedUniqueId))
                        .setActivityTitle(getString(R.string.activity_create_manual_workout_title))
                        .startActivity();
                // Finishing the current activity after starting the manual workout screen means
                // Back from that screen does not return here.
                getActivity().finish();
            }
        });

        videoBtn = (Button) view.findViewById(R.id.watch_video_btn);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentContainerActivity.Builder.newInstance(getActivity(), WorkoutsVideoListFragment.class)
                        .setFragmentArguments(WorkoutsVideoListFragment.createArguments(workoutDefId))
                        .setActivityTitle(getString(R.string.title_activity_workout_video_list))
                        .startActivity();
            }
        });

        // initLoader reuses an existing loader with this id rather than re-running it, and it is
        // not called again on resume.
        getLoaderManager().initLoader(LOADER_LOAD_WORKOUT_DRILLS_VIDEOS, null, loaderCallbacks);
    }

    private void loadCachedWorkoutDetails() {
        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_DEFINITION, null, loaderCallbacks);
        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_DRILLS, null, loaderCallbacks);
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle requestArguments, Bundle resultData) {
        switch (requestId) {
            case REQUEST_GET_WORKOUT_DETAILS:
                stopLoadingIndicator();
                break;
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle resultData) {
        switch (requestId) {
            case REQUEST_GET_WORKOUT_DETAILS:
                stopLoadingIndicator();
                showError(error);
                break;
        }
    }

    /**
     * Reads the drill rows from the join cursor, caching column indexes each time a cursor is
     * swapped in.
     */
    private static class WorkoutDrillsCursorAdapter extends CursorAdapter {
        private int nameColumnIndex;
        private int descColumnIndex;

        public WorkoutDrillsCursorAdapter(Context context) {
            // Starts with no cursor and flags 0; rows arrive only through swapCursor.
            super(context, null, 0);
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // On a null cursor the old indexes are kept, but no rows are bound then.
            if (newCursor != null) {
                nameColumnIndex = newCursor.getColumnIndex("NAME");
                descColumnIndex = newCursor.getColumnIndex("DESCRIPTION");
            }
            return super.swapCursor(newCursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The view holder is stored as the tag so bindView can reuse the looked-up TextViews.
            View view = LayoutInflater.from(context).inflate(R.layout.workout_drill_list_item, parent, false);
            WorkoutDrillsViewHolder viewHolder = new WorkoutDrillsViewHolder(view);
            view.setTag(viewHolder);
            return view;
        }

        private static class WorkoutDrillsViewHolder {
            private TextView counterTextView;
            private TextView descriptionTextView;
            private TextView nameTextView;

            public WorkoutDrillsViewHolder(View view) {
                counterTextView = (TextView) view.findViewById(R.id.counter_view);
                descriptionTextView = (TextView) view.findViewById(R.id.item_desc);
                nameTextView = (TextView) view.findViewById(R.id.name);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            WorkoutDrillsViewHolder viewHolder = (WorkoutDrillsViewHolder) view.getTag();

            String name = cursor.getString(nameColumnIndex);
            String desc = cursor.getString(descColumnIndex);

            // toUpperCase uses the default locale.
            name = name.toUpperCase();

            viewHolder.nameTextView.setText(name);
            viewHolder.descriptionTextView.setText(desc);
            // The counter is 1-based: position 0 shows 1.
            viewHolder.counterTextView.setText(String.valueOf(cursor.getPosition() + 1));
        }
    }
}

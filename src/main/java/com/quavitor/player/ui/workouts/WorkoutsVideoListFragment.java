/*
 * Lists the drills of one workout definition that have a video, numbered from 1, and opens the
 * tapped drill's video in VideoActivity through the YouTube fragment. The workout definition id
 * comes from the bundle built by createArguments. onCreate reads that id before onViewCreated
 * starts the loader whose selection uses it. The loader queries the workout–drill join. The nested
 * adapter caches column indexes each time a cursor is swapped in, and uses them for both row
 * binding and click lookups.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.VideoActivity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.YouTubeFragment;

public class WorkoutsVideoListFragment extends STBaseFragment {

    private static final int LOADER_LOAD_WORKOUT_DRILLS = 1;

    /**
     * Key shared by createArguments and onCreate.
     */
    private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";

    private long workoutDefId;

    private DrillsVideoCursorAdapter videoCursorAdapter;

    /**
     * Callers set this bundle as the fragment's arguments; onCreate reads it back.
     */
    public static Bundle createArguments(long workoutDefId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; if the bundle lacks the key, getLong yields 0.
        workoutDefId = getArguments().getLong(ARG_WORKOUT_DEF_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workouts_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.workouts_video_list);
        videoCursorAdapter = new DrillsVideoCursorAdapter(getActivity());
        listView.setAdapter(videoCursorAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String viewUrl = videoCursorAdapter.getViewUrl(position);
                String drillName = videoCursorAdapter.getDrillName(position);
                // The drill name is passed as the video screen title, alongside the URL wrapped
                // for the YouTube fragment.
                VideoActivity.startFor(getContext(), drillName, YouTubeFragment.createArguments(viewUrl));
            }
        });

        // Runs after the adapter is attached, so the first delivered cursor has somewhere to go.
        getLoaderManager().initLoader(LOADER_LOAD_WORKOUT_DRILLS, null, loaderCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.title_activity_workout_video_list);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_LOAD_WORKOUT_DRILLS) {
                // Each projected column is prefixed with the drill definition table name, and _id
                // is included because CursorAdapter requires a column of that name; the adapter
                // then looks up NAME and VIDEO_URL without the prefix.
                return new CursorLoader(
                        getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class),
                        new String[]{
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".VIDEO_URL",
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".NAME",
                                QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "._id",
                        },
                        "WORKOUT_DEFINITION_ID = ? and VIDEO_URL is not null ",
                        new String[]{String.valueOf(workoutDefId)},
                        null
                        );
            }
            // Any other loader id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_LOAD_WORKOUT_DRILLS) {
                videoCursorAdapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_LOAD_WORKOUT_DRILLS) {
                videoCursorAdapter.swapCursor(null);
            }
        }

    };

    /**
     * Holds the loader's cursor and caches its column indexes for binding and for the click
     * lookups.
     */
    private static class DrillsVideoCursorAdapter extends CursorAdapter {

        private int nameColumnIndex;
        private int videoUrlColumnIndex;

        public DrillsVideoCursorAdapter(Context context) {
            // Starts without a cursor and with flags 0, so no auto-requery; the loader supplies
            // cursors through swapCursor.
            super(context, null, 0);
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Indexes are refreshed before the swap so bindView uses them for the new cursor; a
            // null cursor keeps the old indexes.
            if (cursor != null) {
                nameColumnIndex = cursor.getColumnIndex("NAME");
                videoUrlColumnIndex = cursor.getColumnIndex("VIDEO_URL");
            }
            return super.swapCursor(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_video_entry, parent, false);
            view.setTag(new WorkoutDrillsViewHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            WorkoutDrillsViewHolder holder = (WorkoutDrillsViewHolder) view.getTag();
            String drillName = cursor.getString(nameColumnIndex).toUpperCase();
            holder.nameTextView.setText(drillName);
            // The counter is the cursor position plus one, so the first row shows 1.
            holder.counterTextView.setText(String.valueOf(cursor.getPosition() + 1));
        }

        public String getViewUrl(int position) {
            // getItem returns the cursor moved to that position, or null when no cursor is set.
            Cursor cursor = (Cursor) getItem(position);
            if (cursor != null) {
                return cursor.getString(videoUrlColumnIndex);
            } else {
                return null;
            }
        }

        public String getDrillName(int position) {
            Cursor cursor = (Cursor) getItem(position);
            if (cursor != null) {
                return cursor.getString(nameColumnIndex);
            } else {
                return null;
            }
        }

        /**
         * Stored as the row view's tag so bindView reuses the looked-up TextViews instead of
         * searching the layout again.
         */
        private static class WorkoutDrillsViewHolder {
            private TextView counterTextView;
            private TextView nameTextView;

            public WorkoutDrillsViewHolder(View layout) {
                counterTextView = (TextView) layout.findViewById(R.id.item_number);
                nameTextView = (TextView) layout.findViewById(R.id.item_name);
            }
        }
    }

}

/*
 * Lets the user pick managed teams and send a workout's results to them. onCreate reads the
 * workout id and asks the server for the user's managed teams. The view shows the locally stored
 * managed teams of the current user, loaded through a CursorLoader into a multi-choice list whose
 * first row toggles all teams. The send menu item is enabled only when a team is checked and no
 * send is running. Sending passes the workout id and checked team ids, and success closes the
 * activity.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetPlayerTeamsManagedRequest;
import com.quavitor.player.network.api.requests.SendResultsRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SendResultsToTheTeamFragment extends STAPIFragment {
    public static final String TAG = SendResultsToTheTeamFragment.class.getName();

    /**
     * Request ids let the API callbacks tell the two calls apart and let the menu ask whether a
     * send is running.
     */
    private final static int REQUEST_LOAD_TEAMS = 1;
    private final static int REQUEST_SEND_RESULTS = 2;

    private final static String ARG_WORKOUT_RESULTS_ID = "ARG_WORKOUT_RESULTS_ID";

    private static int LOADER_PLAYER_TEAMS = 1;

    /**
     * The adapter reads TEAM_NAME for labels and SYSTEM_ID for item ids; CursorAdapter itself
     * needs the _id column.
     */
    private static final String[] teamProjection = new String[]{

            "_id",
            "SYSTEM_ID",
            "TEAM_NAME"

    };

    private ListView teamsList;

    private PlayerTeamCursorAdapter teamsListAdapter;

    private String workoutId;

    public static Bundle createArguments(String workoutId) {
        Bundle args = new Bundle(1);
        args.putString(ARG_WORKOUT_RESULTS_ID, workoutId);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_send_results_choose_team, container, false);

        return layout;
    }

    public void refreshCachedData() {
        getLoaderManager().restartLoader(LOADER_PLAYER_TEAMS, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        workoutId = args.getString(ARG_WORKOUT_RESULTS_ID);

        // Started in onCreate, so the server request runs once per fragment instance rather than
        // once per view.
        refreshFromServer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.send_results_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem sendItem = menu.findItem(R.id.send_results_item);

        // Re-evaluated whenever invalidateOptionsMenu is called, which the list click listener and
        // onViewCreated both do.
        sendItem.setEnabled(!getAPICallManager().isRequestRunning(REQUEST_SEND_RESULTS) && getSelectedTeamIDs().length > 0);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Example: rows [All, A, B, C] with A and C checked give [idA, idC] in list order. Row 0 is
     * skipped, so its -1 id is never sent.
     */
    private long[] getSelectedTeamIDs() {
        List<Long> selectedIds = new ArrayList<>();

        //Start from position "1" to skip "All Teams" position
        for (int i = 1; i < teamsList.getCount(); i++) {
            if (teamsList.isItemChecked(i))
                selectedIds.add(teamsListAdapter.getItemId(i));
        }

        long[] ids = new long[selectedIds.size()];

        int j = 0;
        for(Long i : selectedIds) {
            ids[j++] =  i;
        }

        return ids;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.send_results_item) {
            onSendClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSendClicked() {

        // Returns early so a second tap cannot start another send before the menu item is
        // disabled.
        if(getAPICallManager().isRequestRunning(REQUEST_SEND_RESULTS))
            return;

        startLoadingIndicator();

        getAPICallManager().callAPIRequest(REQUEST_SEND_RESULTS, SendResultsRequest.class,
                SendResultsRequest.createArguments(workoutId, getSelectedTeamIDs()));
    }

    private void refreshFromServer() {
        startLoadingIndicator();

        // The server request uses the user name stored in preferences.
        getAPICallManager().callAPIRequest(REQUEST_LOAD_TEAMS, GetPlayerTeamsManagedRequest.class,
                GetPlayerTeamsManagedRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        teamsList = (ListView) view.findViewById(R.id.teams);
        teamsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        TextView emptyTeamsMessage = (TextView) view.findViewById(R.id.empty_message);
        emptyTeamsMessage.setText(R.string.send_results_empty_text);
        teamsList.setEmptyView(emptyTeamsMessage);

        // The column names must match the projection, or the adapter's lookups return -1.
        teamsListAdapter = new PlayerTeamCursorAdapter(getActivity(), "TEAM_NAME", "SYSTEM_ID");

        teamsList.setAdapter(teamsListAdapter);

        teamsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Example: checking All Teams checks every team row, and unchecking it clears them
                // all.
                if (teamsListAdapter.getItemId(position) < 0) {//"All Teams" position clicked
                    boolean checked = teamsList.isItemChecked(position);

                    //Start from position = 1 to skip "All Teams" position
                    for (int i = 1; i < teamsListAdapter.getCount(); i++)
                        teamsList.setItemChecked(i, checked);
                }
                else {
                    // Example with 3 teams (count 4): checking the third team makes 3 checked
                    // rows, so row 0 is checked too. Unchecking a team then leaves row 0 plus 2
                    // teams, which is 3 and not more than 3, so the next check clears row 0.
                    if(teamsList.getCheckedItemCount() == teamsListAdapter.getCount() - 1 && !teamsList.isItemChecked(0)) {
                        //If all the teams have been selected - select the first items (All teams item)
                        teamsList.setItemChecked(0, true);
                    }

                    if(teamsList.getCheckedItemCount() <= teamsListAdapter.getCount() - 1) {
                        //If not all teams are selected but first one is -  unselect the first item.
                        teamsList.setItemChecked(0, false);
                    }
                }

                getActivity().invalidateOptionsMenu();
            }
        });

        // Invalidating the menu here disables the send item until a team is checked.
        refreshCachedData();
        getActivity().invalidateOptionsMenu();
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;

            FragmentActivity activity = getActivity();

            if (id == LOADER_PLAYER_TEAMS) {

                // Only teams of the stored user id with IS_MANAGED = 1 are loaded, sorted by name,
                // with both values bound as selection arguments.
                Uri teamsUri = QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class);
                long playerID = STSharedPreferences.getInstance(activity).getUserID();

                loader = new CursorLoader(activity, teamsUri, teamProjection,
                        "USER_ID = ? "+" AND IS_MANAGED = ? ", new String[]{String.valueOf(playerID), String.valueOf(1)},
                        "TEAM_NAME ASC ");
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_PLAYER_TEAMS) {
                teamsListAdapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            teamsListAdapter.swapCursor(null);
        }
    };

    /**
     * A successful team load only stops the indicator, since the list is filled by the loader. A
     * successful send shows a message and closes the activity.
     */
    @Override
    public void onAPICallSucceeded(int requestId, Bundle params, Bundle result) {
        if (requestId == REQUEST_LOAD_TEAMS) {
            stopLoadingIndicator();
        }
        else if (requestId == REQUEST_SEND_RESULTS) {
            stopLoadingIndicator();
            showMessage(R.string.results_success_share_message);
            getActivity().finish();
        }
    }

    /**
     * Both failures show the error and leave the screen open, so the user can retry the send.
     */
    @Override
    public void onAPICallFailed(int requestId, String error, Bundle params) {
        if (requestId == REQUEST_LOAD_TEAMS) {
            stopLoadingIndicator();
            showError(error);
        }
        else if (requestId == REQUEST_SEND_RESULTS) {
            stopLoadingIndicator();
            showError(error);
        }
    }
}

/*
 * Shows the workout definition pager for the single definition whose SYSTEM_ID matches the
 * assigned workout. The arguments hold the query selection and both ids, and onCreate reads the
 * ids back. An empty local result triggers a server fetch under its own request id, and a
 * successful fetch reruns the query. Callbacks for other request ids go to the parent. The
 * assigned unique id goes to the pager adapter and is stamped onto every new workout.
 */
package com.quavitor.player.ui.workouts;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.network.api.requests.GetWorkoutDefinitionDetailsRequest;

public class AssignedWorkoutDefinitionFragment extends WorkoutDefinitionPagerFragment {
    private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";
    private static final String ARG_ASSIGNED_ID = "ARG_ASSIGNED_ID";
    private static final int REQUEST_REFRESH_WORKOUT_DEFINITION = 1;

    /**
     * Stays -1 when the fragment has no arguments or the argument is missing.
     */
    private long workoutDefId = -1;
    private String assignedUniqueId;

    public static Bundle createArguments(long workoutDefId, String assignedId) {
        // Resource id 0 and a null order; the definition id is turned into a string because
        // selection arguments are strings.
        Bundle arguments = createArguments(0,
                "SYSTEM_ID = ?",
                new String[] { String.valueOf(workoutDefId) }, null);

        arguments.putString(ARG_ASSIGNED_ID, assignedId);
        arguments.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
        return arguments;
    }

    //region life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            workoutDefId = getArguments().getLong(ARG_WORKOUT_DEF_ID, -1);
            assignedUniqueId = getArguments().getString(ARG_ASSIGNED_ID);
        }
    }

    @Override
    protected void onItemsLoaded(Cursor data) {
        super.onItemsLoaded(data);
        // No local rows means the definition must be downloaded before anything can be shown.
        if (data.getCount() == 0) {
            refreshWorkoutDefinitionFromServer();
        }
    }
    //endregion

    //region data loading methods
    private void refreshWorkoutDefinitionFromServer() {
        startLoadingIndicator();

        getAPICallManager().callAPIRequest(REQUEST_REFRESH_WORKOUT_DEFINITION,
                GetWorkoutDefinitionDetailsRequest.class,
                GetWorkoutDefinitionDetailsRequest.createArguments(workoutDefId));
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle request, Bundle data) {
        if (requestId == REQUEST_REFRESH_WORKOUT_DEFINITION) {
            // Reloads from the local store after the fetch, then stops the indicator.
            loadPageItems();
            stopLoadingIndicator();
        } else {
            super.onAPICallSucceeded(requestId, request, data);
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorString, Bundle args) {
        if (requestId == REQUEST_REFRESH_WORKOUT_DEFINITION) {
            // Ends the loading state and reports the error; no retry is made.
            stopLoadingIndicator();
            showError(errorString);
        } else {
            super.onAPICallFailed(requestId, errorString, args);
        }
    }
    //endregion

    //region override items pager methods
    @Override
    protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
        // Each page gets the assignment's unique id through the adapter.
        return new WorkoutDefinitionPagerAdapter(getChildFragmentManager(), assignedUniqueId);
    }

    @Override
    protected ContentValues createNewWorkout(long workoutDefId) {
        ContentValues newWorkout = super.createNewWorkout(workoutDefId);
        // Unlike the drill fragment, the field is always put, so a null id is stored as null.
        newWorkout.put("ASSIGNED_UNIQUE_ID", assignedUniqueId);
        return newWorkout;
    }
    //endregion
}

/*
 * Shows the drill definition pager for the single definition whose SYSTEM_ID matches the assigned
 * drill. The selection and both ids travel in the arguments built by createArguments, and onCreate
 * reads the ids back. When the local query finds no rows, it starts a server fetch under its own
 * request id and, on success, reruns the query. Callbacks for any other request id go to the
 * parent. The assigned unique id goes to the pager adapter and is written onto new workouts,
 * linking them to the assignment.
 */
package com.quavitor.player.ui.workouts;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.network.api.requests.GetDrillDefinitionDetailsRequest;

public class AssignedDrillDefinitionFragment extends DrillsDefinitionDetailsPagerFragment {
    /**
     * Matched in the API callbacks to tell this refresh apart from requests the parent handles.
     */
    private static final int REQUEST_REFRESH_DRILL_DEFINITION = 1;
    private static final String ARG_ASSIGNED_UNIQUE_ID = "ARG_ASSIGNED_UNIQUE_ID";
    private static final String ARG_DRILL_DEF_ID = "ARG_DRILL_DEF_ID";

    private String drillDefId;
    private String assignedUniqueId;

    /**
     * Builds a fresh Bundle instead of going through DetailsItemsPagerFragment.createArguments, so
     * no resource id or order is stored and getOrder yields null.
     */
    public static Bundle createArguments(String drillDefId, String assignedUniqueId) {
        Bundle arguments = new Bundle();
        arguments.putString(DetailsItemsPagerFragment.ARG_SELECTION, "SYSTEM_ID = ?");
        arguments.putStringArray(DetailsItemsPagerFragment.ARG_SELECTION_ARGS, new String[]{drillDefId});
        arguments.putString(ARG_ASSIGNED_UNIQUE_ID, assignedUniqueId);
        arguments.putString(ARG_DRILL_DEF_ID, drillDefId);
        return arguments;
    }

    //region life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            drillDefId = getArguments().getString(ARG_DRILL_DEF_ID);
            assignedUniqueId = getArguments().getString(ARG_ASSIGNED_UNIQUE_ID);
        }
    }
    //endregion

    //region data loading methods
    @Override
    protected void onItemsLoaded(Cursor data) {
        super.onItemsLoaded(data);

        // An empty result means the definition is not stored locally yet, so it is fetched by
        // drillDefId.
        if (data.getCount() == 0) {
            refreshDrillDefinitionFromServer();
        }
    }

    private void refreshDrillDefinitionFromServer() {
        startLoadingIndicator();

        getAPICallManager().callAPIRequest(REQUEST_REFRESH_DRILL_DEFINITION,
                GetDrillDefinitionDetailsRequest.class,
                GetDrillDefinitionDetailsRequest.createArguments(drillDefId));
    }
    //endregion

    //region override methods
    @Override
    public void onAPICallSucceeded(int requestId, Bundle request, Bundle data) {
        if (requestId == REQUEST_REFRESH_DRILL_DEFINITION) {
            // Reruns the local query so the pages pick up what the request stored, then hides the
            // indicator started in refreshDrillDefinitionFromServer.
            loadPageItems();
            stopLoadingIndicator();
        } else {
            super.onAPICallSucceeded(requestId, request, data);
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorString, Bundle args) {
        if (requestId == REQUEST_REFRESH_DRILL_DEFINITION) {
            // On failure the indicator is stopped and the error shown; the pager stays empty.
            stopLoadingIndicator();
            showError(errorString);
        } else {
            super.onAPICallFailed(requestId, errorString, args);
        }
    }

    //region override items pager methods
    @Override
    protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
        // Passes the assigned unique id so the pages built by the adapter can carry it.
        return new DrillsPagerAdapter(getChildFragmentManager(), false, assignedUniqueId);
    }

    @Override
    protected ContentValues createNewWorkout(String name) {
        ContentValues newWorkout = super.createNewWorkout(name);
        // Reads the id from the arguments rather than the field; without arguments the new workout
        // gets no ASSIGNED_UNIQUE_ID column.
        if (getArguments() != null ) {
            newWorkout.put("ASSIGNED_UNIQUE_ID", getArguments().getString(ARG_ASSIGNED_UNIQUE_ID));
        }
        return newWorkout;
    }
    //endregion
    //endregion
}

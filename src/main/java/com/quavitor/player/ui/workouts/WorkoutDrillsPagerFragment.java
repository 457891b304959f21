/*
 * Shows the drills of one workout definition in a pager with the action button hidden. Rows come
 * from the workout-drill and drill-definition join, filtered by definition id. createArguments
 * builds that filter and also stores the id.
 */
package com.quavitor.player.ui.workouts;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.db.QuaviTorContract;

public class WorkoutDrillsPagerFragment extends DetailsItemsPagerFragment {
	private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";

	public static Bundle createArguments(int currentPosition, long workoutDefinitionId, String assignedId) {
		// Parameterised selection; the id is passed in as a string argument.
		String selection = "WORKOUT_DEFINITION_ID = ?";
		String[] selectionArgs = new String[]{String.valueOf(workoutDefinitionId)};
		Bundle arguments = createArguments(currentPosition, selection, selectionArgs, assignedId);
		// Stored under its own key next to the generic arguments.
		arguments.putLong(ARG_WORKOUT_DEF_ID, workoutDefinitionId);
		return arguments;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This screen has no action, so the inherited button is hidden.
		actionBtn.setVisibility(View.GONE);
	}

	@Override
	protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
		return new DrillsPagerAdapter(getChildFragmentManager(), true, null);
	}

	@Override
	protected Uri getUri() {
		return QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class);
	}

	@Override
	protected String[] getProjection() {
		// Columns are qualified by the drill-definition table and aliased back to plain SYSTEM_ID
		// and NAME, so readers can find them by those names in the join.
		return new String[]{
				QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".SYSTEM_ID as SYSTEM_ID",
				QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".NAME as NAME"
		};
	}
}

/*
 * Shows the name and description of one drill, loaded in the background from the drill id in the
 * arguments. It also nests a shots fragment for the same drill and hides the previous and next
 * drill buttons.
 */
package com.quavitor.player.ui.shoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.Drill2x;
import com.quavitor.player.model.ShootingModel;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.bundles.Args;

public class DrillDetailsChildFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on first creation; after recreation the child fragment manager restores the
		// existing child, so adding it again would create a duplicate.
		if (savedInstanceState == null) {
			FragmentSwitchHelper.addChild(this, DrillShotsFragment.createFor(getContext(), getDrillID()), R.id.drillShotsContainer);
		}

		// initLoader with id 0 reuses a running loader across configuration changes instead of
		// loading the drill again.
		getLoaderManager().initLoader(0, null, new DataLoadOperationCallBack<Drill2x>(getContext(), new ShootingModel.GetDrillOperation(getDrillID()), false) {
			@Override
			public void onOperationSuccess(Drill2x result) {
				displayDrill(result);
			}

			@Override
			public void onOperationFailed(Throwable t) {
				ExceptionsHandler.handleUserAwareExceptionNew(getContext(), t, "Can't load drill details");
			}
		});
	}

	private void displayDrill(Drill2x drill) {
		// Relies on the view existing by the time the load finishes, since getView() is used
		// directly.
		View view = getView();
		ViewUtils.setText(view, R.id.drillName, drill.name);
		ViewUtils.setText(view, R.id.drillDescription, drill.description);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_drill_details_child, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// INVISIBLE keeps the buttons' space in the layout, unlike GONE.
		view.findViewById(R.id.btnNextDrill).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.btnPreviousDrill).setVisibility(View.INVISIBLE);
	}

	private String getDrillID() {
		// The drill id is a String stored under Args.ID, as written by the creating code.
		return Args.ID.getTyped(DrillDetailsChildFragment.this);
	}
}

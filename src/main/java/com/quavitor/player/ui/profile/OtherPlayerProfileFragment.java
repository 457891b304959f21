/*
 * Builds a tab set with a single overview tab for the user ID passed in its arguments, and sets
 * the screen title each time it resumes.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;

import com.quavitor.player.OtherPlayerProfileOverviewFragment2x;
import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.common.widgets.STAbstractTabbedFragment;
import com.quavitor.player.ui.TitleHelper;

/**
 * Tabbed fragment which displays another player's profile overview.
 */
public class OtherPlayerProfileFragment extends STAbstractTabbedFragment {

	private static final String ARG_USER_ID = "ARG_USER_ID";
	private long userId;

	/**
	 * onCreate reads this bundle without a null check, so the fragment must be created with these
	 * arguments.
	 */
	public static Bundle createArguments(long userId){
		Bundle args = new Bundle();
		args.putLong(ARG_USER_ID, userId);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		userId = getArguments().getLong(ARG_USER_ID);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the title on every resume, using fixed text.
		TitleHelper.ensureTitle(this, "PLAYER PROFILE");
	}

	@Override
	protected TabsPagerAdapter.Tab[] getTabs() {
		// The single overview tab receives the userId read in onCreate, wrapped in that fragment's
		// own argument bundle.
		return new TabsPagerAdapter.Tab[]{
				new TabsPagerAdapter.Tab(
						getString(R.string.overview),
						OtherPlayerProfileOverviewFragment2x.class,
						OtherPlayerProfileOverviewFragment.TAG,
						OtherPlayerProfileOverviewFragment.createArguments(userId))
		};
	}

}

/*
 * Hosts two tabs, profile then goals, and opens on the tab index passed in its arguments. Each
 * tab's fragment is created with createArguments(true).
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.common.widgets.STAbstractTabbedFragment;

public class EditProfileFragment extends STAbstractTabbedFragment {
    private static final String CURRENT_SELECTED_PAGE = "CURRENT_SELECTED_PAGE";

    public static Bundle createArguments(int currentTab) {
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_SELECTED_PAGE, currentTab);
        return bundle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the pager keeps its default page. With arguments but no key, the index
        // defaults to 0.
        Bundle args = getArguments();
        if (args != null) {
            viewPager.setCurrentItem(args.getInt(CURRENT_SELECTED_PAGE, 0));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected TabsPagerAdapter.Tab[] getTabs() {
        // Array order sets the tab indices used by createArguments: 0 is profile and 1 is goals.
        return new TabsPagerAdapter.Tab[]{
                new TabsPagerAdapter.Tab(getString(R.string.profile), ProfileFragment.class, ProfileFragment.TAG, ProfileFragment.createArguments(true)),
                new TabsPagerAdapter.Tab(getString(R.string.goals), Goals.class, Goals.TAG, Goals.createArguments(true))
        };
    }
}

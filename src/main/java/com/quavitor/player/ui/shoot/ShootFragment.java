/*
 * Hosts three tabs (workouts, shoot around and assigned) and can open on a tab chosen by class
 * name. createArguments stores the name, onCreate reads it, and onViewCreated compares it with
 * each tab class to set the pager page. An unknown or missing name leaves the pager on its default
 * page. The sensor panel is disabled when the view is created.
 */
package com.quavitor.player.ui.shoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.common.widgets.STAbstractTabbedFragment;
import com.quavitor.player.ui.SensorsPanelFragment;
import com.quavitor.player.ui.TitleHelper;

/**
 * Shoot screen with tabs for workouts, shoot around and assigned workouts.
 */
public class ShootFragment extends STAbstractTabbedFragment {

    private static final String ARG_OPEN_TAB_CLASS = "ARG_OPEN_TAB_CLASS";

    private String openTabClass;

    /**
     * Expects the fully qualified name, as returned by Class.getName, of one of the three tab
     * classes.
     */
    public static Bundle createArguments(final String openTabClass) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_OPEN_TAB_CLASS, openTabClass);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_OPEN_TAB_CLASS)) {
            openTabClass = getArguments().getString(ARG_OPEN_TAB_CLASS);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle bundle) {
        return inflater.inflate(R.layout.fragment_shoot2x, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.shoot);
    }

    @Override
    protected TabsPagerAdapter.Tab[] getTabs() {
        // This order fixes the pager indices that onViewCreated and showAssignedWorkouts rely on:
        // 0 workouts, 1 shoot around, 2 assigned.
        return new TabsPagerAdapter.Tab[]{
                new TabsPagerAdapter.Tab(getString(R.string.workouts_tab), Workouts.class, Workouts.TAG),
                new TabsPagerAdapter.Tab(getString(R.string.shoot_around_menu_item), ShootAround.class, ShootAround.TAG),
                new TabsPagerAdapter.Tab(getString(R.string.assigned_tab), Assigned.class, Assigned.TAG)
        };
    }

    @Override
    protected boolean getTabsShouldExpand() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SensorsPanelFragment.setEnabled(this, false);
        // A limit of 3 covers every other page of the three tabs, so no tab's fragment view is
        // dropped while paging.
        viewPager.setOffscreenPageLimit(3);

        if (openTabClass != null) {
            // The indices here must follow the order in getTabs.
            if (openTabClass.equals(Workouts.class.getName())) {
                viewPager.setCurrentItem(0);
            } else if (openTabClass.equals(ShootAround.class.getName())) {
                viewPager.setCurrentItem(1);
            } else if (openTabClass.equals(Assigned.class.getName())) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    public void showAssignedWorkouts() {
        // Index 2 is the assigned tab in the getTabs order.
        viewPager.setCurrentItem(2);
    }
}

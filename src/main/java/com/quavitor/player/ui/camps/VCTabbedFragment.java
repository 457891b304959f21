/*
 * Hosts three camp tabs (assigned, leaderboard and history), each built with the same camp id, and
 * can open on a tab named by its class. The tab order from getTabs fixes the indices used both for
 * the initial tab and for the analytics event sent when index 1, the leaderboard, is selected.
 */
package com.quavitor.player.ui.camps;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.common.widgets.STAbstractTabbedFragment;

public class VCTabbedFragment extends STAbstractTabbedFragment {
    private static final String ARG_CAMP_ID = "ARG_CAMP_ID";
    private static final String ARG_OPEN_TAB_CLASS = "ARG_OPEN_TAB_CLASS";

    private long campID;
    private String openTabClass;

    public static Bundle createArguments(long campID) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_CAMP_ID, campID);
        return bundle;
    }

    /**
     * Adds the class name of the tab to open first; a value that matches none of the three tab
     * classes leaves the default tab.
     */
    public static Bundle createArguments(long campID, String openTabClass) {
        Bundle arguments = createArguments(campID);
        arguments.putString(ARG_OPEN_TAB_CLASS, openTabClass);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, campID stays 0 and no tab is preselected.
        if (getArguments() != null) {
            openTabClass = getArguments().getString(ARG_OPEN_TAB_CLASS);
            campID = getArguments().getLong(ARG_CAMP_ID);
        }

        // The listener is only set when the indicator already exists at this point.
        if (tabsIndicator != null) {
            tabsIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Index 1 is the leaderboard, matching its place in getTabs.
                    if (position == 1) {
                        Mixpanel.track("User clicks LEADERBOARD for camps");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    protected TabsPagerAdapter.Tab[] getTabs() {
        // This order defines the indices used in onViewCreated and in the page listeners;
        // reordering the tabs means changing both.
        return new TabsPagerAdapter.Tab[]{
                new TabsPagerAdapter.Tab(getString(R.string.camps_assigned_tab), VCAssignedFragment.class, VCAssignedFragment.TAG, VCAssignedFragment.createArguments(campID)),
                new TabsPagerAdapter.Tab(getString(R.string.virtual_camp_leaderboard), VCLeaderboardFragment.class, VCLeaderboardFragment.TAG, VCLeaderboardFragment.createArguments(campID)),
                new TabsPagerAdapter.Tab(getString(R.string.camps_history_tab), VCHistoryFragment.class, VCHistoryFragment.TAG, VCHistoryFragment.createArguments(campID))};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Compared with getName() of each tab class, so the argument must be the full class name.
        if (openTabClass != null) {
            if (openTabClass.equals(VCAssignedFragment.class.getName())) {
                viewPager.setCurrentItem(0);
            } else if (openTabClass.equals(VCLeaderboardFragment.class.getName())) {
                viewPager.setCurrentItem(1);
            } else if (openTabClass.equals(VCHistoryFragment.class.getName())) {
                viewPager.setCurrentItem(2);
            }
        }

        // Registered after the initial setCurrentItem, so that call does not reach this listener;
        // later selections of index 1 send the leaderboard event.
        tabsIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    Mixpanel.track("User clicks LEADERBOARD for camps");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}

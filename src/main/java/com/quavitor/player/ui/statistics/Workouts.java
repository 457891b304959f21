/*
 * Builds four tabs, day, week, month and year, each a StatisticTabFragment given its period type
 * through createArgs; CAREER is not among them. Each tag joins StatisticTabFragment.TAG with the
 * type's name, so the four tags differ.
 */
package com.quavitor.player.ui.statistics;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.common.widgets.STAbstractTabbedFragment;

public class Workouts extends STAbstractTabbedFragment {

    public static final String TAG = Workouts.class.getName();

    @Override
    protected TabsPagerAdapter.Tab[] getTabs() {
        // getString resolves titles when this runs, so the fragment must be attached to a context.
        return new TabsPagerAdapter.Tab[] {
                new TabsPagerAdapter.Tab(getString(R.string.day), StatisticTabFragment.class, StatisticTabFragment.TAG+StatPeriodType.DAY, StatisticTabFragment.createArgs(StatPeriodType.DAY)),
                new TabsPagerAdapter.Tab(getString(R.string.week), StatisticTabFragment.class, StatisticTabFragment.TAG+StatPeriodType.WEEK, StatisticTabFragment.createArgs(StatPeriodType.WEEK)),
                new TabsPagerAdapter.Tab(getString(R.string.motnh), StatisticTabFragment.class, StatisticTabFragment.TAG+StatPeriodType.MONTH, StatisticTabFragment.createArgs(StatPeriodType.MONTH)),
                new TabsPagerAdapter.Tab(getString(R.string.year), StatisticTabFragment.class, StatisticTabFragment.TAG+StatPeriodType.YEAR, StatisticTabFragment.createArgs(StatPeriodType.YEAR)),
        };
    }

    @Override
    protected boolean getTabsShouldExpand() {
        return true;
    }
}

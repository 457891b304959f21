/*
 * Tabbed statistics screen that shows the same Overall fragment for day, week, month and year
 * periods. A string passed in its arguments switches it to practices or games mode. createArgs
 * builds those arguments, and getTabs reads them back when the tabs are built.
 */
package com.quavitor.player.ui.statistics;

import android.os.Bundle;
import android.view.View;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.common.widgets.STAbstractTabbedFragment;
import com.quavitor.player.ui.statistics.practices.Overall;

public class PracticesGames extends STAbstractTabbedFragment {
    public static final String TAG = PracticesGames.class.getName();
    public static final String PRACTICES_GAMES_TYPE = "PRACTICES_GAMES_TYPE";

    @Override
    protected TabsPagerAdapter.Tab[] getTabs() {

        // Arguments are expected to come from createArgs. The value is matched against the
        // localized practices string, and any other value, including null, selects games mode.
        String practicesGamesType = getArguments().getString(PRACTICES_GAMES_TYPE);
        Overall.ViewMode viewMode;
        if (getString(R.string.practices).equals(practicesGamesType)) {
            viewMode = Overall.ViewMode.MODE_PRACTICES;
        } else {
            viewMode = Overall.ViewMode.MODE_GAMES;
        }


        // Keeps one page on each side of the visible tab alive; the same limit is set again in
        // onViewCreated.
        viewPager.setOffscreenPageLimit(1);
        // Each tab's tag combines StatisticTabFragment.TAG with the period name, so the four tabs
        // get distinct tags; CAREER gets no tab here.
        return new TabsPagerAdapter.Tab[]{
                new TabsPagerAdapter.Tab(
                        getString(R.string.day),
                        Overall.class,
                        StatisticTabFragment.TAG + StatPeriodType.DAY,
                        Overall.createArgs(StatPeriodType.DAY, viewMode)
                ),
                new TabsPagerAdapter.Tab(
                        getString(R.string.week),
                        Overall.class,
                        StatisticTabFragment.TAG + StatPeriodType.WEEK,
                        Overall.createArgs(StatPeriodType.WEEK, viewMode)
                ),
                new TabsPagerAdapter.Tab(
                        getString(R.string.motnh),
                        Overall.class,
                        StatisticTabFragment.TAG + StatPeriodType.MONTH,
                        Overall.createArgs(StatPeriodType.MONTH, viewMode)
                ),
                new TabsPagerAdapter.Tab(
                        getString(R.string.year),
                        Overall.class,
                        StatisticTabFragment.TAG + StatPeriodType.YEAR,
                        Overall.createArgs(StatPeriodType.YEAR, viewMode)
                )
        };
    }

    @Override
    protected boolean getTabsShouldExpand() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * The string stored here must equal the localized practices text to get practices mode;
     * anything else yields games mode.
     */
    public static Bundle createArgs(String practicesGamesType) {
        Bundle args = new Bundle();
        args.putString(PRACTICES_GAMES_TYPE, practicesGamesType);
        return args;
    }
}

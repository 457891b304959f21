/*
 * Shows one player's statistics for a single period: totals for makes, attempts, points and court
 * time, plus either a shot-location map or a period plot. The period type arrives as an enum
 * ordinal in the arguments, and the date arrives through setDate. Each date change sends a server
 * request whose id is the date's hash, and only responses carrying the current date's id update
 * the screen. The result is kept in playerStatistic and saved across state restore.
 * showStatisticResults draws the totals, and the mode field picks which chart is drawn.
 */
package com.quavitor.player.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.ShotResultsLocationsView;
import com.quavitor.player.common.widgets.plots.MonthStatPlotView;
import com.quavitor.player.common.widgets.plots.STStatisticsPlotView;
import com.quavitor.player.common.widgets.plots.WeekStatPlotView;
import com.quavitor.player.common.widgets.plots.YearStatPlotView;
import com.quavitor.player.network.api.requests.GetPlayerStatistic;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.Date;

public class StatisticPeriodFragment extends STAPIFragment {
    private static final String KEY_PERIOD_DATE = "KEY_PERIOD_DATE";
    private static final String KEY_PLAYER_STATISTIC = "KEY_PLAYER_STATISTIC";

    public static final String ARG_PERIOD_TYPE = "ARG_PERIOD_TYPE";

    private static final int MODE_SHOT_CHART = 1;
    private static final int MODE_STAT_CHART = 2;

    /**
     * Ordinal of StatPeriodType, read from ARG_PERIOD_TYPE in onCreate.
     */
    private int periodType;
    private Date periodDate;
    private PlayerStatistic playerStatistic;

    /**
     * MODE_SHOT_CHART or MODE_STAT_CHART; set in onViewCreated from the period type and changed by
     * the radio switcher.
     */
    private int mode;

    private STProgressView progressField;
    private TextView shotsMadeField;
    private TextView pointsField;
    private TextView courtTimeField;
    private ShotResultsLocationsView shotResultsLocationsView;
    private View shotChartLayout;
    private ViewGroup statChartLayout;
    private STStatisticsPlotView statPlotView;
    private View statBlock;
    private TextView emptyMessage;

    public static StatisticPeriodFragment createFragment(StatPeriodType type) {
        StatisticPeriodFragment f = new StatisticPeriodFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PERIOD_TYPE, type.ordinal());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        periodType = getArguments().getInt(ARG_PERIOD_TYPE);
        // Restoring the date and the last result lets the view rebuild without waiting for
        // setDate; onViewCreated then refreshes because periodDate is set again.
        if (savedInstanceState != null) {
            periodDate = new Date(savedInstanceState.getLong(KEY_PERIOD_DATE));
            playerStatistic = savedInstanceState.getParcelable(KEY_PLAYER_STATISTIC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistic_period, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on periodDate having been set, since its time is read without a check.
        outState.putLong(KEY_PERIOD_DATE, periodDate.getTime());
        outState.putParcelable(KEY_PLAYER_STATISTIC, playerStatistic);
        super.onSaveInstanceState(outState);
    }

    public void setDate(Date d) {
        periodDate = d;
        // When the fragment is not yet attached, only the date is stored; onViewCreated sends the
        // request once the view exists.
        if (getActivity() != null) {
            refreshFromServer();

            if (statPlotView != null) {
                statPlotView.setPeriod(periodDate);
            }
        }
    }

    private void refreshFromServer() {
        startLoadingIndicator();
        // Uses periodDate.hashCode() as the request id. Date's hash comes from its millisecond
        // value, so two requests for the same instant share an id.
        getAPICallManager().callAPIRequest(periodDate.hashCode(), GetPlayerStatistic.class, GetPlayerStatistic.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName(), periodType, periodDate));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressField = (STProgressView) view.findViewById(R.id.shots_made_progress);
        shotsMadeField = (TextView) view.findViewById(R.id.shots_made);
        pointsField = (TextView) view.findViewById(R.id.points);
        courtTimeField = (TextView) view.findViewById(R.id.court_time);
        shotResultsLocationsView = (ShotResultsLocationsView) view.findViewById(R.id.shots_court_map);
        shotChartLayout = view.findViewById(R.id.shot_chart_layout_view);
        statChartLayout = (ViewGroup) view.findViewById(R.id.stat_chart_layout_view);
        emptyMessage = (TextView) view.findViewById(R.id.empty_message);
        emptyMessage.setText(R.string.no_workouts_for_period);
        statBlock = view.findViewById(R.id.stat_block);

        // Only week, month and year periods get a plot view; for DAY and CAREER, statPlotView
        // stays null.
        if (periodType == StatPeriodType.MONTH.ordinal()) {
            statPlotView = new MonthStatPlotView(getActivity(), "");
        } else if (periodType == StatPeriodType.WEEK.ordinal()) {
            statPlotView = new WeekStatPlotView(getActivity(), "");
        } else if (periodType == StatPeriodType.YEAR.ordinal()) {
            statPlotView = new YearStatPlotView(getActivity(), "");
        }

        if (statPlotView != null) {
            statPlotView.setPeriod(periodDate);
            statChartLayout.addView(statPlotView);
        }

        final RadioGroup modeSwitcher = (RadioGroup) view.findViewById(R.id.chart_mode_switcher);
        modeSwitcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.shot_chart_radio_button) {
                    mode = MODE_SHOT_CHART;
                    showShotsOnMap();
                } else {
                    mode = MODE_STAT_CHART;
                    showStatChart();
                }
            }
        });
        // The day period has no plot, so the switcher is hidden and the shot map is forced; other
        // periods start on the stat chart.
        if (periodType == StatPeriodType.DAY.ordinal()) {
            modeSwitcher.setVisibility(View.GONE);
            mode = MODE_SHOT_CHART;
        } else {
            modeSwitcher.setVisibility(View.VISIBLE);
            mode = MODE_STAT_CHART;
        }

        if (periodDate != null) {
            refreshFromServer();
        }
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle resultData, Bundle request) {
        // Responses whose id does not match the current date's hash are ignored, so a reply for a
        // date the user has since left does not overwrite the screen.
        if (requestId == periodDate.hashCode()) {
            stopLoadingIndicator();
            playerStatistic = resultData.getParcelable("RESULT_PLAYER_STATISTIC");
            // An empty period hides the whole stat block and shows the no-workouts message instead
            // of zero totals.
            if (isPeriodStatEmpty()) {
                statBlock.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.VISIBLE);
            } else {
                statBlock.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.GONE);
                showStatisticResults();
                if (mode == MODE_SHOT_CHART) {
                    showShotsOnMap();
                } else {
                    showStatChart();
                }
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorMessage, Bundle request) {
        if (requestId == periodDate.hashCode()) {
            stopLoadingIndicator();
            showError(errorMessage);
        }
    }

    private void showStatisticResults() {
        int shotAttempts = 0;
        int shotMakes = 0;
        int points = 0;
        long courtTme = 0;

        // Example: entries with (3 attempts, 2 makes) and (5 attempts, 1 make) show "3 / 8".
        for (final PlayerStatistic.ShotAttempt item : playerStatistic.shotAttempts) {
            shotAttempts += item.attemptCount;
            shotMakes += item.makeCount;
            points += item.points;
            courtTme += item.courtTime;
        }

        // The percentage is computed by QuaviTorCalculator from the summed makes and attempts, not
        // by averaging per-entry rates.
        int progress = QuaviTorCalculator.calculateShotsPrc(shotMakes, shotAttempts);
        progressField.setProgress(progress);
        courtTimeField.setText(FormatUtils.formatDuration(courtTme));
        shotsMadeField.setText(shotMakes + " / " + shotAttempts);
        pointsField.setText(String.valueOf(points));
    }


    private void showShotsOnMap() {
        shotChartLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden chart's space in the layout.
        statChartLayout.setVisibility(View.INVISIBLE);

        // Before any result arrives, only the visibility switches; the data is drawn once a
        // successful response calls back here.
        if (playerStatistic != null) {
            shotResultsLocationsView.setLocations(playerStatistic.shotLocationSummary);
        }
    }

    private void showStatChart() {
        statChartLayout.setVisibility(View.VISIBLE);
        shotChartLayout.setVisibility(View.INVISIBLE);

        if (playerStatistic != null) {
            statPlotView.setStatValues(playerStatistic.shotAttempts);
        }
    }

    private boolean isPeriodStatEmpty() {
        // Empty when there is no result, no entries, or every entry has zero attempts. For
        // example, entries with 0 and 0 attempts count as empty, while a single entry with 1
        // attempt does not.
        if (playerStatistic == null || playerStatistic.shotAttempts.length == 0) {
            return true;
        }
        for (final PlayerStatistic.ShotAttempt item : playerStatistic.shotAttempts) {
            if (item.attemptCount != 0) {
                return false;
            }
        }

        return true;
    }
}

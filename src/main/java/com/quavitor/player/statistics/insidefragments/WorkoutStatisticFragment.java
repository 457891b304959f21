/*
 * Shows a player's workout statistics for one period: totals, an accuracy arc, a zone chart and a
 * shot-location map that swap on a radio switch, and a plot of shot attempts over time. onCreate
 * reads the period type and start time from the arguments and starts a loader. onViewCreated wires
 * the charts and starts the loading indicator, and the loader callback later fills the views or
 * shows the empty view. The callback may fire with or without a view, so each view-touching step
 * reads getView() and skips its work when it is null. The zone chart and the shot map share one
 * results text view, rewritten on every selection.
 */
package com.quavitor.player.statistics.insidefragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.StatisticPlotView;
import com.quavitor.player.common.widgets.AbstractShotLocationsView;
import com.quavitor.player.common.widgets.ShotResultsLocationsView;
import com.quavitor.player.common.widgets.ZoneChartView;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.LoadingIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkoutStatisticFragment extends Fragment {

    private static final String TAG = WorkoutStatisticFragment.class.getSimpleName();

    /**
     * Period start and type read from the fragment arguments in onCreate; both parameterise the
     * load operation, and eventType also picks the time bucket used by the plot.
     */
    private long startEventTime;
    private StatisticEventType eventType;
    /**
     * Assigned in initZoneMapsLogic from the inflated layout; showShotChartHideZoneMap and
     * fillStatistics dereference them, so those calls rely on onViewCreated having run first.
     */
    private ShotResultsLocationsView statisticWorkoutShotCountMap;
    private ZoneChartView statisticWorkoutZoneMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleWithData = getArguments();
        // Arguments are read through the statistics bundle helpers, so this fragment expects a
        // bundle built for statistics; eventType and startEventTime must be set before
        // loadWorkouts builds its operation.
        eventType = StatisticsBundleFactory.getEventType(bundleWithData);
        startEventTime = StatisticsBundleFactory.getStartOfEventTime(bundleWithData);
        StatisticsBundleFactory.getEndOfEventTime(bundleWithData, startEventTime);
        // The load starts here, before any view exists; results are applied to whatever view is
        // present when the callback fires.
        loadWorkouts();
    }

    private void loadWorkouts() {
        // initLoader with id 0 reuses a loader already registered under that id in this fragment's
        // loader manager rather than creating a new one.
        getLoaderManager().initLoader(0, null,
                new DataLoadOperationCallBack<PlayerStatistic>(
                        getContext(), new StatisticModel.GetWorkoutsStatisticOperation(startEventTime, eventType)) {
                    @Override
                    public void onOperationSuccess(PlayerStatistic playerStatistic) {
                        Log.d(TAG, "Statistic [workouts] has been loaded: " + playerStatistic.toString());
                        // An empty result is not treated as an error: checkOrFillStatistics sends
                        // it to the same empty view used on failure. In both outcomes the
                        // indicator is stopped only after the views are updated.
                        checkOrFillStatistics(playerStatistic);
                        LoadingIndicator.stop(WorkoutStatisticFragment.this.getView());
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        Log.d(TAG, "Can't load statistic for workouts: ", throwable);
                        // On failure the content is swapped for the empty view, the indicator is
                        // stopped, and only then is the error passed to the shared exception
                        // handler with a message prefix.
                        showNoStatsEmptyView();
                        LoadingIndicator.stop(WorkoutStatisticFragment.this.getView());
                        ExceptionsHandler.handleUserAwareExceptionNew(WorkoutStatisticFragment.this.getContext(), throwable,
                                "Can't load workouts statistics for player: ");
                    }
                });
    }

    private void checkOrFillStatistics(final PlayerStatistic playerStatistic) {
        // isStatisticAvailable is the single gate between the empty view and filling;
        // fillStatistics does not check it again.
        if (!playerStatistic.isStatisticAvailable()) {
            showNoStatsEmptyView();
            return;
        }
        fillStatistics(playerStatistic);
    }

    private void showNoStatsEmptyView() {
        View parentView = getView();
        // Null when the load finishes before the view is created or after it is destroyed; the
        // visibility change is then dropped.
        if (parentView != null) {
            ViewUtils.changeVisibility(parentView, R.id.workouts_content_scroll_view, false);
            ViewUtils.changeVisibility(parentView, R.id.statistic_emty_view, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workout_statistic_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() already returns the inflated view at this point, which both the initial
        // showZoneChart call inside initZoneMapsLogic and the indicator start rely on.
        initZoneMapsLogic(view);
        LoadingIndicator.start(getView());
    }

    private void initZoneMapsLogic(final View view) {
        statisticWorkoutShotCountMap = (ShotResultsLocationsView) view.findViewById(R.id.statistic_workout_shot_count_map);
        statisticWorkoutShotCountMap.setOnShotSelectedListener(new AbstractShotLocationsView.OnShotSelectedListener<ShotResultSummary>() {
            @Override
            public void onShotLocationSelected(int viewIndex, ShotResultSummary summary, boolean selected) {
                // With a summary, its makes, its attempts and the calculator's whole-number
                // percentage fill the chart_results_str format; a null summary restores the hint
                // text instead.
                String selectedResultsStr = null;
                if (summary != null) {
                    final int makes = summary.getMakeCount();
                    final int attempts = summary.getAttemptCount();
                    final int percentage = QuaviTorCalculator.calculateShotsPrc(makes, attempts);
                    selectedResultsStr = getString(R.string.chart_results_str, makes, attempts, percentage);
                } else {
                    selectedResultsStr = getString(R.string.statistics_map_hint);
                }

                setTextInSelectionView(view, selectedResultsStr);
            }
        });
        statisticWorkoutZoneMap = (ZoneChartView) view.findViewById(R.id.statistic_workout_zone_map);
        // Same text logic as the shot map listener, applied to a selected zone; the zone index is
        // not used.
        statisticWorkoutZoneMap.setZoneSelectedListener(new ZoneChartView.OnZoneSelectedListener() {
            public void onZoneSelected(final int selectedIndex, final ShotResultSummary summary) {
                String selectedResultsStr = null;
                if (summary != null) {
                    final int makes = summary.getMakeCount();
                    final int attempts = summary.getAttemptCount();
                    final int percentage = QuaviTorCalculator.calculateShotsPrc(makes, attempts);
                    selectedResultsStr = getString(R.string.chart_results_str, makes, attempts, percentage);
                } else {
                    selectedResultsStr = getString(R.string.statistics_map_hint);
                }

                setTextInSelectionView(view, selectedResultsStr);
            }
        });

        final RadioGroup switcher = (RadioGroup) view.findViewById(R.id.chart_mode_switcher);
        switcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Every child is reset to normal weight and only the checked button is made bold;
                // each child must be a RadioButton or the cast throws.
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    RadioButton v = (RadioButton)group.getChildAt(i);
                    v.setTypeface(Typeface.create(v.getTypeface(), Typeface.NORMAL));
                }
                RadioButton btn = (RadioButton)group.findViewById(checkedId);
                btn.setTypeface(Typeface.create(btn.getTypeface(), Typeface.BOLD));

                // Any checked id other than the shot chart button shows the zone chart.
                if (checkedId == R.id.shot_chart_radio_button) {
                    showShotChart();
                } else {
                    showZoneChart();
                }
            }
        });
        // The zone chart is the starting mode, set directly rather than through the radio
        // listener, so the button typefaces are not touched here.
        showZoneChart();
    }

    private void setTextInSelectionView(View parentView, String selectedResultsStr) {
        ViewUtils.setText(parentView, R.id.statistics_workout_mode_selected_results, selectedResultsStr);
    }

    private void showZoneChart() {
        showShotChartHideZoneMap(false);
    }

    private void showShotChart() {
        showShotChartHideZoneMap(true);
    }

    private void showShotChartHideZoneMap(boolean showMap) {
        View parentView = getView();
        if (parentView != null) {
            // Both selections are cleared on every switch, whichever chart becomes visible;
            // showMap true shows the shot map, and false shows the zone map.
            statisticWorkoutShotCountMap.clearSelection();
            statisticWorkoutZoneMap.clearSelection();
            ViewUtils.changeVisibilityVisible(parentView, R.id.statistic_workout_shot_count_map, showMap);
            ViewUtils.changeVisibilityVisible(parentView, R.id.statistic_workout_zone_map, !showMap);
        }
    }

    private void fillStatistics(final PlayerStatistic playerStatistic) {
        View view = getView();
        if (view != null) {
            PlayerStatistic.TotalShotAttemptInfo totalShotAttemptInfo = playerStatistic.calculateTotalData();
            final int totalShots = totalShotAttemptInfo.getTotalShots();
            final int totalAttempts = totalShotAttemptInfo.getTotalAttempts();
            ViewUtils.setText(view, R.id.statistic_workout_summary, "0");
            ViewUtils.setText(view, R.id.workouts_field_goal, String.valueOf(totalShots));
            ViewUtils.setText(view, R.id.workouts_field_goal_attempts, String.valueOf(totalAttempts));
            // getTotalCourtTime is taken as seconds and shown converted to hours.
            ViewUtils.setText(view, R.id.statistic_workout_court_hours, String.valueOf(FormatUtils.secondsToHours(totalShotAttemptInfo.getTotalCourtTime())));
            ArcView arcView = (ArcView) view.findViewById(R.id.statistic_workout_arc_view);
            // The calculator's whole percentage is scaled to a 0-1 fraction for the arc: a result
            // of 45 becomes 0.45f.
            final float prcValue = ((float)QuaviTorCalculator.calculateShotsPrc(totalShots, totalAttempts)) / 100.0f;
            arcView.setPercentage(prcValue);
            // Both charts get their data even though only one is visible, so switching modes needs
            // no reload.
            statisticWorkoutZoneMap.setZonesResults(playerStatistic.getZonesSummary());
            statisticWorkoutShotCountMap.setLocations(playerStatistic.shotLocationSummary);
            fillStatsChart(playerStatistic);
        }
    }

    private void fillStatsChart(final PlayerStatistic playerStatistic) {
        View view = getView();
        if (view != null) {
            final StatisticPlotView plotView = (StatisticPlotView) view.findViewById(R.id.statistic_plot_view);
            // setData is posted to the plot view's message queue, so it runs after the current
            // main-thread work instead of inline, and it reads the eventType field at that moment.
            plotView.post(new Runnable() {
                @Override
                public void run() {
                    plotView.setData(getChartPointsByEventType(playerStatistic, eventType));
                }
            });
        }
    }

    /**
     * Bucket field per period: overall by YEAR, year by MONTH (January is 0), month by
     * DAY_OF_MONTH, week by DAY_OF_WEEK (Sunday is 1), day by HOUR_OF_DAY (24-hour field, 0 to 23). Any
     * other type gives an empty list.
     */
    private List<StatisticPlotView.ChartPoint> getChartPointsByEventType(PlayerStatistic playerStatistic, StatisticEventType eventType) {
        // The flags are tested in this order, and the first one that is true decides the bucket.
        List<StatisticPlotView.ChartPoint> chartPointList = new ArrayList<>();
        if (eventType.isItOverall()) {
            List<StatisticPlotView.ChartPoint> byYearsPointsList = createChartPoints(playerStatistic, Calendar.YEAR);
            chartPointList.addAll(byYearsPointsList);
        } else if (eventType.isItYear()) {
            List<StatisticPlotView.ChartPoint> byMonthPointsList = createChartPoints(playerStatistic, Calendar.MONTH);
            chartPointList.addAll(byMonthPointsList);
        } else if (eventType.isItMonth()) {
            List<StatisticPlotView.ChartPoint> byDaysOfMonthPointsList = createChartPoints(playerStatistic, Calendar.DAY_OF_MONTH);
            chartPointList.addAll(byDaysOfMonthPointsList);
        } else if (eventType.isItWeek()) {
            List<StatisticPlotView.ChartPoint> byDaysPointsList = createChartPoints(playerStatistic, Calendar.DAY_OF_WEEK);
            chartPointList.addAll(byDaysPointsList);
        } else if (eventType.isItDay()) {
            List<StatisticPlotView.ChartPoint> hourByHoursPointList = createChartPoints(playerStatistic, Calendar.HOUR_OF_DAY);
            chartPointList.addAll(hourByHoursPointList);
        }
        return chartPointList;
    }

    private List<StatisticPlotView.ChartPoint> createChartPoints(PlayerStatistic playerStatistic, int calendarField) {
        List<StatisticPlotView.ChartPoint> chartPointList = new ArrayList<>();
        // Null or unavailable statistics give an empty list, so the plot receives no points.
        if (playerStatistic != null && playerStatistic.isStatisticAvailable()) {
            // One Calendar in the device's default time zone is reused, reset by setTime for each
            // attempt.
            Calendar calendar = Calendar.getInstance();
            // Each shot attempt becomes its own point in list order, with no merging of attempts
            // that share a bucket; the x code is the chosen field of dateCompleted, so an attempt
            // completed in March with Calendar.MONTH gives 2.
            for (PlayerStatistic.ShotAttempt shotAttempt : playerStatistic.shotAttempts) {
                calendar.setTime(shotAttempt.dateCompleted);
                int dateTypeCode = calendar.get(calendarField);
                chartPointList.add(new StatisticPlotView.ChartPoint(shotAttempt.makeCount, shotAttempt.attemptCount, dateTypeCode));
            }
        }
        return chartPointList;
    }
}

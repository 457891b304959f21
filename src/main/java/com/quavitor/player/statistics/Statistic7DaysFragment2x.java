/*
 * Shows a player's last-seven-days statistics as a vertical stack of workout, practice and game
 * blocks inside one LinearLayout. Loads run only when the user pulls to refresh or a team is
 * picked. Both paths restart a loader whose success result goes to checkAndFillStatsBlock, which
 * either builds blocks or shows the empty screen. A failure shows the empty screen and hands the
 * error to the exceptions handler. Every block stores the Class of a detail fragment as its view
 * tag, and one shared click listener turns that tag into a MainStatisticsFragment. The container
 * field is set in onViewCreated and must exist before any fill method runs.
 */
package com.quavitor.player.statistics;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.model.LastWorkout;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.statistics.insidefragments.GamesStatisticsFragment;
import com.quavitor.player.statistics.insidefragments.PracticesStatisticFragment;
import com.quavitor.player.statistics.insidefragments.WorkoutStatisticFragment;
import com.quavitor.player.statistics.objects.StatisticLast7days;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TeamPickerFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as a TeamPickerFragment listener, so choosing a team, or learning that there are none,
 * reloads the statistics.
 */
public class Statistic7DaysFragment2x extends Fragment implements TeamPickerFragment.TeamPickerSelectionListener {

    private static final String TAG = Statistic7DaysFragment2x.class.getSimpleName();

    /**
     * Holds the stat blocks. Both fill paths call removeAllViews before adding, so repeated loads
     * replace the blocks instead of stacking them.
     */
    private LinearLayout container;
    /**
     * Shared by every block. The tag must be a Class set by one of the make*Block methods; any
     * other non-null tag makes the cast throw ClassCastException.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Class fragmentType = (Class) v.getTag();
            //noinspection unchecked
            FragmentSwitchHelper.showNextFragment(Statistic7DaysFragment2x.this, MainStatisticsFragment.newInstance(fragmentType));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whenever the child back stack becomes empty, the Statistics title is reapplied, so it
        // returns after nested child entries are popped.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle();
                }
            }
        });
    }

    private void setTitle() {
        TitleHelper.ensureTitle(this, R.string.statistics);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reapplied on every resume as well, not only after back-stack changes.
        setTitle();
    }

    /**
     * The weekly-availability flag decides the whole layout: either per-section blocks or the
     * all-empty screen with the shoot prompt.
     */
    private void checkAndFillStatsBlock(@NonNull StatisticLast7days statistics) {
        if (statistics.isWeeklyStatisticAvailable()) {
            fillStats(statistics);
        } else {
            showEmptyScreen();
        }
    }

    private void fillStats(@NonNull StatisticLast7days statistics) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_mid);

        // Clears blocks from an earlier load or from a previous empty screen.
        container.removeAllViews();

        final LastWorkout lastWorkout = statistics.getLastWorkout();

        final PlayerStats playerGamesStats = statistics.getPlayerGamesStats();
        final PlayerStatistic playerStatistic = statistics.getPlayerStatistic();
        final StatsData.CommonStats practicesOverall = statistics.getPracticesOverall();

        // Each section counts as present only when its object is non-null and, for games and
        // workouts, also reports itself initialized or available. Practices need only be non-null.
        final boolean isGamesStatsAvailable = playerGamesStats != null && playerGamesStats.isInitialized();
        final boolean isWorkoutStatsAvailable = playerStatistic != null && playerStatistic.isStatisticAvailable();
        final boolean isPracticeStatsAvailable = practicesOverall != null;

        // Each branch adds three blocks, with available sections first and empty placeholders
        // last. Two available sections use middle blocks; a single one uses a large block. For
        // example, games and workouts present with practices null gives workouts middle, games
        // middle, then practices empty. If no section is available, no branch matches and the
        // container stays empty after removeAllViews.
        if (isGamesStatsAvailable && isPracticeStatsAvailable && isWorkoutStatsAvailable) {
            container.addView(makeWorkoutsMiddleBlock(playerStatistic, lastWorkout), params);
            container.addView(makePracticesMiddleBlock(practicesOverall), params);
            container.addView(makeGamesMiddleBlock(playerGamesStats), params);
        } else if (isGamesStatsAvailable && isPracticeStatsAvailable) {
            container.addView(makePracticesMiddleBlock(practicesOverall), params);
            container.addView(makeGamesMiddleBlock(playerGamesStats), params);
            container.addView(makeWorkoutsEmptyBlock(), params);
        } else if (isGamesStatsAvailable && isWorkoutStatsAvailable) {
            container.addView(makeWorkoutsMiddleBlock(playerStatistic, lastWorkout), params);
            container.addView(makeGamesMiddleBlock(playerGamesStats), params);
            container.addView(makePracticesEmptyBlock(), params);
        } else if (isPracticeStatsAvailable && isWorkoutStatsAvailable) {
            container.addView(makeWorkoutsMiddleBlock(playerStatistic, lastWorkout), params);
            container.addView(makePracticesMiddleBlock(practicesOverall), params);
            container.addView(makeGamesEmptyBlock(), params);
        } else if (isWorkoutStatsAvailable) {
            container.addView(makeWorkoutsLargeBlock(playerStatistic, lastWorkout), params);
            container.addView(makePracticesEmptyBlock(), params);
            container.addView(makeGamesEmptyBlock(), params);
        } else if (isGamesStatsAvailable) {
            container.addView(makeGamesLargeBlock(playerGamesStats), params);
            container.addView(makeWorkoutsEmptyBlock(), params);
            container.addView(makePracticesEmptyBlock(), params);
        } else if (isPracticeStatsAvailable) {
            container.addView(makePracticesLargeBlock(practicesOverall), params);
            container.addView(makeWorkoutsEmptyBlock(), params);
            container.addView(makeGamesEmptyBlock(), params);
        }
    }

    /**
     * Used both when the week has no statistics and when loading fails. It shows the three
     * placeholders, followed by a prompt view whose button switches to the shoot tab.
     */
    private void showEmptyScreen() {
        //Add empty screens with stats sections
        View emptyView = View.inflate(getContext(), R.layout.stats_empty_view, null);
        emptyView.findViewById(R.id.shoot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside MainActivity, the button does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).switchToShootTab();
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_mid);

        container.removeAllViews();
        container.addView(makeWorkoutsEmptyBlock(), params);
        container.addView(makePracticesEmptyBlock(), params);
        container.addView(makeGamesEmptyBlock(), params);
        // The prompt view goes last, below the three placeholders, and uses the same margins.
        container.addView(emptyView, params);
    }

    /**
     * Placeholder blocks carry the same tag as the filled ones, so tapping an empty section still
     * opens its detail fragment.
     */
    private View makeWorkoutsEmptyBlock() {
        View statBlockView = View.inflate(getContext(), R.layout.stats_no_stat_block, null);
        final TextView titleView = (TextView) statBlockView.findViewById(R.id.title);
        final TextView descView = (TextView) statBlockView.findViewById(R.id.desc);

        titleView.setText(R.string.workouts_lbl);
        descView.setText(R.string.no_workouts_this_week);

        statBlockView.setTag(WorkoutStatisticFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    private View makeGamesEmptyBlock() {
        View statBlockView = View.inflate(getContext(), R.layout.stats_no_stat_block, null);
        final TextView titleView = (TextView) statBlockView.findViewById(R.id.title);
        final TextView descView = (TextView) statBlockView.findViewById(R.id.desc);

        titleView.setText(R.string.games);
        descView.setText(R.string.no_games_this_week);

        statBlockView.setTag(GamesStatisticsFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    private View makePracticesEmptyBlock() {
        View statBlockView = View.inflate(getContext(), R.layout.stats_no_stat_block, null);
        final TextView titleView = (TextView) statBlockView.findViewById(R.id.title);
        final TextView descView = (TextView) statBlockView.findViewById(R.id.desc);

        titleView.setText(R.string.practices);
        descView.setText(R.string.no_practices_this_week);

        statBlockView.setTag(PracticesStatisticFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    /**
     * Returns a pair of (day label, time of day). The label is "today" or "yesterday" when the
     * time falls in the current or previous UTC calendar day, and the "MMM, dd" form otherwise.
     * Example: with T as today's UTC midnight, T+3h gives the today label, T-5h gives yesterday,
     * and T-30h gives the formatted date. The time string is always the "hh:mm a" form.
     */
    private Pair<String, String> formatDate(long utcTime) {
        Date date = new Date(utcTime);

        // Start of the current day in UTC, used to detect "today" and "yesterday"
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long tmpTime = calendar.getTimeInMillis();

        // Any time at or after today's UTC midnight counts as today, including times in the
        // future.
        boolean isToday = utcTime >= tmpTime;
        // Moving the calendar back one day gives the start of yesterday. The lower bound is
        // inclusive and today's midnight is exclusive.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        boolean isYesterday = (utcTime >= calendar.getTimeInMillis()) && (utcTime < tmpTime);

        String dateRepresentation = FormatUtils.formatDate(date, "MMM, dd");
        String timeRepresentation = FormatUtils.formatDate(date, "hh:mm a");

        String dateTitle;

        if (isToday) {
            dateTitle = getString(R.string.stat_today);
        } else if (isYesterday) {
            dateTitle = getString(R.string.stat_yesterday);
        } else {
            dateTitle = dateRepresentation;
        }

        return new Pair<String, String>(dateTitle, timeRepresentation);

    }

    /**
     * Sums attempts, makes and court time across every ShotAttempt entry. Example: entries (10
     * attempts, 4 made, 600) and (5, 3, 1200) give 15 attempts, 7 made and 1800 court time. The
     * shots array is iterated directly, so it must be non-null.
     */
    private View makeWorkoutsMiddleBlock(@NonNull PlayerStatistic statistic, @Nullable LastWorkout lastWorkout) {
        View statBlockView = View.inflate(getContext(), R.layout.stats_workouts_middle_block, null);

        TextView shotValueTextView = (TextView) statBlockView.findViewById(R.id.shot_value);
        TextView shotValueTotalTextView = (TextView) statBlockView.findViewById(R.id.shot_total);
        TextView shotHoursValueTextView = (TextView) statBlockView.findViewById(R.id.court_hours_value);
        TextView shotCourtValueTextView = (TextView) statBlockView.findViewById(R.id.shot_streak_value);
        ArcView shotsMadeProgressArcView = (ArcView) statBlockView.findViewById(R.id.shots_made_progress);

        PlayerStatistic.ShotAttempt[] shotAttempts = statistic.shotAttempts;

        long courtTime = 0;
        int shots = 0;
        int attempts = 0;

        for (PlayerStatistic.ShotAttempt shotAttempt : shotAttempts) {
            attempts += shotAttempt.attemptCount;
            shots += shotAttempt.makeCount;
            courtTime += shotAttempt.courtTime;
        }

        // The value from calculateShotsPrc is divided by 100 before it reaches the arc. If it
        // returns 46.7, the arc receives 0.467.
        float shotsStats = QuaviTorCalculator.calculateShotsPrc(shots, attempts);

        float progress = shotsStats / 100f;
        shotsMadeProgressArcView.setPercentage(progress);

        shotValueTextView.setText(String.valueOf(shots));
        shotValueTotalTextView.setText(String.valueOf(attempts));
        // The summed court time goes through secondsToHours, and the result is shown via
        // String.valueOf.
        shotHoursValueTextView.setText(String.valueOf(FormatUtils.secondsToHours(courtTime)));

        statBlockView.setTag(WorkoutStatisticFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    /**
     * Game values arrive as floats and are rounded to whole numbers for display. The arc is driven
     * by the user-effectiveness percentage divided by 100.
     */
    private View makeGamesMiddleBlock(@NonNull PlayerStats playerStats) {
        final View statBlockView = View.inflate(getContext(), R.layout.stats_games_practices_middle_block, null);
        final TextView titleTextView = (TextView) statBlockView.findViewById(R.id.title);
        final TextView reboundValueTextView = (TextView) statBlockView.findViewById(R.id.reb_value);
        final TextView assistValueTextView = (TextView) statBlockView.findViewById(R.id.ast_value);
        final TextView distanceValueTextView = (TextView) statBlockView.findViewById(R.id.dst_value);
        final TextView fieldGoalValueTextView = (TextView) statBlockView.findViewById(R.id.shot_value);
        final TextView fieldGoalShootsValueTextView = (TextView) statBlockView.findViewById(R.id.shot_total);

        ArcView shotsMadeProgressArcView = (ArcView) statBlockView.findViewById(R.id.shots_made_progress);

        titleTextView.setText(R.string.games);
        fieldGoalValueTextView.setText(convertStatisticValueToStringWithRound(playerStats.getFieldGoal()));
        fieldGoalShootsValueTextView.setText(convertStatisticValueToStringWithRound(playerStats.getFieldGoalAttempt()));

        shotsMadeProgressArcView.setPercentage(playerStats.getUserEffectivenessInPercentage() / 100f);

        reboundValueTextView.setText(convertStatisticValueToStringWithRound(playerStats.getRebound()));
        assistValueTextView.setText(convertStatisticValueToStringWithRound(playerStats.getAssist()));
        distanceValueTextView.setText(convertStatisticValueToStringWithRound(playerStats.getDistanceInMiles()));

        statBlockView.setTag(GamesStatisticsFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    /**
     * Math.round on a float rounds half up to an int, so 4.6 shows as "5", 2.5 as "3" and -2.5 as
     * "-2".
     */
    private String convertStatisticValueToStringWithRound(float fieldGoal) {
        return String.valueOf(Math.round(fieldGoal));
    }

    /**
     * Uses the same layout as the games middle block. Practice values are passed to setText
     * exactly as the CommonStats getters return them, with no rounding step.
     */
    private View makePracticesMiddleBlock(@NonNull StatsData.CommonStats practiceOverall) {
        View statBlockView = View.inflate(getContext(), R.layout.stats_games_practices_middle_block, null);
        final TextView titleTextView = (TextView) statBlockView.findViewById(R.id.title);
        final TextView reboundValueTextView = (TextView) statBlockView.findViewById(R.id.reb_value);
        final TextView assistValueTextView = (TextView) statBlockView.findViewById(R.id.ast_value);
        final TextView distanceValueTextView = (TextView) statBlockView.findViewById(R.id.dst_value);
        final TextView fieldGoalValueTextView = (TextView) statBlockView.findViewById(R.id.shot_value);
        final TextView fieldGoalShootsValueTextView = (TextView) statBlockView.findViewById(R.id.shot_total);

        ArcView shotsMadeProgressArcView = (ArcView) statBlockView.findViewById(R.id.shots_made_progress);

        titleTextView.setText(R.string.practices);
        fieldGoalValueTextView.setText(practiceOverall.getFg());
        fieldGoalShootsValueTextView.setText(practiceOverall.getFga());

        // The FG percentage is scaled by 1/100 for the arc, the same way as in the other blocks.
        shotsMadeProgressArcView.setPercentage(practiceOverall.getFgPercent() / 100f);

        reboundValueTextView.setText(practiceOverall.getReb());
        assistValueTextView.setText(practiceOverall.getAst());
        distanceValueTextView.setText(practiceOverall.getDist());

        statBlockView.setTag(PracticesStatisticFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    /**
     * Gets its totals from calculateTotalData instead of summing the shot attempts in place as the
     * middle block does. The display and percentage steps are otherwise the same.
     */
    private View makeWorkoutsLargeBlock(@NonNull PlayerStatistic statistic, @Nullable LastWorkout lastWorkout) {
        final View statBlockView = View.inflate(getContext(), R.layout.stats_workouts_large_block, null);
        final TextView shotValueTextView = (TextView) statBlockView.findViewById(R.id.shot_value);
        final TextView shotValueTotalTextView = (TextView) statBlockView.findViewById(R.id.shot_total);
        final TextView shotHoursValueTextView = (TextView) statBlockView.findViewById(R.id.court_hours_value);
        final TextView shotCourtValueTextView = (TextView) statBlockView.findViewById(R.id.shot_streak_value);

        ArcView shotsMadeProgressArcView = (ArcView) statBlockView.findViewById(R.id.shots_made_progress);

        final PlayerStatistic.TotalShotAttemptInfo totalShotAttemptInfo = statistic.calculateTotalData();

        int attempts = totalShotAttemptInfo.getTotalAttempts();
        int shots = totalShotAttemptInfo.getTotalShots();
        long courtTime = totalShotAttemptInfo.getTotalCourtTime();

        float shotsStats = QuaviTorCalculator.calculateShotsPrc(shots, attempts);

        float progress = shotsStats / 100f;

        shotsMadeProgressArcView.setPercentage(progress);
        shotValueTextView.setText(String.valueOf(shots));
        shotValueTotalTextView.setText(String.valueOf(attempts));
        shotHoursValueTextView.setText(String.valueOf(FormatUtils.secondsToHours(courtTime)));

        statBlockView.setTag(WorkoutStatisticFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    /**
     * CommonStatsBlock fills the shared stat fields first. Only the title and the arc are set
     * here, and the arc uses the field-goal percentage divided by 100.
     */
    private View makeGamesLargeBlock(@NonNull PlayerStats playerStats) {
        View statBlockView = View.inflate(getContext(), R.layout.stats_games_practices_large_block, null);
        CommonStatsBlock.fillCommonStats(statBlockView, playerStats);

        final TextView titleTextView = (TextView) statBlockView.findViewById(R.id.title);
        ArcView shotsMadeProgressArcView = (ArcView) statBlockView.findViewById(R.id.shots_made_progress);

        titleTextView.setText(R.string.games);
        shotsMadeProgressArcView.setPercentage(playerStats.getFieldGoalPercentage() / 100f);

        statBlockView.setTag(GamesStatisticsFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    private View makePracticesLargeBlock(@NonNull StatsData.CommonStats practiceOverall) {
        View statBlockView = View.inflate(getContext(), R.layout.stats_games_practices_large_block, null);
        // The CommonStats returned by fillCommonStats, not the argument, supplies the arc's FG
        // percentage.
        StatsData.CommonStats stats = CommonStatsBlock.fillCommonStats(statBlockView, practiceOverall);

        ViewUtils.setText(statBlockView, R.id.title, R.string.practices);

        ArcView shotsMadeProgressArcView = (ArcView) statBlockView.findViewById(R.id.shots_made_progress);
        shotsMadeProgressArcView.setPercentage(stats.getFgPercent() / 100f);

        statBlockView.setTag(PracticesStatisticFragment.class);
        statBlockView.setOnClickListener(clickListener);

        return statBlockView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is assigned here, before the refresh listener exists, so no load can reach
        // the fill methods while it is still null.
        container = (LinearLayout) view.findViewById(R.id.statistic_container);

        initSwipeToRefreshLayout(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_statistic_7_days, container, false);
    }

    private void initSwipeToRefreshLayout(View view) {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        // The spinner alternates between the statistics colour and white on each cycle, drawn over
        // a white disc.
        refreshLayout.setColorSchemeResources(R.color.statistics_swipe_to_refresh_progress_color,
                android.R.color.white,
                R.color.statistics_swipe_to_refresh_progress_color,
                android.R.color.white);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on explicitly before the reload, and both callbacks turn
                // it off again.
                startRefreshing();
                loadStatsAllData();
            }
        });
    }

    private void loadStatsAllData() {
        // Restarting loader id 0 replaces any earlier loader with that id, so each refresh runs
        // GetLast7DaysStatisticOperation again instead of reusing a cached result.
        getLoaderManager().restartLoader(
                0,
                null,
                new DataLoadOperationCallBack<StatisticLast7days>(getContext(), new StatisticModel.GetLast7DaysStatisticOperation()) {
                    @Override
                    public void onOperationSuccess(StatisticLast7days data) {
                        Log.d(TAG, "StatisticLast7days for latest 7 days has been loaded: " + data.toString());

                        // The blocks are built first and the spinner is stopped afterwards, so the
                        // spinner stays visible until the new content is in place.
                        checkAndFillStatsBlock(data);
                        stopRefreshing();
                    }

                    @Override
                    public void onOperationFailed(Throwable e) {
                        Log.d(TAG, "Can't load statistic since this week start: ", e);

                        // On failure the spinner stops and the empty placeholders replace any
                        // previous blocks before the error is reported.
                        stopRefreshing();
                        showEmptyScreen();
                        // The fragment's context goes to the handler together with the throwable
                        // and a fixed message prefix.
                        ExceptionsHandler.handleUserAwareExceptionNew(Statistic7DaysFragment2x.this.getContext(), e, "Can't load statistic since this week start for player: ");
                    }
                }
        );
    }

    /**
     * Does nothing when the fragment has no view, for example if a callback arrives after the view
     * has been destroyed.
     */
    private void startRefreshing() {
        final View view = getView();
        if (view != null) {
            ((SwipeRefreshLayout) view.findViewById(R.id.refresh_layout)).setRefreshing(true);
        }
    }

    /**
     * Has the same view-null guard as startRefreshing, because it is called from both loader
     * callbacks.
     */
    private void stopRefreshing() {
        final View view = getView();
        if (view != null) {
            ((SwipeRefreshLayout) view.findViewById(R.id.refresh_layout)).setRefreshing(false);
        }
    }

    @Override
    public void onTeamSelected(long teamId) {
        // The team id is cached before the reload starts, then the spinner is shown and the loader
        // restarted.
        StatisticModel.cacheTeamId(getContext(), teamId);
        startRefreshing();
        loadStatsAllData();
    }

    @Override
    public void onNoTeamsAvailable() {
        // Having no teams takes the same path as a selection, with -1 cached as the team id.
        onTeamSelected(-1L);
    }
}

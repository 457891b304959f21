/*
 * Shows a player's practice shooting statistics, either over a time range or for one practice. The
 * mode depends on whether the arguments carry a practice id. onCreate reads the event type and
 * time range from the arguments and starts one of two loaders. The single-practice loader fills
 * everything from one result. The aggregate loader fills totals, leaderboard arcs and ranks, and
 * only when stats exist does it add the child fragments and start a third loader for the range's
 * shots. onViewCreated caches the zone map and court image views, toggles blocks for the mode,
 * wires the chart switcher, and looks up the team's line type to pick court settings. Loaded shots
 * feed the zone map, the shot-count chart and the plot view.
 */
package com.quavitor.player.statistics.insidefragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.StatisticPlotView;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.model.GetShotsOperation;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.model.SharingModel;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.StatisticPracticesMain;
import com.quavitor.player.model.StatsDataRequest;
import com.quavitor.player.model.objects.PlayerPracticeStat;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.model.objects.PracticesLeaderboardData;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.statistics.MainStatisticsFragment;
import com.quavitor.player.statistics.boxscore.PracticesBoxScore2x;
import com.quavitor.player.statistics.compare.CompareTeamWithPlayerFragment;
import com.quavitor.player.statistics.leaderboard.LeaderboardBundleFactory;
import com.quavitor.player.statistics.leaderboard.LeaderboardItem2x;
import com.quavitor.player.statistics.leaderboard.LeaderboardValuesConverter;
import com.quavitor.player.statistics.leaderboard.StatisticLeaderboard2x;
import com.quavitor.player.statistics.listfragments.StatisticPracticesListFragment;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticPlotHelper;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ShotChartCourtSettingsFactory;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ZoneMapCourtSettingsFactory;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PracticesStatisticFragment extends Fragment {

    private static final String TAG = PracticesStatisticFragment.class.getName();

    /**
     * Optional team id. Child fragments and the practice loader read it with a null default, and
     * initLineType reads it with -1.
     */
    private static final BundleArgument<Long> ARG_TEAM_ID = new BundleArgument<>("KEY_TEAM_ID", Long.class);

    /**
     * Argument keys written by setupAsSinglePracticeFragment and read back by getPracticeID,
     * isFromHomecourt and getSinglePracticeTimeStamp.
     */
    private enum PracticesBundleKey {
        SINGLE_PRACTICE_ID("SINGLE_PRACTICE_ID"),
        SINGLE_PRACTICE_TIMESTAMP("SINGLE_PRACTICE_TIMESTAMP"),
        OPEN_FROM_HOMECOURT("OPEN_FROM_HOMECOURT");

        private String key;

        PracticesBundleKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Distinct loader ids, so the three operations never share a loader in this fragment's
     * LoaderManager. initLoader with an id that already exists reuses that loader instead of
     * starting a new one.
     */
    private enum PracticesLoaderKeys {

        MAIN_OPERATION(0),
        SINGLE_PRACTICE_OPERATION(1),
        PRACTICES_SHOT_OPERATION(2);
        private int loaderId;


        PracticesLoaderKeys(int i) {
            this.loaderId = i;
        }

        public int getLoaderId() {
            return loaderId;
        }

    }

    /**
     * Start and end of the statistics range, read from the arguments in onCreate. The end is
     * derived with the start passed in as input.
     */
    private long startEventTime;
    private long endEventTime;
    /**
     * Passed to the practices list, the plot point builder and the leaderboard bundle.
     */
    private StatisticEventType eventType;
    /**
     * Assigned in onViewCreated. displayLoadedShots and setLineType use it without a null check.
     */
    private ZoneMapView zoneMapView;
    private ImageView shotChartBackgroundView;

    /**
     * Same as the four-argument overload with no team id, so ARG_TEAM_ID is absent and later reads
     * fall back to their defaults.
     */
    public static Bundle setupAsSinglePracticeFragment(String practiceId,  long practiceTimestamp, boolean openFromHomecourt) {
        return setupAsSinglePracticeFragment(practiceId, practiceTimestamp, openFromHomecourt, null);
    }

    /**
     * The team id key is written only when teamId is non-null. This lets ARG_TEAM_ID.get return
     * its default (null or -1) for callers that give no team.
     */
    public static Bundle setupAsSinglePracticeFragment(String practiceId,  long practiceTimestamp, boolean openFromHomecourt, Long teamId) {
        Bundle bundle = new Bundle();
        bundle.putString(PracticesBundleKey.SINGLE_PRACTICE_ID.getKey(), practiceId);
        bundle.putLong(PracticesBundleKey.SINGLE_PRACTICE_TIMESTAMP.getKey(), practiceTimestamp);
        bundle.putBoolean(PracticesBundleKey.OPEN_FROM_HOMECOURT.getKey(), openFromHomecourt);
        if (teamId != null) {
            ARG_TEAM_ID.put(bundle, teamId);
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        final Bundle arguments = getArguments();
        this.eventType = StatisticsBundleFactory.getEventType(arguments);
        this.startEventTime = StatisticsBundleFactory.getStartOfEventTime(arguments);
        this.endEventTime = StatisticsBundleFactory.getEndOfEventTime(arguments, startEventTime);
        // An empty id means aggregate mode. getPracticeID returns "" when there are no arguments
        // or no value, so isEmpty is never called on null.
        final String singlePracticeID = getPracticeID(arguments);
        final Context context = getContext();
        if (!singlePracticeID.isEmpty()) {
            loadSinglePracticeAndShots(context, singlePracticeID);
        } else {
            loadMainPracticesStatistics(context);
        }
    }

    /**
     * Bundle.getString with a default returns that default both for a missing key and for a key
     * mapped to null.
     */
    private String getPracticeID(Bundle arguments) {
        return arguments != null ? arguments.getString(PracticesBundleKey.SINGLE_PRACTICE_ID.getKey(), "") : "";
    }

    /**
     * Returns false when there are no arguments or the flag was never set.
     */
    private boolean isFromHomecourt(){
        final Bundle arguments = getArguments();
        return arguments != null ? arguments.getBoolean(PracticesBundleKey.OPEN_FROM_HOMECOURT.getKey(), false) : false;
    }

    /**
     * Returns -1 when the timestamp is missing. The value feeds the page title and the box score
     * arguments.
     */
    private long getSinglePracticeTimeStamp() {
        final Bundle arguments = getArguments();
        return arguments != null ? arguments.getLong(PracticesBundleKey.SINGLE_PRACTICE_TIMESTAMP.getKey(), -1) : -1;
    }

    /**
     * An empty id selects the range overload (start time and event type). A practice id selects
     * the single-practice overload. Both pass the optional team id through.
     */
    private void addCompareWithTeamFragment(String practiceOriginId) {
        FragmentSwitchHelper.replaceChild(this, R.id.statistic_practices_compare_container, practiceOriginId.isEmpty() ?
                CompareTeamWithPlayerFragment.createFor(getContext(), StatsDataRequest.SessionType.PRACTICE, startEventTime, eventType, ARG_TEAM_ID.get(this, null)) :
                CompareTeamWithPlayerFragment.createFor(getContext(), StatsDataRequest.SessionType.PRACTICE, practiceOriginId, ARG_TEAM_ID.get(this, null)));
    }

    /**
     * The list fragment gets the same event type and range start as this fragment.
     */
    private void addPracticesListFragment() {
        FragmentSwitchHelper.replaceChild(this, R.id.statistic_practices_items_container, Fragment.instantiate(
                getContext(), StatisticPracticesListFragment.class.getName(),
                StatisticsBundleFactory.createBundleForStatistics(eventType, startEventTime)));
    }

    /**
     * Aggregate path. On success, child fragments and the shots loader are added only when
     * fillStatsForPractices reports available stats. The loading indicator is stopped on both
     * success and failure.
     */
    private void loadMainPracticesStatistics(Context context) {
        getLoaderManager().initLoader(PracticesLoaderKeys.MAIN_OPERATION.getLoaderId(), null,
                new DataLoadOperationCallBack<StatisticPracticesMain>(context,
                        new StatisticModel.GetPracticesMainStatisticOperation(startEventTime, endEventTime)) {
                    @Override
                    public void onOperationSuccess(StatisticPracticesMain statisticPractices) {
                        Log.d(TAG, "General statistic [practices] has been loaded: " + statisticPractices.toString());
                        // When there are no stats, the empty view stays visible and the shots
                        // loader is never started.
                        if (PracticesStatisticFragment.this.fillStatsForPractices(statisticPractices)) {
                            PracticesStatisticFragment.this.addCompareWithTeamFragment("");
                            PracticesStatisticFragment.this.addPracticesListFragment();
                            PracticesStatisticFragment.this.loadShotsForPractices(PracticesStatisticFragment.this.getActivity());
                        }
                        LoadingIndicator.stopSpecifiedLoadingIndicator(PracticesStatisticFragment.this.getView(), R.id.practices_loading_indicator);
                    }

                    @Override
                    public void onOperationFailed(Throwable e) {
                        Log.d(TAG, "Can't load general statistic for practices: ", e);
                        ExceptionsHandler.handleUserAwareExceptionNew(PracticesStatisticFragment.this.getContext(), e, "Can't load practice statistics for player: ");
                        LoadingIndicator.stopSpecifiedLoadingIndicator(PracticesStatisticFragment.this.getView(), R.id.practices_loading_indicator);
                    }
                });

    }

    /**
     * Loads the range's shots for the cached team id. Both callbacks hide the shots spinner, so it
     * never stays visible after a result.
     */
    private void loadShotsForPractices(Context context) {
        getLoaderManager().initLoader(PracticesLoaderKeys.PRACTICES_SHOT_OPERATION.getLoaderId(), null,
                new DataLoadOperationCallBack<List<ShotChartView.Shot>>(context, GetShotsOperation.createForPractices(
                        context, StatisticModel.getCachedTeamId(context), startEventTime, endEventTime)) {
                    @Override
                    public void onOperationSuccess(List<ShotChartView.Shot> shots) {
                        Log.d(TAG, "Shots loaded for practices.");
                        // The same shot list drives the zone map, the count chart and the plot
                        // view.
                        PracticesStatisticFragment.this.displayLoadedShots(shots);
                        PracticesStatisticFragment.this.fillStatsChart(shots);
                        PracticesStatisticFragment.this.showShotsLoader(false);
                    }

                    @Override
                    public void onOperationFailed(Throwable e) {
                        Log.e(TAG, "Shots loading for practices error : ", e);
                        PracticesStatisticFragment.this.showShotsLoader(false);
                        ExceptionsHandler.handleUserAwareExceptionNew(PracticesStatisticFragment.this.getContext(), e, "Can't load practice statistics for player: ");
                    }
                });
    }

    /**
     * Single-practice path: one result supplies both the shots and the stats. This path adds no
     * list fragment and no leaderboard, since onViewCreated hides those blocks in this mode.
     */
    private void loadSinglePracticeAndShots(Context context, String singlePracticeId) {
        getLoaderManager().initLoader(PracticesLoaderKeys.SINGLE_PRACTICE_OPERATION.getLoaderId(), null,
                new DataLoadOperationCallBack<PlayerPracticeStat>(context, new SharingModel.GetPracticeSharingInfoOperation(
                        singlePracticeId, "", false, ARG_TEAM_ID.get(this, null))) {
                    @Override
                    public void onOperationSuccess(PlayerPracticeStat practiceStat) {
                        hideNoStatsEmptyView();
                        // The title comes from the timestamp argument, not from the loaded result.
                        TitleHelper.ensureTitle(PracticesStatisticFragment.this, getSinglePracticeTitle(getSinglePracticeTimeStamp()));
                        Log.d(TAG, "Shots loading for single practice successful");
                        PracticesStatisticFragment.this.displayLoadedShots(practiceStat.getPlayerShots());
                        PracticesStatisticFragment.this.showShotsLoader(false);
                        PracticesStatisticFragment.this.addCompareWithTeamFragment(singlePracticeId);
                        // The All stats icon is wired only after the practice loads, so tapping it
                        // earlier does nothing.
                        PracticesStatisticFragment.this.setListenerToAllStatsButton(singlePracticeId, getSinglePracticeTimeStamp());
                        PracticesStatisticFragment.this.fillStatsForSinglePractice(practiceStat.getPlayerStats());
                        LoadingIndicator.stopSpecifiedLoadingIndicator(PracticesStatisticFragment.this.getView(), R.id.practices_loading_indicator);
                    }

                    @Override
                    public void onOperationFailed(Throwable e) {
                        Log.d(TAG, "Can't load single practice statistic: ", e);
                        PracticesStatisticFragment.this.showShotsLoader(false);
                        LoadingIndicator.stopSpecifiedLoadingIndicator(PracticesStatisticFragment.this.getView(), R.id.practices_loading_indicator);
                        ExceptionsHandler.handleUserAwareExceptionNew(PracticesStatisticFragment.this.getContext(), e, "Can't load practice statistics for player: ");
                    }
                });
    }

    private void showShotsLoader(boolean isLoading) {
        // Uses ViewUtils.changeVisibility, which is also used with the scroll view and empty view
        // in hideNoStatsEmptyView.
        ViewUtils.changeVisibility(getView(), R.id.shots_loader, isLoading);
    }

    /**
     * Skips the update when the fragment has no view, for example when a loader delivers after the
     * view was destroyed.
     */
    private void displayLoadedShots(List<ShotChartView.Shot> shots) {
        final View view = getView();
        if (view != null) {
            zoneMapView.displayShotsData(shots);
            final ShotChartView shotCountMap = view.findViewById(R.id.statistic_practices_shot_count_map);
            // The chart size is set before the shots are handed over.
            shotCountMap.setChartSize(14760);
            shotCountMap.setShots(shots);
        }
    }

    /**
     * Null shots or a missing view leave the plot unchanged. The points are built right away, but
     * setData is posted to the plot view's message queue, so it runs after work already queued on
     * it.
     */
    private void fillStatsChart(final List<ShotChartView.Shot> shots) {
        final View view = getView();
        if (shots != null && view != null) {
            final StatisticPlotView plotView = (StatisticPlotView) view.findViewById(R.id.statistic_plot_view);
            final ArrayList points = StatisticPlotHelper.makeChartPointsForShots(eventType, shots);
            plotView.post(new Runnable() {
                @Override
                public void run() {
                    plotView.setData(points);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root attaches nothing to the container, and the layout's root
        // layout params are not applied.
        return inflater.inflate(R.layout.practices_statistic_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zoneMapView = (ZoneMapView) view.findViewById(R.id.statistic_practices_zone_map);
        shotChartBackgroundView = (ImageView) view.findViewById(R.id.shot_chart_image_view);
        // Mode decides visibility. The history and leaderboard blocks appear only for a range, and
        // the All stats icon appears only for one practice.
        final boolean singlePractice = !getPracticeID(getArguments()).isEmpty();
        ViewUtils.changeVisibility(view, R.id.statistic_history_block, !singlePractice);
        ViewUtils.changeVisibility(view, R.id.team_leaderboard_layout, !singlePractice);
        ViewUtils.changeVisibility(view, R.id.statistic_practices_all_stats_icon, singlePractice);
        // The zone map is the default chart, matching the switcher handler's else branch.
        showZoneChart();
        setCheckedListenerOnModeSwitcher(view);
        // Started here and stopped by whichever loader callback finishes.
        LoadingIndicator.startSpecifiedLoadingIndicator(view, R.id.practices_loading_indicator);
        if (!singlePractice) {
            setListenerToLeaderboardLayout(view);
        }
        initLineType();
    }

    /**
     * Resolves a team for court styling. It uses the argument id, otherwise the first managed
     * team. If neither exists it still requests "-1". A failed lookup is ignored and the views
     * keep their current court.
     */
    private void initLineType() {
        long teamId = ARG_TEAM_ID.get(this, -1L);

        SessionRepository sessionRepository = SessionRepository.getInstance();
        if (teamId == -1) {
            List<ManagedTeam> managedTeams = sessionRepository.getManagedTeams();
            if (managedTeams != null && managedTeams.size() > 0) {
                teamId = managedTeams.get(0).getTeamId();
            }
        }

        sessionRepository.loadTeamById(String.valueOf(teamId), new SessionRepository.Callback() {
            @Override
            public void onSuccess(TeamInfo team) {
                String lineType = team.getLineType();
                // A team without a line type leaves the court settings unchanged.
                if (lineType != null) {
                    setLineType(lineType);
                }
            }

            @Override
            public void onFailure(String s) {}
        });
    }

    /**
     * Each factory may return null for a line type it does not know. In that case only the
     * matching view keeps its current look.
     */
    private void setLineType(String lineType) {
        ZoneMapView.CourtSettings courtSettings = new ZoneMapCourtSettingsFactory().getCourtSettings(lineType);
        if (courtSettings != null) {
            zoneMapView.setCourtSettings(courtSettings);
        }
        ShotChartView.CourtSettings shotChartCourtSettings = new ShotChartCourtSettingsFactory().getCourtSettings(lineType);
        if (shotChartCourtSettings != null) {
            shotChartBackgroundView.setImageResource(shotChartCourtSettings.getCourtDrawableId());
        }
    }

    /**
     * Every button is reset to a normal typeface before the checked one is bolded, so exactly one
     * label is bold after each change.
     */
    private void setCheckedListenerOnModeSwitcher(final View view) {
        ((RadioGroup) view.findViewById(R.id.chart_mode_switcher)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton tempRadioButton = (RadioButton) group.getChildAt(i);
                    tempRadioButton.setTypeface(Typeface.create(tempRadioButton.getTypeface(), Typeface.NORMAL));
                }
                final RadioButton rb = (RadioButton) group.findViewById(checkedId);
                rb.setTypeface(Typeface.create(rb.getTypeface(), Typeface.BOLD));
                // Only the shot chart button shows the shot chart; any other checked id shows the
                // zone map.
                if (checkedId == R.id.shot_chart_radio_button) {
                    showShotChart();
                } else {
                    showZoneChart();
                }
            }
        });
    }

    /**
     * Formats the practice date as full month and two-digit day, then appends " PRACTICE" and
     * upper-cases it. For example, a timestamp on March 5 gives "MARCH 05 PRACTICE". The calendar
     * uses the device's default time zone.
     */
    private String getSinglePracticeTitle(long practiceStartTimeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(practiceStartTimeStamp));
        return new SimpleDateFormat("MMMM dd", Locale.US).format(calendar.getTime()).concat(" PRACTICE").toUpperCase(Locale.US);
    }

    /**
     * Opens the box score for this practice, passing its id and start time.
     */
    private void setListenerToAllStatsButton(final String practiceID, final long singlePracticeStartTimeStamp) {
        final View view = getView();
        if (view != null) {
            view.findViewById(R.id.statistic_practices_all_stats_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitchHelper.showNextFragment(PracticesStatisticFragment.this,
                            Fragment.instantiate(PracticesStatisticFragment.this.getContext(), PracticesBoxScore2x.class.getName(),
                                    PracticesBoxScore2x.createArguments(practiceID, singlePracticeStartTimeStamp)));
                }
            });
        }
    }

    /**
     * Opens the leaderboard through the parent fragment. The sort is the first entry of
     * leaderboard_sort_values, and the bundle uses this fragment's event type and range start.
     */
    private void setListenerToLeaderboardLayout(View view) {
        view.findViewById(R.id.leaderboard_go_forward_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sortByValue = PracticesStatisticFragment.this.getResources().getStringArray(R.array.leaderboard_sort_values)[0];
                Bundle leaderboardBundle = LeaderboardBundleFactory.createBundleForLeaderboard(PracticesStatisticFragment.this.eventType, PracticesStatisticFragment.this.startEventTime, true, sortByValue);
                Fragment statisticLeaderboardFragment = MainStatisticsFragment.newInstanceWithLeaderboardBundle(StatisticLeaderboard2x.class, leaderboardBundle);
                FragmentSwitchHelper.showNextFragment(PracticesStatisticFragment.this.getParentFragment(), statisticLeaderboardFragment);
            }
        });
    }

    private void showZoneChart() {
        showShotChartHideZoneMap(false);
    }

    private void showShotChart() {
        showShotChartHideZoneMap(true);
    }

    /**
     * The shot chart is shown opposite the zone map and its colour legend, so only one chart is
     * visible at a time.
     */
    private void showShotChartHideZoneMap(boolean isShotChart) {
        final View view = getView();
        if (view != null) {
            ViewUtils.changeVisibilityVisible(view, R.id.shot_chart_view, isShotChart);
            ViewUtils.changeVisibilityVisible(view, R.id.map_color_indicator, !isShotChart);
            ViewUtils.changeVisibilityVisible(view, R.id.statistic_practices_zone_map, !isShotChart);
        }
    }

    /**
     * Returns true only when the result reports available statistics. The caller uses this to
     * decide whether to add child fragments and load shots. A missing view skips filling but still
     * returns true.
     */
    private boolean fillStatsForPractices(StatisticPracticesMain practicesMainStatistic) {
        if (practicesMainStatistic.isStatisticAvailable()) {
            hideNoStatsEmptyView();
            final View view = getView();
            if (view != null) {
                fillCommonStatisticsBlock(view, practicesMainStatistic.getPlayerPracticesStats());
                setLeaderboardPercentage(view, practicesMainStatistic.getPlayerPracticesStats());
                setRank(view, practicesMainStatistic.practicesLeaderboardData);
            }
            return true;
        }

        return false;
    }

    /**
     * For each of "2pt%", "3pt%" and "FT%", builds leaderboard items for the current user's id and
     * takes the rank of the first item. An empty list leaves the rank at 0. For example, rank 3
     * passes 3 and its ordinal ending into the ranked-text string.
     */
    private void setRank(View view, PracticesLeaderboardData practicesLeaderboardData) {
        int selectedPlayerFor2pt = 0;
        List<LeaderboardItem2x> players2pt = LeaderboardValuesConverter.convertPracticeOverallIntoLeaderboardItem(practicesLeaderboardData.getShootingOverall(), "2pt%", practicesLeaderboardData.getPlayers(), Lookup.getInstance().lookup(Model2x.class).user.getUserID(getContext()));
        if (players2pt.size() != 0) {
            selectedPlayerFor2pt = players2pt.get(0).getRankInTeam();
        }

        int selectedPlayerFor3pt = 0;
        List<LeaderboardItem2x> players3pt = LeaderboardValuesConverter.convertPracticeOverallIntoLeaderboardItem(practicesLeaderboardData.getShootingOverall(), "3pt%", practicesLeaderboardData.getPlayers(), Lookup.getInstance().lookup(Model2x.class).user.getUserID(getContext()));
        if (players3pt.size() != 0) {
            selectedPlayerFor3pt = players3pt.get(0).getRankInTeam();
        }

        int selectedPlayerForFt = 0;
        List<LeaderboardItem2x> playersForFt = LeaderboardValuesConverter.convertPracticeOverallIntoLeaderboardItem(practicesLeaderboardData.getShootingOverall(), "FT%", practicesLeaderboardData.getPlayers(), Lookup.getInstance().lookup(Model2x.class).user.getUserID(getContext()));
        if (playersForFt.size() != 0) {
            selectedPlayerForFt = playersForFt.get(0).getRankInTeam();
        }

        ViewUtils.setText(view, R.id.team_leaderboard_note_for_2pt, getString(R.string.statistics_team_leaderboard_ranked_text, selectedPlayerFor2pt, FormatUtils.getEngOrdinalEnding(selectedPlayerFor2pt)));
        ViewUtils.setText(view, R.id.team_leaderboard_note_for_3pt, getString(R.string.statistics_team_leaderboard_ranked_text, selectedPlayerFor3pt, FormatUtils.getEngOrdinalEnding(selectedPlayerFor3pt)));
        ViewUtils.setText(view, R.id.team_leaderboard_note_for_ft, getString(R.string.statistics_team_leaderboard_ranked_text, selectedPlayerForFt, FormatUtils.getEngOrdinalEnding(selectedPlayerForFt)));
    }

    /**
     * Converts each whole-number percent to a 0-to-1 arc value through getLeaderboardPercentage,
     * for example 45 becomes 0.45.
     */
    private void setLeaderboardPercentage(View view, StatsData.CommonStats stats) {
        float progress_for_2pt = getLeaderboardPercentage(stats.get2ptPercent());
        ((ArcView) view.findViewById(R.id.team_leaderboard_arc_view_for_2pt)).setPercentage(progress_for_2pt);

        float progress_for_3pt = getLeaderboardPercentage(stats.get3ptPercent());
        ((ArcView) view.findViewById(R.id.team_leaderboard_arc_view_for_3pt)).setPercentage(progress_for_3pt);

        float progress_for_ft = getLeaderboardPercentage(stats.getFtPercent());
        ((ArcView) view.findViewById(R.id.team_leaderboard_arc_view_for_ft)).setPercentage(progress_for_ft);
    }

    /**
     * Single-practice stats fill only the common block; there are no leaderboard arcs or ranks in
     * this mode.
     */
    private void fillStatsForSinglePractice(PlayerStats playerStats) {
        final View view = getView();
        if (view != null) {
            fillCommonStatisticsBlock(view, playerStats);
        }
    }

    /**
     * Aggregate variant. Each percent is divided by 100 for its arc, and each made/attempt pair is
     * formatted with the div_num string.
     */
    private void fillCommonStatisticsBlock(View view, StatsData.CommonStats commonSTats) {
        ViewUtils.setText(view, R.id.shots_made, convertStatisticValueToStringWithRound(commonSTats.getTotalMakesValue()));
        ViewUtils.setText(view, R.id.attempts, convertStatisticValueToStringWithRound(commonSTats.getTotalAttemptsValue()));
        ((ArcView) view.findViewById(R.id.progress_bar_2pt)).setPercentage(commonSTats.get2ptPercent() / 100f);
        ViewUtils.setText(view, R.id.value_2pt, getString(R.string.div_num, commonSTats.getFg2Value(), commonSTats.getFga2Value()));
        ((ArcView) view.findViewById(R.id.progress_bar_3pt)).setPercentage(commonSTats.getFg3Percent() / 100f);
        ViewUtils.setText(view, R.id.value_3pt, getString(R.string.div_num, commonSTats.getFg3Value(), commonSTats.getFga3Value()));
        ((ArcView) view.findViewById(R.id.progress_bar_ft)).setPercentage(commonSTats.getFtPercent() / 100f);
        ViewUtils.setText(view, R.id.value_ft, getString(R.string.div_num, commonSTats.getFtValue(), commonSTats.getFtaValue()));
    }

    /**
     * Single-practice variant. Float counts are cast to int, which truncates (7.9 shows as 7),
     * while the totals are rounded through convertStatisticValueToStringWithRound.
     */
    private void fillCommonStatisticsBlock(View view, PlayerStats playerStats) {
        ViewUtils.setText(view, R.id.shots_made, convertStatisticValueToStringWithRound(playerStats.getTotalMakes()));
        ViewUtils.setText(view, R.id.attempts, convertStatisticValueToStringWithRound(playerStats.getTotalAttempts()));
        ((ArcView) view.findViewById(R.id.progress_bar_2pt)).setPercentage(playerStats.getTwoFieldGoalPercentage() / 100f);
        ViewUtils.setText(view, R.id.value_2pt, getString(R.string.div_num, (int) playerStats.getTwoFieldGoal(), (int) playerStats.getTwoFieldGoalAttempt()));
        ((ArcView) view.findViewById(R.id.progress_bar_3pt)).setPercentage(playerStats.getThreeFieldGoalPercentage() / 100f);
        ViewUtils.setText(view, R.id.value_3pt, getString(R.string.div_num, (int) playerStats.getFieldGoal3(), (int) playerStats.getFieldGoalAttempt3()));
        ((ArcView) view.findViewById(R.id.progress_bar_ft)).setPercentage(playerStats.getFreeThrowsPercentage() / 100f);
        ViewUtils.setText(view, R.id.value_ft, getString(R.string.div_num, (int) playerStats.getFreeThrows(), (int) playerStats.getFreeThrowAttempts()));
    }

    /**
     * Math.round on a float rounds half up: 12.5 becomes "13" and 12.4 becomes "12".
     */
    private String convertStatisticValueToStringWithRound(float floatValue) {
        return String.valueOf(Math.round(floatValue));
    }

    /**
     * Swaps the empty view for the scrolling content. The aggregate path calls it only when stats
     * are available; the single-practice path calls it on every success.
     */
    private void hideNoStatsEmptyView(){
        final View view = getView();
        if(view != null){
            ViewUtils.changeVisibility(view, R.id.practices_content_scroll_view, true);
            ViewUtils.changeVisibility(view, R.id.statistic_emty_view, false);
        }
    }

    /**
     * Integer division is avoided by casting first, so 73 gives 0.73 rather than 0.
     */
    private float getLeaderboardPercentage(int value) {
        return (float) value / 100f;
    }
}

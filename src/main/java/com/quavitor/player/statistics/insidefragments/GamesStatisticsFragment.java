/*
 * Shows a player's game statistics in one of two modes, chosen by whether the arguments carry a
 * non-empty game ID. Single-game mode loads one game's stats, shots, score and team icons.
 * Aggregate mode covers a time window: it adds a games-list child, loads summary stats with
 * leaderboard arcs and ranks, and loads shots for the plot, zone map and shot chart. onCreate
 * starts the loaders, while onViewCreated binds the chart views and toggles the layouts, so
 * drawing callbacks first check getView(). Court settings for both charts come from the team's
 * line type, which is loaded asynchronously, and a radio group switches between the two charts.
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

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.StatisticPlotView;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.model.GetShotsOperation;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.StatsDataRequest;
import com.quavitor.player.model.objects.GameCommonInfo;
import com.quavitor.player.model.objects.PlayerGameStats;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.model.objects.SingleGameStats;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.statistics.MainStatisticsFragment;
import com.quavitor.player.statistics.boxscore.GameBoxScore2x;
import com.quavitor.player.statistics.compare.CompareTeamWithPlayerFragment;
import com.quavitor.player.statistics.leaderboard.LeaderboardBundleFactory;
import com.quavitor.player.statistics.leaderboard.StatisticLeaderboard2x;
import com.quavitor.player.statistics.listfragments.StatisticGamesListFragment;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticPlotHelper;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.ShotChartCourtSettingsFactory;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ZoneMapCourtSettingsFactory;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

import java.util.ArrayList;
import java.util.List;

public class GamesStatisticsFragment extends Fragment {

    /**
     * Log tag used by every loader callback in this fragment.
     */
    private static final String TAG = GamesStatisticsFragment.class.getName();

    /**
     * Optional team ID argument; readers pass their own fallback (null, the cached team ID, or -1)
     * for when it is absent.
     */
    private static final BundleArgument<Long> ARG_TEAM_ID = new BundleArgument<>("KEY_TEAM_ID", Long.class);

    /**
     * Start and end of the statistics window, read from the arguments in onCreate; the end is
     * derived by the factory, with the start passed in as input.
     */
    private long startEventTime;
    private long endEventTime;
    /**
     * Event type from the arguments, used for plot points, the games list bundle, the compare
     * fragment and the leaderboard bundle.
     */
    private StatisticEventType eventType;
    /**
     * Assigned in onViewCreated; the code only reaches it after a getView() check or from
     * onViewCreated itself, when it is already set.
     */
    private ZoneMapView zoneMapView;
    private ImageView shotChartBackgroundView;

    /**
     * Single-game arguments without a team; loadSingleGameAndShots then falls back to the cached
     * team ID.
     */
    public static Bundle setupAsSingleGameFragment(String gameID) {
        return setupAsSingleGameFragment(gameID, null);
    }

    /**
     * The game ID goes under the SINGLE_GAME_ID key, which getGameID later reads to choose
     * single-game mode; teamID may be null.
     */
    public static Bundle setupAsSingleGameFragment(String gameID, Long teamID) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GamesBundleKey.SINGLE_GAME_ID.getKey(), gameID);
        ARG_TEAM_ID.put(bundle, teamID);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be null here; getGameID maps that case to an empty string so the mode
        // check below still works.
        Bundle arguments = getArguments();
        eventType = StatisticsBundleFactory.getEventType(arguments);
        startEventTime = StatisticsBundleFactory.getStartOfEventTime(arguments);
        endEventTime = StatisticsBundleFactory.getEndOfEventTime(arguments, startEventTime);
        String singleStatisticsGameID = getGameID(arguments);
        Context context = getContext();
        // An empty ID selects aggregate mode, which starts three things: the list child fragment,
        // the summary loader and the shots loader. Single-game mode uses one loader that returns
        // both stats and shots.
        if (!singleStatisticsGameID.isEmpty()) {
            loadSingleGameAndShots(context, singleStatisticsGameID);
        } else {
            addGamesListFragment();
            loadMainGamesStatistics(context);
            loadShotsForGames(context);
        }
    }

    /**
     * Bundle.getString with a default returns "" when the key is missing or holds null, so callers
     * never get null.
     */
    private String getGameID(Bundle arguments) {
        return arguments != null
                ? arguments.getString(GamesBundleKey.SINGLE_GAME_ID.getKey(), "")
                : "";
    }

    /**
     * A non-empty ID builds the compare fragment for that game, with the team ID or null. An empty
     * ID builds it for the time window and event type instead. replaceChild fills the same
     * container, so a second call replaces the earlier child.
     */
    private void addCompareWithTeamFragment(String gameID) {
        Fragment compareFragment = !gameID.isEmpty()
                ? CompareTeamWithPlayerFragment.createFor(getContext(), StatsDataRequest.SessionType.GAME, gameID, ARG_TEAM_ID.get(this, null))
                : CompareTeamWithPlayerFragment.createFor(getContext(), StatsDataRequest.SessionType.GAME, startEventTime, eventType, null);
        FragmentSwitchHelper.replaceChild(this, R.id.statistic_games_compare_container, compareFragment);
    }

    private void addGamesListFragment() {
        // The list gets only the event type and start time, not endEventTime.
        Fragment listFragment = Fragment.instantiate(getContext(), StatisticGamesListFragment.class.getName(),
                StatisticsBundleFactory.createBundleForStatistics(eventType, startEventTime));
        FragmentSwitchHelper.replaceChild(this, R.id.statistic_games_items_container, listFragment);
    }

    /**
     * Runs under the MAIN_OPERATION loader ID. On success it fills the summary, adds the compare
     * fragment and stops the loading indicator. On failure it shows the empty view, stops the
     * indicator and reports the error to the user.
     */
    private void loadMainGamesStatistics(Context context) {
        StatisticModel.GetGamesMainStatisticOperation operation =
                new StatisticModel.GetGamesMainStatisticOperation(startEventTime, endEventTime);
        // initLoader reuses an existing loader with the same ID, so a recreated fragment
        // reattaches to the running or finished operation instead of starting a new one.
        getLoaderManager().initLoader(GamesLoaderKeys.MAIN_OPERATION.getLoaderId(), null,
                new DataLoadOperationCallBack<PlayerStats>(context, operation) {
                    @Override
                    public void onOperationSuccess(PlayerStats stats) {
                        Log.d(TAG, "General statistic [games] has been loaded: " + stats.toString());
                        fillStatsForGames(stats);
                        // The compare fragment is added only after the summary loads, so a failed
                        // load leaves its container empty.
                        addCompareWithTeamFragment("");
                        LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.games_loading_indicator);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        Log.d(TAG, "Can't load general statistic for games: ", throwable);
                        showNoStatsEmptyView();
                        LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.games_loading_indicator);
                        ExceptionsHandler.handleUserAwareExceptionNew(GamesStatisticsFragment.this.getContext(), throwable, "Can't load games statistics for player: ");
                    }
                });
    }

    /**
     * Requests shots for the cached team ID within the same window. This loader never touches the
     * loading indicator or the empty view; the main-operation callbacks alone control them.
     */
    private void loadShotsForGames(Context context) {
        GetShotsOperation shotsOperation = GetShotsOperation.createForGames(StatisticModel.getCachedTeamId(context), startEventTime, endEventTime);
        getLoaderManager().initLoader(GamesLoaderKeys.GAMES_SHOT_OPERATION.getLoaderId(), null,
                new DataLoadOperationCallBack<List<ShotChartView.Shot>>(context, shotsOperation) {
                    @Override
                    public void onOperationSuccess(List<ShotChartView.Shot> result) {
                        Log.d(TAG, "Shots for games was loaded.");
                        // The same shot list feeds the time plot and both court charts.
                        fillStatsChart(result);
                        displayLoadedShots(result);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        Log.e(TAG, "Shots loading for games stopped with error : ", throwable);
                        ExceptionsHandler.handleUserAwareExceptionNew(GamesStatisticsFragment.this.getContext(), throwable, "Can't load games statistics for player: ");
                    }
                });
    }

    private void loadSingleGameAndShots(Context context, final String singleStatisticsGameID) {
        // The team comes from the argument, or from the cached team ID when the argument is
        // absent.
        StatisticModel.GetSingleStatisticGameOperation operation =
                new StatisticModel.GetSingleStatisticGameOperation(singleStatisticsGameID, ARG_TEAM_ID.get(this, StatisticModel.getCachedTeamId(getContext())));
        getLoaderManager().initLoader(GamesLoaderKeys.SINGLE_GAME_OPERATION.getLoaderId(), null,
                new DataLoadOperationCallBack<SingleGameStats>(context, operation) {
                    @Override
                    public void onOperationSuccess(SingleGameStats stats) {
                        PlayerGameStats playerGameStats = stats.getPlayerGameStats();
                        // In this mode only the maps receive shots; the statistic plot is never
                        // filled.
                        displayLoadedShots(playerGameStats.getPlayerShots());
                        addCompareWithTeamFragment(singleStatisticsGameID);
                        final GameCommonInfo gameCommonInfo = playerGameStats.getGameCommonInfo();
                        // The box-score button needs the game's common info, so it is wired only
                        // after a successful load.
                        setListenerToAllStartButton(gameCommonInfo);
                        fillStatsForSingleGame(gameCommonInfo, playerGameStats.getPlayerStats(), stats);
                        LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.games_loading_indicator);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        Log.d(TAG, "Can't load statistic for single game: ", throwable);
                        showNoStatsEmptyView();
                        LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.games_loading_indicator);
                        ExceptionsHandler.handleUserAwareExceptionNew(GamesStatisticsFragment.this.getContext(), throwable, "Can't load games statistics for player: ");
                    }
                });
    }

    private void displayLoadedShots(List<ShotChartView.Shot> shots) {
        // If the view is gone (for example after onDestroyView), the shots are dropped; when it
        // exists, zoneMapView has already been set in onViewCreated.
        View view = getView();
        if (view != null) {
            zoneMapView.displayShotsData(shots);
            ShotChartView shotMapView = (ShotChartView) view.findViewById(R.id.statistic_games_shot_count_map);
            shotMapView.setChartSize(14760);
            shotMapView.setShots(shots);
        }
    }

    /**
     * Skips a null result or a missing view. Chart points are built on the calling thread, and
     * setData is queued with post so it runs in a later pass of the view's message queue.
     */
    private void fillStatsChart(final List<ShotChartView.Shot> result) {
        View view = getView();
        if (result != null && view != null) {
            final StatisticPlotView plotView = (StatisticPlotView) view.findViewById(R.id.statistic_plot_view);
            final ArrayList points = StatisticPlotHelper.makeChartPointsForShots(eventType, result);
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
        // Inflated without a parent, so the layout is not attached to the container here; the
        // fragment framework adds the returned view.
        return inflater.inflate(R.layout.games_statistics_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both chart views are cached here for the asynchronous callbacks (shots, line type) that
        // use them later.
        zoneMapView = ((ZoneMapView) view.findViewById(R.id.statistic_games_zone_map));
        shotChartBackgroundView = (ImageView) view.findViewById(R.id.shot_chart_image_view);

        // Mode is recomputed from the arguments, matching the branch taken in onCreate.
        String gameID = getGameID(getArguments());
        boolean hasGameID = !gameID.isEmpty();

        TitleHelper.ensureTitle(this, R.string.statistics_games_main_title);
        // The leaderboard and history blocks appear only in aggregate mode; the single-game header
        // and the box-score icon appear only in single-game mode.
        ViewUtils.changeVisibility(view, R.id.team_leaderboard, !hasGameID);
        ViewUtils.changeVisibility(view, R.id.single_game_layout, hasGameID);
        ViewUtils.changeVisibility(view, R.id.statistic_history_block, !hasGameID);
        ViewUtils.changeVisibility(view, R.id.statistic_games_all_stats_icon_container, hasGameID);
        // The zone map is the default chart; the switcher listener is attached afterwards, so this
        // first call does not come from it.
        showZoneChart();
        setCheckedListenerOnModeSwitcher(view);
        // Started for both modes and stopped by the success or failure callback of the main or
        // single-game loader.
        LoadingIndicator.startSpecifiedLoadingIndicator(view, R.id.games_loading_indicator);
        if (!hasGameID) {
            setListenerToLeaderboardLayout(view);
        }

        // Runs last so that both chart view fields are assigned before its callback can call
        // setLineType.
        initLineType();
    }

    private void initLineType() {
        // -1 marks "no team argument"; the first managed team then replaces it. With no managed
        // teams the request is still made with -1.
        long teamID = ARG_TEAM_ID.get(this, -1l);

        SessionRepository repository = SessionRepository.getInstance();

        if(teamID == -1) {
            List<ManagedTeam> managedTeams = repository.getManagedTeams();

            if(managedTeams != null && managedTeams.size() > 0) {
                teamID = managedTeams.get(0).getTeamId();
            }
        }

        // A failed lookup is ignored, so both charts keep their default court settings.
        repository.loadTeamById(String.valueOf(teamID), new SessionRepository.Callback() {
            @Override
            public void onSuccess(TeamInfo team) {
                setLineType(team.getLineType());
            }

            @Override
            public void onFailure(String errorMsg) { }
        });
    }

    private void setLineType(String lineType) {
        // Each factory may return null for a line type it does not map; each chart is updated on
        // its own, so one may change while the other keeps its default.
        ZoneMapView.CourtSettings settings = new ZoneMapCourtSettingsFactory().getCourtSettings(lineType);

        if(settings != null) {
            zoneMapView.setCourtSettings(settings);
        }

        ShotChartView.CourtSettings courtSettings = new ShotChartCourtSettingsFactory().getCourtSettings(lineType);
        if(courtSettings != null) {
            // The shot chart's court is drawn by a separate background ImageView, not by
            // ShotChartView itself.
            shotChartBackgroundView.setImageResource(courtSettings.getCourtDrawableId());
        }
    }

    private void setCheckedListenerOnModeSwitcher(View view) {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chart_mode_switcher);
        // Every child of the group is cast to RadioButton, so adding any other child view to
        // chart_mode_switcher would throw a ClassCastException here.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // change normal (off state) font on all buttons
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton)group.getChildAt(i);
                    // Typeface.create with the current typeface keeps its family and changes only
                    // the style.
                    radioButton.setTypeface(Typeface.create(radioButton.getTypeface(), Typeface.NORMAL));
                }
                // change to bold (on state) font on clicked button
                RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);
                selectedRadioButton.setTypeface(Typeface.create(selectedRadioButton.getTypeface(), Typeface.BOLD));

                // Any checked ID other than the shot chart button shows the zone map.
                if (checkedId == R.id.shot_chart_radio_button) {
                    showShotChart();
                } else { // zone-map selected
                    showZoneChart();
                }
            }
        });
    }

    /**
     * Called only from the single-game success callback; the icon's visibility was already limited
     * to that mode in onViewCreated.
     */
    private void setListenerToAllStartButton(final GameCommonInfo gameCommonInfo) {
        View view = getView();
        if (view != null) {
            View startAllStatisticsView = view.findViewById(R.id.statistic_games_all_stats_icon);
            startAllStatisticsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box score is built only from the captured game info, not from the game
                    // ID argument.
                    Fragment nextFragment = Fragment.instantiate(getContext(), GameBoxScore2x.class.getName(),
                            GameBoxScore2x.createArguments(gameCommonInfo));
                    FragmentSwitchHelper.showNextFragment(GamesStatisticsFragment.this, nextFragment);
                }
            });
        }
    }

    /**
     * Wired only in aggregate mode; the leaderboard opens sorted by the first value of the
     * leaderboard_sort_values array.
     */
    private void setListenerToLeaderboardLayout(View view) {
        View goForwardLayout = view.findViewById(R.id.leaderboard_go_forward_layout);
        goForwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] sortValues = getResources().getStringArray(R.array.leaderboard_sort_values);

                Fragment leaderboardFragment = MainStatisticsFragment.newInstanceWithLeaderboardBundle(
                        StatisticLeaderboard2x.class, LeaderboardBundleFactory.createBundleForLeaderboard(eventType, startEventTime, false, sortValues[0]));
                // Navigation goes through the parent fragment, not this child, so the leaderboard
                // is shown at the parent's level.
                FragmentSwitchHelper.showNextFragment(getParentFragment(), leaderboardFragment);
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
     * Exactly one of the shot chart and the zone map is made visible; with no view the call does
     * nothing.
     */
    private void showShotChartHideZoneMap(boolean showChart) {
        View view = getView();
        if (view != null) {
            ViewUtils.changeVisibilityVisible(view, R.id.shot_chart_view, showChart);
            ViewUtils.changeVisibilityVisible(view, R.id.statistic_games_zone_map, !showChart);
        }
    }

    private void fillStatsForGames(PlayerStats playerStats) {
        View parentView = getView();
        // Uninitialized stats show the empty view. A missing view also takes that branch, but
        // showNoStatsEmptyView then does nothing.
        if (playerStats.isInitialized() && parentView != null) {
            fillCommonStatisticsBlock(parentView, playerStats);
            setLeaderboardPercentage(parentView, playerStats);
            setRank(parentView, playerStats);
        } else {
            showNoStatsEmptyView();
        }
    }

    /**
     * Each percentage is divided by 100 before reaching its arc; for example, a two-point value of
     * 45.5 becomes 0.455.
     */
    private void setLeaderboardPercentage(View view, PlayerStats playerStats) {
        float twoPointPercentage = getLeaderboardPercentage(playerStats.getTwoFieldGoalPercentage());
        ArcView twoPointArcView = (ArcView) view.findViewById(R.id.team_leaderboard_arc_view_for_2pt);
        twoPointArcView.setPercentage(twoPointPercentage);

        float threePointPercentage = getLeaderboardPercentage(playerStats.getThreeFieldGoalPercentage());
        ArcView threePointArcView = (ArcView) view.findViewById(R.id.team_leaderboard_arc_view_for_3pt);
        threePointArcView.setPercentage(threePointPercentage);

        float freeThrowPercentage = getLeaderboardPercentage(playerStats.getFreeThrowsPercentage());
        ArcView freeThrowArcView = (ArcView) view.findViewById(R.id.team_leaderboard_arc_view_for_ft);
        freeThrowArcView.setPercentage(freeThrowPercentage);
    }

    private void setRank(View view, PlayerStats playerStats) {
        int freeThrowRank = playerStats.getFreeThrowRank();
        int twoPointRank = playerStats.getTwoFieldGoalRank();
        int threePointRank = playerStats.getThreeFieldGoalRank();

        // Each note formats the rank and its English ordinal ending into the same ranked-text
        // string resource.
        ViewUtils.setText(view, R.id.team_leaderboard_note_for_ft, getString(R.string.statistics_team_leaderboard_ranked_text,
                freeThrowRank, FormatUtils.getEngOrdinalEnding(freeThrowRank)));
        ViewUtils.setText(view, R.id.team_leaderboard_note_for_2pt, getString(R.string.statistics_team_leaderboard_ranked_text,
                twoPointRank, FormatUtils.getEngOrdinalEnding(twoPointRank)));
        ViewUtils.setText(view, R.id.team_leaderboard_note_for_3pt, getString(R.string.statistics_team_leaderboard_ranked_text,
                threePointRank, FormatUtils.getEngOrdinalEnding(threePointRank)));
    }

    private void fillStatsForSingleGame(GameCommonInfo gameCommonInfo, PlayerStats playerStats, SingleGameStats stats) {
        View fragmentView = getView();
        // The callback can arrive after the view is destroyed; in that case nothing is filled.
        if (fragmentView == null) return;

        ViewUtils.setText(fragmentView, R.id.fist_team_name, gameCommonInfo.getPlayerTeamName());
        ViewUtils.setText(fragmentView, R.id.second_team_name, gameCommonInfo.getOpponentTeamName());
        ViewUtils.setText(fragmentView, R.id.first_team_score, String.valueOf(gameCommonInfo.getPlayerTeamScore()));
        ViewUtils.setText(fragmentView, R.id.second_team_score, String.valueOf(gameCommonInfo.getOpponentTeamScore()));

        // The boolean picks the player's or the opponent's team info for each icon slot.
        loadTeamIcon(stats, true, fragmentView, R.id.first_team_icon);
        loadTeamIcon(stats, false, fragmentView, R.id.second_team_icon);

        fillCommonStatisticsBlock(fragmentView, playerStats);
    }

    private void loadTeamIcon(SingleGameStats stats, boolean loadPlayerTeam, View fragmentView, int imageViewID) {
        TeamInfo teamInfo = loadPlayerTeam ? stats.getPlayerTeamInfo() : stats.getOpponentTeamInfo();
        // Missing team info leaves the ImageView unchanged.
        if (teamInfo != null) {
            // The Glide request is bound to this fragment's lifecycle, loaded as a bitmap and
            // rounded with a grey transformation; on failure team_icon is shown.
            DrawableTypeRequest<String> loadTeamImage = Glide.with(this).load(teamInfo.getImagePath());
            BitmapTypeRequest<String> asBitmap = loadTeamImage.asBitmap();
            ImageDownloadHelper.enableCache(0, asBitmap);
            asBitmap.error(R.drawable.team_icon)
                    .transform(new BitmapTransformation[]{new ImageDownloadHelper.RoundBitmapTransformation(getContext(), R.color.grey)})
                    .into(((ImageView) fragmentView.findViewById(imageViewID)));
        }
    }

    /**
     * Integer field goals and attempts go straight to calculateShotsPrc, whose result is divided
     * by 100 for the arc; for example, a returned 50 becomes 0.5.
     */
    private void fillCommonStatisticsBlock(View view, StatsData.CommonStats playerStats) {
        ViewUtils.setText(view, R.id.statistic_games_reb, convertStatisticValueToStringWithRound(playerStats.getRebValue()));
        ViewUtils.setText(view, R.id.statistic_games_ast, convertStatisticValueToStringWithRound(playerStats.getAstValue()));
        ViewUtils.setText(view, R.id.statistic_games_pts, convertStatisticValueToStringWithRound(playerStats.getPtsValue()));
        ViewUtils.setText(view, R.id.statistic_games_stl, convertStatisticValueToStringWithRound(playerStats.getStlValue()));
        ViewUtils.setText(view, R.id.games_field_goals, convertStatisticValueToStringWithRound(playerStats.getFgValue()));
        ViewUtils.setText(view, R.id.games_field_goal_attempts, convertStatisticValueToStringWithRound(playerStats.getFgaValue()));

        float arcViewPercentage =
                QuaviTorCalculator.calculateShotsPrc(playerStats.getFgValue(), playerStats.getFgaValue()) / 100.0F;
        ArcView fieldGoalArcView = (ArcView) view.findViewById(R.id.statistic_games_arc_view);
        fieldGoalArcView.setPercentage(arcViewPercentage);
    }

    /**
     * Uninitialized stats are skipped without clearing anything, so the texts keep their layout or
     * earlier values.
     */
    private void fillCommonStatisticsBlock(View view, PlayerStats playerStats) {
        if (playerStats.isInitialized()) {
            ViewUtils.setText(view, R.id.statistic_games_reb, convertStatisticValueToStringWithRound(playerStats.getRebound()));
            ViewUtils.setText(view, R.id.statistic_games_ast, convertStatisticValueToStringWithRound(playerStats.getAssist()));
            ViewUtils.setText(view, R.id.statistic_games_pts, convertStatisticValueToStringWithRound(playerStats.getPoints()));
            ViewUtils.setText(view, R.id.statistic_games_stl, convertStatisticValueToStringWithRound(playerStats.getSteel()));
            ViewUtils.setText(view, R.id.games_field_goals, convertStatisticValueToStringWithRound(playerStats.getFieldGoal()));
            ViewUtils.setText(view, R.id.games_field_goal_attempts, convertStatisticValueToStringWithRound(playerStats.getFieldGoalAttempt()));

            // Float totals are truncated to int before the percentage is calculated; for example,
            // 4.7 made and 9.9 attempted become 4 and 9.
            float arcViewPercentage = QuaviTorCalculator.calculateShotsPrc((int) playerStats.getFieldGoal(), (int) playerStats.getFieldGoalAttempt()) / 100.0F;
            ArcView fieldGoalArcView = (ArcView) view.findViewById(R.id.statistic_games_arc_view);
            fieldGoalArcView.setPercentage(arcViewPercentage);
        }
    }

    /**
     * Math.round on a float rounds half up to an int: 2.5 gives "3", 2.4 gives "2", and -2.5 gives
     * "-2".
     */
    private String convertStatisticValueToStringWithRound(float value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * Hides the whole content scroll view and shows the empty-state view in its place; does
     * nothing without a view.
     */
    private void showNoStatsEmptyView() {
        View view = getView();
        if (view != null) {
            ViewUtils.changeVisibility(view, R.id.games_content_scroll_view, false);
            ViewUtils.changeVisibility(view, R.id.statistic_emty_view, true);
        }
    }

    /**
     * Builds a single-game instance with the same arguments as setupAsSingleGameFragment(gameID,
     * teamID).
     */
    public static GamesStatisticsFragment createFor(String gameID, Long teamID){
        GamesStatisticsFragment instance = new GamesStatisticsFragment();
        instance.setArguments(setupAsSingleGameFragment(gameID, teamID));
        return instance;
    }

    /**
     * Bundle keys private to this fragment; the enum keeps the single-game key identical between
     * the writer and getGameID.
     */
    private enum GamesBundleKey {

        SINGLE_GAME_ID("SINGLE_GAME_ID");

        private String key;

        GamesBundleKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Each loader needs a distinct ID within this fragment's LoaderManager; a shared ID would make
     * initLoader return another operation's loader.
     */
    private enum GamesLoaderKeys {

        MAIN_OPERATION(0),
        SINGLE_GAME_OPERATION(1),
        GAMES_SHOT_OPERATION(2);

        private int loaderId;

        GamesLoaderKeys(int loaderId) {
            this.loaderId = loaderId;
        }

        public int getLoaderId() {
            return loaderId;
        }
    }

    /**
     * Converts a 0-100 value to a fraction; for example, 37 gives 0.37.
     */
    private float getLeaderboardPercentage(float percentValue) {
        return percentValue / 100;
    }

}

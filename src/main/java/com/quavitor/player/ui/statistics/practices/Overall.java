/*
 * Shows one player's averages next to team averages, ranks, best-hustle and top-scorer players,
 * and a zone map or shot chart, for one team over a trailing period, in either practices or games
 * mode. Setup issues the managed-teams API request and then reads the user's teams from the local
 * content provider into a spinner. Picking a team, first row 0 and then any later pick, starts a
 * load chain. That chain fetches the team's players into the shared static players map. In games
 * mode it then counts completed games in the window before requesting the range score; in
 * practices mode it requests the score directly, and the response fills the views. Shots load in
 * parallel through a loader, and the team's line type picks the court drawings.
 */
package com.quavitor.player.ui.statistics.practices;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.requests.GetPlayerTeamsManagedRequest;
import com.quavitor.player.network.api.requests.GetTeamPlayersRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.network.team.games.Completed;
import com.quavitor.player.network.team.stats.GamesRangeScore;
import com.quavitor.player.network.team.stats.PracticesRangeScore;
import com.quavitor.player.obj.GameCompletedItem;
import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.GamesStat;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticesOverall;
import com.quavitor.player.obj.PracticesStat;
import com.quavitor.player.obj.PracticesStatsData;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.statistics.StatPeriodType;
import com.quavitor.player.ui.statistics.TeamsCursorAdapter;
import com.quavitor.player.ui.statistics.games.GameLeaderBoard;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ShotChartCourtSettingsFactory;
import com.quavitor.player.utils.ZoneMapCourtSettingsFactory;
import com.quavitor.player.utils.log.Log;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Show practices or games overall data for the team and the current player in given date range
 */
public class Overall extends STAPIFragment {

    /**
     * Bundle key for the ViewMode value, read back with getSerializable in onViewCreated.
     */
    private static final String ARG_MODE = "ARG_MODE";
    /**
     * Bundle key for the period length in milliseconds that createArgs computes; the value is a
     * duration, not a timestamp.
     */
    public static final String ARG_PERIOD = "ARG_PERIOD";
    /**
     * Request IDs that onAPICallSucceeded and onAPICallFailed use to tell the players request
     * apart from the managed-teams request.
     */
    private static final int REQUEST_GET_PLAYERS = 22;
    private static final int REQUEST_RELOAD_USER_TEAMS = 21;
    public static final String TAG = Overall.class.getSimpleName();

    /**
     * Loader ID for the team-filter cursor; loaderCallback only acts on this ID.
     */
    private static final int LOADER_LOAD_TEAM_FILTER = 2;
    /**
     * Backs the teams spinner; its item IDs become teamId, and loaderCallback swaps its cursor in
     * and out.
     */
    private TeamsCursorAdapter teamFilterAdapter;

    /**
     * Team whose data is shown, taken from the spinner's item ID. initLineType treats -1 as no
     * team and falls back to the first managed team.
     */
    private long teamId;
    /**
     * Period length in milliseconds from ARG_PERIOD. The overall and game-count windows end at the
     * next local midnight and start this much earlier, while the shots window ends at the current
     * time.
     */
    private long from;
    /**
     * Counts spinner selection callbacks so that the first one can be skipped.
     */
    private int check = 0;
    /**
     * Root view saved in onViewCreated; the populate methods look up their widgets through it on
     * every call.
     */
    private View view;
    /**
     * Loads the current user's rows from the player-team table, sorted by team name, into the
     * spinner. onLoadFinished then starts the data load for the first team or shows the empty
     * state.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Any other ID yields null, so only LOADER_LOAD_TEAM_FILTER produces a loader.
            if (id == LOADER_LOAD_TEAM_FILTER) {
                CursorLoader teamFilterCursorLoader = new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class),
                        new String[]{"_id", "SYSTEM_ID", "TEAM_NAME"},
                        "USER_ID = ? ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                        "TEAM_NAME ASC ");

                return teamFilterCursorLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_LOAD_TEAM_FILTER) {
                teamFilterAdapter.swapCursor(data);
                // With at least one team, row 0 is selected and its ID becomes teamId. The spinner
                // listener skips its first callback, so the load started here is the one that
                // covers this first team.
                if (data.getCount() > 0) {
                    teams.setSelection(0);
                    teams.setVisibility(View.VISIBLE);
                    teamId = teamFilterAdapter.getItemId(0);

                    setEmptyState(false);
                    // The load chain uses the activity, the API manager and the loader manager, so
                    // it runs only while the fragment is attached.
                    if (isAdded() && getActivity() != null) {
                        getAll();

                        shotChart.getSize(Overall.this.teamId, errorListener);
                        // Court drawings are picked for the same team that the data load uses.
                        initLineType();
                    }

                } else {
                    // With no teams, the spinner is hidden and only the mode-specific empty text
                    // shows.
                    teams.setVisibility(View.GONE);
                    setEmptyState(true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_LOAD_TEAM_FILTER) {
                // This is called when the last Cursor provided to onLoadFinished()
                // above is about to be closed.  We need to make sure we are no
                // longer using it.
                teamFilterAdapter.swapCursor(null);
            }
        }
    };
    private Spinner teams;
    private TextView emptyText;
    private View mainLayout;
    private ProgressBar shotsDataLoadingProgress;
    /**
     * Chosen by the ARG_MODE argument; a null value takes the practices side of every mode check
     * except the leaderboard button, which opens GameLeaderBoard for anything other than
     * MODE_PRACTICES.
     */
    private ViewMode viewMode;
    /**
     * Completed games counted by the last games load and handed to GameLeaderBoard; it stays 1
     * until a load sets it, and practices loads set it to -1.
     */
    private int gamesInPeriod = 1;
    private ZoneMapView zoneMap;
    private ShotChartView shotChart;
    private ImageView shotChartBackgroundView;

    /**
     * Player info keyed by user ID. Because the field is static, every Overall instance shares it.
     * It is cleared and refilled on each players response and read by the best-hustle and MVP
     * lookups.
     */
    public static LongSparseArray<Player.Info> players = new LongSparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practices_overall, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Without arguments, from stays 0 and viewMode stays null, which takes the practices
        // branch of the layout check below.
        if (getArguments() != null) {
            from = getArguments().getLong(ARG_PERIOD);
            viewMode = (ViewMode) getArguments().getSerializable(ARG_MODE);
            Log.d(TAG, getLogString());
        }

        TextView averagesLbl;

        this.view = view;

        // setEmptyState toggles between these two views.
        this.mainLayout = view.findViewById(R.id.main_scroll);
        this.emptyText = (TextView) view.findViewById(R.id.empty_message);

        TextView stlLbl = (TextView) view.findViewById(R.id.stl_text_label);

        averagesLbl = (TextView) view.findViewById(R.id.averages_lbl);
        ViewGroup bottomProgressLayout = (ViewGroup) view.findViewById(R.id.bottom_progress_layout);
        // Games mode inflates its own bottom progress block and relabels its six labels with the
        // per-game strings. Practices mode adds the other block with its labels unchanged.
        if (viewMode == ViewMode.MODE_GAMES) {
            View bottomPogressBars = View.inflate(getContext(), R.layout.overall_games__block_bottom_progressbars, null);

            TextView distLbl = (TextView) bottomPogressBars.findViewById(R.id.dist_label);
            TextView stlLabel = (TextView) bottomPogressBars.findViewById(R.id.stl_label);
            TextView toLabel = (TextView) bottomPogressBars.findViewById(R.id.to_label);
            TextView ptsLabel = (TextView) bottomPogressBars.findViewById(R.id.pts_label);
            TextView rebLabel = (TextView) bottomPogressBars.findViewById(R.id.reb_label);
            TextView astLabel = (TextView) bottomPogressBars.findViewById(R.id.ast_label);

            distLbl.setText(R.string.dist_g_g_label);
            stlLabel.setText(R.string.stl_g_g_label);
            toLabel.setText(R.string.to_g_g_label);
            ptsLabel.setText(R.string.pts_g_g_label);
            rebLabel.setText(R.string.reb_g_g_label);
            astLabel.setText(R.string.ast_g_g_label);

            bottomProgressLayout.addView(bottomPogressBars);
            averagesLbl.setText(R.string.games_averages);

            stlLbl.setText(R.string.stl);
        } else {
            averagesLbl.setText(R.string.scrimmage_averages);
            stlLbl.setText(R.string.stl_p);
            View bottomProgressBars = View.inflate(getContext(), R.layout.overall_block_bottom_progressbars, null);

            bottomProgressLayout.addView(bottomProgressBars);
        }

        // Visible while shots load; only a successful shot list hides it again.
        shotsDataLoadingProgress = (ProgressBar) view.findViewById(R.id.progress);

        teamFilterAdapter = new TeamsCursorAdapter(getActivity(), "TEAM_NAME", "SYSTEM_ID");
        teams = (Spinner) view.findViewById(R.id.teams_filter);
        teams.setAdapter(teamFilterAdapter);
        teams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the second and later selections reload; the first callback is skipped
                // because onLoadFinished has already started the load for row 0. A later pick
                // reruns getAll, so the players map, overall data and shots all follow the new
                // teamId.
                check++;
                if (check > 1) {
                    teamId = teamFilterAdapter.getItemId(position);
                    setEmptyState(false);
                    if (isAdded() && getActivity() != null) {
                        getAll();


                        shotChart.getSize(Overall.this.teamId, errorListener);
                        initLineType();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the leaderboard for the same team and period. Games mode also passes
        // gamesInPeriod, so the leaderboard gets the count from the last completed-games load.
        view.findViewById(R.id.leaderboard_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == ViewMode.MODE_PRACTICES) {
                    new FragmentContainerActivity.Builder(getContext(), LeaderBoard.class)
                            .setActivityTitle(getString(R.string.team_leaderboard))
                            .setFragmentArguments(LeaderBoard.createArgs(from, teamId))
                            .startActivity();
                } else {
                    new FragmentContainerActivity.Builder(getContext(), GameLeaderBoard.class)
                            .setActivityTitle(getString(R.string.team_leaderboard))
                            .setFragmentArguments(GameLeaderBoard.createArgs(from, teamId, gamesInPeriod))
                            .startActivity();
                }
            }
        });

        RadioGroup group = (RadioGroup) view.findViewById(R.id.overall_charts_radio);
        zoneMap = (ZoneMapView) view.findViewById(R.id.zone_map);
        View shotChartView = view.findViewById(R.id.shot_chart_view);
        shotChart = view.findViewById(R.id.shot_chart);
        shotChartBackgroundView = view.findViewById(R.id.shot_chart_image_view);


        // Switches between the zone map and the shot chart. INVISIBLE rather than GONE keeps both
        // views taking layout space, so the toggle does not shift the layout.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.zone_map_radio_btn) {
                    zoneMap.setVisibility(View.VISIBLE);
                    shotChartView.setVisibility(View.INVISIBLE);
                } else {
                    shotChartView.setVisibility(View.VISIBLE);
                    zoneMap.setVisibility(View.INVISIBLE);
                }
            }
        });

        ((TextView) view.findViewById(R.id.zone_map_points)).setText(getString(R.string.zone_map_points_label, 0, 0));

        // Starts the chain. Success and failure of this request both open the team-filter loader
        // in the API callbacks, so the spinner fills from local rows even if the request fails.
        getAPICallManager().callAPIRequest(REQUEST_RELOAD_USER_TEAMS, GetPlayerTeamsManagedRequest.class,
                GetPlayerTeamsManagedRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    /**
     * Chooses the court drawings from the team's line type. A teamId of -1 falls back to the first
     * managed team from SessionRepository, if there is one. The team is then loaded by ID, and
     * only a successful load changes the court settings.
     */
    private void initLineType() {
        SessionRepository sessionRepository = SessionRepository.getInstance();

        if (teamId == -1) {
            List<ManagedTeam> managedTeams = sessionRepository.getManagedTeams();

            if (managedTeams != null && managedTeams.size() > 0) {
                teamId = managedTeams.get(0).getTeamId();
            }
        }

        sessionRepository.loadTeamById(String.valueOf(teamId), new SessionRepository.Callback() {
            @Override
            public void onSuccess(@NonNull TeamInfo data) {
                setLineType(data.getLineType());
            }

            @Override
            public void onFailure(@NonNull String error) {

            }
        });
    }

    /**
     * Each factory maps the line type to settings, and a null result leaves that view's current
     * court unchanged. The zone map takes the whole settings object, while the shot chart side
     * only gets its background drawable.
     */
    private void setLineType(@NonNull String lineType) {
        ZoneMapCourtSettingsFactory zoneMapCourtSettingsFactory = new ZoneMapCourtSettingsFactory();

        ZoneMapView.CourtSettings zoneMapCourtSettings = zoneMapCourtSettingsFactory.getCourtSettings(lineType);

        if (zoneMapCourtSettings != null) {
            zoneMap.setCourtSettings(zoneMapCourtSettings);
        }

        ShotChartCourtSettingsFactory shotChartCourtSettingsFactory = new ShotChartCourtSettingsFactory();

        ShotChartView.CourtSettings shotChartCourtSettings = shotChartCourtSettingsFactory.getCourtSettings(lineType);

        if (shotChartCourtSettings != null) {
            shotChartBackgroundView.setImageResource(shotChartCourtSettings.getCourtDrawableId());
        }
    }

    /**
     * Converts the period to whole days for logging; toDays truncates, so 7 days plus a few
     * milliseconds logs as 7.
     */
    private String getLogString() {
        return "duration: " + TimeUnit.MILLISECONDS.toDays(from) + ", view mode: " + viewMode.toString();
    }

    /**
     * The empty text is set on every call, so it always matches the current mode.
     */
    private void setEmptyState(boolean isEmpty) {
        mainLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setText(viewMode == ViewMode.MODE_GAMES ? R.string.games_empty_text : R.string.practices_empty_text);
    }

    /**
     * Fills the games view. The user's per-game numbers come from their totals divided by
     * duration, the completed-game count. A missing user stat or a count of zero or less shows the
     * empty state instead. The best-hustle and MVP sections below run in either case.
     */
    private void populateGames(GamesOverall data, int duration) {

        GamesStat stat = data.getStats(STSharedPreferences.getInstance(getActivity()).getUserID());

        if (stat == null || duration <= 0) {

            setEmptyState(true);

        } else {
            // Per-game averages over duration games, built from the user's own totals. The bar
            // values further down divide with integers, so for example 25 points over 3 games sets
            // progress 8.
            StatsData.CommonStats totalStats = stat.totalStats.getAverageStats(duration);

            //CommonStats values

            final TextView ptsLbl = (TextView) view.findViewById(R.id.pts_score_label);
            final TextView rebLbl = (TextView) view.findViewById(R.id.reb_score_label);
            final TextView astLbl = (TextView) view.findViewById(R.id.ast_score_label);
            final TextView stlLbl = (TextView) view.findViewById(R.id.stl_score_label);
            final TextView toLbl = (TextView) view.findViewById(R.id.to_score_label);
            final TextView eff = (TextView) view.findViewById(R.id.per_score_label);
            ptsLbl.setText(totalStats.getPts());
            rebLbl.setText(totalStats.getReb());
            astLbl.setText(totalStats.getAst());
            stlLbl.setText(totalStats.getStl());
            toLbl.setText(totalStats.getTo());
            eff.setText(totalStats.getPer());

            ((STProgressView) view.findViewById(R.id.fg_progress)).setProgress(totalStats.getFgPercent());
            ((STProgressView) view.findViewById(R.id.ft_progress)).setProgress(totalStats.getFtPercent());
            ((STProgressView) view.findViewById(R.id.three_pt_progress)).setProgress(totalStats.get3ptPercent());
            ((TextView) view.findViewById(R.id.fg_label)).setText(getString(R.string.div, totalStats.getFg(), totalStats.getFga()));
            ((TextView) view.findViewById(R.id.ft_label)).setText(getString(R.string.div, totalStats.getFt(), totalStats.getFta()));
            ((TextView) view.findViewById(R.id.three_pt_label)).setText(getString(R.string.div, totalStats.getFg3(), totalStats.getFga3()));

            // Ranks are computed from the team data against the user's per-game averages.
            LeaderBoardHelper.setRanks(view, data, totalStats);

            ((TextView) view.findViewById(R.id.your_fg_lbl)).setText(String.valueOf(totalStats.getFgPercent()));
            ((TextView) view.findViewById(R.id.your_three_fg_lbl)).setText(String.valueOf(totalStats.get3ptPercent()));
            ((TextView) view.findViewById(R.id.your_ft_lbl)).setText(String.valueOf(totalStats.getFtPercent()));
            ((TextView) view.findViewById(R.id.your_dist_lbl)).setText(totalStats.getDist());
            ((TextView) view.findViewById(R.id.your_stl_lbl)).setText(totalStats.getStl());
            ((TextView) view.findViewById(R.id.your_to_lbl)).setText(totalStats.getTo());
            ((TextView) view.findViewById(R.id.your_pts_lbl)).setText(totalStats.getPts());
            ((TextView) view.findViewById(R.id.your_reb_lbl)).setText(totalStats.getReb());
            ((TextView) view.findViewById(R.id.your_ast_lbl)).setText(totalStats.getAst());


            ((TextView) view.findViewById(R.id.team_fg_lbl)).setText(String.valueOf(data.getFg()));
            ((TextView) view.findViewById(R.id.team_three_fg_lbl)).setText(String.valueOf(data.get3pt()));
            ((TextView) view.findViewById(R.id.team_ft_lbl)).setText(String.valueOf(data.getFt()));
            ((TextView) view.findViewById(R.id.team_dist_lbl)).setText(data.getDist(duration));
            ((TextView) view.findViewById(R.id.team_stl_lbl)).setText(data.getStl(duration));
            ((TextView) view.findViewById(R.id.team_to_lbl)).setText(data.getTo(duration));
            ((TextView) view.findViewById(R.id.team_pts_lbl)).setText(data.getPts(duration));
            ((TextView) view.findViewById(R.id.team_reb_lbl)).setText(data.getReb(duration));
            ((TextView) view.findViewById(R.id.team_ast_lbl)).setText(data.getAst(duration));

            ((ProgressBar) view.findViewById(R.id.your_fg)).setProgress(totalStats.getFgPercent());
            ((ProgressBar) view.findViewById(R.id.your_three_fg)).setProgress(totalStats.get3ptPercent());
            ((ProgressBar) view.findViewById(R.id.your_ft)).setProgress(totalStats.getFtPercent());
            ((ProgressBar) view.findViewById(R.id.your_dist)).setProgress(data.getDist(stat.totalStats) / duration);
            ((ProgressBar) view.findViewById(R.id.your_stl)).setProgress(data.getStl(stat.totalStats) / duration);
            ((ProgressBar) view.findViewById(R.id.your_to)).setProgress(data.getTo(stat.totalStats) / duration);
            ((ProgressBar) view.findViewById(R.id.your_pts)).setProgress(data.getPts(stat.totalStats) / duration);
            ((ProgressBar) view.findViewById(R.id.your_reb)).setProgress(data.getReb(stat.totalStats) / duration);
            ((ProgressBar) view.findViewById(R.id.your_ast)).setProgress(data.getAst(stat.totalStats) / duration);

            ((ProgressBar) view.findViewById(R.id.team_fg)).setProgress(data.getFgPercent());
            ((ProgressBar) view.findViewById(R.id.team_three_fg)).setProgress(data.getFg3Percent());
            ((ProgressBar) view.findViewById(R.id.team_ft)).setProgress(data.getFtPercent());
            ((ProgressBar) view.findViewById(R.id.team_dist)).setProgress(data.getDistPercent());
            ((ProgressBar) view.findViewById(R.id.team_stl)).setProgress(data.getStlPercent());
            ((ProgressBar) view.findViewById(R.id.team_to)).setProgress(data.getToPercent());
            ((ProgressBar) view.findViewById(R.id.team_pts)).setProgress(data.getPtsPercent());
            ((ProgressBar) view.findViewById(R.id.team_reb)).setProgress(data.getRebPercent());
            ((ProgressBar) view.findViewById(R.id.team_ast)).setProgress(data.getAstPercent());
        }

        // The leader lookups need the full stats list; without it they are skipped.
        if (data.stats == null) {
            return;
        }

        // Finds the player with the largest dist. The strict > keeps the first of tied players,
        // and if no value is above zero, currentId stays 0 and nothing is shown. Example: dists 3,
        // 5, 5 pick the second entry.
        long currentId = 0;
        float dist = 0;
        for (GamesStat stat2 : data.stats) {
            if (stat2.stats.dist > dist) {
                dist = stat2.stats.dist;
                currentId = stat2.pid;
            }
        }

        // The winner is shown only if its ID is in the players map filled by the last players
        // response; otherwise the earlier image and name stay.
        if (currentId > 0 && players.get(currentId) != null) {
            final Player.Info info = players.get(currentId);
            STImageDownloader.getInstance(getContext()).loadImageByPath(info.imageProfilePath, (ImageView) view.findViewById(R.id.best_hustle_image), null);
            ((TextView) view.findViewById(R.id.best_hustle_name)).setText(info.userName);
        }

        // Same search on pts for the MVP slot, reusing dist as the running maximum.
        currentId = 0;
        dist = 0;
        for (GamesStat stat2 : data.stats) {
            if (stat2.stats.pts > dist) {
                dist = stat2.stats.pts;
                currentId = stat2.pid;
            }
        }

        if (currentId > 0 && players.get(currentId) != null) {
            final Player.Info info = players.get(currentId);
            STImageDownloader.getInstance(getContext()).loadImageByPath(info.imageProfilePath, (ImageView) view.findViewById(R.id.today_mvp), null);
            ((TextView) view.findViewById(R.id.team_mvp_name)).setText(info.userName);
        }
    }

    /**
     * Fills the practices view. No division by a count happens here: statsData supplies the
     * averages and totalStatsData the sums. The made/attempted labels therefore show totals, while
     * the percentages and score labels show averages.
     */
    private void populatePractices(PracticesOverall data) {

        PracticesStat stat = data.getStats(STSharedPreferences.getInstance(getActivity()).getUserID());

        if (stat == null) {

            setEmptyState(true);

        } else {

            // The two stat objects differ in meaning: averages for scores, percentages and bars,
            // sums only for the made/attempted labels.
            PracticesStatsData.NewPracticesStats averageTotalStats = stat.statsData.getStats();
            PracticesStatsData.NewPracticesStats sumTotalStats = stat.totalStatsData.getStats();

            final TextView ptsLbl = (TextView) view.findViewById(R.id.pts_score_label);
            final TextView rebLbl = (TextView) view.findViewById(R.id.reb_score_label);
            final TextView astLbl = (TextView) view.findViewById(R.id.ast_score_label);
            final TextView stlLbl = (TextView) view.findViewById(R.id.stl_score_label);
            final TextView toLbl = (TextView) view.findViewById(R.id.to_score_label);
            final TextView eff = (TextView) view.findViewById(R.id.per_score_label);
            ptsLbl.setText(averageTotalStats.getPts());
            rebLbl.setText(averageTotalStats.getReb());
            astLbl.setText(averageTotalStats.getAst());
            stlLbl.setText(averageTotalStats.getStl());
            toLbl.setText(averageTotalStats.getTo());
            eff.setText(averageTotalStats.getPer());

            ((STProgressView) view.findViewById(R.id.fg_progress)).setProgress(averageTotalStats.getFgPercent());
            ((STProgressView) view.findViewById(R.id.ft_progress)).setProgress(averageTotalStats.getFtPercent());
            ((STProgressView) view.findViewById(R.id.three_pt_progress)).setProgress(averageTotalStats.get3ptPercent());
            ((TextView) view.findViewById(R.id.fg_label)).setText(getString(R.string.div, sumTotalStats.getFg(), sumTotalStats.getFga()));
            ((TextView) view.findViewById(R.id.ft_label)).setText(getString(R.string.div, sumTotalStats.getFt(), sumTotalStats.getFta()));
            ((TextView) view.findViewById(R.id.three_pt_label)).setText(getString(R.string.div, sumTotalStats.getFg3(), sumTotalStats.getFga3()));

            // Ranks are computed from the team data against the user's averages.
            LeaderBoardHelper.setRanks(view, data, averageTotalStats);

            TextView fgView = (TextView) view.findViewById(R.id.your_fg_lbl);
            fgView.setText(String.valueOf(averageTotalStats.getFgPercent()));
            TextView fg3View = (TextView) view.findViewById(R.id.your_three_fg_lbl);
            fg3View.setText(String.valueOf(averageTotalStats.get3ptPercent()));
            TextView ftView = (TextView) view.findViewById(R.id.your_ft_lbl);
            ftView.setText(String.valueOf(averageTotalStats.getFtPercent()));
            TextView distView = (TextView) view.findViewById(R.id.your_dist_lbl);
            distView.setText(averageTotalStats.getDist());
            TextView stlView = (TextView) view.findViewById(R.id.your_stl_lbl);
            stlView.setText(averageTotalStats.getStl());
            TextView toView = (TextView) view.findViewById(R.id.your_to_lbl);
            toView.setText(averageTotalStats.getTo());
            TextView ptsView = (TextView) view.findViewById(R.id.your_pts_lbl);
            ptsView.setText(averageTotalStats.getPts());
            TextView rebView = (TextView) view.findViewById(R.id.your_reb_lbl);
            rebView.setText(averageTotalStats.getReb());
            TextView astView = (TextView) view.findViewById(R.id.your_ast_lbl);
            astView.setText(averageTotalStats.getAst());

            ((TextView) view.findViewById(R.id.team_fg_lbl)).setText(String.valueOf(data.getFg()));
            ((TextView) view.findViewById(R.id.team_three_fg_lbl)).setText(String.valueOf(data.get3pt()));
            ((TextView) view.findViewById(R.id.team_ft_lbl)).setText(String.valueOf(data.getFt()));
            ((TextView) view.findViewById(R.id.team_dist_lbl)).setText(data.getDist());
            ((TextView) view.findViewById(R.id.team_stl_lbl)).setText(data.getStl());
            ((TextView) view.findViewById(R.id.team_to_lbl)).setText(data.getTo());
            ((TextView) view.findViewById(R.id.team_pts_lbl)).setText(data.getPts());
            ((TextView) view.findViewById(R.id.team_reb_lbl)).setText(data.getReb());
            ((TextView) view.findViewById(R.id.team_ast_lbl)).setText(data.getAst());

            ((ProgressBar) view.findViewById(R.id.your_fg)).setProgress(averageTotalStats.getFgPercent());
            ((ProgressBar) view.findViewById(R.id.your_three_fg)).setProgress(averageTotalStats.get3ptPercent());
            ((ProgressBar) view.findViewById(R.id.your_ft)).setProgress(averageTotalStats.getFtPercent());
            ((ProgressBar) view.findViewById(R.id.your_dist)).setProgress(data.getDist(stat.statsData));
            ((ProgressBar) view.findViewById(R.id.your_stl)).setProgress(data.getStl(stat.statsData));
            ((ProgressBar) view.findViewById(R.id.your_to)).setProgress(data.getTo(stat.statsData));
            ((ProgressBar) view.findViewById(R.id.your_pts)).setProgress(data.getPts(stat.statsData));
            ((ProgressBar) view.findViewById(R.id.your_reb)).setProgress(data.getReb(stat.statsData));
            ((ProgressBar) view.findViewById(R.id.your_ast)).setProgress(data.getAst(stat.statsData));

            ((ProgressBar) view.findViewById(R.id.team_fg)).setProgress(data.getFgPercent());
            ((ProgressBar) view.findViewById(R.id.team_three_fg)).setProgress(data.getFg3Percent());
            ((ProgressBar) view.findViewById(R.id.team_ft)).setProgress(data.getFtPercent());
            ((ProgressBar) view.findViewById(R.id.team_dist)).setProgress(data.getDistPercent());
            ((ProgressBar) view.findViewById(R.id.team_stl)).setProgress(data.getStlPercent());
            ((ProgressBar) view.findViewById(R.id.team_to)).setProgress(data.getToPercent());
            ((ProgressBar) view.findViewById(R.id.team_pts)).setProgress(data.getPtsPercent());
            ((ProgressBar) view.findViewById(R.id.team_reb)).setProgress(data.getRebPercent());
            ((ProgressBar) view.findViewById(R.id.team_ast)).setProgress(data.getAstPercent());
        }

        // The leader lookups need the full stats list; without it they are skipped.
        if (data.stats == null) {
            return;
        }

        // Largest dist wins; ties keep the first player, and a best of zero shows nothing.
        long currentId = 0;
        float dist = 0;
        for (PracticesStat stat2 : data.stats) {
            if (stat2.statsData.dist > dist) {
                dist = stat2.statsData.dist;
                currentId = stat2.pid;
            }
        }

        // The winner is shown only if the players map holds its ID; otherwise the earlier image
        // and name stay.
        if (currentId > 0 && players.get(currentId) != null) {
            final Player.Info info = players.get(currentId);
            STImageDownloader.getInstance(getContext()).loadImageByPath(info.imageProfilePath, (ImageView) view.findViewById(R.id.best_hustle_image), null);
            ((TextView) view.findViewById(R.id.best_hustle_name)).setText(info.userName);
        }

        // Same search on pts for the MVP slot, reusing dist as the running maximum.
        currentId = 0;
        dist = 0;
        for (PracticesStat stat2 : data.stats) {
            if (stat2.statsData.pts > dist) {
                dist = stat2.statsData.pts;
                currentId = stat2.pid;
            }
        }

        if (currentId > 0 && players.get(currentId) != null) {
            final Player.Info info = players.get(currentId);
            STImageDownloader.getInstance(getContext()).loadImageByPath(info.imageProfilePath, (ImageView) view.findViewById(R.id.today_mvp), null);
            ((TextView) view.findViewById(R.id.team_mvp_name)).setText(info.userName);
        }
    }

    /**
     * Starts a full reload for teamId. It sends the players request, whose success callback
     * continues to the overall data, and runs the shots loader in parallel. The loading indicator
     * stops in either API callback.
     */
    private void getAll() {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_PLAYERS, GetTeamPlayersRequest.class,
                GetTeamPlayersRequest.createArguments(teamId));

        getShots();
    }

    /**
     * Counts completed games in the same window that getOverall uses, then passes the count to
     * getOverall, where it is the divisor for per-game averages. A missing or empty games array,
     * or a detached fragment, shows the empty state instead.
     */
    private void getGamesCompletedRequest() {
        App.get().queue().add(new Completed(App.get(), null, teamId, new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                GameCompletedItem[] array = new Gson().fromJson(response.getAsJsonArray("games"), GameCompletedItem[].class);
                if (getActivity() != null && array != null && array.length > 0) {
                    // Builds the next local midnight. For example, at 15:00 on a Wednesday with
                    // from equal to 7 days, endOfToday is Thursday 00:00 and start is the previous
                    // Thursday 00:00; games at either end both count.
                    Calendar currentDay = Calendar.getInstance();
                    currentDay.setTimeInMillis(System.currentTimeMillis());
                    currentDay.set(Calendar.HOUR_OF_DAY, 0);
                    currentDay.set(Calendar.MINUTE, 0);
                    currentDay.set(Calendar.SECOND, 0);
                    currentDay.set(Calendar.MILLISECOND, 0);
                    currentDay.add(Calendar.DAY_OF_YEAR, 1);

                    long endOfToday = currentDay.getTimeInMillis();
                    long start = endOfToday - from;

                    int count = 0;
                    for (GameCompletedItem game : array) {
                        if (game.startTimestamp >= start && game.startTimestamp <= endOfToday) {
                            count++;
                        }
                    }
                    getOverall(count);
                } else {
                    setEmptyState(true);
                }
            }

        }, errorListener));
    }

    /**
     * Shots use a window ending at the current time, not at midnight. restartLoader with ID 0
     * drops any earlier load, so a team change always queries the new teamId. If the load returns
     * an error, that goes to errorListener and the progress bar stays visible.
     */
    private void getShots() {
        shotsDataLoadingProgress.setVisibility(View.VISIBLE);
        Log.d(TAG, "requesting shots for: " + getLogString());
        getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                return new ShotsLoader(getContext(), teamId,
                        System.currentTimeMillis() - from, System.currentTimeMillis(),
                        STSharedPreferences.getInstance(App.get()).getUserID(), viewMode == ViewMode.MODE_PRACTICES);
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                // The loader returns either the shot list or an error object, told apart by type.
                if (data instanceof List) {
                    Log.d(TAG, "Loaded " + viewMode.name() + " for: " + getLogString() + ", shots number: " + ((List) data).size());
                    shotsDataLoadingProgress.setVisibility(View.INVISIBLE);
                    displayLoadedShots((List<ShotChartView.Shot>) data);
                } else {
                    Log.e(TAG, "Loaded " + viewMode.name() + " for: " + getLogString() + ", error: " + data);
                    errorListener.onErrorResponse(new ErrorMessage("Can't load shots data", data.toString()));
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        });
    }

    /**
     * The label shows makes over attempts; for example, 30 shots with 12 makes fill the label with
     * (12, 30).
     */
    private void displayLoadedShots(List<ShotChartView.Shot> shotList) {
        zoneMap.displayShotsData(shotList);
        ((ShotChartView) view.findViewById(R.id.shot_chart)).setShots(shotList);
        ((TextView) view.findViewById(R.id.zone_map_points)).setText(getString(R.string.zone_map_points_label, ShotChartView.Shot.getTotalMakes(shotList), shotList.size()));
    }

    /**
     * Requests the range score. duration is the completed-game count in games mode and -1 in
     * practices mode, where populatePractices does not use it. It is stored in gamesInPeriod
     * before the detach check, for the leaderboard button.
     */
    private void getOverall(final int duration) {
        gamesInPeriod = duration;
        if (getActivity() == null) {
            return;
        }

        // The overall range is aligned to local midnight. End is the next midnight, as for the
        // completed-games count, so today's games and practices are included; start is that
        // midnight minus from.
        Calendar currentDay = Calendar.getInstance();
        currentDay.setTimeInMillis(System.currentTimeMillis());
        currentDay.set(Calendar.HOUR_OF_DAY, 0);
        currentDay.set(Calendar.MINUTE, 0);
        currentDay.set(Calendar.SECOND, 0);
        currentDay.set(Calendar.MILLISECOND, 0);
        currentDay.add(Calendar.DAY_OF_YEAR, 1);

        long endOfToday = currentDay.getTimeInMillis();
        long start = endOfToday - from;

        setEmptyState(false);
        long userId = STSharedPreferences.getInstance(getActivity()).getUserID();


        // Parses the response by mode. The result of postConstructor is what gets displayed, and a
        // response arriving after detach is dropped.
        Response.Listener<JsonObject> listenerOverall = new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (viewMode == ViewMode.MODE_GAMES) {
                    GamesOverall data = new Gson().fromJson(response, GamesOverall.class);

                    if (data != null && getActivity() != null) {
                        populateGames(data.postConstructor(), duration);
                    }
                } else {
                    PracticesOverall data = new Gson().fromJson(response, PracticesOverall.class);

                    if (data != null && getActivity() != null) {
                        populatePractices(data.postConstructor());
                    }
                }
            }
        };

        HttpRequest getRequest;
        // Practices pass -1 as the user argument, while games pass the current user ID.
        if (viewMode == ViewMode.MODE_PRACTICES) {
            // Practices
            getRequest = new PracticesRangeScore(App.get(), teamId, -1, start, endOfToday, null, listenerOverall, errorListener);
        } else {
            // Games
            getRequest = new GamesRangeScore(App.get(), teamId, userId, start, endOfToday, listenerOverall, errorListener);
        }
        // Sets a 60-second initial timeout with the default retry count and backoff multiplier.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.get().queue().add(getRequest);
    }

    /**
     * Turns a period type into a length in milliseconds: the current time minus the same moment
     * one day, week, month or year back, so calendar lengths apply. Example: WEEK gives
     * 604,800,000 ms plus the few milliseconds between the two clock reads, and MONTH from a
     * mid-May date gives about 30 days. Any other type leaves the calendar unchanged, giving about
     * 0.
     */
    public static Bundle createArgs(StatPeriodType type, ViewMode viewMode) {
        Bundle args = new Bundle();
        Calendar currentDay = Calendar.getInstance();

        switch (type) {
            case DAY:
                currentDay.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case WEEK:
                currentDay.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case MONTH:
                currentDay.add(Calendar.MONTH, -1);
                break;
            case YEAR:
                currentDay.add(Calendar.YEAR, -1);
                break;
        }
        args.putLong(ARG_PERIOD, System.currentTimeMillis() - currentDay.getTimeInMillis());
        args.putSerializable(ARG_MODE, viewMode);
        return args;
    }

    /**
     * The indicator stops before the detach check, so it is not left running. The teams request
     * opens the team-filter loader. The players request refills the static players map and then
     * moves on to the overall data by mode.
     */
    @Override
    public void onAPICallSucceeded(int apiRequestId, Bundle requestArguments, Bundle resultData) {
        stopLoadingIndicator();
        if (getActivity() == null)
            return;
        if (apiRequestId == REQUEST_RELOAD_USER_TEAMS) {
            getLoaderManager().initLoader(LOADER_LOAD_TEAM_FILTER, null, loaderCallback);
        } else if (apiRequestId == REQUEST_GET_PLAYERS) {
            // Players are read from requestArguments under RESULT_PLAYERS, not from resultData. A
            // null array leaves the earlier map in place, and the chain still continues.
            Parcelable[] parcelables = requestArguments.getParcelableArray("RESULT_PLAYERS");
            Player[] array = (Player[]) parcelables;
            if (array != null) {
                Overall.players.clear();
                for (Player u : array) {
                    Overall.players.put(u.user.id, u.user);
                }
            }
            if (viewMode == ViewMode.MODE_PRACTICES) {
                Log.d(TAG, "requesting overall for: " + getLogString());
                getOverall(-1);
            } else {
                getGamesCompletedRequest();
            }
        }
    }

    /**
     * A failed players request ends the chain after stopping the indicator, so no overall data is
     * requested for that team.
     */
    @Override
    public void onAPICallFailed(int apiRequestId, String errorMessage, Bundle requestArguments) {
        stopLoadingIndicator();
        if (getActivity() != null && apiRequestId == REQUEST_RELOAD_USER_TEAMS) {
            getLoaderManager().initLoader(LOADER_LOAD_TEAM_FILTER, null, loaderCallback);
        }
    }

    /**
     * Selects which bottom block, labels, range request and leaderboard the fragment uses.
     */
    public enum ViewMode {
        MODE_PRACTICES, MODE_GAMES
    }

    /**
     * Fills the five rank views and their ordinal suffixes from a team's overall data.
     */
    private static class LeaderBoardHelper {
        private static final int[] ranksTextViewIDS = {R.id.ppg_rank, R.id.rpg_rank, R.id.apg_rank, R.id.fg_rank,
                R.id.three_pt_rank};
        private static final int[] ranksEndingTextViewIDS = {R.id.ppg_th, R.id.rpg_th, R.id.apg_th, R.id.fg_th,
                R.id.three_pt_th};

        /**
         * Writes ranks[i] and its English ordinal ending to the views at index i of both ID
         * arrays; more than five ranks would run past the arrays.
         */
        static void setRanks(View view, int... ranks) {
            for (int i = 0; i < ranks.length; i++) {
                int rank = ranks[i];
                FormatUtils.setText(view, ranksTextViewIDS[i], Integer.toString(rank));
                FormatUtils.setText(view, ranksEndingTextViewIDS[i], FormatUtils.getEngOrdinalEnding(rank));
            }
        }

        /**
         * Collects five ranks from the games data, in the order that setRanks(View, int...) maps
         * by index.
         */
        static void setRanks(View view, GamesOverall overallData, StatsData.CommonStats totalStats) {
            int rpgRank = overallData.getFgRank(totalStats);
            int apgRank = overallData.get3ptRank(totalStats);
            int fgRank = overallData.getFtRank(totalStats);
            int threePtRank = overallData.getDistRank(totalStats);
            int ppgRank = overallData.getStlRank(totalStats);
            int[] ranks = new int[]{rpgRank, apgRank, fgRank, threePtRank, ppgRank};
            setRanks(view, ranks);
        }

        /**
         * Collects five ranks from the practices data, in the order that setRanks(View, int...)
         * maps by index.
         */
        static void setRanks(View view, PracticesOverall overallData, StatsData.CommonStats averageTotalStats) {
            int rpgRank = overallData.getFgRank(averageTotalStats);
            int apgRank = overallData.get3ptRank(averageTotalStats);
            int fgRank = overallData.getFtRank(averageTotalStats);
            int threePtRank = overallData.getDistRank(averageTotalStats);
            int ppgRank = overallData.getStlRank(averageTotalStats);
            int[] ranks = new int[]{rpgRank, apgRank, fgRank, threePtRank, ppgRank};
            setRanks(view, ranks);
        }
    }
}

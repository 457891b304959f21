/*
 * Shows the details of one practice session for the signed-in user. It sends network requests for
 * score rows and shot locations in either scrimmage or shooting mode, then fills labels, progress
 * bars, a shot chart and a zone map with the results. A cursor loader reads the user's name and
 * avatar from the local users table, and Glide turns the avatar URL into a bitmap. The shot list,
 * photo, name and chosen score row are kept in fields that the share card is later built from. The
 * share menu item turns on once shots and the photo have arrived. Every request carries its mode,
 * and its reply is ignored if the mode has changed since.
 */
package com.quavitor.player.ui.statistics.practices;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.databinding.FragmentPracticesDetailsBinding;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.network.team.stats.PracticesScore;
import com.quavitor.player.network.team.stats.PracticesShots;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.obj.PracticeHistoryItem;
import com.quavitor.player.obj.PracticesOverall;
import com.quavitor.player.obj.PracticesStatsData;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.BitmapUtils;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ShotChartCourtSettingsFactory;
import com.quavitor.player.utils.ZoneMapCourtSettingsFactory;
import com.quavitor.player.utils.log.Log;

import java.util.List;

/**
 * Expects arguments built by createArguments, since onViewCreated reads them without a null check
 * on the first read.
 */
public class PracticeDetails extends STBaseFragment {
    private static final String TAG = PracticeDetails.class.getName();
    /**
     * Created in onCreateView and used by the score reply to bind the chosen row, the date label
     * and the top progress bars.
     */
    private FragmentPracticesDetailsBinding binding;
    public static final String ARG_PRACTICE_ID = "ARG_PRACTICE_ID";
    public static final java.lang.String ARG_DATE = "ARG_DATE";
    public static final java.lang.String ARG_TEAM_ID = "ARG_TEAM_ID";
    /**
     * Taken from ARG_TEAM_ID and replaced in initLineType when it is -1. The value read at the
     * time of a mode switch or a box score click is the one sent.
     */
    private long teamId;

    /**
     * Starts as scrimmages to match the scrimmage requests sent from onViewCreated. It is changed
     * only by the mode radio group, and both reply handlers compare their variation against it.
     */
    private DetailsMode mode = DetailsMode.MODE_SCRIMMAGES;
    private String practiceId;

    /**
     * Stays empty until the user row loads, then holds the upper-cased name drawn on the share
     * card.
     */
    private String userName = ""; //NON-NLS
    /**
     * Null until Glide delivers the avatar. The share card reads its width, so sharing stays
     * disabled while it is null.
     */
    private Bitmap userPhoto;
    /**
     * Null until the first shots reply arrives, then replaced by each later reply for the current
     * mode.
     */
    private List<ShotChartView.Shot> shots;
    private ShotChartView shotChart;
    private ZoneMapView zoneMap;
    private View view;
    /**
     * The score row shown on screen. It is the user's own row if one is present, otherwise the
     * first row, and it is set to null when a reply has no rows.
     */
    private PracticeHistoryItem first;
    private ImageView shotChartBackgroundView;

    /**
     * Queries the users table for the row whose SYSTEM_ID equals the stored user id. The column
     * order matters because onLoadFinished reads name at index 0 and avatar at index 1.
     */
    private LoaderManager.LoaderCallbacks<Cursor> userLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
                    new String[]{"USER_NAME", "AVATAR"},
                    "SYSTEM_ID=?",
                    new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                    null);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // If no row matches, the name stays empty and the photo stays null, so the share item
            // remains disabled.
            if (cursor.moveToFirst()) {
                userName = cursor.getString(0).toUpperCase();
                // The stored avatar value goes through the downloader to get a full URL before
                // Glide loads it.
                String photoUrl = STImageDownloader.getInstance(getContext()).resolveUrl(cursor.getString(1));
                Glide.with(getContext()).load(photoUrl);
                // Loads the avatar as a Bitmap into a plain target, so the bitmap itself is kept
                // instead of being shown in a view.
                Glide.with(getContext()).load(photoUrl).asBitmap()
                        .error(R.drawable.no_photo)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // After the photo is stored, the menu is rebuilt so
                                // onPrepareOptionsMenu can check again whether sharing is
                                // possible.
                                userPhoto = resource;
                                getActivity().invalidateOptionsMenu();
                            }
                        });
            }
        }

        // The name and URL are copied out of the cursor when it loads, so nothing needs releasing
        // here.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Puts the practice id and date under their string keys and the team id as a long. A team id
     * of -1 makes the fragment fall back to the first managed team.
     */
    public static Bundle createArguments(String practiceId, String date, long teamId) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PRACTICE_ID, practiceId);
        arguments.putString(ARG_DATE, date);
        arguments.putLong(ARG_TEAM_ID, teamId);
        return arguments;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the share menu is inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts the user query with loader id 0. The loader manager reuses an existing loader
        // with that id instead of querying again.
        getLoaderManager().initLoader(0, null, userLoaderCallback);
        // Inflated without attaching to the container; the framework attaches the returned root.
        binding = FragmentPracticesDetailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Kept so that network replies and switchMode can look up views after this method returns.
        view = rootView;
        // A teamId of -1 is replaced by the first managed team inside initLineType. The score,
        // shot and size requests below are sent after that, so they use the resolved id.
        teamId = getArguments().getLong(ARG_TEAM_ID);
        // The scrimmages button selects scrimmage mode and any other checked id selects shooting.
        // switchMode then swaps the visible rows and sends both requests again.
        RadioGroup modeRadio = (RadioGroup) view.findViewById(R.id.mode_radio);
        modeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mode = checkedId == R.id.scrimmages_btn ? DetailsMode.MODE_SCRIMMAGES : DetailsMode.MODE_SHOOTING;
                switchMode();
            }
        });

        // The same id goes into the score and shots requests and the box score screen.
        practiceId = getArguments() != null ? getArguments().getString(ARG_PRACTICE_ID) : null;
        View boxScoreBtn = rootView.findViewById(R.id.box_score_btn);
        boxScoreBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens BoxScore in a container activity for this practice. teamId is read
                        // at click time, so the resolved team is passed.
                        new FragmentContainerActivity.Builder(getContext(), BoxScore.class)
                                .setFragmentArguments(BoxScore.createArguments(practiceId, teamId))
                                .setActivityTitle(getString(R.string.box_score_title))
                                .startActivity();
                    }
                }
        );
        this.view = rootView;
        TextView textView = (TextView) view.findViewById(R.id.zone_map_points);
        // Shows a 0 of 0 count until the shots reply replaces it.
        textView.setText(getString(R.string.zone_map_points_label, 0, 0));
        RadioGroup chartTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.overall_charts_radio);
        zoneMap = (ZoneMapView) rootView.findViewById(R.id.zone_map);

        final View shotChartView = rootView.findViewById(R.id.shot_chart_view);
        shotChart = (ShotChartView) rootView.findViewById(R.id.shot_chart);
        shotChartBackgroundView = (ImageView) rootView.findViewById(R.id.shot_chart_image_view);

        // The zone map and shot chart share space. The hidden one is set INVISIBLE rather than
        // GONE, so it keeps its layout size.
        chartTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        initLineType();

        // The first pair of requests uses scrimmage, which matches the default mode; otherwise the
        // replies would be dropped.
        getPracticeScore(teamId, "scrimmage");
        getShots(teamId, "scrimmage");
        shotChart.getSize(teamId, errorListener);
    }

    /**
     * Resolves a -1 team id to the first managed team, if the list is non-empty, otherwise it
     * stays -1. It then loads that team's info asynchronously and applies its line type to both
     * court views.
     */
    private void initLineType() {
        SessionRepository repository = SessionRepository.getInstance();
        if (teamId == -1) {
            List<ManagedTeam> teams = repository.getManagedTeams();
            if (teams != null && teams.size() > 0) {
                teamId = teams.get(0).getTeamId();
            }
        }

        // A failed load leaves both courts with whatever settings they already had.
        repository.loadTeamById(String.valueOf(teamId), new SessionRepository.Callback() {
            @Override
            public void onSuccess(TeamInfo data) {
                setLineType(data.getLineType());
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Each factory maps the line type to settings and may return null. On null that view keeps its
     * current court. The zone map takes the whole settings object, while the shot chart only takes
     * its background drawable.
     */
    private void setLineType(String lineType) {
        ZoneMapView.CourtSettings zmSettings = new ZoneMapCourtSettingsFactory().getCourtSettings(lineType);
        if (zmSettings != null) {
            zoneMap.setCourtSettings(zmSettings);
        }

        ShotChartView.CourtSettings settings = new ShotChartCourtSettingsFactory().getCourtSettings(lineType);
        if (settings != null) {
            shotChartBackgroundView.setImageResource(settings.getCourtDrawableId());
        }
    }

    /**
     * Requests score rows for this practice, team, user and variation. The reply fills either the
     * full stats layout or a zeroed subset when there are no rows.
     */
    private void getPracticeScore(long teamId, final String variation) {

        PracticesScore fgrequest = new PracticesScore(App.get(), practiceId, teamId, STSharedPreferences.getInstance(getContext()).getUserID(), variation, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The reply may arrive after the fragment's view or context is gone, and every
                // step below needs them.
                if (getView() == null || getContext() == null) {
                    Log.e(TAG, "Can't display response result, view not exists");
                    return;
                }
                // For example, if the user switches to shooting while a scrimmage reply is
                // pending, the mode expects "shooting", the reply says "scrimmage", and the reply
                // is dropped.
                if (!variation.equals(mode == DetailsMode.MODE_SHOOTING ? "shooting" : "scrimmage")) {
                    return;
                }
                // Gson maps the "stats" array of the reply into row objects.
                PracticeHistoryItem[] items = new Gson().fromJson(response.getAsJsonArray("stats"), PracticeHistoryItem[].class);
                if (items!=null&&items.length>0) {
                    // Defaults to the first row, then the loop picks a row whose pid equals the
                    // user id, and the last match wins. With rows for pids 7 and 12 and user 12,
                    // the second row is chosen.
                    first = items[0];
                    for (PracticeHistoryItem score : items) {
                        if (score.pid == STSharedPreferences.getInstance(getContext()).getUserID()) {
                            first = score;
                        }
                    }

                    binding.setFirst(first);
                    binding.dateLabel.setText(getArguments().getString(ARG_DATE));
                    // The chosen row's totals drive the three top progress bars, and its statsData
                    // drives the team column below.
                    PracticesStatsData.NewPracticesStats totals = first.totalStatsData.getStats();
                    PracticesStatsData.NewPracticesStats teamTotals = first.statsData.getStats();
                    binding.practicesBlockProgressbars.fgProgress.setProgress(totals.getFgPercent());
                    binding.practicesBlockProgressbars.ftProgress.setProgress(totals.getFtPercent());
                    binding.practicesBlockProgressbars.threePtProgress.setProgress(totals.get3ptPercent());

                    // Aggregates all rows and feeds the "your" labels and bars. Only the team
                    // percentages come from the chosen row directly.
                    PracticesOverall m = new PracticesOverall(items);

                    TextView txtFG = (TextView) view.findViewById(R.id.your_fg_lbl);
                    txtFG.setText(String.valueOf(m.getFgPercent()));

                    txtFG = (TextView) view.findViewById(R.id.your_three_fg_lbl);
                    txtFG.setText(String.valueOf(m.getFg3Percent()));

                    txtFG = (TextView) view.findViewById(R.id.your_ft_lbl);
                    txtFG.setText(String.valueOf(m.getFtPercent()));

                    txtFG = (TextView) view.findViewById(R.id.your_dist_lbl);
                    txtFG.setText(m.getDist());

                    txtFG = (TextView) view.findViewById(R.id.your_stl_lbl);
                    txtFG.setText(m.getStl());

                    txtFG = (TextView) view.findViewById(R.id.your_to_lbl);
                    txtFG.setText(m.getTo());

                    txtFG = (TextView) view.findViewById(R.id.your_pts_lbl);
                    txtFG.setText(m.getPts());

                    txtFG = (TextView) view.findViewById(R.id.your_reb_lbl);
                    txtFG.setText(m.getReb());

                    txtFG = (TextView) view.findViewById(R.id.your_ast_lbl);
                    txtFG.setText(m.getAst());

                    txtFG = (TextView) view.findViewById(R.id.team_fg_lbl);
                    txtFG.setText(String.valueOf(teamTotals.getFgPercent()));

                    txtFG = (TextView) view.findViewById(R.id.team_three_fg_lbl);
                    txtFG.setText(String.valueOf(teamTotals.get3ptPercent()));

                    txtFG = (TextView) view.findViewById(R.id.team_ft_lbl);
                    txtFG.setText(String.valueOf(teamTotals.getFtPercent()));

                    txtFG = (TextView) view.findViewById(R.id.team_dist_lbl);
                    txtFG.setText(teamTotals.getDist());

                    txtFG = (TextView) view.findViewById(R.id.team_stl_lbl);
                    txtFG.setText(teamTotals.getStl());

                    txtFG = (TextView) view.findViewById(R.id.team_to_lbl);
                    txtFG.setText(teamTotals.getTo());

                    txtFG = (TextView) view.findViewById(R.id.team_pts_lbl);
                    txtFG.setText(teamTotals.getPts());

                    txtFG = (TextView) view.findViewById(R.id.team_reb_lbl);
                    txtFG.setText(teamTotals.getReb());

                    txtFG = (TextView) view.findViewById(R.id.team_ast_lbl);
                    txtFG.setText(teamTotals.getAst());

                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.your_fg);
                    progressBar.setProgress(m.getFgPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_three_fg);
                    progressBar.setProgress(m.getFg3Percent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_ft);
                    progressBar.setProgress(m.getFtPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_dist);
                    progressBar.setProgress(m.getDistPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_stl);
                    progressBar.setProgress(m.getStlPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_to);
                    progressBar.setProgress(m.getToPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_pts);
                    progressBar.setProgress(m.getPtsPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_reb);
                    progressBar.setProgress(m.getRebPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.your_ast);
                    progressBar.setProgress(m.getAstPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.team_fg);
                    progressBar.setProgress(teamTotals.getFgPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.team_three_fg);
                    progressBar.setProgress(teamTotals.get3ptPercent());

                    progressBar = (ProgressBar) view.findViewById(R.id.team_ft);
                    progressBar.setProgress(teamTotals.getFtPercent());
                    // The team bars for distance, steals, turnovers, points, rebounds and assists
                    // come from the aggregate measured against the chosen row's statsData. Their
                    // labels come from teamTotals.
                    PracticesStatsData data = first.statsData;
                    progressBar = (ProgressBar) view.findViewById(R.id.team_dist);
                    progressBar.setProgress(m.getDist(data));

                    progressBar = (ProgressBar) view.findViewById(R.id.team_stl);
                    progressBar.setProgress(m.getStl(data));

                    progressBar = (ProgressBar) view.findViewById(R.id.team_to);
                    progressBar.setProgress(m.getTo(data));

                    progressBar = (ProgressBar) view.findViewById(R.id.team_pts);
                    progressBar.setProgress(m.getPts(data));

                    progressBar = (ProgressBar) view.findViewById(R.id.team_reb);
                    progressBar.setProgress(m.getReb(data));

                    progressBar = (ProgressBar) view.findViewById(R.id.team_ast);
                    progressBar.setProgress(m.getAst(data));


                } else {
                    // With no rows, only the FG, FT and 3PT labels and bars are reset to zero.
                    // Clearing first makes the share card fall back to 0/0.
                    first = null;
                    TextView fg = (TextView) view.findViewById(R.id.fg_label);
                    // Each shooting label is formatted through the div string with zero made and
                    // zero attempted.
                    fg.setText(getString(R.string.div, "0", "0"));

                    fg = (TextView) view.findViewById(R.id.ft_label);
                    fg.setText(getString(R.string.div, "0", "0"));

                    fg = (TextView) view.findViewById(R.id.three_pt_label);
                    fg.setText(getString(R.string.div, "0", "0"));

                    STProgressView progressView = (STProgressView) view.findViewById(R.id.fg_progress);
                    progressView.setProgress(0);

                    progressView = (STProgressView) view.findViewById(R.id.ft_progress);
                    progressView.setProgress(0);

                    progressView = (STProgressView) view.findViewById(R.id.three_pt_progress);
                    progressView.setProgress(0);


                    TextView txtFG = (TextView) view.findViewById(R.id.your_fg_lbl);
                    txtFG.setText("0");

                    txtFG = (TextView) view.findViewById(R.id.your_three_fg_lbl);
                    txtFG.setText("0");

                    txtFG = (TextView) view.findViewById(R.id.your_ft_lbl);
                    txtFG.setText("0");

                    txtFG = (TextView) view.findViewById(R.id.team_fg_lbl);
                    txtFG.setText("0");

                    txtFG = (TextView) view.findViewById(R.id.team_three_fg_lbl);
                    txtFG.setText("0");

                    txtFG = (TextView) view.findViewById(R.id.team_ft_lbl);
                    txtFG.setText("0");

                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.your_fg);
                    progressBar.setProgress(0);

                    progressBar = (ProgressBar) view.findViewById(R.id.your_three_fg);
                    progressBar.setProgress(0);

                    progressBar = (ProgressBar) view.findViewById(R.id.your_ft);
                    progressBar.setProgress(0);

                    progressBar = (ProgressBar) view.findViewById(R.id.team_fg);
                    progressBar.setProgress(0);

                    progressBar = (ProgressBar) view.findViewById(R.id.team_three_fg);
                    progressBar.setProgress(0);

                    progressBar = (ProgressBar) view.findViewById(R.id.team_ft);
                    progressBar.setProgress(0);

                }
            }
        }, errorListener);

        // Each mode switch queues a new pair of requests. A reply for a mode that is no longer
        // selected is dropped, so it cannot overwrite the views.
        App.get().queue().add(fgrequest);
    }

    /**
     * Launches request to Volley requesting shots for current practice & displays results on shotChart view.
     */
    private void getShots(long teamId, final String variation) {
        // The user id is passed into convertShotsJSON along with the reply.
        PracticesShots shotsRequest = new PracticesShots(App.get(), practiceId, teamId, variation, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The reply may arrive after the view has been destroyed.
                View rootView = getView();
                if (rootView == null) {
                    Log.e(TAG, "Can't display response result, view not exists");
                    return;
                }
                // Uses the same mode check as the score reply, so a shots list for the other mode
                // never reaches the charts.
                if (!variation.equals(mode == DetailsMode.MODE_SHOOTING ? "shooting" : "scrimmage")) {
                    return;
                }

                // This list becomes the shared shots field, used by the charts and later by the
                // share card.
                shots = ShotChartView.Shot.convertShotsJSON(response, STSharedPreferences.getInstance(App.get()).getUserID());
                shotChart.setShots(shots);
                zoneMap.displayShotsData(shots);


                // The label gets made shots and total shots; for example, 4 makes out of 10 shots
                // gives the label values 4 and 10.
                FormatUtils.setText(view, R.id.zone_map_points, getString(R.string.zone_map_points_label, ShotChartView.Shot.getTotalMakes(shots), shots.size()));

                // Shots are now set, so the share item may become enabled.
                getActivity().invalidateOptionsMenu();
            }
        }, errorListener);

        App.get().queue().add(shotsRequest);
    }

    /**
     * Shooting mode hides the date, averages, header, drill list, divider and the six extra stat
     * rows, and scrimmage mode shows them again. Both branches send a new score and shots pair
     * with the current teamId.
     */
    private void switchMode() {
        ListView lv = (ListView) view.findViewById(R.id.drills_list);
        TextView dateLabel = (TextView) view.findViewById(R.id.date_label);
        TextView avgLabel = (TextView) view.findViewById(R.id.averages_label);
        View headerStats = view.findViewById(R.id.stats_header);
        View listDivider = view.findViewById(R.id.list_divider);

        if (mode == DetailsMode.MODE_SHOOTING) {
            dateLabel.setVisibility(View.GONE);
            avgLabel.setVisibility(View.GONE);
            headerStats.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
            listDivider.setVisibility(View.GONE);

            view.findViewById(R.id.dist_layout).setVisibility(View.GONE);
            view.findViewById(R.id.stl_layout).setVisibility(View.GONE);
            view.findViewById(R.id.to_layout).setVisibility(View.GONE);
            view.findViewById(R.id.pts_layout).setVisibility(View.GONE);
            view.findViewById(R.id.reb_layout).setVisibility(View.GONE);
            view.findViewById(R.id.ast_layout).setVisibility(View.GONE);



            getPracticeScore(teamId, "shooting");
            getShots(teamId, "shooting");
        } else {
            dateLabel.setVisibility(View.VISIBLE);
            avgLabel.setVisibility(View.VISIBLE);
            headerStats.setVisibility(View.VISIBLE);
            lv.setVisibility(View.VISIBLE);
            listDivider.setVisibility(View.VISIBLE);

            view.findViewById(R.id.dist_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.stl_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.to_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pts_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.reb_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ast_layout).setVisibility(View.VISIBLE);

            // Runs after the list is made visible, so it is sized to the full height of all its
            // rows.
            setListViewHeightBasedOnChildren(lv);

            getPracticeScore(teamId, "scrimmage");
            getShots(teamId, "scrimmage");
        }
    }

    /**
     * Sums the measured height of every adapter row and adds one divider between each pair. For
     * example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width uses the list's current width with UNSPECIFIED mode, so rows measure to their
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter can reuse
            // it.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from the photo and shots callbacks. The
        // item enables once shots and the photo are both non-null.
        MenuItem shareMenuItem = menu.findItem(R.id.share_btn);
        Log.d(TAG, "updating options menu, shots: " + shots + ", userPhoto: " + userPhoto + ", userName: " + userName);
        shareMenuItem.setEnabled(shots != null && userPhoto != null && userName != null);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The task is built first and then run only from the permission callback's onSuccess.
        if (item.getItemId() == R.id.share_btn) {

            // onPreExecute builds and fills the card on the main thread. doInBackground renders it
            // to a bitmap and saves it to the share temp file. onPostExecute shows the share
            // dialog.
            final AsyncTask savePhotoTask = new AsyncTask<Void, Void, Void>() {

                View shareView;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    startLoadingIndicator();

                    // The share card theme is applied through a wrapped context, so the inflated
                    // card uses that style instead of the screen's.
                    Context themedContext = new ContextThemeWrapper(getContext(), R.style.QuaviTorTheme_ShareCard);
                    LayoutInflater inflater = LayoutInflater.from(themedContext);

                    shareView = inflater.inflate(R.layout.share_card, null, false);

                    StatsData.CommonStats stats = null;
                    // When the last reply had no rows, first is null, the progress bars on the
                    // card are left unset, and the labels keep their 0/0 text.
                    if(first != null) {
                         stats = first.totalStatsData.getStats();
                    }

                    if (stats != null) {
                        STProgressView.setProgress(shareView, R.id.fg_progress, stats.getFgPercent());
                        STProgressView.setProgress(shareView, R.id.ft_progress, stats.getFtPercent());
                        STProgressView.setProgress(shareView, R.id.three_pt_progress, stats.get3ptPercent());
                    }

                    // For example, stats with fg "5" and fga "12" produce the FG title text, then
                    // " | 5/12".
                    String f = createLabelString(R.string.fg_percent, "0","0");
                    String ft = createLabelString(R.string.ft_percent, "0","0");
                    String pt3 = createLabelString(R.string.three_pt_percent, "0","0");

                    if(stats != null) {
                        f = createLabelString(R.string.fg_percent, stats.getFg(), stats.getFga());
                        ft = createLabelString(R.string.ft_percent, stats.getFt(), stats.getFta());
                        pt3 = createLabelString(R.string.three_pt_percent, stats.getFg3(), stats.getFga3());
                    }
                    FormatUtils.setText(shareView, R.id.fg_label, f);
                    FormatUtils.setText(shareView, R.id.ft_label, ft);
                    FormatUtils.setText(shareView, R.id.three_pt_label, pt3);
                    // The card's separate caption views are hidden, since each combined label
                    // already begins with its title.
                    shareView.findViewById(R.id.fg_label_text).setVisibility(View.GONE);
                    shareView.findViewById(R.id.ft_label_text).setVisibility(View.GONE);
                    shareView.findViewById(R.id.three_pt_label_text).setVisibility(View.GONE);

                    // date
                    FormatUtils.setText(shareView, R.id.date, getArguments().getString(ARG_DATE).toUpperCase());

                    // zone map
                    ZoneMapView zoneMapView = (ZoneMapView) shareView.findViewById(R.id.zone_map);
                    // Uses the same shots field as the on-screen charts; sharing is only enabled
                    // once it is non-null.
                    zoneMapView.displayShotsData(shots);
                    // A corner radius of half the bitmap width makes a circle for a square photo;
                    // for example, 200 px wide gives a radius of 100.
                    RoundedBitmapDrawable roundedUserPhoto = RoundedBitmapDrawableFactory.create(getContext().getResources(), userPhoto);
                    roundedUserPhoto.setCornerRadius(userPhoto.getWidth() / 2);
                    roundedUserPhoto.setAntiAlias(true);
                    roundedUserPhoto.setDither(true);

                    ImageView photoImageView = (ImageView) shareView.findViewById(R.id.user_photo);
                    photoImageView.setImageDrawable(roundedUserPhoto);

                    FormatUtils.setText(shareView, R.id.user_name, userName);
                }

                // Joins the resource text, " | ", and first/second, for example made over
                // attempted.
                private String createLabelString(int resId, String first, String second) {
                    String result = getContext().getResources().getText(resId) + " | " + first + "/" + second;
                    return result;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Renders the card off the main thread and writes it to the temp file path
                    // that ShareDialogFragment provides. A save failure is only logged, and the
                    // dialog still opens.
                    Bitmap bitmap = BitmapUtils.loadBitmapFromView(shareView);
                    try {
                        BitmapUtils.saveBitmapToFile(bitmap, ShareDialogFragment.getDefaultTempFileToShareImage(getContext()));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    stopLoadingIndicator();
                    // The activity may be finishing or already gone by the time the background
                    // work ends.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        DialogFragment dialogFragment = new ShareDialogFragment();
                        // Opens the dialog in practice results mode, using arguments built from
                        // the current context.
                        dialogFragment.setArguments(ShareDialogFragment.createArguments(getContext(), ShareDialogFragment.DialogMode.PRACTICE_RESULTS));
                        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                    }
                }
            };

            // Asks for external storage write permission before saving the image file.
            PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {

                @Override
                public void onSuccess() {
                    savePhotoTask.execute();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Returning true marks the share click as handled.
            return true;
        }

        // Any other menu item is passed on to the base fragment.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one player's statistics for a single game: the game score, the shot chart and zone map, a
 * comparison with the player's averages over the last year, and a share card rendered to an image.
 * onCreateView starts a cursor loader for the signed-in user's name and avatar. onViewCreated
 * reads the arguments, wires the views and calls getData, which starts a chain of requests. The
 * completed-games response counts the games of the past year and then starts the game score,
 * shots, court size and year-range requests. shots, userPhoto and userName arrive on separate
 * callbacks, and the share item is enabled only once all three are set.
 */
package com.quavitor.player.ui.statistics.games;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.network.team.games.Completed;
import com.quavitor.player.network.team.stats.GamesRangeScore;
import com.quavitor.player.network.team.stats.GamesScore;
import com.quavitor.player.network.team.stats.GamesShots;
import com.quavitor.player.obj.GameCompletedItem;
import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.GamesStat;
import com.quavitor.player.obj.ManagedTeam;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every response listener writes into views looked up in onViewCreated, so the requests are
 * started only from there.
 */
public class GameDetails extends STBaseFragment {
	private static final String TAG = GameDetails.class.getName();
	/**
	 * Keys under which createArguments stores the values that onViewCreated reads back.
	 */
	private static final String ARG_GAME_ID = "ARG_GAME_ID";
	private static final String ARG_TEAM_ID = "ARG_TEAM_ID";

	/**
	 * Creates arguments bundle, which is used for creating of the fragment
	 * @param gameId Indicates the game ID
	 * @param teamId Indicates the team ID
	 * @return Bundle with arguments
	 */
	public static Bundle createArguments(String gameId, long teamId) {
		// When ARG_TEAM_ID is absent, onViewCreated reads -1, and initLineType then falls back to
		// the first managed team.
		Bundle bundle = new Bundle();
		bundle.putString(ARG_GAME_ID, gameId);
		bundle.putLong(ARG_TEAM_ID, teamId);
		return bundle;
	}

	/**
	 * userName, userPhoto and shots are filled in asynchronously by the loader, Glide and the
	 * shots request, and onPrepareOptionsMenu enables sharing only when none of them is null.
	 */
	private String userName;
	private Bitmap userPhoto;
	private List<ShotChartView.Shot> shots;

	/**
	 * Root view kept from onViewCreated, so that response listeners can find labels after the
	 * layout is built.
	 */
	private View view;
	private ShotChartView shotChart;
	private ImageView shotChartBackgroundView;
	private ZoneMapView zoneMap;
	/**
	 * Read from the arguments in onViewCreated. initLineType runs after getData and replaces -1
	 * with the first managed team's id.
	 */
	private long teamId;
	private String gameId;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the share item never appears.
		setHasOptionsMenu(true);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Loader id 0 queries the users table for the signed-in user, and the row arrives in
		// userLoaderCallback.onLoadFinished.
		getLoaderManager().initLoader(0, null, userLoaderCallback);
		return inflater.inflate(R.layout.fragment_games_details, container, false);
	}
	private TextView teamsDateLabel;
	private TextView gameDateLabel;
	private TextView team1Name;
	private TextView team2Name;
	private TextView team1Score;
	private TextView team2Score;
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// -1 marks "no team given", and initLineType checks for it.
		teamId = getArguments().getLong(ARG_TEAM_ID, -1);
		gameId = getArguments() != null? getArguments().getString(ARG_GAME_ID): null;

		view.findViewById(R.id.box_score_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the box score in a container activity for the same game and team.
				new FragmentContainerActivity.Builder(getContext(), GameBoxScore.class)
						.setFragmentArguments(GameBoxScore.createArguments(gameId, teamId))
						.setActivityTitle(getString(R.string.box_score_title))
						.startActivity();


			}
		});
		this.view = view;

		((TextView)view.findViewById(R.id.zone_map_points)).setText(getString(R.string.zone_map_points_label, 0, 0));

		// The radio group switches between the zone map and the shot chart. INVISIBLE rather than
		// GONE keeps the hidden chart's space in the layout, so the card does not change size.
		RadioGroup overallChartsRadio = view.findViewById(R.id.overall_charts_radio);
		zoneMap = view.findViewById(R.id.zone_map);
		shotChartBackgroundView = view.findViewById(R.id.shot_chart_image_view);
		final View shotChartView = view.findViewById(R.id.shot_chart_view);
		shotChart = view.findViewById(R.id.shot_chart);

		overallChartsRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking any button other than the zone map button shows the shot chart instead.
				if (checkedId == R.id.zone_map_radio_btn) {
					zoneMap.setVisibility(View.VISIBLE);
					shotChartView.setVisibility(View.INVISIBLE);
				} else {
					shotChartView.setVisibility(View.VISIBLE);
					zoneMap.setVisibility(View.INVISIBLE);
				}
			}
		});


		teamsDateLabel = (TextView) view.findViewById(R.id.teams_date_label);
		gameDateLabel = (TextView) view.findViewById(R.id.game_date);
		team1Name= (TextView) view.findViewById(R.id.team1_name_label);
		team2Name= (TextView) view.findViewById(R.id.team2_name_label);
		team1Score= (TextView) view.findViewById(R.id.team1_score_label);
		team2Score= (TextView) view.findViewById(R.id.team2_score_label);
		// Team names are shown in capitals whatever case the server returns.
		team1Name.setAllCaps(true);
		team2Name.setAllCaps(true);

		// Starts the request chain; every later request is issued from the completed-games
		// response.
		getData();

		// Court drawing depends on the team's line type, which is loaded separately from the game
		// data.
		initLineType();
	}

	/**
	 * Resolves the team id, loads its TeamInfo and applies the line type to both charts. If the
	 * load fails, nothing happens and the charts keep their default court.
	 */
	private void initLineType() {
		SessionRepository sessionRepository = SessionRepository.getInstance();
		if(teamId == -1) {
			List<ManagedTeam> teams = sessionRepository.getManagedTeams();
			// With no managed teams, teamId stays -1 and is still passed to loadTeamById.
			if (teams != null && teams.size() > 0) {
				teamId = teams.get(0).getTeamId();
			}
		}
		sessionRepository.loadTeamById(String.valueOf(teamId), new SessionRepository.Callback() {
			@Override
			public void onSuccess(TeamInfo data) {
				setLineType(data.getLineType());
			}

			@Override
			public void onFailure(String errorMessage) {

			}
		});
	}

	/**
	 * Each factory maps the line-type string to court settings. A null result leaves that view's
	 * current settings unchanged.
	 */
	private void setLineType(String lineType) {
		ZoneMapCourtSettingsFactory zoneMapCourtSettingsFactory = new ZoneMapCourtSettingsFactory();
		ZoneMapView.CourtSettings zoneMapCourtSettings = zoneMapCourtSettingsFactory.getCourtSettings(lineType);
		if (zoneMapCourtSettings != null) {
			zoneMap.setCourtSettings(zoneMapCourtSettings);
		}

		ShotChartCourtSettingsFactory shotChartCourtSettingsFactory = new ShotChartCourtSettingsFactory();
		ShotChartView.CourtSettings shotChartCourtSettings = shotChartCourtSettingsFactory.getCourtSettings(lineType);
		if (shotChartCourtSettings != null) {
			// The shot chart only receives a background drawable, while the zone map takes the
			// full settings object.
			shotChartBackgroundView.setImageResource(shotChartCourtSettings.getCourtDrawableId());
		}
	}

	private void getData() {
		getGamesCompletedRequest(teamId);
	}

	/**
	 * Selected stats row for this game. It stays null until the game score response arrives, and
	 * the share card checks for that.
	 */
	private GameHistoryItem first;
	/**
	 * Fetches every player's stats for this game and fills the score header, the shooting bars and
	 * the "your" comparison column from the current user's row.
	 */
	private void getGameScore(long teamId, final String playerId) {
		GamesScore request = new GamesScore(App.get(), teamId, gameId, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				Gson gson = new Gson();
				GameHistoryItem[] mItems;
				// Rows are parsed from the "stats" array of the response; an empty or missing
				// result leaves the view untouched.
				JsonArray array = response.getAsJsonArray("stats");
				mItems = gson.fromJson(array, GameHistoryItem[].class);
				if (mItems != null && mItems.length > 0) {
					// Starts with the first row, then the loop replaces it with any row whose pid
					// equals playerId. If several rows match, the last one wins; if none match,
					// the first row is shown.
					first = mItems[0];
					for (GameHistoryItem item: mItems) {
						if (item.pid == Long.parseLong(playerId)) {
							first = item;
						}
					}

					TextView ptsTextView = view.findViewById(R.id.pts_score_label);
					TextView rebTextView = view.findViewById(R.id.reb_score_label);
					TextView astTextView = view.findViewById(R.id.ast_score_label);
					TextView stlTextView = view.findViewById(R.id.stl_score_label);
					TextView toTextView = view.findViewById(R.id.to_score_label);
					TextView perTextView = view.findViewById(R.id.per_score_label);

					StatsData.CommonStats myStats = first.totalStats.getStats();
					// Counting stats are rounded to whole numbers, so for example 12.6 points
					// shows as 13.
					ptsTextView.setText(String.valueOf(Math.round(myStats.getPtsValue())));
					rebTextView.setText(String.valueOf(Math.round(myStats.getRebValue())));
					astTextView.setText(String.valueOf(Math.round(myStats.getAstValue())));
					stlTextView.setText(String.valueOf(Math.round(myStats.getStlValue())));
					toTextView.setText(String.valueOf(Math.round(myStats.getToValue())));
					perTextView.setText(myStats.getPer());

					// Header label is the abbreviated month and day on one line and the 12-hour
					// start time on the next, formatted with US locale so the month names are
					// English.
					teamsDateLabel.setText(new SimpleDateFormat("MMM d\nh:mm a", Locale.US).format(new Date(first.gameStartTimestamp)));
					// Second label is the full month and day in capitals, followed by a line
					// reading GAME.
					gameDateLabel.setText(String.format(Locale.US, "%s\nGAME", new SimpleDateFormat("MMMM d", Locale.US).format(new Date(first.gameStartTimestamp)).toUpperCase()));
					team1Name.setText(first.teamName);
					team2Name.setText(first.opponentTeamName);
					team1Score.setText(String.valueOf(first.teamScore));
					team2Score.setText(String.valueOf(first.opponentTeamScore));

					STProgressView fgProgress  = view.findViewById(R.id.fg_progress);
					STProgressView ftProgress  = view.findViewById(R.id.ft_progress);
					STProgressView threeProgress  = view.findViewById(R.id.three_pt_progress);

					// The three shooting bars take percentages, while the labels below show made
					// over attempted via the div_num string.
					fgProgress.setProgress(myStats.getFgPercent());
					ftProgress.setProgress(myStats.getFtPercent());
					threeProgress.setProgress(myStats.get3ptPercent());
					((TextView) view.findViewById(R.id.fg_label)).setText(getString(R.string.div_num, myStats.getFgValue(), myStats.getFgaValue()));
					((TextView) view.findViewById(R.id.ft_label)).setText(getString(R.string.div_num, myStats.getFtValue(), myStats.getFtaValue()));
					((TextView) view.findViewById(R.id.three_pt_label)).setText(getString(R.string.div_num, myStats.getFg3Value(), myStats.getFga3Value()));

					// Built from every row of this game. Its getDist, getStl and similar methods
					// take this player's totals and return the progress values for the bars
					// further down.
					GamesOverall gamesOverall = new GamesOverall(mItems);
					((TextView) view.findViewById(R.id.your_fg_lbl)).setText(String.valueOf(myStats.getFgPercent()));
					((TextView) view.findViewById(R.id.your_three_fg_lbl)).setText(String.valueOf(myStats.getFg3Percent()));
					((TextView) view.findViewById(R.id.your_ft_lbl)).setText(String.valueOf(myStats.getFtPercent()));
					((TextView) view.findViewById(R.id.your_dist_lbl)).setText(myStats.getDist());
					((TextView) view.findViewById(R.id.your_stl_lbl)).setText(String.valueOf(Math.round(myStats.getStlValue())));
					((TextView) view.findViewById(R.id.your_to_lbl)).setText(String.valueOf(Math.round(myStats.getToValue())));
					((TextView) view.findViewById(R.id.your_pts_lbl)).setText(String.valueOf(Math.round(myStats.getPtsValue())));
					((TextView) view.findViewById(R.id.your_reb_lbl)).setText(String.valueOf(Math.round(myStats.getRebValue())));
					((TextView) view.findViewById(R.id.your_ast_lbl)).setText(String.valueOf(Math.round(myStats.getAstValue())));

					((ProgressBar) view.findViewById(R.id.your_fg)).setProgress(myStats.getFgPercent());
					((ProgressBar) view.findViewById(R.id.your_three_fg)).setProgress(myStats.getFg3Percent());
					((ProgressBar) view.findViewById(R.id.your_ft)).setProgress(myStats.getFtPercent());

					((ProgressBar) view.findViewById(R.id.your_dist)).setProgress(gamesOverall.getDist(first.totalStats));
					((ProgressBar) view.findViewById(R.id.your_stl)).setProgress(gamesOverall.getStl(first.totalStats));
					((ProgressBar) view.findViewById(R.id.your_to)).setProgress(gamesOverall.getTo(first.totalStats));
					((ProgressBar) view.findViewById(R.id.your_pts)).setProgress(gamesOverall.getPts(first.totalStats));
					((ProgressBar) view.findViewById(R.id.your_reb)).setProgress(gamesOverall.getReb(first.totalStats));
					((ProgressBar) view.findViewById(R.id.your_ast)).setProgress(gamesOverall.getAst(first.totalStats));

				}
			}
		}, errorListener);

		// Volley delivers the response on the main thread, so the listener may touch views
		// directly.
		App.get().queue().add(request);
	}

	/**
	 * Fetches the team's completed games only to count those from the past year, and then starts
	 * the remaining requests.
	 */
	private void getGamesCompletedRequest(final long teamId) {
		Completed request = new Completed(App.get(), null, teamId, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				Gson gson = new Gson();
				GameCompletedItem[] mItems;
				JsonArray array = response.getAsJsonArray("games");
				mItems = gson.fromJson(array, GameCompletedItem[].class);
				// A fragment detached before the response arrives skips all follow-up requests.
				if (mItems != null && getActivity() != null) {
					Calendar instance = Calendar.getInstance();
					instance.add(Calendar.YEAR, -1);
					// The same moment one year earlier, in epoch milliseconds. Games that started
					// at or after it count towards the yearly game count.
					long oneYearTime = instance.getTimeInMillis();
					// For example, five games with a start timestamp within the last year give
					// gamesPerYear 5.
					int gamesPerYear = 0;
					for (GameCompletedItem item: mItems) {
						if (item.startTimestamp >= oneYearTime)
							gamesPerYear++;
					}
					// These four requests run in parallel, and their responses may arrive in any
					// order. Each one writes only to its own views.
					getGameScore(teamId, String.valueOf(STSharedPreferences.getInstance(getContext()).getUserID()));
					getShots(teamId);
					shotChart.getSize(teamId, errorListener);
					// Passes at least 1, so with no recent games getAverageStats still receives a
					// positive count.
					getYearStatsRequest(teamId, gamesPerYear > 0 ? gamesPerYear : 1);
				}
			}
		}, errorListener);

		App.get().queue().add(request);
	}

	/**
	 * Loads the user's totals from one year ago until now and shows them averaged per game in the
	 * "team" column. Its Calendar is computed separately, so the range start can differ by a few
	 * milliseconds from the cutoff used when counting games.
	 */
	private void getYearStatsRequest(long teamId, final int gamesPerYear) {
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.YEAR, -1);
		GamesRangeScore request = new GamesRangeScore(App.get(), teamId, STSharedPreferences.getInstance(getActivity()).getUserID(), instance.getTimeInMillis(), System.currentTimeMillis(), new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				Gson gson = new Gson();
				GamesOverall overall = gson.fromJson(response, GamesOverall.class);
				if (overall != null && getActivity() != null) {
					// postConstructor returns the object used from here on, so the result is
					// reassigned.
					overall = overall.postConstructor();
					// A null result (no stats for this user) leaves every team label and bar as
					// laid out.
					GamesStat gamesStat = overall.getStats(STSharedPreferences.getInstance(getActivity()).getUserID());
					if (gamesStat != null) {
						// Totals are divided into per-game averages using the count of games from
						// the past year.
						StatsData.CommonStats myStats = gamesStat.totalStats.getAverageStats(gamesPerYear);
						((TextView) view.findViewById(R.id.team_fg_lbl)).setText(String.valueOf(myStats.getFgPercent()));
						((TextView) view.findViewById(R.id.team_three_fg_lbl)).setText(String.valueOf(myStats.getFg3Percent()));
						((TextView) view.findViewById(R.id.team_ft_lbl)).setText(String.valueOf(myStats.getFtPercent()));
						((TextView) view.findViewById(R.id.team_dist_lbl)).setText(myStats.getDist());
						((TextView) view.findViewById(R.id.team_stl_lbl)).setText(myStats.getStl());
						((TextView) view.findViewById(R.id.team_to_lbl)).setText(myStats.getTo());
						((TextView) view.findViewById(R.id.team_pts_lbl)).setText(myStats.getPts());
						((TextView) view.findViewById(R.id.team_reb_lbl)).setText(myStats.getReb());
						((TextView) view.findViewById(R.id.team_ast_lbl)).setText(myStats.getAst());

						((ProgressBar) view.findViewById(R.id.team_fg)).setProgress(myStats.getFgPercent());
						((ProgressBar) view.findViewById(R.id.team_three_fg)).setProgress(myStats.getFg3Percent());
						((ProgressBar) view.findViewById(R.id.team_ft)).setProgress(myStats.getFtPercent());


						((ProgressBar) view.findViewById(R.id.team_dist)).setProgress(overall.getDist(gamesStat.totalStats));
						((ProgressBar) view.findViewById(R.id.team_stl)).setProgress(overall.getStl(gamesStat.totalStats));
						((ProgressBar) view.findViewById(R.id.team_to)).setProgress(overall.getTo(gamesStat.totalStats));
						((ProgressBar) view.findViewById(R.id.team_pts)).setProgress(overall.getPts(gamesStat.totalStats));
						((ProgressBar) view.findViewById(R.id.team_reb)).setProgress(overall.getReb(gamesStat.totalStats));
						((ProgressBar) view.findViewById(R.id.team_ast)).setProgress(overall.getAst(gamesStat.totalStats));
					}
				}
			}
		}, errorListener);

		App.get().queue().add(request);
	}


	/**
	 * Fetches this game's shots, keeps those of the current user and feeds them to both charts.
	 */
	private void getShots(long teamId) {
		GamesShots request = new GamesShots(App.get(), gameId, teamId, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				// A response that arrives after the view is destroyed is logged and dropped.
				if (getView() == null) {
					Log.e(TAG, "Can't display response result, view not exists");
					return;
				}
				STSharedPreferences pref = STSharedPreferences.getInstance(App.get());
				shots = ShotChartView.Shot.convertShotsJSON(response, pref.getUserID());
                shotChart.setShots(shots);
                zoneMap.displayShotsData(shots);
				// Label reads made shots over all shots, for example 7 makes out of 12 attempts.
				FormatUtils.setText(view, R.id.zone_map_points, getString(R.string.zone_map_points_label, ShotChartView.Shot.getTotalMakes(shots), shots.size()));
				// Rebuilding the menu reruns onPrepareOptionsMenu, which may now enable sharing.
				getActivity().invalidateOptionsMenu();
			}
		}, errorListener);

		App.get().queue().add(request);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Sharing stays disabled until the shots, the avatar bitmap and the name have all arrived.
		menu.findItem(R.id.share_btn).setEnabled(shots != null && userPhoto != null && userName != null);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sharing first asks for storage permission, and only on success runs the task that
		// renders and saves the card.
		if (item.getItemId() == R.id.share_btn) {
			// onPreExecute builds the card on the main thread, doInBackground renders it to a
			// bitmap and writes the file, and onPostExecute opens the share dialog.
			AsyncTask<Void, Void, String> savePhotoTask = new AsyncTask<Void, Void, String>() {
				View shareView;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					startLoadingIndicator();
					// The ShareCard theme styles the inflated card independently of the screen's
					// theme.
					Context context = new ContextThemeWrapper(getContext(), R.style.QuaviTorTheme_ShareCard);
					LayoutInflater inflater = LayoutInflater.from(context);
					// Inflated without a parent, so the card exists only to be drawn into a bitmap
					// and is never shown on screen.
					shareView = inflater.inflate(R.layout.share_card, null, false);
					// Null when the game score response has not arrived; the bars then keep their
					// layout defaults.
					StatsData.CommonStats commonStats = first != null ? first.totalStats.getStats() : null;
					if (commonStats != null) {
						STProgressView.setProgress(shareView, R.id.fg_progress, commonStats.getFgPercent());
						STProgressView.setProgress(shareView, R.id.ft_progress, commonStats.getFtPercent());
						STProgressView.setProgress(shareView, R.id.three_pt_progress, commonStats.get3ptPercent());
					}

					// Defaults show "0/0" when there are no stats for this game.
					String fgTxt = createLabelString(R.string.fg_percent, "0", "0");
					String ftTxt = createLabelString(R.string.ft_percent, "0", "0");
					String fg3Txt = createLabelString(R.string.three_pt_percent, "0", "0");
					if (commonStats != null){
						fgTxt = createLabelString(R.string.fg_percent, commonStats.getFg(), commonStats.getFga());
						ftTxt = createLabelString(R.string.ft_percent, commonStats.getFt(), commonStats.getFta());
						fg3Txt = createLabelString(R.string.three_pt_percent, commonStats.getFg3(), commonStats.getFga3());
					}
					FormatUtils.setText(shareView, R.id.fg_label, fgTxt);
					FormatUtils.setText(shareView, R.id.ft_label, ftTxt);
					FormatUtils.setText(shareView, R.id.three_pt_label, fg3Txt);

					// Separate caption texts are hidden because createLabelString already puts the
					// caption in front of the numbers.
					shareView.findViewById(R.id.fg_label_text).setVisibility(View.GONE);
					shareView.findViewById(R.id.ft_label_text).setVisibility(View.GONE);
					shareView.findViewById(R.id.three_pt_label_text).setVisibility(View.GONE);
					if (first != null) {
						Date date = new Date(first.gameStartTimestamp);
						// Date shows the abbreviated month, day and four-digit year in capitals.
						String formatDate = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date).toUpperCase();
						FormatUtils.setText(shareView, R.id.date, formatDate);
					}

					((ZoneMapView)shareView.findViewById(R.id.zone_map)).displayShotsData(shots);
					// A corner radius of half the width turns a square avatar into a circle.
					RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getContext().getResources(), userPhoto);
					dr.setCornerRadius(userPhoto.getWidth() / 2);
					dr.setAntiAlias(true);
					dr.setDither(true);
					((ImageView)shareView.findViewById(R.id.user_photo)).setImageDrawable(dr);

					FormatUtils.setText(shareView, R.id.user_name, userName);
				}

				// Formats "caption | made/attempted"; with 5 made of 10, the result is the caption
				// followed by " | 5/10".
				private String createLabelString(int labelId, String successValue, String failedValue) {
					return String.format("%s | %s/%s", getContext().getResources().getText(labelId), successValue, failedValue);
				}

				@Override
				protected String doInBackground(Void... params) {
					// Drawing the detached card to a bitmap happens off the main thread.
					Bitmap bitmap = BitmapUtils.loadBitmapFromView(shareView);

					File file;
					try {
						// Any failure while creating or writing the file is reported to
						// Crashlytics, and null is returned.
						file = ShareDialogFragment.getDefaultTempFileToShareImage(getContext());
						BitmapUtils.saveBitmapToFile(bitmap, file);
						return file.getAbsolutePath();
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
					return null;
				}


				@Override
				protected void onPostExecute(String path) {
					// The loading indicator stops whether or not the image was saved.
					stopLoadingIndicator();
					// The dialog is shown only when a file was written and the activity is still
					// alive, since showing a dialog on a finishing activity would throw.
					if (path != null && getActivity() != null && !getActivity().isFinishing()) {
						ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
						shareDialogFragment.setArguments(ShareDialogFragment.createArguments(getContext(), ShareDialogFragment.DialogMode.PRACTICE_RESULTS));
						shareDialogFragment.show(getActivity().getSupportFragmentManager(), null);
					}
				}
			};

			PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
				@Override
				public void onSuccess() {
					savePhotoTask.execute();
				}
			}, "android.permission.WRITE_EXTERNAL_STORAGE");
			// Returning true marks the item as handled, even while the permission request is still
			// pending.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	//<~~~~~~~~~~~~~~~~~~~~~~~~~~ Loaders Section ~~~~~~~~~~~~~~~~~~~~~~~~~~>>>
	private LoaderManager.LoaderCallbacks<Cursor> userLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@NonNull
		@Override
		public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
			// The query reads the name and avatar columns from the users row whose SYSTEM_ID
			// equals the signed-in user's id.
			Uri uri = QuaviTorContract
					.contentUri(QuaviTorContract.UsersTable.class);
			CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, new String[]{
					"USER_NAME",
					"AVATAR"
			}, "SYSTEM_ID=?", new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())}, null);
			return cursorLoader;
		}
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			// Only the first row is used. An empty cursor leaves userName and userPhoto null, so
			// sharing stays disabled.
			if (c.moveToFirst()) {
				userName = c.getString(0).toUpperCase();
				// The stored avatar value is resolved to a full URL before loading.
				String imageUrl = STImageDownloader.getInstance(getContext()).resolveUrl(c.getString(1));
				Glide.with(getContext()).load(imageUrl);

				// Loads the avatar as a bitmap. userPhoto is set only in onResourceReady, so the
				// error drawable does not count as a loaded photo.
				Glide.with(getContext())
						.load(imageUrl)
						.asBitmap()
						.error(R.drawable.no_photo)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
								// Storing the bitmap and rebuilding the menu lets
								// onPrepareOptionsMenu enable sharing.
								userPhoto = bitmap;
								getActivity().invalidateOptionsMenu();
							}
						});
			}
		}

		// Nothing is released on reset; userName and userPhoto keep their last values.
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
	//<<<~~~~~~~~~~~~~~~~~~~~~~~~~~ End Loaders Section ~~~~~~~~~~~~~~~~~~~~~~~~~~>>>
}

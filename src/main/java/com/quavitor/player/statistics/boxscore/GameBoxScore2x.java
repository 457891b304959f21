/*
 * Shows the box score of one game as a fragment: a header with date, team names and scores, and a
 * list with one statistics row per player. The game info arrives serialized in the arguments built
 * by createArguments; onCreate reads it and starts a loader that fetches box-score data for that
 * game and the selected team. When data arrives the fragment builds the inner adapter, fills the
 * score header and records the opponent's team ID, which a tap on the opponent layout then uses to
 * reload the list for that team. A loading indicator runs from view creation or a team tap until a
 * load ends.
 */
package com.quavitor.player.statistics.boxscore;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.objects.GameBoxScoreData;
import com.quavitor.player.model.objects.GameCommonInfo;
import com.quavitor.player.obj.GamesStat;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.statistics.statisticutils.StatisticValuesChecker;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.LoadingIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GameBoxScore2x extends Fragment {

    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Read only from the arguments; it must be non-null before any load, since the loader takes
     * its game ID.
     */
    private GameCommonInfo gameCommonInfo;
    /**
     * Team whose rows are requested; it starts as the player's team and changes on each team tap.
     */
    private long selectedTeamID;
    /**
     * Set from the loaded header info; it keeps its default of 0 until a load with a non-empty
     * header succeeds.
     */
    private long opponentTeamID;

    /**
     * Both team layouts share this listener and are told apart by the tapped view's ID.
     */
    private View.OnClickListener teamsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            disableLayoutSelection();
            // Both layouts were just deselected, so this toggle always turns the tapped one from
            // false to true.
            v.setSelected(!v.isSelected());
            // Any view other than the player layout is treated as the opponent layout.
            selectedTeamID = v.getId() == R.id.player_team_layout
                    ? gameCommonInfo.getPlayerTeamID() : opponentTeamID;
            LoadingIndicator.start(getView());
            loadGameBoxScoreData(v.getContext());
        }
    };

    /**
     * Stores the game info under the enum key that initByArguments reads back; the bundle is meant
     * for setArguments before the fragment is created.
     */
    public static Bundle createArguments(GameCommonInfo gameCommonInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GameBoxScoreArgument.GAME_COMMON_INFO.getKey(), gameCommonInfo);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            initByArguments(arguments);
        }
        // Loading starts before the view exists; results are bound only once getView() is
        // non-null, as checked in initAndSetBoxScoreAdapter.
        loadGameBoxScoreData(getContext());
    }

    private void initByArguments(Bundle arguments) {
        gameCommonInfo = (GameCommonInfo) arguments.getSerializable(GameBoxScoreArgument.GAME_COMMON_INFO.getKey());
        if (gameCommonInfo != null) {
            selectedTeamID = gameCommonInfo.getPlayerTeamID();
        }
    }

    private void loadGameBoxScoreData(Context context) {
        // restartLoader with the fixed ID 0 replaces any load still running, so after quick taps
        // only the last selected team's data is delivered.
        getLoaderManager().restartLoader(0, null,
                new DataLoadOperationCallBack<GameBoxScoreData>(context,
                        new StatisticModel.GetGameBoxScoreDataOperation(gameCommonInfo.getGameID(), selectedTeamID)) {

                    @Override
                    public void onOperationSuccess(GameBoxScoreData data) {
                        Log.d(GameBoxScore2x.this.TAG, "Game box score data was loaded successfully : " + data.toString());
                        initAndSetBoxScoreAdapter(data);
                    }

                    @Override
                    public void onOperationFailed(Throwable error) {
                        Log.e(GameBoxScore2x.this.TAG, "Game box score data downloading was finished with error.", error);
                        // On failure the list keeps whatever adapter it already had; only the
                        // indicator is stopped.
                        LoadingIndicator.stop(GameBoxScore2x.this.getView());
                    }
                });
    }

    /**
     * A fresh adapter is built for each load, so switching teams replaces all rows instead of
     * merging them.
     */
    private void initAndSetBoxScoreAdapter(GameBoxScoreData gameBoxScoreData) {
        View view = getView();
        if (view != null) {
            GamesBoxScoreAdapter<?> adapter = new GamesBoxScoreAdapter<>(gameBoxScoreData.getGameHistoryItems(),
                    gameBoxScoreData.getPlayers(), view.getContext());
            RecyclerView recyclerView = view.findViewById(R.id.games_box_score_recycler);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Filling the header here is also what sets opponentTeamID for later taps on the
            // opponent layout.
            fillBoxScoreHeaderByItem(view, gameBoxScoreData.getGameCommonInfo());
            LoadingIndicator.stop(view);
        }
    }

    private void fillBoxScoreHeaderByItem(View view, GameCommonInfo item) {
        // An empty header info leaves the previously shown names, scores and opponentTeamID
        // unchanged.
        if (!item.isEmpty()) {
            ViewUtils.setText(view, R.id.player_team_name, item.getPlayerTeamName());
            ViewUtils.setText(view, R.id.opponent_team_name, item.getOpponentTeamName());
            ViewUtils.setText(view, R.id.player_team_score, String.valueOf(item.getPlayerTeamScore()));
            ViewUtils.setText(view, R.id.opponent_team_score, String.valueOf(item.getOpponentTeamScore()));
            opponentTeamID = item.getOpponentTeamID();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_games_box_score2x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View playerTeamLayout = view.findViewById(R.id.player_team_layout);
        View opponentTeamLayout = view.findViewById(R.id.opponent_team_layout);
        playerTeamLayout.setOnClickListener(teamsClickListener);
        opponentTeamLayout.setOnClickListener(teamsClickListener);
        // The player team starts selected to match the selectedTeamID set in initByArguments.
        playerTeamLayout.setSelected(true);
        initHeaders(view);
        TitleHelper.ensureTitle(this, getString(R.string.box_score_title));
        // Stopped by the first load's success or failure.
        LoadingIndicator.start(view);
    }

    /**
     * Uses the game info from the arguments, so the date and names show before any data is loaded.
     */
    private void initHeaders(View view) {
        if (gameCommonInfo != null) {
            ViewUtils.setText(view, R.id.single_game_date, getGameDateByStartTime(gameCommonInfo.getStartTimeStamp()));
            // For teams A and B this gives "A VS. B".
            ViewUtils.setText(view, R.id.single_game_team_names, String.format("%1$s VS. %2$s",
                    gameCommonInfo.getPlayerTeamName(), gameCommonInfo.getOpponentTeamName()));
        }
    }

    /**
     * Takes milliseconds since the epoch and formats month name and two-digit day in US English,
     * upper-cased; a start time on 5 March gives "MARCH 05". The device's default time zone
     * decides which day that is.
     */
    private String getGameDateByStartTime(long gameStartTime) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(gameStartTime));
        return new SimpleDateFormat("MMMM dd", Locale.US).format(calendar.getTime()).toUpperCase(Locale.US);
    }

    private void disableLayoutSelection() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.player_team_layout).setSelected(false);
            view.findViewById(R.id.opponent_team_layout).setSelected(false);
        }
    }

    /**
     * Adapter to display the per-player statistics rows of a game box score.
     */
    private class GamesBoxScoreAdapter<T extends GamesStat> extends RecyclerView.Adapter<BoxScoreItemViewHolder> {

        /**
         * Fetched from the Lookup registry once per adapter; its user field supplies the ID that
         * each row's pid is compared with.
         */
        private Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private List<Player> players;
        private List<T> gameStatItems;
        /**
         * Built once and shared by every row to stripe the list.
         */
        private final ColorDrawable transparentDrawable, backgroundDrawable;

        /**
         * The lists are stored as given and are not copied.
         */
        GamesBoxScoreAdapter(List<T> list, List<Player> players, Context context) {
            this.players = players;
            this.gameStatItems = list;
            transparentDrawable = new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
            backgroundDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.box_score_odd_item_view_background_color));
        }

        @Override
        public BoxScoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_box_score_item2x, parent, false);
            return new BoxScoreItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BoxScoreItemViewHolder viewHolder, int position) {
            // Each row shows the item's total stats, so totalStats and its getStats() result must
            // be non-null.
            T gamesStat = gameStatItems.get(position);
            StatsData.CommonStats totalStats = gamesStat.totalStats.getStats();
            // A pid with no matching player yields a blank Player.Info, whose default jersey
            // number and name are then shown.
            Player.Info user = getPlayerInfoByID(gamesStat.pid, players);
            if (user != null) {
                viewHolder.getJerseyNumberTextView().setText(String.valueOf(user.jerseyNumber));
                viewHolder.getPlayerTextView().setText(user.userName);
            }
            // Rounded to the nearest whole number, so 12.5 points shows "13".
            viewHolder.getPointsTextView().setText(String.valueOf(Math.round(totalStats.getPtsValue())));
            viewHolder.getFieldGoalTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(totalStats.getFgValue())));
            viewHolder.getFieldGoalAttemptTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(totalStats.getFgaValue())));
            // %d needs an integral value, so the percent getter must return a whole number; 45
            // shows "45%" in default-locale digits.
            viewHolder.getFieldGoalPercentTextView().setText(String.format(Locale.getDefault(), "%d%%", totalStats.getFgPercent()));
            viewHolder.getThreeFieldGoalTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(totalStats.getFg3Value())));
            viewHolder.getThreeFieldGoalAttemptTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(totalStats.getFga3Value())));
            viewHolder.getThreeFieldGoalPercentTextView().setText(String.format(Locale.getDefault(), "%d%%", totalStats.get3ptPercent()));
            // Counts are rounded before being passed to the checker, so it receives text such as
            // "7" rather than "7.0".
            viewHolder.getReboundTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(Math.round(totalStats.getRebValue()))));
            viewHolder.getAssistTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(Math.round(totalStats.getAstValue()))));
            viewHolder.getSteelTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(Math.round(totalStats.getStlValue()))));
            viewHolder.getTurnOversTextView().setText(StatisticValuesChecker.checkValueForBackendException(String.valueOf(Math.round(totalStats.getToValue()))));
            // Distance is passed to the checker exactly as returned, without rounding.
            viewHolder.getDistanceTextView().setText(StatisticValuesChecker.checkValueForBackendException(totalStats.getDist()));

            // Even positions 0, 2, 4 get the striped colour and odd ones are transparent; since
            // both cases set a background, a recycled row never keeps its old stripe.
            ColorDrawable drawable = position % 2 == 0 ? backgroundDrawable : transparentDrawable;
            viewHolder.itemView.setBackground(drawable);

            // Read again on every bind; the divider is visible only on the row whose pid equals
            // this ID.
            long current_user_id = model2x.user.getUserID(viewHolder.itemView.getContext());
            viewHolder.getDividerView().setVisibility(gamesStat.pid != current_user_id ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list instead of failing.
            return gameStatItems == null ? 0 : gameStatItems.size();
        }
    }

    /**
     * Linear scan that returns the first player whose user ID matches, skipping entries without a
     * user; when nothing matches, it returns a new Player.Info rather than null.
     */
    private Player.Info getPlayerInfoByID(long playerID, List<Player> list) {
        for (Player player : list) {
            if (player.user != null && player.user.id == playerID) {
                return player.user;
            }
        }
        return new Player.Info();
    }

    /**
     * Holds the bundle keys shared by createArguments and initByArguments, so the writer and the
     * reader use the same string.
     */
    private enum GameBoxScoreArgument {
        GAME_COMMON_INFO("GAME_COMMON_INFO");

        private String key;

        GameBoxScoreArgument(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}

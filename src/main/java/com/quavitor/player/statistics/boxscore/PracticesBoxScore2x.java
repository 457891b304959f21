/*
 * Shows one practice's box score as a list of per-player shooting totals. onCreate reads the
 * practice ID from the fragment arguments and restarts a loader running
 * StatisticModel.GetPracticeBoxScoreDataOperation. Meanwhile onViewCreated starts the loading
 * indicator and sets a title built from the start timestamp argument. On success
 * initAndSetBoxScoreAdapter either shows the empty-stats view or installs
 * PracticesBoxScoreRecyclerAdapter, then stops the indicator; on failure only the indicator is
 * stopped. Arguments are expected to come from createArguments, whose keys the private getters
 * read back.
 */
package com.quavitor.player.statistics.boxscore;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.objects.PracticeBoxScoreData;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticeHistoryItem;
import com.quavitor.player.obj.PracticesStatsData;
import com.quavitor.player.statistics.statisticutils.StatisticValuesChecker;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.LoadingIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PracticesBoxScore2x extends Fragment {

    /**
     * Uses the runtime class name, so log lines from this fragment are tagged with its fully
     * qualified name.
     */
    private final String TAG = getClass().getName();

    /**
     * The integer values are the view type codes passed from the adapter's getItemViewType to
     * onCreateViewHolder.
     */
    private enum ViewType {
        SEPARATOR_VIEW(0),
        LEADERBOARD_VIEW(1);

        private int value;

        ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bundle keys for the fragment arguments; each key string is the same as its constant's name.
     */
    private enum PracticeBoxScoreArgument {
        PRACTICE_ID("PRACTICE_ID"),
        PRACTICE_START_TIMESTAMP("PRACTICE_START_TIMESTAMP");

        private String key;

        PracticeBoxScoreArgument(String value) {
            this.key = value;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Writes the two values under the keys that getPracticeID and getPracticeItemStartTimeStamp
     * read, so a caller passes this bundle to setArguments before the fragment is shown.
     */
    public static Bundle createArguments(String practiceID, long startTimeStamp) {
        Bundle bundle = new Bundle();
        bundle.putString(PracticeBoxScoreArgument.PRACTICE_ID.getKey(), practiceID);
        bundle.putLong(PracticeBoxScoreArgument.PRACTICE_START_TIMESTAMP.getKey(), startTimeStamp);
        return bundle;
    }

    private String getPracticeID() {
        Bundle arguments = getArguments();
        // Falls back to an empty ID when no arguments were set or the key is absent, and that ID
        // is passed straight to the load operation.
        return arguments != null ? arguments.getString(PracticeBoxScoreArgument.PRACTICE_ID.getKey(), "") : "";
    }

    private long getPracticeItemStartTimeStamp() {
        Bundle arguments = getArguments();
        // The -1 fallback still reaches the title, where it is formatted as a date one millisecond
        // before the epoch.
        return arguments != null ? arguments.getLong(PracticeBoxScoreArgument.PRACTICE_START_TIMESTAMP.getKey(), -1) : -1;
    }

    public PracticesBoxScore2x() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load starts before any view exists, which is why both success paths check or pass
        // getView() rather than assuming a layout.
        loadPracticeBoxScoreData(this.getContext());
    }

    private void loadPracticeBoxScoreData(Context contex) {

        // restartLoader with id 0 drops any earlier loader under that id, so each onCreate fetches
        // fresh data instead of reusing a cached result.
        getLoaderManager().restartLoader(

                0,
                null,

                new DataLoadOperationCallBack<PracticeBoxScoreData>(
                        contex,
                        new StatisticModel.GetPracticeBoxScoreDataOperation(getPracticeID())
                ) {

                    @Override
                    public void onOperationSuccess(PracticeBoxScoreData practiceBoxScoreData) {
                        Log.d(TAG, "Practice box score data was loaded successfully : " + practiceBoxScoreData.toString());
                        initAndSetBoxScoreAdapter(practiceBoxScoreData);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        Log.e(TAG, "Practice box score data downloading was finished with error.", throwable);
                        // Only the spinner is stopped here; neither the list nor the empty view is
                        // shown after a failed load.
                        LoadingIndicator.stop(getView());
                    }
                }
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_practices_box_score2x,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The indicator runs until initAndSetBoxScoreAdapter or the failure callback stops it.
        LoadingIndicator.start(view);
        TitleHelper.ensureTitle(this, buildTitleByPracticeDate());
    }

    private String buildTitleByPracticeDate() {
        // Builds two lines: the box score title string, then "PRACTICE: " with the date; a
        // timestamp on 5 March yields "PRACTICE: MARCH 05".
        return new StringBuilder(getString(R.string.box_score_title))
                .append('\n')
                .append("PRACTICE:")
                .append(" ")
                .append(getGameDateByStartTime(getPracticeItemStartTimeStamp()))
                .toString();
    }

    private String getGameDateByStartTime(long time) {
        // The Calendar round trip returns the same instant; the day shown follows the device's
        // default time zone, with US month names from the "MMMM dd" pattern upper-cased.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(time));
        return new SimpleDateFormat("MMMM dd", Locale.US).format(calendar.getTime()).toUpperCase(Locale.US);
    }

    private void initAndSetBoxScoreAdapter(PracticeBoxScoreData practiceBoxScoreData) {

        // The view is null if it was destroyed before the data arrived; then nothing is shown and
        // the indicator is left alone.
        View view = getView();
        if (view != null) {

            // Copies the shooting items into a new list, so the adapter holds a list separate from
            // the one inside the loaded data.
            List<PracticeHistoryItem> items = new ArrayList<>();

            List<PracticeHistoryItem> shootingHistoryItems = practiceBoxScoreData.getShootingHistoryItems();
            items.addAll(shootingHistoryItems);

            // An empty result hides the main layout and shows the empty-stats view instead of an
            // empty list.
            if (items.isEmpty()) {
                showNoStatsEmptyView();

            } else {
                RecyclerView recyclerView = view.findViewById(R.id.practices_box_score_recycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(new PracticesBoxScoreRecyclerAdapter(practiceBoxScoreData.getPlayers(), view.getContext(), items));
            }

            // Runs in both branches so the spinner stops whether the list or the empty view is
            // shown.
            LoadingIndicator.stop(view);
        }
    }

    /**
     * Binds one row per practice history item, looking up each row's player by ID in the loaded
     * players list.
     */
    private class PracticesBoxScoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Resolved once per adapter through Lookup; it is used only to read the current user's ID
         * while binding rows.
         */
        private Model2x model2x = Lookup.getInstance().lookup(Model2x.class);
        private List<Player> players;
        private List<PracticeHistoryItem> practiceHistoryItems;
        private ColorDrawable transparentDrawable;
        private ColorDrawable backgroundDrawable;

        PracticesBoxScoreRecyclerAdapter(List<Player> items, Context context, List<PracticeHistoryItem> practiceHistoryItems) {
            // The players list is copied, while the history items are kept by reference and must
            // not change without notifying the adapter.
            players = new ArrayList<>(items);
            this.practiceHistoryItems = practiceHistoryItems;
            // Both drawables are created once and shared by every row for the alternating row
            // backgrounds.
            this.transparentDrawable = new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
            this.backgroundDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.box_score_odd_item_view_background_color));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Chooses the layout from the code returned by getItemViewType.
            if (viewType == ViewType.SEPARATOR_VIEW.getValue()) {
                return new SeparatorViewHolder(inflater.inflate(R.layout.scrimmages_drills_separator_view, parent, false));

            } else {
                return new BoxScoreItemViewHolder(inflater.inflate(R.layout.fragment_box_score_item2x, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The unchecked cast holds because getItemViewType returns LEADERBOARD_VIEW for every
            // position, so each holder comes from fragment_box_score_item2x.
            BoxScoreItemViewHolder boxScoreHolder = (BoxScoreItemViewHolder) holder;

            PracticeHistoryItem practiceHistoryItem = practiceHistoryItems.get(position);
            PracticesStatsData.NewPracticesStats practiceStatistics = practiceHistoryItem.totalStatsData.getStats();

            // getPlayerInfoByID returns a new Player.Info when no player matches, so this branch
            // runs for every row and an unmatched row shows that new object's jersey number and
            // name.
            Player.Info userInfo = getPlayerInfoByID(practiceHistoryItem.pid, players);

            if (userInfo != null) {
                boxScoreHolder.getJerseyNumberTextView().setText(String.valueOf(userInfo.jerseyNumber));
                boxScoreHolder.getPlayerTextView().setText(userInfo.userName);
            }

            // The counting stats go through checkValueForBackendException before display; the two
            // percentages below are formatted directly.
            boxScoreHolder.getPointsTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getPts()));

            boxScoreHolder.getFieldGoalTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getFg()));

            boxScoreHolder.getFieldGoalAttemptTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getFga()));

            // "%d%%" prints the integer percent followed by a literal percent sign, so 45 becomes
            // "45%", with digits in the device's default locale.
            boxScoreHolder.getFieldGoalPercentTextView().setText(String.format(Locale.getDefault(), "%d%%", practiceStatistics.getFgPercent()));

            boxScoreHolder.getThreeFieldGoalTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getFg3()));

            boxScoreHolder.getThreeFieldGoalAttemptTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getFga3()));

            boxScoreHolder.getThreeFieldGoalPercentTextView().setText(String.format(Locale.getDefault(), "%d%%", practiceStatistics.get3ptPercent()));

            boxScoreHolder.getReboundTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getReb()));

            boxScoreHolder.getAssistTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getAst()));

            boxScoreHolder.getSteelTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getStl()));

            boxScoreHolder.getTurnOversTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getTo()));

            boxScoreHolder.getDistanceTextView().setText(StatisticValuesChecker.checkValueForBackendException(practiceStatistics.getDist()));

            // Rows at positions 0, 2, 4 get the shaded drawable and the rest are transparent; both
            // branches set a background, so a recycled holder never keeps its previous row's
            // colour.
            boxScoreHolder.itemView.setBackground(position % 2 == 0 ? backgroundDrawable : transparentDrawable);

            // The divider is shown only on the signed-in user's row, and the user ID is read again
            // on each bind.
            long currentUserId = model2x.user.getUserID(boxScoreHolder.itemView.getContext());
            boxScoreHolder.getDividerView().setVisibility(practiceHistoryItem.pid != currentUserId ? View.GONE : View.VISIBLE);
        }

        /**
         * Linear scan returning the first player whose user info has the given ID; players with
         * null user info are skipped.
         */
        private Player.Info getPlayerInfoByID(long userID, List<Player> players) {

            for (Player player : players) {
                Player.Info playerInfo = player.user;
                if (playerInfo != null) {
                    if (playerInfo.id == userID) {
                        return playerInfo;
                    }
                }
            }
            return new Player.Info();
        }

        @Override
        public int getItemCount() {
            // The row count follows the history items only; the players list serves only for name
            // and jersey lookups.
            return practiceHistoryItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the same leaderboard type.
            return ViewType.LEADERBOARD_VIEW.getValue();
        }

        /**
         * Holds the separator layout's text view for rows created with SEPARATOR_VIEW.
         */
        class SeparatorViewHolder extends RecyclerView.ViewHolder {

            private TextView separatorView;

            SeparatorViewHolder(View itemView) {
                super(itemView);
                separatorView = itemView.findViewById(R.id.box_score_separator_text);
            }

            TextView getSeparatorView() {
                return separatorView;
            }
        }
    }

    /**
     * Hides the main layout and shows the empty-stats view; it does nothing once the view is gone.
     */
    private void showNoStatsEmptyView() {
        View view = getView();
        if (view != null) {
            ViewUtils.changeVisibility(view, R.id.practices_box_score_main_layout, false);
            ViewUtils.changeVisibility(view, R.id.statistic_emty_view, true);
        }
    }
}

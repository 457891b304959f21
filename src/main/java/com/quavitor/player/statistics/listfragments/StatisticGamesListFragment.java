/*
 * Shows the game history entries whose date falls inside a time window taken from the fragment
 * arguments. onCreate reads the window's bounds and starts a loader. The loader's success callback
 * copies the list, keeps the items inside the inclusive window, and passes them to the recycler
 * setup. That setup hides the list views when nothing matched; otherwise it shows a count and
 * attaches an adapter whose row taps open a single-game statistics fragment.
 */
package com.quavitor.player.statistics.listfragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.statistics.insidefragments.GamesStatisticsFragment;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatisticGamesListFragment extends Fragment {

    /**
     * Built from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getName();

    /**
     * Inclusive window bounds in epoch milliseconds. They are set in onCreate before the load
     * starts, and the filter reads them when results arrive.
     */
    private long startEventTime;
    private long endEventTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        this.startEventTime = StatisticsBundleFactory.getStartOfEventTime(arguments);
        // The end bound is computed with the start bound as input, so the start must be read
        // first.
        this.endEventTime = StatisticsBundleFactory.getEndOfEventTime(arguments, startEventTime);
        // Loading begins before onCreateView runs, so results are applied only if a view exists by
        // the time they arrive.
        loadGamesList(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's own root layout_ attributes are not
        // applied.
        return inflater.inflate(R.layout.statistic_game_list_fragment, null);
    }

    private void loadGamesList(Context context) {
        // initLoader with id 0 reuses an existing loader of that id, so an already loaded result
        // can be delivered again instead of loading anew.
        getLoaderManager().initLoader(0, null,
                new DataLoadOperationCallBack<List<GameHistoryItem>>(context, new StatisticModel.GetGamesListOperation()) {
                    @Override
                    public void onOperationSuccess(List<GameHistoryItem> gameHistoryItems) {
                        Log.d(TAG, "GameHistory items has been loaded: " + gameHistoryItems.toString());
                        // Works on a private copy rather than on the list the loader delivered.
                        final List<GameHistoryItem> historyItems = new ArrayList<>(gameHistoryItems);
                        sortReceivedData(historyItems);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        // A failure is only logged, and the views keep whatever visibility the
                        // layout gave them.
                        Log.e(TAG, "Can't load GameHistoryItems, finished with error : ", throwable);
                    }
                });
    }

    /**
     * Filters without reordering: the items keep their loaded order. For example, with start 1000
     * and end 2000, items dated 1000 and 2000 are kept and 2001 is dropped.
     */
    private void sortReceivedData(List<GameHistoryItem> historyItems) {
        final List<GameHistoryItem> itemsInRange = new ArrayList<>();
        for (GameHistoryItem item : historyItems) {
            // The Calendar round trip returns the same millisecond value as itemDate, so the check
            // compares raw epoch milliseconds.
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(new Date(item.itemDate));
            final long gameItemStartTime = calendar.getTimeInMillis();
            if (gameItemStartTime >= startEventTime &&
                    gameItemStartTime <= endEventTime) {
                itemsInRange.add(item);
            }
        }
        setRecyclerAdapter(itemsInRange);
    }

    private void setRecyclerAdapter(List<GameHistoryItem> itemsInRange) {
        // An empty result hides the title bar, recycler and separator, and no adapter is set.
        boolean visible = !itemsInRange.isEmpty();
        // Results that arrive while there is no view are dropped without being shown.
        if (getView() != null) {
            ViewUtils.changeVisibility(getView(), R.id.statistic_games_title_bar, visible);
            ViewUtils.changeVisibility(getView(), R.id.statistic_games_recycler, visible);
            ViewUtils.changeVisibility(getView(), R.id.separator, visible);
            if (visible) {
                final String totalTextString = getString(R.string.statistics_games_item_view_fragment_total_title_pattern, String.valueOf(itemsInRange.size()));
                ViewUtils.setText(getView(), R.id.statistic_games_total, totalTextString);
                final RecyclerView gamesRecycler = getView().findViewById(R.id.statistic_games_recycler);
                // With fewer than five rows the recycler wraps its content; with five or more it
                // keeps the height from the layout. The cast requires the recycler's parent to be
                // a LinearLayout, and the RelativeLayout constant is the shared ViewGroup
                // WRAP_CONTENT value.
                if (itemsInRange.size() < 5) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gamesRecycler.getLayoutParams();
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    gamesRecycler.setLayoutParams(layoutParams);
                }
                gamesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                gamesRecycler.setAdapter(new StatisticGamesRecyclerAdapter(itemsInRange, this));
            }
        }
    }

    /**
     * Binds game rows and keeps the owning fragment so a row tap can check its state and navigate.
     */
    private static class StatisticGamesRecyclerAdapter extends RecyclerView.Adapter<StatisticGamesRecyclerAdapter.GamesViewHolder> {


        private List<GameHistoryItem> games;

        private StatisticGamesListFragment fragment;

        StatisticGamesRecyclerAdapter(List<GameHistoryItem> gameHistoryItems, StatisticGamesListFragment fragment) {
            this.games = new ArrayList<>(gameHistoryItems);
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public GamesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            final RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.statistic_games_list_fragment_item_view, null);
            return new GamesViewHolder(rootLayout);
        }

        @Override
        public void onBindViewHolder(GamesViewHolder holder, int position) {
            final RelativeLayout rootView = holder.getRootView();
            final GameHistoryItem gameHistoryItem = games.get(position);
            // Each bind stores the position as a tag because rows are recycled, and the click
            // listener reads the tag at tap time.
            rootView.setTag(position);
            rootView.setOnClickListener(new View.OnClickListener() {
                //Start game details fragment
                @Override
                public void onClick(View v) {
                    final Integer position = (Integer) v.getTag();
                    final GameHistoryItem gameItem = games.get(position);
                    // Navigation happens only when the fragment is attached and has an activity, a
                    // parent and arguments; otherwise the tap does nothing.
                    if (fragment.isAdded() && fragment.getActivity() != null &&
                            fragment.getParentFragment() != null && fragment.getArguments() != null) {
                        final Bundle arguments = GamesStatisticsFragment.setupAsSingleGameFragment(gameItem.gid);
                        final Fragment gamesStatisticsFragment = Fragment.instantiate(fragment.getContext(), GamesStatisticsFragment.class.getName(), arguments);
                        // The single-game fragment is shown through the parent's parent fragment,
                        // not through this fragment's direct parent.
                        FragmentSwitchHelper.showNextFragment(fragment.getParentFragment().getParentFragment(), gamesStatisticsFragment);
                    }
                }
            });
            holder.getFirstTeamScore().setText(String.valueOf(gameHistoryItem.teamScore));
            holder.getSecondTeamScore().setText(String.valueOf(gameHistoryItem.opponentTeamScore));
            holder.getFirstTeamName().setText(gameHistoryItem.teamName);
            holder.getSecondTeamName().setText(gameHistoryItem.opponentTeamName);
            holder.getGameDate().setText(getGameDateByStartTime(gameHistoryItem.itemDate));
        }

        /**
         * Formats epoch milliseconds as a US abbreviated month and a two-digit day in the device's
         * default time zone, for example "Mar 05".
         */
        private String getGameDateByStartTime(long startTime) {
            final Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(new Date(startTime));
            final SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.US);
            return format.format(calendar.getTime());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return games == null ? 0 : games.size();
        }

        /**
         * Looks up the row's child views once per inflated row so that binding does not search the
         * view tree again.
         */
        static class GamesViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rootView;
            private TextView firstTeamScore;
            private TextView secondTeamScore;
            private TextView gameDate;
            private AppCompatTextView firstTeamName;
            private AppCompatTextView secondTeamName;

            GamesViewHolder(RelativeLayout rootView) {
                super(rootView);
                this.rootView = rootView;
                this.firstTeamScore = rootView.findViewById(R.id.first_team_score);
                this.secondTeamScore = rootView.findViewById(R.id.second_team_score);
                this.gameDate = rootView.findViewById(R.id.game_date);
                this.firstTeamName = rootView.findViewById(R.id.first_team_name);
                this.secondTeamName = rootView.findViewById(R.id.second_team_name);
            }

            RelativeLayout getRootView() {
                return rootView;
            }

            TextView getFirstTeamScore() {
                return firstTeamScore;
            }

            TextView getSecondTeamScore() {
                return secondTeamScore;
            }

            TextView getGameDate() {
                return gameDate;
            }

            AppCompatTextView getFirstTeamName() {
                return firstTeamName;
            }

            AppCompatTextView getSecondTeamName() {
                return secondTeamName;
            }
        }
    }
}

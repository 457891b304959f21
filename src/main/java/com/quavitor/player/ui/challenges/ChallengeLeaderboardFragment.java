/*
 * Shows a paged leaderboard for one challenge, capped at the top 50 players, and opens a player's
 * profile when a row is tapped. The players list is the shared state: the adapter draws from it,
 * loadLeaderboard uses its size as the request offset and to cap the page size, and
 * onAPICallSucceeded appends each returned page to it. Further pages are requested when the list
 * is scrolled to its end, while hasMore and loading hold back extra requests; pull-to-refresh
 * empties the list and starts again from the first page. Each request's outcome arrives in the API
 * callbacks under REQUEST_GET_LEADERBOARD.
 */
package com.quavitor.player.ui.challenges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetGlobalChallengeLeaderboardRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.GlobalChallengeLeaderboard;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.ArrayList;
import java.util.Collections;

public class ChallengeLeaderboardFragment extends STAPIFragment{
    public static final String TAG = ChallengeLeaderboardFragment.class.getName();

    private static final String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static final String ARG_CHALLENGE_TYPE = "ARG_CHALLENGE_TYPE";

    private static final int REQUEST_GET_LEADERBOARD = 1;

    /**
     * Upper bound on rows: loadLeaderboard shrinks the last page so the list never asks past this
     * count, and the scroll listener stops paging once the list reaches it.
     */
    private final int TOP_50 = 50;      // number of leaders to display

    private String challengeId;
    private ChallengeType challengeType;
    /**
     * Rows fetched so far, in the order the pages arrived; its size doubles as the offset of the
     * next page.
     */
    private ArrayList<GlobalChallengeLeaderboard.Player> players = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView playersList;
    private ProgressBar progress;
    private View loadingView;
    /**
     * True when the last page came back full, meaning more rows may exist; set only by a
     * successful response and false until the first one.
     */
    private boolean hasMore;
    /**
     * Set while a page request is pending, so scrolling to the end does not fire a second one.
     */
    private boolean loading;

    /**
     * Rows are recycled through a ViewHolder kept in each row's tag, so findViewById runs only
     * when a row is first inflated.
     */
    private BaseAdapter playersAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Object getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GlobalChallengeLeaderboard.Player player = (GlobalChallengeLeaderboard.Player) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_challenge_leaderboard, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.playerNumber.setText(String.valueOf(player.rank));
            STImageDownloader.getInstance(getActivity()).loadImageByPath(player.user.imageProfilePath, holder.playerIcon, holder.progress);
            holder.playerName.setText(player.user.userName);
            // For court-time challenges the measure is text holding a number, parsed as a float,
            // truncated to a long and shown via formatDuration, e.g. "125.7" becomes 125. Other
            // types show the text exactly as received.
            if (challengeType == ChallengeType.COURTTIME) {
                holder.playerStat.setText(FormatUtils.formatDuration((long) Float.parseFloat(player.rankMeasureValue)));
            } else {
                holder.playerStat.setText(player.rankMeasureValue);
            }
            // The shots line fills a string resource with the made count, the attempt count and
            // the percentage computed by QuaviTorCalculator.
            holder.playerShots.setText(getContext().getString(R.string.shots_made_percent, player.makeCount, player.attemptCount,
                    QuaviTorCalculator.calculateShotsPrc(player.makeCount,player.attemptCount)));
            return convertView;
        }
    };

    /**
     * The type travels as a Serializable and is cast back to ChallengeType in onViewCreated.
     */
    public static Bundle createArguments(String challengeId, ChallengeType challengeType) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_CHALLENGE_ID, challengeId);
        arguments.putSerializable(ARG_CHALLENGE_TYPE, challengeType);
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        challengeId = getArguments().getString(ARG_CHALLENGE_ID);
        challengeType = (ChallengeType) getArguments().getSerializable(ARG_CHALLENGE_TYPE);
        playersList = (ListView) view.findViewById(R.id.leaderboard_list);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        playersList.setAdapter(playersAdapter);
        playersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loader footer sits after the last player, at position players.size(), so
                // taps on it are ignored here.
                if (position >= players.size()) {
                    return;
                }
                new FragmentContainerActivity.Builder(getActivity(), OtherPlayerProfileFragment.class)
                        .setFragmentArguments(OtherPlayerProfileFragment.createArguments(players.get(position).user.id))
                        .setActivityTitle(players.get(position).user.userName)
                        .startActivity();
            }
        });

        // when scrolled to the end, load the next page
        playersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling stops with the last row visible; the count here
                // includes the footer row, so it is one more than players.size().
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // A short last page (hasMore false), a pending request (loading true) or
                    // reaching the cap each blocks the next page.
                    if (hasMore && !loading && view.getCount() < TOP_50) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadLeaderboard();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // add loading view and hide it
        View loadingViewContainer = View.inflate(getActivity(), R.layout.list_item_loader, null);
        // The footer holds the paging spinner; it starts hidden and is shown while more pages may
        // load.
        loadingView = loadingViewContainer.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);
        playersList.addFooterView(loadingViewContainer);

        // configure swipe to refresh and refresh listener
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        // The four colours alternate primary and secondary for the spinning refresh indicator.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list makes the reload request start at offset 0. The adapter is
                // told at once that the rows are gone.
                players.clear();
                playersAdapter.notifyDataSetChanged();
                loadLeaderboard();
            }
        });

        // The first page is requested as soon as the view exists; hasMore starts false, so scroll
        // paging stays off until this page comes back full.
        loadLeaderboard();
    }

    /**
     * Asks for pages of 20, trimmed so the total never passes TOP_50, starting at the current list
     * size. E.g. with 40 rows, 40 + 20 > 50 so limit becomes 10 at offset 40; with 50 rows limit
     * is 0, no request is sent and loading is left unchanged.
     */
    private void loadLeaderboard() {
        int limit = 20;
        if (players.size() + limit > TOP_50) {
            limit = TOP_50 - players.size();
        }
        if (limit > 0) {
            loading = true;
            getAPICallManager().callAPIRequest(
                    REQUEST_GET_LEADERBOARD,
                    GetGlobalChallengeLeaderboardRequest.class,
                    GetGlobalChallengeLeaderboardRequest.createArguments(challengeId, limit, players.size()));
        }
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle result, Bundle request) {
        if (requestCode == REQUEST_GET_LEADERBOARD) {
            // Clears the pull-to-refresh spinner and the pending flag for either kind of load,
            // refresh or next page.
            swipeRefreshLayout.setRefreshing(false);
            loading = false;

            GlobalChallengeLeaderboard leaderboard = result.getParcelable(GetGlobalChallengeLeaderboardRequest.RESULT_LEADERBOARD);
            if (leaderboard != null) {
                if (leaderboard.getPlayers() != null) {
                    // The centre progress bar is hidden and the list shown only once a players
                    // array arrives.
                    progress.setVisibility(View.GONE);
                    playersList.setVisibility(View.VISIBLE);
                    // Appends the page to the end of players; a refresh starts over only because
                    // onRefresh emptied the list before requesting.
                    Collections.addAll(players, leaderboard.getPlayers());
                    playersAdapter.notifyDataSetChanged();
                }
                // A page shorter than its limit marks the end, e.g. limit 20 with 13 players
                // returned. A full page keeps the footer spinner on and allows another
                // scroll-triggered load. A null leaderboard changes neither flag nor footer.
                if (leaderboard.getPlayers() == null || leaderboard.getPlayers().length < leaderboard.getLimit()) {
                    hasMore = false;
                    loadingView.setVisibility(View.GONE);
                } else {
                    hasMore = true;
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String error, Bundle request) {
        // On failure the footer is hidden and the pending flag cleared, but hasMore is kept, so a
        // later scroll to the end can try again.
        if (requestCode == REQUEST_GET_LEADERBOARD) {
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            loading = false;
            showError(error);
        }
    }

    /**
     * Caches the six row views, looked up once per inflated row.
     */
    private static class ViewHolder {
        private TextView playerNumber;
        private ImageView playerIcon;
        private ProgressBar progress;
        private TextView playerName;
        private TextView playerStat;
        private TextView playerShots;

        public ViewHolder(View itemRow) {
            playerNumber = (TextView) itemRow.findViewById(R.id.player_number);
            playerIcon = (ImageView) itemRow.findViewById(R.id.icon);
            progress = (ProgressBar) itemRow.findViewById(R.id.photo_progress_view);
            playerName = (TextView) itemRow.findViewById(R.id.player_name);
            playerStat = (TextView) itemRow.findViewById(R.id.player_stat);
            playerShots = (TextView) itemRow.findViewById(R.id.player_shots);
        }
    }
}

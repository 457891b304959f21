/*
 * Shows a paged, pull-to-refresh list of the user's challenge history and opens a summary screen
 * when a row's content is tapped. onViewCreated wires the list, the footer spinner, the empty
 * message and the refresh gesture, then calls loadHistory for the first page. Each loadHistory
 * call asks for 20 challenges starting at the current list size. onAPICallSucceeded appends the
 * returned page and compares the count held with the server total to decide whether scrolling to
 * the bottom may load another page. The loading flag is shared by the scroll listener, the refresh
 * listener and both API callbacks, and it keeps one history request pending at a time.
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
import com.quavitor.player.network.api.requests.GetChallengesHistoryRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.Challenge;
import com.quavitor.player.obj.GlobalChallengeHistory;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ChallengesHistoryFragment extends STAPIFragment {

    public static final String TAG = ChallengesHistoryFragment.class.getName();
    /**
     * Request id that both API callbacks match on to tell history responses apart from any other
     * request of this fragment.
     */
    private static final int REQUEST_GET_HISTORY = 1;

    /**
     * Backing list for the adapter, in the order pages arrive; its size doubles as the offset of
     * the next page request.
     */
    private ArrayList<Challenge> history = new ArrayList<Challenge>();
    /**
     * The adapter reads history directly, so every change to that list must be followed by
     * notifyDataSetChanged before the list redraws.
     */
    private BaseAdapter playersAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Challenge challenge = (Challenge) getItem(position);

            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // ViewHolder is stored in the tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_challenges, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A server image path takes priority; a bundled icon is chosen from the measure only
            // when there is no path, and challengeTypes may still be null if a row is bound before
            // onViewCreated has read it.
            if (challenge.getImagePath() != null) {
                STImageDownloader.getInstance(getActivity()).loadImageByPath(challenge.getImagePath(),
                        holder.icon, holder.progress);
            } else if (challengeTypes != null){
                // icon is picked by the challenge measure's index in R.array.challenge_types
                if (challenge.getMeasure().equals(challengeTypes[0]) ||
                        challenge.getMeasure().equals(challengeTypes[1])) {
                    holder.icon.setImageResource(R.drawable.challenge_shotcount);
                } else if (challenge.getMeasure().equals(challengeTypes[2])) {
                    holder.icon.setImageResource(R.drawable.challenge_time);
                } else if (challenge.getMeasure().equals(challengeTypes[3])
                        || challenge.getMeasure().equals(challengeTypes[4])) {
                    holder.icon.setImageResource(R.drawable.challenge_workouts);
                }
            }

            // Without a players message, both the icon and the label become INVISIBLE rather than
            // GONE, so they keep their space and rows stay aligned.
            final String playersMessage = challenge.getNumPlayersMessage();
            if (playersMessage != null) {
                holder.playersLabel.setText(playersMessage);
                holder.playersIcon.setVisibility(View.VISIBLE);
                holder.playersLabel.setVisibility(View.VISIBLE);
            } else {
                holder.playersIcon.setVisibility(View.INVISIBLE);
                holder.playersLabel.setVisibility(View.INVISIBLE);
            }
            holder.name.setText(challenge.getName().toUpperCase());
            holder.desc.setVisibility(View.GONE);

            // The listener is set on each bind so that the captured challenge is always the one
            // this recycled row now shows.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new FragmentContainerActivity.Builder(getActivity(), ChallengeSummaryFragment.class)
                            .setFragmentArguments(ChallengeSummaryFragment.createArguments(challenge.getId(), false, true))
                            .setActivityTitle(getString(R.string.challenges))
                            .startActivity();
                }
            });

            holder.daysLabel.setText(challenge.getDaysLeftMessage());
            holder.joinLayout.setVisibility(View.GONE);
            holder.completeLabel.setText(challenge.getPercentCompleteMessage());
            return convertView;
        }
    };

    /**
     * Set from the last successful response: true while fewer challenges are held than the
     * server's reported total.
     */
    private boolean hasMore;
    /**
     * True while a history request is pending, so that no second page is requested meanwhile.
     */
    private boolean loading;
    /**
     * Footer spinner inside the list's footer row; it stays visible while another page is expected
     * or being fetched.
     */
    private View loadingView;
    /**
     * Measure names from R.array.challenge_types, compared with each challenge's measure to pick a
     * fallback icon.
     */
    private String[] challengeTypes;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenges_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = (ListView) view.findViewById(R.id.history_list);
        listView.setAdapter(playersAdapter);
        listView.setDividerHeight(5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only once scrolling stops with the last row visible; the
                // count includes the footer, so that last position is the loader footer itself.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // hasMore stops requests past the server total, and loading stops a second
                        // request while one is still pending.
                        if (hasMore && !loading) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadHistory();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        final View loadingLayout = View.inflate(getActivity(), R.layout.list_item_loader, null);
        loadingView = loadingLayout.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);
        listView.addFooterView(loadingLayout);

        final TextView emptyMessageView = (TextView) view.findViewById(R.id.empty_message);
        emptyMessageView.setAllCaps(true);
        emptyMessageView.setText(R.string.challenges_history_empty_hint);
        listView.setEmptyView(emptyMessageView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is pending, the gesture is ended at once and nothing is cleared,
                // which keeps the one-request-at-a-time rule.
                if (loading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Clearing first makes loadHistory request offset 0, so the whole list is rebuilt
                // from the first page.
                history.clear();
                playersAdapter.notifyDataSetChanged();
                loadHistory();
            }
        });

        challengeTypes = getResources().getStringArray(R.array.challenge_types);

        loadHistory();
    }

    /**
     * Requests a page of 20 starting at history.size(): with 40 challenges held, the next call
     * asks for items 40 to 59.
     */
    private void loadHistory() {
        loading = true;
        getAPICallManager()
                .callAPIRequest(REQUEST_GET_HISTORY, GetChallengesHistoryRequest.class,
                        GetChallengesHistoryRequest.createArguments(20, history.size()));
    }

    @Override
    public void onAPICallSucceeded(int requestID, Bundle responseBody, Bundle requestArgs) {
        if (requestID == REQUEST_GET_HISTORY) {
            // Cleared before the response is parsed, so a null or empty result still lets later
            // scrolls and refreshes start a new request.
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            final GlobalChallengeHistory globalChallengeHistory = responseBody.getParcelable(GetChallengesHistoryRequest.RESULT_HISTORY);
            // A null result leaves hasMore and the footer as they were.
            if (globalChallengeHistory != null) {
                if (globalChallengeHistory.getChallenges() != null) {
                    Collections.addAll(history, globalChallengeHistory.getChallenges());
                    playersAdapter.notifyDataSetChanged();
                }
                // Example: after appending, 40 held against a total of 55 keeps the footer and
                // allows another page; 55 of 55 hides it and stops paging.
                if (history.size() < globalChallengeHistory.getTotal()) {
                    hasMore = true;
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    hasMore = false;
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A failure releases the loading flag and hides the footer, so a later idle scroll at the
     * bottom or a refresh can retry; hasMore keeps its earlier value.
     */
    @Override
    public void onAPICallFailed(int requestID, String message, Bundle bundle) {
        if (requestID == REQUEST_GET_HISTORY) {
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            showError(message);
        }
    }

    /**
     * Holds a row's child views, found once when the row layout is inflated.
     */
    private static class ViewHolder {
        private ImageView icon;
        private ProgressBar progress;
        private TextView name;
        private TextView desc;
        private TextView playersLabel;
        private TextView daysLabel;
        private TextView completeLabel;
        private View joinLayout;
        private View contentLayout;
        private View playersIcon;

        public ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.challenge_icon);
            progress = (ProgressBar) v.findViewById(R.id.progress);
            name = (TextView) v.findViewById(R.id.challenge_name);
            desc = (TextView) v.findViewById(R.id.challenge_desc);
            daysLabel = (TextView) v.findViewById(R.id.days_lbl);
            playersLabel = (TextView) v.findViewById(R.id.players_lbl);
            completeLabel = (TextView) v.findViewById(R.id.complete_lbl);
            joinLayout = v.findViewById(R.id.layout_join);
            contentLayout = v.findViewById(R.id.content_layout);
            playersIcon = v.findViewById(R.id.players_icon);
        }
    }
}

/*
 * Shows a camp's leaderboard as a paged list with separate host and current-player rows above it.
 * A name filter spinner and a separate filters screen narrow the results. On view creation it
 * first requests the name filter values. When they arrive, the spinner's first selection (or, with
 * no values, a direct call) starts a reload that fetches the first page. Scrolling to the bottom
 * asks for the next page, offset by the rows already held; the hasMoreElements and
 * discardNextPageResult fields and the running-request checks keep page loads from mixing with a
 * reload.
 */
package com.quavitor.player.ui.camps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetLeaderboardFilterRequest;
import com.quavitor.player.network.api.requests.GetLeaderboardRequest;
import com.quavitor.player.obj.LeaderBoardResponse;
import com.quavitor.player.obj.VCPlayerResults;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class VCLeaderboardFragment extends STAPIFragment {
    public static final String TAG = VCLeaderboardFragment.class.getName();

    /**
     * Request code for the filters screen, matched only in onActivityResult; it lives apart from
     * the API request codes below even where the numbers are equal.
     */
    private static final int ACTIVITY_REQUEST_CODE_FILTERS = 1;

    private static final String ARG_CAMP_ID = "ARG_CAMP_ID";

    /**
     * Codes the API call manager uses to tell running requests apart and to route their results to
     * onAPICallSucceeded and onAPICallFailed.
     */
    private static final int REQUEST_RELOAD_LEADERBOARD = 1;
    private static final int REQUEST_LOAD_NEXT_PAGE_LEADERBOARD = 2;
    private static final int REQUEST_LOAD_FILTER = 3;

    /**
     * Page size sent with every request; the next page's offset is the adapter's current count, so
     * 10 rows held gives offset 10 for the second page.
     */
    private static final int RESPONSE_ITEMS_LIMIT = 10;

    private long campId;

    private PlayersLeaderboardAdapter playersLeaderboardAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingView;

    private Spinner nameFilter;
    private ArrayAdapter<String> nameFilterAdapter;

    /**
     * True while the server's total exceeds the rows held; while it is false, loadNextPage sends
     * nothing.
     */
    private boolean hasMoreElements = false;

    /**
     * Set when a reload starts while a page request is still running, so that page's result is
     * dropped.
     */
    private boolean discardNextPageResult = false;

    /**
     * Filter values sent with every leaderboard request, null until chosen: the name comes from
     * the spinner, age and entry type from the filters screen.
     */
    private String selectedNameFilterValue;
    private String selectedAgeFilterValue;
    private String selectedEntryTypeFilterValue;

    /**
     * Fixed rows outside the list for the host and the current user, hidden until a reload returns
     * them.
     */
    private VCLeaderboardPlayerViewHolder hostViewHolder;
    private VCLeaderboardPlayerViewHolder currentPlayerViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was given a bundle from createArguments.
        campId = getArguments().getLong(ARG_CAMP_ID);
    }

    public static Bundle createArguments(long campId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_CAMP_ID, campId);
        return bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the filter item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.leaderboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.set_filters) {
            Mixpanel.track("User clicks Filter button from leaderboard");

            // Passes the current age and entry type so the filters screen can show them; the new
            // values come back through onActivityResult.
            startActivityForResult(new FragmentContainerActivity.Builder(getActivity(), VCLeaderboardFiltersFragment.class)
                            .setActivityTitle(getString(R.string.select_filters_title).toUpperCase())
                            .setFragmentArguments(VCLeaderboardFiltersFragment.createArguments(selectedAgeFilterValue, selectedEntryTypeFilterValue))
                            .createIntent(),
                    ACTIVITY_REQUEST_CODE_FILTERS);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vc_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);

        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadLeaderboard();
            }
        });

        ListView itemsListView = view.findViewById(R.id.players_list);

        // Footer row whose progress view shows while another page is expected; because it sits in
        // the ListView, positions at or past the adapter's count belong to it.
        View loadingLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_loader, null);
        loadingView = loadingLayout.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);
        itemsListView.addFooterView(loadingLayout);

        playersLeaderboardAdapter = new PlayersLeaderboardAdapter(getActivity());
        itemsListView.setAdapter(playersLeaderboardAdapter);

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer has no player behind it, so taps on it are ignored.
                if (position >= playersLeaderboardAdapter.getCount()) {
                    return;
                }
                Mixpanel.track("User clicks on a user from Leaderboard");

                VCPlayerResults player = playersLeaderboardAdapter.getItem(position);
                showPlayerHistory(player);
            }
        });

        View emptyListView = view.findViewById(R.id.empty_layout);
        itemsListView.setEmptyView(emptyListView);
        TextView emptyMessage = view.findViewById(R.id.empty_message);
        emptyMessage.setText(R.string.virtual_camp_empty_leaderboard_message);

        itemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The ListView count includes the footer, so with 10 players the last position is
                // 10 and the footer must be visible for a page load to start.
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) { // User scrolls to the bottom of the list
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        // The spinner stays hidden until the filter request returns at least one value.
        nameFilterAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.text);
        nameFilter = view.findViewById(R.id.name_filter);
        nameFilter.setAdapter(nameFilterAdapter);
        nameFilter.setVisibility(View.GONE);
        // Also reached when the spinner picks its first item after filters load. Nothing in
        // onViewCreated starts a leaderboard request directly, so the first list load comes from
        // here unless the filter list is empty.
        nameFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedNameFilterValue = nameFilterAdapter.getItem(position);
                reloadLeaderboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // Taps on the host or current-player row open the history of whichever player was last
        // bound there by a reload.
        hostViewHolder = new VCLeaderboardPlayerViewHolder(view.findViewById(R.id.host_user_layout));
        hostViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("User clicks on a user from Leaderboard");

                showPlayerHistory(hostViewHolder.getPlayer());
            }
        });
        hostViewHolder.setVisibility(View.GONE);

        currentPlayerViewHolder = new VCLeaderboardPlayerViewHolder(view.findViewById(R.id.current_user_layout));
        currentPlayerViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("User clicks on a user from Leaderboard");

                showPlayerHistory(currentPlayerViewHolder.getPlayer());
            }
        });
        currentPlayerViewHolder.setVisibility(View.GONE);

        // Every new view starts with empty adapters, so the filters, and after them the list, are
        // loaded again, also after recreation.
        loadFilters();
    }

    /**
     * Opens the player's history in a new container activity, passing the camp, the player's id
     * and the current name filter, and titles it with the user name in upper case.
     */
    private void showPlayerHistory(VCPlayerResults player) {
        FragmentContainerActivity.Builder.newInstance(getActivity(), VCLeaderboardUserHistoryFragment.class)
                .setFragmentArguments(VCLeaderboardUserHistoryFragment.createArguments(campId,
                        player.user.id,
                        selectedNameFilterValue))
                .setActivityTitle(player.user.userName.toUpperCase())
                .startActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_FILTERS:
                if (resultCode == Activity.RESULT_OK) {
                    // A key missing from the result sets that value back to null before the
                    // reload.
                    selectedAgeFilterValue = data.getStringExtra("ARG_SELECTED_AGE_FILTER");
                    selectedEntryTypeFilterValue = data.getStringExtra("ARG_SELECTED_ENTRY_TYPE_FILTER");

                    reloadLeaderboard();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void loadNextPage() {
        // Skipped while a page or a reload request is running, so only one request adds rows at a
        // time, and skipped once the server's total has been reached.
        if (!getAPICallManager().isRequestRunning(REQUEST_LOAD_NEXT_PAGE_LEADERBOARD) && !getAPICallManager().isRequestRunning(REQUEST_RELOAD_LEADERBOARD) && hasMoreElements) {
            loadingView.setVisibility(View.VISIBLE);
            // Offset equals the rows already held, so pages follow on without gaps as long as the
            // list is not changed between requests.
            getAPICallManager().callAPIRequest(REQUEST_LOAD_NEXT_PAGE_LEADERBOARD, GetLeaderboardRequest.class, GetLeaderboardRequest.createArguments(campId, RESPONSE_ITEMS_LIMIT, playersLeaderboardAdapter.getCount(), selectedNameFilterValue, selectedAgeFilterValue, selectedEntryTypeFilterValue));
        }
    }

    private void reloadLeaderboard() {
        // A reload clears the list when it returns, so a page still in flight would append rows
        // from the old offset and filters; marking it lets its result be dropped.
        swipeRefreshLayout.setRefreshing(true);
        if (getAPICallManager().isRequestRunning(REQUEST_LOAD_NEXT_PAGE_LEADERBOARD)) {
            discardNextPageResult = true;
        }

        // Offset 0: a reload always fetches the first page with the current filters.
        getAPICallManager().callAPIRequest(REQUEST_RELOAD_LEADERBOARD, GetLeaderboardRequest.class, GetLeaderboardRequest.createArguments(campId, RESPONSE_ITEMS_LIMIT, 0, selectedNameFilterValue, selectedAgeFilterValue, selectedEntryTypeFilterValue));
    }

    private void loadFilters() {
        swipeRefreshLayout.setRefreshing(true);

        getAPICallManager().callAPIRequest(REQUEST_LOAD_FILTER, GetLeaderboardFilterRequest.class, GetLeaderboardFilterRequest.createArguments(campId));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle callbackData, Bundle requestData) {
        if (requestCode == REQUEST_RELOAD_LEADERBOARD) {
            swipeRefreshLayout.setRefreshing(false);

            // The list is cleared only when the new result arrives, so old rows stay visible while
            // the reload runs.
            playersLeaderboardAdapter.clear();
            LeaderBoardResponse response = GetLeaderboardRequest.getLeaderboardResult(callbackData);

            if (response.hostUser != null) {
                hostViewHolder.setVisibility(View.VISIBLE);
                // The makes count is shown only in the current user's row.
                hostViewHolder.setUser(getActivity(), response.hostUser, false);
            } else {
                hostViewHolder.setVisibility(View.GONE);
            }

            if (response.currentUser != null) {
                currentPlayerViewHolder.setVisibility(View.VISIBLE);
                currentPlayerViewHolder.setUser(getActivity(), response.currentUser, true);
            } else {
                currentPlayerViewHolder.setVisibility(View.GONE);
            }

            playersLeaderboardAdapter.addAll(response.leaders.players);

            // With a total of 25 and 10 rows held, hasMoreElements becomes true and the footer
            // shows; with a total of 8 and 8 rows held, both are turned off.
            updateHasNextView(response.leaders.total > playersLeaderboardAdapter.getCount());
        } else if (requestCode == REQUEST_LOAD_NEXT_PAGE_LEADERBOARD) {
            // Drops a page requested before a reload started, and clears the flag so later pages
            // are kept.
            if (discardNextPageResult) {
                discardNextPageResult = false;
                return;
            }
            loadingView.setVisibility(View.GONE);

            LeaderBoardResponse response = GetLeaderboardRequest.getLeaderboardResult(callbackData);
            playersLeaderboardAdapter.addAll(response.leaders.players);

            updateHasNextView(response.leaders.total > playersLeaderboardAdapter.getCount());
        } else if (requestCode == REQUEST_LOAD_FILTER) {
            swipeRefreshLayout.setRefreshing(false);

            nameFilterAdapter.clear();
            String[] filters = GetLeaderboardFilterRequest.getFilters(callbackData);
            // When there are no values, the spinner makes no selection that could start the first
            // load, so the reload is started directly.
            if (filters.length > 0) {
                nameFilterAdapter.addAll(filters);
                nameFilter.setVisibility(View.VISIBLE);
            } else {
                nameFilter.setVisibility(View.GONE);
                reloadLeaderboard();
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String resultMessage, Bundle requestData) {
        if (requestCode == REQUEST_RELOAD_LEADERBOARD) {
            swipeRefreshLayout.setRefreshing(false);
            // The list keeps the rows it had before the failed reload.
            showError(resultMessage);
        } else if (requestCode == REQUEST_LOAD_NEXT_PAGE_LEADERBOARD) {
            // A page dropped because of a reload shows no error either.
            if (discardNextPageResult) {
                discardNextPageResult = false;
                return;
            }
            loadingView.setVisibility(View.GONE);
            showError(resultMessage);
        } else if (requestCode == REQUEST_LOAD_FILTER) {
            // A failed filter request starts no reload, so the list stays empty until the user
            // swipes to refresh.
            swipeRefreshLayout.setRefreshing(false);
            showError(resultMessage);
        }
    }

    /**
     * The footer follows hasMoreElements, so the progress row shows whenever another page is
     * expected, not only while one is loading.
     */
    private void updateHasNextView(boolean hasNextView) {
        if (!hasNextView) {
            hasMoreElements = false;
            loadingView.setVisibility(View.GONE);
        } else {
            hasMoreElements = true;
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Lists users in a paged list and lets the user follow someone or open their profile. When the
 * search text is empty the list shows followed users; otherwise it shows server search results.
 * Text typed while the fragment is resumed clears the list and calls searchUsers, which cancels
 * both list requests and fetches 20 users from an offset equal to the number held.
 * onAPICallSucceeded appends each page through updateResults, which records users by id in
 * searchResults and assumes more pages when a full page came back. A follow tap sends a follow
 * request, and its response updates the matching user in searchResults and refreshes the rows.
 */
package com.quavitor.player.ui.following;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.ListItemWithPhotoViewHolder;
import com.quavitor.player.network.api.requests.FollowUserRequest;
import com.quavitor.player.network.api.requests.GetFollowedUsersRequest;
import com.quavitor.player.network.api.requests.SearchUsersRequest;
import com.quavitor.player.network.core.HttpUtils;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.obj.UserInfoShort;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendsFragment extends STAPIFragment {

    /**
     * Keys used for the filter text and the loaded users, both in the saved state and in the
     * fragment arguments read by onCreateView.
     */
    private static final String KEY_FILTER_STRING = "KEY_FILTER_STRING";
    private static final String KEY_SEARCH_RESULTS = "search_results";

    private static final int REQUEST_SEARCH_USERS = 1;
    private static final int REQUEST_FOLLOW_USER = 2;
    private static final int REQUEST_GET_FOLLOWED_USERS = 3;

    /**
     * Page size for both list requests; a response of exactly this many users is taken to mean
     * that more may follow.
     */
    private static final int ITEMS_LIMIT = 20;

    /**
     * Kept across onCreateView calls, so a hierarchy that is already built is returned as is, with
     * its list, listeners and loaded rows intact.
     */
    private View view;

    private View loadingView;

    private View noConnectionMessageLayout;
    private View contentLayout;

    private UsersArrayAdapter adapter;
    private EditText filterField;
    private String filterString;
    /**
     * Loaded users keyed by id; its size is the offset of the next page, and follow responses look
     * users up here by id.
     */
    private LongSparseArray<UserInfoShort> searchResults = new LongSparseArray<>();
    /**
     * Starts true so that an idle scroll to the bottom can load a page before any response has
     * arrived.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friends, container, false);

            noConnectionMessageLayout = view.findViewById(R.id.no_connection_message);
            noConnectionMessageLayout.setVisibility(View.GONE);
            contentLayout = view.findViewById(R.id.content_layout);
            contentLayout.setVisibility(View.VISIBLE);

            ListView listView = (ListView) view.findViewById(R.id.users_list);
            TextView emptyMessageView = (TextView) view.findViewById(R.id.empty_message);
            emptyMessageView.setText(R.string.search_users_empty_text);
            listView.setEmptyView(emptyMessageView);

            View loadingLayout = View.inflate(getActivity(), R.layout.list_item_loader, null);
            loadingView = loadingLayout.findViewById(R.id.history_loading_progress);
            loadingView.setVisibility(View.GONE);
            listView.addFooterView(loadingLayout);

            adapter = new UsersArrayAdapter(getActivity(), new ArrayList<UserInfoShort>());

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions at or past the adapter count belong to the loader footer, which
                    // has no user behind it.
                    if (position >= adapter.getCount()) {
                        return;
                    }
                    UserInfoShort userProfile = adapter.getItem(position);
                    // The profile is pushed through the parent fragment; with no parent,
                    // showFriendProfile does nothing.
                    showFriendProfile(userProfile, getParentFragment());
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // The last visible position equals the count minus one only when the
                        // footer row is on screen.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Unlike the history list, there is no pending-request flag here;
                            // searchUsers cancels the running list requests before it sends a new
                            // one.
                            if (hasMore) {
                                searchUsers();
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            filterField = (EditText) view.findViewById(R.id.search_editText);
            ImageView clearBtn = (ImageView) view.findViewById(R.id.clear_btn);
            clearBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(filterField.getText())) {
                        filterField.setText(null);
                    }
                }
            });

            // Arguments carry an earlier filter and result list to restore; without them, the
            // first page is fetched only if the network is available.
            final Bundle arguments = getArguments();
            if (arguments != null) {
                filterString = arguments.getString(KEY_FILTER_STRING);
                final List<UserInfoShort> list = arguments.getParcelableArrayList(KEY_SEARCH_RESULTS);
                if (list != null) {
                    // Restored lists are passed with hasMore true, so the footer shows and
                    // scrolling to the end fetches the next page from the restored count.
                    updateResults(list.toArray(new UserInfoShort[0]), true);
                }
            } else {
                if (!HttpUtils.isNetworkAvailable(getActivity())) {
                    noConnectionMessageLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    noConnectionMessageLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    if (getAPICallManager().isRequestRunning(REQUEST_SEARCH_USERS) || getAPICallManager().isRequestRunning(REQUEST_GET_FOLLOWED_USERS)) {
                        // if request is running view will be updated when response is received
                    } else {
                        // Both lists are emptied so that the request starts from offset 0.
                        clearResults();
                        searchUsers();
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILTER_STRING, filterString);
        // The adapter's rows are copied into a new ArrayList, the type the bundle method takes.
        List<UserInfoShort> items = adapter.getItems();
        outState.putParcelableArrayList(KEY_SEARCH_RESULTS, new ArrayList<UserInfoShort>(items));
    }

    /**
     * Does nothing when either the user or the host fragment is null.
     */
    private void showFriendProfile(UserInfoShort friend, Fragment fragment) {
        if (friend != null && fragment != null) {
            FragmentSwitchHelper.showNextFragment(fragment,
                    Fragment.instantiate(getContext(), OtherPlayerProfileFragment.class.getName(), OtherPlayerProfileFragment.createArguments(friend.getId())));
        }

    }

    private void searchUsers() {
        // Both list request ids are cancelled first, whichever of the two is sent next, because a
        // new filter may switch from one to the other.
        getAPICallManager().cancelAPIRequest(REQUEST_SEARCH_USERS);
        getAPICallManager().cancelAPIRequest(REQUEST_GET_FOLLOWED_USERS);
        // A null or empty filter lists followed users; any other text runs a search. Both use
        // searchResults.size() as the offset, so 20 users held gives offset 20.
        if (TextUtils.isEmpty(filterString)) {
            loadingView.setVisibility(View.VISIBLE);
            getAPICallManager()
                    .callAPIRequest(REQUEST_GET_FOLLOWED_USERS, GetFollowedUsersRequest.class,
                            GetFollowedUsersRequest.createArguments(ITEMS_LIMIT, searchResults.size()));
        } else {
            loadingView.setVisibility(View.VISIBLE);
            getAPICallManager()
                    .callAPIRequest(REQUEST_SEARCH_USERS, SearchUsersRequest.class,
                            SearchUsersRequest.createArguments(filterString, ITEMS_LIMIT, searchResults.size()));
        }
    }

    /**
     * Every change of text, including setText(null) from the clear button, restarts the list from
     * offset 0 with the new filter.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterString = s.toString();
            clearResults();
            searchUsers();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The watcher is attached only between onResume and onPause, so text changes while paused
        // start no search.
        filterField.removeTextChangedListener(filterTextWatcher);
        Bundle arguments = new Bundle();
        arguments.putString(KEY_FILTER_STRING, filterString);
        arguments.putParcelableArrayList(KEY_SEARCH_RESULTS, new ArrayList<UserInfoShort>(adapter.getItems()));
    }

    @Override
    public void onResume() {
        super.onResume();
        filterField.addTextChangedListener(filterTextWatcher);
    }

    /**
     * Clears both the adapter rows and the id map, which together set the next offset back to
     * zero.
     */
    private void clearResults() {
        adapter.clear();
        searchResults.clear();
    }


    /**
     * list may be null; hasMore is still applied and decides whether the footer shows.
     */
    private void updateResults(UserInfoShort[] list, boolean hasMore) {
        if (list != null) {
            for (UserInfoShort userProfile : list) {
                // Keyed by id, so a user returned twice takes only one slot in searchResults.
                searchResults.put(userProfile.getId(), userProfile);
            }
            adapter.addAll(list);
        }
        this.hasMore = hasMore;
        loadingView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle resultArgs, Bundle requestArgs) {
        if (requestId == REQUEST_SEARCH_USERS) {
            UserInfoShort[] usr = (UserInfoShort[]) resultArgs.getParcelableArray(SearchUsersRequest.RESPONSE_ARG_USERS);
            // Example: 20 users returned sets hasMore and shows the footer; 7 users, or a null
            // array, ends paging and hides it.
            updateResults(usr, usr != null && usr.length == ITEMS_LIMIT);
        } else if (requestId == REQUEST_FOLLOW_USER) {
            long resultUserId = resultArgs.getLong("RESULT_USER_ID");


            // The user is found by the id from the response. A filter changed since the tap clears
            // searchResults, so the user may no longer be listed, and then no row is updated.
            UserInfoShort userProfile = searchResults.get(resultUserId);

            if (resultArgs.getBoolean("RESULT_IS_SUCCESS") && userProfile != null) {
                userProfile.setFollowing(resultArgs.getBoolean("RESULT_IS_FOLLOWING"));
                userProfile.setFollowPending(resultArgs.getBoolean("RESULT_IS_PENDING"));
            }
            // Rows are redrawn whether or not a user was updated, so the follow button, flag and
            // pending label reflect the new flags.
            adapter.notifyDataSetChanged();

            stopLoadingIndicator();
        } else if (requestId == REQUEST_GET_FOLLOWED_USERS) {
            // Followed users go through the same updateResults path and the same full-page rule as
            // search results.
            UserInfoShort[] usr = (UserInfoShort[]) resultArgs.getParcelableArray("RESPONSE_ARG_USERS");
            updateResults(usr, usr != null && usr.length == ITEMS_LIMIT);
        }
    }

    @Override
    public void onAPICallFailed(int requestID, String message, Bundle bundle) {
        // Each of the three requests shows the server message; only follow and followed-user
        // failures also call stopLoadingIndicator.
        if (requestID == REQUEST_SEARCH_USERS) {
            showError(message);
        } else if (requestID == REQUEST_FOLLOW_USER) {
            showError(message);
            stopLoadingIndicator();
        } else if (requestID == REQUEST_GET_FOLLOWED_USERS) {
            showError(message);
            stopLoadingIndicator();
        }
    }

    /**
     * Started from a row's follow button; the response is matched to a user by the id it returns,
     * not by the row's position.
     */
    private void followUser(long userId) {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_FOLLOW_USER, FollowUserRequest.class, FollowUserRequest.createArguments(userId));
    }

    /**
     * Adds a follow button, a followed flag and a pending label to the shared photo row holder;
     * userId is rebound on every getView.
     */
    private static class UserFollowViewHolder extends ListItemWithPhotoViewHolder {

        private long userId;

        private View followBtn;
        private ImageView isFollowedFlag;
        private TextView isPendingLbl;

        public UserFollowViewHolder(View v) {
            super(v);
            followBtn = v.findViewById(R.id.add_button);
            isFollowedFlag = (ImageView) v.findViewById(R.id.is_followed_flag);
            isPendingLbl = (TextView) v.findViewById(R.id.pending_lbl);
        }

    }

    private class UsersArrayAdapter extends ArrayAdapter<UserInfoShort> {

        /**
         * A separate reference to the backing list, so that getItems can hand the rows to
         * onSaveInstanceState.
         */
        private final List<UserInfoShort> items;

        public UsersArrayAdapter(Context context, List<UserInfoShort> items) {
            super(context, 0, items);
            this.items = items;
        }

        @Override
        public void addAll(Collection<? extends UserInfoShort> collection) {
            super.addAll(collection);
            items.addAll(collection);
        }

        public List<UserInfoShort> getItems() {
            return items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UserInfoShort item = getItem(position);
            UserFollowViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_friends_item, parent, false);
                viewHolder = new UserFollowViewHolder(convertView);
                // The click listener is created once per inflated row and reads
                // clickedHolder.userId at click time, so it acts on whichever user the recycled
                // row currently shows.
                final UserFollowViewHolder clickedHolder = viewHolder;
                viewHolder.followBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        followUser(clickedHolder.userId);

                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UserFollowViewHolder) convertView.getTag();
            }

            viewHolder.userId = item.getId();

            // Example: following and not pending shows only the flag; pending shows only the
            // label; neither shows only the follow button.
            viewHolder.followBtn.setVisibility(item.isFollowing() || item.isFollowPending() ? View.GONE : View.VISIBLE);
            viewHolder.isFollowedFlag.setVisibility(item.isFollowing() && !item.isFollowPending() ? View.VISIBLE : View.GONE);
            viewHolder.isPendingLbl.setVisibility(item.isFollowPending() ? View.VISIBLE : View.GONE);

            ImageDownloadHelper.loadWithFragment(FriendsFragment.this, item.getImageProfilePath(), viewHolder.icon);

            viewHolder.nameTextView.setText(item.getUserName());

            // Builds "first last" from whichever parts are present; with only a last name, the
            // text starts with a space.
            StringBuilder description = new StringBuilder();
            String firstName = item.getFirstName();
            if (firstName != null) {
                description.append(firstName);
            }
            String lastName = item.getLastName();
            if (lastName != null) {
                description.append(" ").append(lastName);
            }
            viewHolder.descriptionTextView.setText(description.toString());

            return convertView;
        }

    }
}

/*
 * A paged list of users who liked an item, fetched from the like url in the arguments. Pages of 20
 * are requested with an offset equal to the number of distinct users already held, and the next
 * page loads when the list comes to rest at its end while hasMore is set. A map keyed by user id
 * drops repeated users, while the adapter keeps display order. Tapping a user opens their profile;
 * onResume switches between the content and a no-connection message depending on network state.
 */
package com.quavitor.player.ui.homecourt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.ListItemWithPhotoViewHolder;
import com.quavitor.player.network.api.requests.GetHomecourtLikeUsersRequest;
import com.quavitor.player.network.api.requests.SearchUsersRequest;
import com.quavitor.player.network.core.HttpUtils;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.UserInfoShort;
import com.quavitor.player.ui.APICallManager;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomecourtLikesUserListFragment extends STAPIFragment {

    /**
     * Page size; a page of exactly this many users means more may follow.
     */
    private static final int ITEMS_LIMIT = 20;
    private static final int REQUEST_GET_LIKED_USERS = 1;
    private static final String ARG_LIKE_URL = "ARG_LIKE_URL";

    private View noConnectionMessageLayout;
    private View contentLayout;
    private View loadingView;

    private UsersArrayAdapter adapter;
    /**
     * Keyed by user id. Its size is the offset for the next request, and it keeps users repeated
     * across pages out of the adapter.
     */
    private HashMap<Long, UserInfoShort> likedUsers = new HashMap<>();
    private String likeUrl;
    /**
     * Starts true, so reaching the end of the list can trigger a load before any page has arrived.
     */
    private boolean hasMore = true;

    public static Bundle createArguments( String url ) {
        Bundle args = new Bundle(1);
        args.putString( ARG_LIKE_URL, url );
        return args;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Without the argument likeUrl stays null and is passed on as it is.
        if ( getArguments() != null && getArguments().containsKey( ARG_LIKE_URL )) {
            likeUrl = getArguments().getString( ARG_LIKE_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_homecourt_like_users, container, false);
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        noConnectionMessageLayout = view.findViewById( R.id.no_connection_message );
        noConnectionMessageLayout.setVisibility( View.GONE );
        contentLayout = view.findViewById( R.id.content_layout );
        contentLayout.setVisibility( View.VISIBLE );
        ListView listView = (ListView)view.findViewById( R.id.users_list );
        // The footer row stays in the list for good; only the progress view inside it is kept in
        // loadingView and shown or hidden.
        View loadingView = LayoutInflater.from( getActivity() ).inflate( R.layout.list_item_loader, null );
        this.loadingView = loadingView.findViewById( R.id.history_loading_progress );
        this.loadingView.setVisibility( View.GONE );
        listView.addFooterView( loadingView );

        listView.setAdapter( adapter = new UsersArrayAdapter( getActivity(), new ArrayList<UserInfoShort>() ) );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The footer's position equals the adapter count, so taps on it are ignored
                // instead of reading past the data.
                if ( position >= adapter.getCount() ) {
                    return;
                }
                UserInfoShort user = adapter.getItem( position );
                new FragmentContainerActivity.Builder( getActivity(), OtherPlayerProfileFragment.class )
                        .setFragmentArguments( OtherPlayerProfileFragment.createArguments( user.getId() ) )
                        .setActivityTitle( user.getUserName().toUpperCase() )
                        .startActivity();
            }
        } );

        listView.setOnScrollListener( new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState )
            {
                // getCount includes the footer, so this fires when the footer is the last visible
                // row. Example: 20 users plus footer give a count of 21, and the load runs once
                // position 20 is visible and scrolling stops.
                if ( scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 ) {
                    if ( hasMore ) {
                        loadUsers();
                    }
                }
            }

            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
            {

            }
        } );

        // Clearing first makes the first request start at offset 0.
        clearResults();
        loadUsers();
    }

    private void loadUsers()
    {
        // The spinner shows for every request; updateResults hides it once no more pages are
        // expected.
        this.loadingView.setVisibility( View.VISIBLE );
        APICallManager apiCallManager = getAPICallManager();
        // Offset is the count of distinct users held: after a full first page the next request
        // asks from offset 20.
        apiCallManager.callAPIRequest( REQUEST_GET_LIKED_USERS, GetHomecourtLikeUsersRequest.class, GetHomecourtLikeUsersRequest.createArguments( likeUrl, ITEMS_LIMIT, likedUsers.size() ) );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only switches the layouts; it does not reload data.
        if ( !HttpUtils.isNetworkAvailable( getActivity() ) ) {
            showErrorLayouts( true );
        } else {
            showErrorLayouts( false );
        }
    }

    private void showErrorLayouts( boolean show ) {
        noConnectionMessageLayout.setVisibility( show ? View.VISIBLE : View.GONE );
        contentLayout.setVisibility( show ? View.GONE : View.VISIBLE );
    }

    private void clearResults() {
        adapter.clear();
        likedUsers.clear();
    }

    private void updateResults( UserInfoShort[] users, boolean hasMore )
    {
        if ( users != null ) {
            for ( UserInfoShort user: users ) {
                // put returns null only for a new id, and only then is the user appended. A
                // repeated id replaces the map entry, but the adapter keeps the row it already
                // shows.
                if ( likedUsers.put( user.getId(), user ) == null ) {
                    adapter.add( user );
                }
            }
        }
        this.hasMore = hasMore;
        // The spinner stays visible while more pages are expected.
        this.loadingView.setVisibility( this.hasMore ? View.VISIBLE : View.GONE );
    }

    @Override
    public void onAPICallSucceeded( int actionCode, Bundle params, Bundle response ) {
        switch ( actionCode ) {
            case REQUEST_GET_LIKED_USERS:
                params.getInt( SearchUsersRequest.RESPONSE_TOTAL );
                UserInfoShort[] users = (UserInfoShort[]) params.getParcelableArray( SearchUsersRequest.RESPONSE_ARG_USERS );
                // Exactly 20 users sets hasMore, so the next scroll-end asks from offset 20. Fewer
                // users, or a null array, ends paging.
                updateResults( users, users != null && users.length == ITEMS_LIMIT );
                break;

        }
    }

    @Override
    public void onAPICallFailed( int actionCode, String errorCode, Bundle options ) {
        if ( actionCode == REQUEST_GET_LIKED_USERS ) {
            // Errors from other action codes are not shown here.
            showError(errorCode);
        }
    }

    private class UsersArrayAdapter extends ArrayAdapter<UserInfoShort> {

        private List<UserInfoShort> usersList;

        public UsersArrayAdapter( Context context, List<UserInfoShort> users ) {
            super( context, 0, users );

            this.usersList = users;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            ListItemWithPhotoViewHolder viewHolder;
            UserInfoShort user = getItem( position );

            if ( convertView == null ) {
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.user_list_item, parent, false );
                viewHolder = new ListItemWithPhotoViewHolder( convertView );
                // The description is hidden only when a row view is created; recycled rows keep
                // that state through the tag.
                viewHolder.descriptionTextView.setVisibility( View.GONE );
                convertView.setTag( viewHolder );
            } else {
                viewHolder = (ListItemWithPhotoViewHolder) convertView.getTag();
            }

            // The profile image is loaded by path into the row's icon, together with its progress
            // view, on every bind, because rows are reused for different users.
            STImageDownloader
                    .getInstance( getActivity() )
                    .loadImageByPath( user.getImageProfilePath(), viewHolder.icon, viewHolder.loadingProgress );

            viewHolder.nameTextView.setText( user.getUserName() );

            return convertView;
        }
    }

}

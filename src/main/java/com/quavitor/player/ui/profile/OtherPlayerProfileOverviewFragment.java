/*
 * Shows another player's profile header (counts, name, avatar, team and follow state) read from
 * the local content provider, and lets the signed-in user follow or unfollow that player. On first
 * creation it asks the server for the overview. That request and the follow and unfollow calls all
 * go through the base fragment's API call manager. A success or failure of any of these three
 * requests restarts the cursor loader, so the screen is redrawn from the locally stored rows. The
 * only state shared between the loaded row and the click handler is isFollowed. The viewed user's
 * id comes from the fragment arguments and is fixed in onCreate, before any view or query uses it.
 */
package com.quavitor.player.ui.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.FollowUserRequest;
import com.quavitor.player.network.api.requests.GetOtherPlayerProfileOverviewRequest;
import com.quavitor.player.network.api.requests.UnfollowUserRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

/**
 * Needs arguments built by createArguments, because onCreate reads the viewed id from
 * getArguments(), which is null for a fragment created without arguments.
 */
public class OtherPlayerProfileOverviewFragment extends STAPIFragment {

    /**
     * Used only with the LoaderManager, so it does not interact with the request id that has the
     * same value.
     */
    private static final int LOADER_LOAD_PLAYER_PROFILE_OVERVIEW = 1;

    private static final String ARG_USER_SYSTEM_ID = "ARG_USER_SYSTEM_ID";
    private long userSystemId;

    /**
     * Passed to callAPIRequest and matched again in onAPICallSucceeded and onAPICallFailed to pick
     * out this fragment's own calls.
     */
    private static final int REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW = 1;
    private static final int REQUEST_FOLLOW_USER = 2;
    private static final int REQUEST_UNFOLLOW_USER = 3;

    private TextView workouts;
    private TextView following;
    private TextView followers;
    private TextView name;
    private TextView teamName;
    private TextView teamPosition;
    private View statLayout;

    private ImageView profilePhoto;
    private ProgressBar photoLoadingView;

    private TextView isFollowingLbl;
    private Button followButton;
    /**
     * Copy of COLUMN_IS_FOLLOWED from the last loaded row. It stays false until the first load
     * finishes, so a click before then sends a follow request.
     */
    private boolean isFollowed;

    public static final String TAG = Overview.class.getName();

    /**
     * Aliases given to the computed exists(...) columns in the loader's projection.
     * fillOtherUserProfileSummaryBlock looks them up by these same names.
     */
    private static final String COLUMN_IS_FOLLOWED_ACCEPTED = "COLUMN_IS_FOLLOWED_ACCEPTED";
    private static final String COLUMN_IS_FOLLOWING_ME = "COLUMN_IS_FOLLOWING_ME";
    private static final String COLUMN_IS_FOLLOWED = "COLUMN_IS_FOLLOWED";

    /**
     * Builds the bundle that onCreate expects; it must be set as the fragment's arguments before
     * the fragment is created.
     */
    public static Bundle createArguments(long userSystemId) {
        Bundle args = new Bundle();
        args.putLong(ARG_USER_SYSTEM_ID, userSystemId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSystemId = getArguments().getLong(ARG_USER_SYSTEM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other_user_profile_overview, container, false);

        // The child stats fragment is added only on first creation. After a configuration change
        // the child fragment manager restores the existing one, and adding it again would replace
        // it with a fresh instance.
        if (savedInstanceState == null)
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.profile_stat_overview_layout, ProfileOverviewStatFragment.newInstance(userSystemId))
                    .commit();

        workouts = (TextView) view.findViewById(R.id.career_workouts);
        following = (TextView) view.findViewById(R.id.following);
        followers = (TextView) view.findViewById(R.id.followers);
        name = (TextView) view.findViewById(R.id.name_field);
        teamName = (TextView) view.findViewById(R.id.team_name_field);
        teamPosition = (TextView) view.findViewById(R.id.team_position_field);
        statLayout = view.findViewById(R.id.profile_stat_overview_layout);

        profilePhoto = (ImageView) view.findViewById(R.id.profile_photo);
        photoLoadingView = (ProgressBar) view.findViewById(R.id.photo_progress_view);

        isFollowingLbl = (TextView) view.findViewById(R.id.is_following_lbl);
        followButton = (Button) view.findViewById(R.id.follow_unfollow_btn);

        // Picks the action from isFollowed at click time, so it follows the last loaded row.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFollowed)
                    unfollowUser(userSystemId);
                else
                    followUser(userSystemId);
            }
        });

        return view;
    }

    /**
     * Shows the loading indicator and sends the request. The outcome arrives in onAPICallSucceeded
     * or onAPICallFailed, which stop the indicator and reload the cached overview.
     */
    private void followUser(long userId) {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_FOLLOW_USER, FollowUserRequest.class, FollowUserRequest.createArguments(userId));
    }

    /**
     * Same flow as followUser, with the unfollow request id.
     */
    private void unfollowUser(long userId) {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_UNFOLLOW_USER, UnfollowUserRequest.class, UnfollowUserRequest.createArguments(userId));
    }

    /**
     * A server refresh starts only when there is no saved state. On restore the screen relies on
     * the cached rows reloaded in onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Load data from the server if not restoring from orientation change
        if (savedInstanceState == null)
            refreshFromServer();

    }

    /**
     * Reloads from the local cache on every resume, including the first start, so stored data can
     * appear before the server reply arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCachedProfileOverview();
    }

    private void refreshFromServer() {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW, GetOtherPlayerProfileOverviewRequest.class, GetOtherPlayerProfileOverviewRequest.createArguments(userSystemId));
    }

    /**
     * restartLoader discards any existing loader with this id and runs the query again. Each call
     * therefore sees rows written since the last load, and the signed-in user id as it is now.
     */
    private void loadCachedProfileOverview() {
        getLoaderManager().restartLoader(LOADER_LOAD_PLAYER_PROFILE_OVERVIEW, null, loaderCallBacks);
    }

    /**
     * Only LOADER_LOAD_PLAYER_PROFILE_OVERVIEW is handled. Any other id gets no loader, and its
     * results are ignored.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_LOAD_PLAYER_PROFILE_OVERVIEW:

                    // Besides the stored columns, three exists(...) subqueries over the following
                    // table each yield 0 or 1. Example: user 7 views user 42, and the only row is
                    // follower 7, followed 42, IS_ACCEPTED 0. Then IS_FOLLOWED is 1 and
                    // IS_FOLLOWED_ACCEPTED is 0, so the button reads unfollow while the stats stay
                    // hidden unless the profile is public. The two ids are concatenated into the
                    // SQL text, while the row filter binds the viewed id through selectionArgs.
                    return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.OtherPlayerProfileOverviewJoin.class),
                            new String[]{"USER_NAME"
                                    , "FIRST_NAME"
                                    , "LAST_NAME"
                                    , "AVATAR"
                                    , "IS_PUBLIC_PROFILE"
                                    , // flag for if the viewed user follows the current authenticated user
                                    "exists( select 1 " +
                                            " from " + QuaviTorContract.getTableName(QuaviTorContract.FollowingTable.class) +
                                            "  where FOLLOWED_USER_SYSTEM_ID = " + STSharedPreferences.getInstance(getActivity()).getUserID() +
                                            "            and FOLLOWER_USER_SYSTEM_ID = " + userSystemId + ") as " + COLUMN_IS_FOLLOWING_ME
                                    ,// flag for if followed user (i.e. TARGET_USER_SYSTEM_ID) has accepted a follow request from the current authenticated user
                                    "exists( select 1 " +
                                            " from " + QuaviTorContract.getTableName(QuaviTorContract.FollowingTable.class) +
                                            "  where FOLLOWER_USER_SYSTEM_ID = " + STSharedPreferences.getInstance(getActivity()).getUserID() +
                                            "            and FOLLOWED_USER_SYSTEM_ID = " + userSystemId +
                                            "           and IS_ACCEPTED = 1) as " + COLUMN_IS_FOLLOWED_ACCEPTED
                                    ,// flag for if the current authenticated user follows the viewed user, accepted or not
                                    "exists( select 1 " +
                                            " from " + QuaviTorContract.getTableName(QuaviTorContract.FollowingTable.class) +
                                            "  where FOLLOWER_USER_SYSTEM_ID = " + STSharedPreferences.getInstance(getActivity()).getUserID() +
                                            "            and FOLLOWED_USER_SYSTEM_ID = " + userSystemId + ") as " + COLUMN_IS_FOLLOWED
                                    , "FOLLOWERS_COUNT"
                                    , "FOLLOWING_COUNT"
                                    , "CAREER_WORKOUT_COUNT"
                                    , "TROPHIES_COUNT"
                                    , "DEFAULT_TEAM_NAME"
                                    , "DEFAULT_TEAM_POSITION"}
                            , "USER_ID = ?"
                            , new String[]{String.valueOf(userSystemId)}
                            , null);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_LOAD_PLAYER_PROFILE_OVERVIEW:

                    // An empty cursor means there is no cached row for this user yet. The views
                    // are then left unchanged until a later load finds one.
                    if (data.moveToFirst()) {
                        fillOtherUserProfileSummaryBlock(data);
                    }
                    break;

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    /**
     * Expects the cursor positioned on a row that has every column of the loader's projection,
     * including the three computed flags.
     */
    protected void fillOtherUserProfileSummaryBlock(Cursor data) {

        int index = data.getColumnIndex("CAREER_WORKOUT_COUNT");
        final int careerWorkoutsCount = data.getInt(index);
        workouts.setText(String.valueOf(careerWorkoutsCount));

        index = data.getColumnIndex("FOLLOWING_COUNT");
        final int followingCount = data.getInt(index);
        following.setText(String.valueOf(followingCount));

        index = data.getColumnIndex("FOLLOWERS_COUNT");
        final int followersCount = data.getInt(index);
        followers.setText(String.valueOf(followersCount));

        boolean isPublic = data.getInt(data.getColumnIndex("IS_PUBLIC_PROFILE")) == 1;
        boolean isFollowAccepted = data.getInt(data.getColumnIndex(COLUMN_IS_FOLLOWED_ACCEPTED)) == 1;
        // Stats are shown when the profile is public or the signed-in user's follow has been
        // accepted. A pending follow alone keeps them GONE.
        this.statLayout.setVisibility(isPublic || isFollowAccepted ? View.VISIBLE : View.GONE);

        index = data.getColumnIndex("AVATAR");
        STImageDownloader.getInstance(getActivity()).loadImageByPath(data.getString(index), this.profilePhoto, this.photoLoadingView);

        index = data.getColumnIndex("FIRST_NAME");
        final String firstName = data.getString(index);

        index = data.getColumnIndex("LAST_NAME");
        final String lastName = data.getString(index);

        // The name is built from whichever parts exist. First Ann and last Lee gives ANN LEE. A
        // null first name with last Lee gives " LEE" with a leading space. Both null gives an
        // empty label.
        StringBuilder sb = new StringBuilder();
        if (firstName != null)
            sb.append(firstName);

        if (lastName != null) {
            sb.append(" ");
            sb.append(lastName);
        }

        name.setText(sb.toString().toUpperCase());

        // The team position is considered only when a team name exists, and a null team name hides
        // both. INVISIBLE rather than GONE keeps their space in the layout.
        index = data.getColumnIndex("DEFAULT_TEAM_NAME");
        if (!data.isNull(index)) {
            this.teamName.setVisibility(View.VISIBLE);

            final String teamNameStr = data.getString(index);
            this.teamName.setText(teamNameStr.toUpperCase());
            index = data.getColumnIndex("DEFAULT_TEAM_POSITION");
            if (!data.isNull(index)) {
                this.teamPosition.setText(data.getString(index).toUpperCase());
                this.teamPosition.setVisibility(View.VISIBLE);
            } else
                this.teamPosition.setVisibility(View.INVISIBLE);

        } else {
            this.teamName.setVisibility(View.INVISIBLE);
            this.teamPosition.setVisibility(View.INVISIBLE);
        }

        boolean isFollowingMe = data.getInt(data.getColumnIndex(COLUMN_IS_FOLLOWING_ME)) == 1;

        // When the viewed id equals the signed-in id, neither the following label nor the follow
        // button is shown, and isFollowed keeps its previous value.
        boolean isCurrentUser = STSharedPreferences.getInstance(getActivity()).getUserID() == userSystemId;

        isFollowingLbl.setVisibility(isFollowingMe && !isCurrentUser ? View.VISIBLE : View.INVISIBLE);
        if (isCurrentUser)
            followButton.setVisibility(View.GONE);
        else {
            followButton.setVisibility(View.VISIBLE);
            // Stored here so the click handler acts on the same state that chose the button text.
            isFollowed = data.getInt(data.getColumnIndex(COLUMN_IS_FOLLOWED)) == 1;
            if (isFollowed)
                followButton.setText(R.string.unfollow_button);
            else
                followButton.setText(R.string.follow_button);
        }
    }

    /**
     * Success of any of the three requests restarts the loader, so counts and follow state are
     * redrawn from the local rows.
     */
    @Override
    public void onAPICallSucceeded(int requestId, Bundle inputParams, Bundle outputParams) {
        if (requestId == REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW || requestId == REQUEST_FOLLOW_USER || requestId == REQUEST_UNFOLLOW_USER) {
            stopLoadingIndicator();
            loadCachedProfileOverview();
        }
    }

    /**
     * Failure also reloads the cache, so the button and counts show the stored state, and then the
     * message is displayed.
     */
    @Override
    public void onAPICallFailed(int requestId, String message, Bundle inputParams) {
        if (requestId == REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW || requestId == REQUEST_FOLLOW_USER || requestId == REQUEST_UNFOLLOW_USER) {
            stopLoadingIndicator();
            loadCachedProfileOverview();
            showError(message);
        }
    }
}

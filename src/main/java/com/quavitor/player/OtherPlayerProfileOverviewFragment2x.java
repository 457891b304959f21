/*
 * Shows another player's profile overview: name, avatar, follow state, career shooting progress
 * and last workout. On first creation it asks the server for the profile, and every resume and
 * every API result, success or failure, restarts a cursor loader that reads the profile join from
 * the content provider. When a profile row arrives, the summary block is filled and a second
 * loader for career progress is started, together with a content observer on the player overview
 * and workout drill history URIs that reloads progress on later changes. Follow and unfollow
 * clicks send API requests whose results again re-read the profile, which is where the button
 * state comes from.
 */
package com.quavitor.player;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.FollowUserRequest;
import com.quavitor.player.network.api.requests.GetOtherPlayerProfileOverviewRequest;
import com.quavitor.player.network.api.requests.UnfollowUserRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.profile.Overview;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.MessageManager;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.ViewUtils;

import java.util.Date;
import java.util.Locale;

public class OtherPlayerProfileOverviewFragment2x extends STAPIFragment {

    public final static String TAG = Overview.class.getName();

    private static final String ARG_USER_SYSTEM_ID = "ARG_USER_SYSTEM_ID";

    /**
     * Projection for the progress loader: career totals plus three joined workout rows aliased
     * last_workout, high_score_workout and low_score_workout, each column renamed as alias_COLUMN
     * so fillProgress can build names like "last_workout_NAME" from a prefix.
     */
    private static final String[] playerStatisticsOverviewProjection = new String[]{
            "CAREER_ATTEMPT_COUNT",
            "CAREER_POINTS_COUNT",
            "CAREER_SHOTS_COUNT",
            "CAREER_COURT_TIME",

            "LAST_WORKOUT_STAT_ID",
            "HIGH_SCORE_WORKOUT_STAT_ID",
            "LOW_SCORE_WORKOUT_STAT_ID",

            "last_workout.COURT_TIME as last_workout_COURT_TIME",
            "last_workout.ATTEMPT_COUNT as last_workout_ATTEMPT_COUNT",
            "last_workout.DATE_TS_START as last_workout_DATE_TS_START",
            "last_workout.NAME as last_workout_NAME",
            "last_workout.MAKE_COUNT as last_workout_MAKE_COUNT",
            "last_workout.POINTS as last_workout_POINTS",
            "last_workout.RANK as last_workout_RANK",

            "high_score_workout.COURT_TIME as high_score_workout_COURT_TIME",
            "high_score_workout.ATTEMPT_COUNT as high_score_workout_ATTEMPT_COUNT",
            "high_score_workout.DATE_TS_START as high_score_workout_DATE_TS_START",
            "high_score_workout.NAME as high_score_workout_NAME",
            "high_score_workout.MAKE_COUNT as high_score_workout_MAKE_COUNT",
            "high_score_workout.POINTS as high_score_workout_POINTS",
            "high_score_workout.RANK as high_score_workout_RANK",

            "low_score_workout.COURT_TIME as low_score_workout_COURT_TIME",
            "low_score_workout.ATTEMPT_COUNT as low_score_workout_ATTEMPT_COUNT",
            "low_score_workout.DATE_TS_START as low_score_workout_DATE_TS_START",
            "low_score_workout.NAME as low_score_workout_NAME",
            "low_score_workout.MAKE_COUNT as low_score_workout_MAKE_COUNT",
            "low_score_workout.POINTS as low_score_workout_POINTS",
            "low_score_workout.RANK as low_score_workout_RANK"
    };

    /**
     * The fragment must be created with these arguments, because onCreate reads the id back with
     * getArguments() and would fail on a missing bundle.
     */
    public static Bundle createArguments(long userSystemId) {
        Bundle b = new Bundle();
        b.putLong(ARG_USER_SYSTEM_ID, userSystemId);
        return b;
    }

    /**
     * Request ids route API callbacks and loader ids route LoaderManager callbacks; both start at
     * 1 but are separate id spaces.
     */
    private static final int REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW = 1;
    private static final int REQUEST_FOLLOW_USER = 2;
    private static final int REQUEST_UNFOLLOW_USER = 3;

    private static final int LOADER_LOAD_PLAYER_PROFILE_OVERVIEW = 1;
    private static final int LOADER_LOAD_PLAYER_PROGRESS = 2;
    private TextView friendlyUserName;
    private TextView friendlyUserInitials;
    private ImageView friendlyUserIcon;
    private TextView followButton;
    private TextView followingButton;

    /**
     * Aliases for the computed EXISTS columns of the profile projection; each such column is 1 or
     * 0 per row.
     */
    private static final String COLUMN_IS_FOLLOWING_ME = "COLUMN_IS_FOLLOWING_ME";
    private static final String COLUMN_IS_FOLLOWED = "COLUMN_IS_FOLLOWED";
    private static final String COLUMN_IS_FOLLOWED_ACCEPTED = "COLUMN_IS_FOLLOWED_ACCEPTED";

    /**
     * Id of the player being shown; used in every request, in both loader selections and in the
     * isMe check.
     */
    private long userSystemId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSystemId = getArguments().getLong(ARG_USER_SYSTEM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_overview2x, container,
                false);

        friendlyUserName = (TextView) rootView.findViewById(R.id.friendly_user_name);
        friendlyUserInitials = (TextView) rootView.findViewById(R.id.friendly_user_initials);
        friendlyUserIcon = (ImageView) rootView.findViewById(R.id.friendly_user_icon);
        followButton = (TextView) rootView.findViewById(R.id.friendly_user_follow_button);
        followingButton = (TextView) rootView.findViewById(R.id.friendly_user_following_button);

        // Clicks only send requests; which of the two buttons is visible is decided later from the
        // reloaded cursor.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(userSystemId);
            }
        });
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfollowUser(userSystemId);
            }
        });

        return rootView;
    }

    /**
     * The result comes back in onAPICallSucceeded or onAPICallFailed under REQUEST_FOLLOW_USER,
     * which stops the indicator and reloads the profile.
     */
    private void followUser(long userSystemId) {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_FOLLOW_USER, FollowUserRequest.class,
                FollowUserRequest.createArguments(userSystemId));
    }
    private void unfollowUser(long userSystemId) {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_UNFOLLOW_USER, UnfollowUserRequest.class,
                UnfollowUserRequest.createArguments(userSystemId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only on a fresh start; after recreation the saved state is non-null so no new server
        // request is sent, while onResume still shows the cached data.
        if (savedInstanceState == null)
            refreshFromServer();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadCachedProfileOverview();
    }

    private void refreshFromServer() {
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW, GetOtherPlayerProfileOverviewRequest.class,
                GetOtherPlayerProfileOverviewRequest.createArguments(userSystemId));
    }

    private void loadCachedProfileOverview() {
        // restartLoader drops any earlier profile loader and queries again, so each call sees the
        // newest rows rather than a cached cursor.
        getLoaderManager().restartLoader(LOADER_LOAD_PLAYER_PROFILE_OVERVIEW, null, loaderCallBacks);
    }

    /**
     * One callbacks object serves both loaders and branches on the loader id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_LOAD_PLAYER_PROFILE_OVERVIEW) {
                // Besides plain profile columns, three EXISTS subqueries on the following table
                // compare the current user id from preferences with userSystemId: IS_FOLLOWED
                // means the current user follows this player in any state, IS_FOLLOWED_ACCEPTED
                // adds IS_ACCEPTED = 1, and IS_FOLLOWING_ME checks the opposite direction.
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.OtherPlayerProfileOverviewJoin.class),
                        new String[] {
                                "USER_NAME",
                                "FIRST_NAME",
                                "LAST_NAME",
                                "AVATAR",
                                "IS_PUBLIC_PROFILE",
                                // Follow relations between the current user and this player
                                "exists( select 1 " +
                                        " from " + QuaviTorContract.getTableName(QuaviTorContract.FollowingTable.class) +
                                        "  where FOLLOWED_USER_SYSTEM_ID = " + STSharedPreferences.getInstance(getActivity()).getUserID() +
                                        "            and FOLLOWER_USER_SYSTEM_ID = " + userSystemId + ") as "+ COLUMN_IS_FOLLOWING_ME,

                                "exists( select 1 " +
                                        " from " + QuaviTorContract.getTableName(QuaviTorContract.FollowingTable.class) +
                                        "  where FOLLOWER_USER_SYSTEM_ID = " + STSharedPreferences.getInstance(getActivity()).getUserID() +
                                        "            and FOLLOWED_USER_SYSTEM_ID = " + userSystemId +
                                        "           and IS_ACCEPTED = 1" +
                                        ") as "+ COLUMN_IS_FOLLOWED_ACCEPTED,

                                "exists( select 1 " +
                                        " from " + QuaviTorContract.getTableName(QuaviTorContract.FollowingTable.class) +
                                        "  where FOLLOWER_USER_SYSTEM_ID = " + STSharedPreferences.getInstance(getActivity()).getUserID() +
                                        "            and FOLLOWED_USER_SYSTEM_ID = " + userSystemId + ") as "+ COLUMN_IS_FOLLOWED,


                                "FOLLOWERS_COUNT",
                                "FOLLOWING_COUNT",
                                "CAREER_WORKOUT_COUNT",
                                "TROPHIES_COUNT",
                                "DEFAULT_TEAM_NAME",
                                "DEFAULT_TEAM_POSITION"
                        },
                        "USER_ID = ?",
                        new String[] { String.valueOf(userSystemId) },
                        null );
            } else if (id == LOADER_LOAD_PLAYER_PROGRESS) {
                // The selection names USER_ID through the player overview table name rather than a
                // bare column.
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerStatisticsOverviewJoin.class),
                        playerStatisticsOverviewProjection,
                        QuaviTorContract.getTableName( QuaviTorContract.PlayerOverviewTable.class ) + ".USER_ID = ?",
                        new String[]{String.valueOf(userSystemId)},
                        null);
            }

            // Any other id yields no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_LOAD_PLAYER_PROFILE_OVERVIEW) {
                // An empty cursor leaves the views as they are and does not start progress
                // loading, so progress is only loaded once a profile row exists.
                if (data.moveToFirst()) {
                    fillOtherUserProfileSummaryBlock(data);
                    loadProgress();
                }
            }
            else if (loader.getId() == LOADER_LOAD_PLAYER_PROGRESS ) {
                if (data.moveToFirst()) {
                    fillProgress(data);
                }
            }
        }

        // Nothing to release: both fill methods read the cursor at once and keep no reference to
        // it.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onAPICallSucceeded(final int requestId, Bundle requestArgs, Bundle result) {
        // All three requests end the same way: stop the indicator and re-read the profile, so the
        // name and follow buttons reflect what was stored.
        if ( requestId == REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW) {
            stopLoadingIndicator();
            loadCachedProfileOverview();
        } else if (requestId == REQUEST_FOLLOW_USER) {
            stopLoadingIndicator();
            loadCachedProfileOverview();

        } else if (requestId == REQUEST_UNFOLLOW_USER) {
            stopLoadingIndicator();
            loadCachedProfileOverview();

        }
        // The callback can arrive after the fragment has left its activity; the info message needs
        // the activity as an AppCompatActivity.
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        switch ( requestId ) {
            case REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW:
                break;
            case REQUEST_FOLLOW_USER:
                // The formatted message uses the name currently shown in friendlyUserName, set by
                // the last profile load.
                MessageManager.showInfoMessage((AppCompatActivity) activity,
                        String.format(Locale.US, getString(R.string.following_user_message), friendlyUserName.getText().toString() ));
                break;

            case REQUEST_UNFOLLOW_USER:
                break;
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorMessage, Bundle failureArgs) {
        // Failures also reload the profile so whatever is stored is shown alongside the error
        // text.
        if (requestId == REQUEST_GET_OTHER_PLAYER_PROFILE_OVERVIEW) {
            stopLoadingIndicator();
            loadCachedProfileOverview();
            showError(errorMessage);
        } else if (requestId == REQUEST_FOLLOW_USER) {
            stopLoadingIndicator();
            loadCachedProfileOverview();
            showError(errorMessage);
        } else if (requestId == REQUEST_UNFOLLOW_USER) {
            stopLoadingIndicator();
            loadCachedProfileOverview();
            showError(errorMessage);
        }
    }

    /**
     * Observer callbacks can fire while the fragment is detached; registerObserver needs
     * getActivity(), so nothing runs unless the fragment is added.
     */
    private void loadProgress() {
        if (isAdded() ) {
            registerObserver();
            getLoaderManager().restartLoader( LOADER_LOAD_PLAYER_PROGRESS, null, loaderCallBacks);
        }
    }

    /**
     * new Handler() binds to the looper of the thread constructing the fragment, so onChange is
     * delivered there.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Any change under either observed URI restarts the progress loader, which also
            // re-registers the observer.
            loadProgress();
        }
    };

    private void registerObserver() {
        ContentResolver r = getActivity().getContentResolver();
        // Unregistering first keeps repeated loadProgress calls from adding the same observer
        // again.
        r.unregisterContentObserver( contentObserver );
        // Passing true also reports changes to descendant URIs of each table URI.
        r.registerContentObserver( QuaviTorContract.contentUri( QuaviTorContract.PlayerOverviewTable.class ), true, contentObserver );
        r.registerContentObserver( QuaviTorContract.contentUri( QuaviTorContract.WorkoutDrillHistoryTable.class ), true, contentObserver );
    }

    @Override
    public void onDestroy() {
        // The observer stays registered until onDestroy, so changes while paused still call
        // loadProgress, which the isAdded guard covers.
        if (getActivity() != null)
            getActivity().getContentResolver().unregisterContentObserver( contentObserver );
        super.onDestroy();
    }

    private void fillProgress(Cursor data) {
        // Loader results can arrive after the view is gone; every label below is looked up through
        // getView().
        if ( !isAdded() || getView() == null )
            return;

        int attemptCount = data.getInt(data
                .getColumnIndex("CAREER_ATTEMPT_COUNT"));
        int shotsCount = data.getInt(data
                .getColumnIndex("CAREER_SHOTS_COUNT"));
        // shotsPrc is a whole percentage while ArcView takes a fraction: a result of 45 gives
        // setPercentage(0.45f).
        int shotsPrc = QuaviTorCalculator.calculateShotsPrc(shotsCount, attemptCount);

        ArcView arcView = (ArcView) getView().findViewById(
                R.id.friendly_user_progress);
        arcView.setPercentage(shotsPrc / 100.0f);

        ViewUtils.changeVisibilityVisible( getView(), R.id.shotCountContainer, true);

        TextView makesCountLabel = (TextView) getView().findViewById(R.id.makes_count);
        makesCountLabel.setText(String.valueOf(shotsCount));

        TextView attemptsCountLabel = (TextView) getView().findViewById(R.id.attempts_count);
        attemptsCountLabel.setText(String.valueOf(attemptCount));


        TextView lastWorkoutTitleLabel = (TextView) getView().findViewById(R.id.last_workout_title_label);
        TextView lastWorkoutDescLabel = (TextView) getView().findViewById( R.id.last_workout_desc_label );
        // A null LAST_WORKOUT_STAT_ID means there is no last workout, so both labels are hidden
        // instead of filled with zeros.
        if ( !data.isNull(data.getColumnIndex("LAST_WORKOUT_STAT_ID"))) {

            lastWorkoutTitleLabel.setVisibility(View.VISIBLE);
            lastWorkoutDescLabel.setVisibility(View.VISIBLE);

            // The prefix matches the last_workout aliases in playerStatisticsOverviewProjection.
            String prefix = "last_workout" + "_";

            // DATE_TS_START is passed to Date as milliseconds since the epoch.
            Date workoutDate = new Date(data.getLong(data.getColumnIndex(prefix + "DATE_TS_START")));
            lastWorkoutTitleLabel.setText(getString(R.string.last_workout_title_label,
                    FormatUtils.formatDate(workoutDate, "MMMM d, yyyy")));

            String workoutName = data.getString(data.getColumnIndex(prefix + "NAME"));
            int workoutAttemptCount = data.getInt(data.getColumnIndex(prefix + "ATTEMPT_COUNT"));
            int workoutShotsCount = data.getInt(data.getColumnIndex(prefix + "MAKE_COUNT"));
            int workoutPoints = data.getInt(data.getColumnIndex(prefix + "POINTS"));

            int workoutShotsPrc = QuaviTorCalculator.calculateShotsPrc(workoutShotsCount,
                    workoutAttemptCount);

            // The description gets the workout name, make percentage, points and the start time on
            // a 12-hour clock from the same date.
            lastWorkoutDescLabel.setText(getString(R.string.last_workout_desc_label,
                    workoutName, workoutShotsPrc, workoutPoints, FormatUtils.formatDate(workoutDate, "hh:mm a")
            ));
        } else {
            lastWorkoutTitleLabel.setVisibility(View.GONE);
            lastWorkoutDescLabel.setVisibility(View.GONE);
        }
    }

    protected void fillOtherUserProfileSummaryBlock(Cursor cursor) {
        int avatarUrlColumnIndex = cursor.getColumnIndex( "AVATAR" );
        // The avatar path from the cursor is loaded into friendlyUserIcon with rounded corners.
        STImageDownloader.getInstance(getActivity()).loadImageByPathWithRoundedCornersViaFragment(cursor.getString(avatarUrlColumnIndex), friendlyUserIcon, this);

        String userName = cursor.getString(cursor
                .getColumnIndex( "USER_NAME") );
        String firstName = cursor.getString(cursor
                .getColumnIndex("FIRST_NAME"));
        String lastName = cursor.getString(cursor
                .getColumnIndex( "LAST_NAME") );

        // Builds first and last name joined by a space: "Ann" and "Lee" give "Ann Lee", "Ann" and
        // null give "Ann", and null and "Lee" give " Lee" because the space is added with the last
        // name.
        StringBuilder nameBuilder = new StringBuilder();
        if ( firstName != null)
            nameBuilder.append(firstName);
        if ( lastName != null) {
            nameBuilder.append(" ");
            nameBuilder.append(lastName);
        }
        String userInitials = nameBuilder.toString();

        // The screen title becomes the player's user name.
        TitleHelper.ensureTitle(this, userName);

        friendlyUserName.setText(userName);
        friendlyUserInitials.setText(userInitials);

        // On one's own profile both follow buttons are hidden.
        boolean isMe = userSystemId == STSharedPreferences.getInstance(getActivity()).getUserID();

        if (isMe) {
            followButton.setVisibility(View.GONE);
            followingButton.setVisibility(View.GONE);
        }
        else {

            // IS_FOLLOWED ignores IS_ACCEPTED, so a follow that is still pending also shows the
            // following button, whose click sends an unfollow.
            boolean isFollowing = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FOLLOWED)) == 1;
            followingButton.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
            followButton.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
        }
    }
}

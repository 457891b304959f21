/*
 * Shows the signed-in user's progress in one challenge together with a short leaderboard. onResume
 * sends two requests, one for the leaderboard and one for the user's summary, and
 * onAPICallSucceeded tells the responses apart by request code. The summary response sets
 * challenge, measure and measureValue, decides whether the single menu item reads Share or Join,
 * and, for workout-set and drill-set challenges, sends a third request for workout history. That
 * history response needs measure and measureValue already set, which holds because the request is
 * only sent from the summary handler. Joining registers the user and then switches the menu to
 * Share.
 */
package com.quavitor.player.ui.challenges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ProgressbarDotsView;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.network.api.requests.GetChallengeWorkoutHistoryRequest;
import com.quavitor.player.network.api.requests.GetGlobalChallengeLeaderboardRequest;
import com.quavitor.player.network.api.requests.GetGlobalChallengeUserSummaryRequest;
import com.quavitor.player.network.api.requests.RegisterForChallengeRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.Challenge;
import com.quavitor.player.obj.ChallengeRegistration;
import com.quavitor.player.obj.ChallengeWorkoutHistory;
import com.quavitor.player.obj.GlobalChallengeLeaderboard;
import com.quavitor.player.obj.GlobalChallengeLeaderboard.Player;
import com.quavitor.player.obj.GlobalChallengeUserSummary;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.profile.OtherPlayerProfileFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The screen gets its data only through the shared API call manager, and responses arrive in
 * onAPICallSucceeded or onAPICallFailed, possibly in any order relative to each other.
 */
public class ChallengeSummaryFragment extends STAPIFragment {

    public static final String TAG = ChallengeSummaryFragment.class.getName();

    /**
     * Request codes route each response to its branch. onAPICallFailed has no branch for
     * REQUEST_GET_ACTIVITY, so a failed history load leaves the total and activity labels
     * unchanged.
     */
    private static final int REQUEST_GET_CHALLENGE_SUMMARY = 1;
    private static final int REQUEST_GET_LEADERBOARD = 2;
    private static final int REQUEST_REGISTER_CHALLENGE = 3;
    private static final int REQUEST_GET_ACTIVITY = 4;

    /**
     * Argument keys written by createArguments and read back in onViewCreated.
     */
    private static final String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static final String ARG_DIALOG_FLAG = "ARG_DIALOG_FLAG";
    private static final String ARG_HISTORY_FLAG = "ARG_HISTORY_FLAG";

    private String challengeId;
    /**
     * Null until the first summary response arrives; the details click handler checks for null,
     * and the menu that reads it is only enabled after it is assigned.
     */
    private Challenge challenge;

    /**
     * One-shot flag taken from ARG_DIALOG_FLAG; it is cleared after the first summary shows the
     * dialog, so later resumes do not reopen it.
     */
    private boolean showShareDialog;
    private boolean hasOpenedFromHistory;

    private TextView challengeName;
    private TextView myActivityText;
    private STProgressView shotsProgress;
    private ProgressBar progressBar;
    private ProgressbarDotsView progressbarDotsView;
    private TextView rankLabel;
    private TextView daysLabel;
    private TextView makesShotsLabel;
    private TextView totalLbl;
    private TextView goalLbl;
    private View daysLayout;
    /**
     * Null until the summary has loaded, so the adapter and the activity click handler test it
     * before use; the leaderboard click passes it on even while it is still null.
     */
    private ChallengeType measure;
    /**
     * Goal amount from the challenge, shown in the goal label and as the denominator of the
     * activity text.
     */
    private int measureValue;
    /**
     * Count of distinct completed workouts or drills, set by the history response.
     */
    private int rankMeasureValue;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list for playersAdapter; every leaderboard response clears it and refills it.
     */
    private ArrayList<Player> players = new ArrayList<>();

    // Whether or not the menu should display JOIN or SHARE.
    private boolean hasMenuForShare;

    /**
     * Adapter over players that fills one leaderboard row per player, reusing recycled row views
     * through ViewHolder.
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
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Player player = (Player) getItem(position);
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is offered; the holder stored in
            // its tag saves repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_challenge_leaderboard, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.playerNumber.setText(String.valueOf(player.rank));
            STImageDownloader.getInstance(getActivity()).loadImageByPath(
                    player.user.imageProfilePath, holder.playerIcon, holder.progress);
            holder.playerName.setText(player.user.userName);
            // For COURTTIME the stat string is parsed as a float and truncated to a long before
            // formatting, so "125.7" becomes 125. Other types show the raw string. Rows drawn
            // before measure is known use the raw form until the summary handler refreshes the
            // list.
            if(measure!=null && measure ==ChallengeType.COURTTIME) {
                holder.playerStat.setText(FormatUtils.formatDuration((long) Float.parseFloat(player.rankMeasureValue)));
            } else
                holder.playerStat.setText(player.rankMeasureValue);

            // Shows makes, attempts and the percentage from QuaviTorCalculator for this player.
            holder.playerShots.setText(getContext().getString(R.string.shots_made_percent,
                    player.makeCount, player.attemptCount, QuaviTorCalculator
                            .calculateShotsPrc(player.makeCount, player.attemptCount)));

            return convertView;
        }
    };

    /**
     * Builds the bundle this fragment expects. showDialog opens a share dialog once the summary
     * loads, and hasOpenedFromHistory forces the Share menu and the complete-mode dialog.
     */
    public static Bundle createArguments(String challengeId, boolean showDialog, boolean hasOpenedFromHistory) {
        Bundle b = new Bundle();
        b.putString(ARG_CHALLENGE_ID, challengeId);
        b.putBoolean(ARG_DIALOG_FLAG, showDialog);
        b.putBoolean(ARG_HISTORY_FLAG, hasOpenedFromHistory);
        return b;
    }

    /**
     * The menu is rebuilt from scratch on every prepare and always holds exactly one item with id
     * Menu.FIRST; only its label changes with hasMenuForShare.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // hasMenuForShare becomes true when the summary shows the user has joined, when the screen
        // came from history, or after a successful registration.
        if (hasMenuForShare) {
            MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.share);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.join);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In Share mode the dialog mode depends on completion: 100 percent or more gives
        // CHALLENGE_COMPLETE, anything lower gives CHALLENGE_JOIN. In Join mode a registration
        // request is sent, and its result is handled in the REQUEST_REGISTER_CHALLENGE branch.
        if (item.getItemId() == Menu.FIRST) {
            if (hasMenuForShare) {
                if (challenge.getPercentComplete() >= 100) {
                    showShareDialog(challenge, ShareDialogFragment.DialogMode.CHALLENGE_COMPLETE);
                } else {
                    showShareDialog(challenge, ShareDialogFragment.DialogMode.CHALLENGE_JOIN);
                }
            } else {
                Mixpanel.track("User joins a challenge");
                getAPICallManager().callAPIRequest(REQUEST_REGISTER_CHALLENGE, RegisterForChallengeRequest.class, RegisterForChallengeRequest.createArgumentsForId(challengeId));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_summary, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must hold the bundle from createArguments; a missing bundle would fail
        // here.
        challengeId = getArguments().getString(ARG_CHALLENGE_ID);

        hasOpenedFromHistory = getArguments().getBoolean(ARG_HISTORY_FLAG);


        // The flag is only ever set to true here; a false argument keeps the field's default of
        // false.
        if (getArguments().getBoolean(ARG_DIALOG_FLAG)) {
            showShareDialog = true;
        }

        TextView detailsLabel = (TextView) view.findViewById(R.id.details_lbl);
        detailsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Details cannot open until the summary has supplied a challenge.
                if (challenge != null) {
                    new FragmentContainerActivity.Builder(getActivity(),
                            ChallengeDetailsFragment.class).setFragmentArguments(
                            ChallengeDetailsFragment.createArguments(challenge, false, false))
                            .setActivityTitle(getString(R.string.details)).startActivity();
                }
            }
        });

        view.findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("User clicks My Activity");
                // the challenge type is unknown until the summary has loaded
                if (measure == null) {
                    return;
                }
                String activityTitle = getString(R.string.activity);
                // The title defaults to the generic activity string; only workout-set and
                // drill-set challenges replace it. The enum name is passed as a string to the
                // activity screen.
                switch (measure) {
                    case WORKOUTSET:
                        activityTitle = getString(R.string.shoot); break;
                    case DRILLSET:
                        activityTitle = getString(R.string.drills_tab); break;
                }
                new FragmentContainerActivity.Builder(getActivity(),
                        ChallengeWorkoutsActivityFragment.class).setFragmentArguments(
                        ChallengeWorkoutsActivityFragment.createArguments(challengeId, measure.name()))
                        .setActivityTitle(activityTitle).startActivity();
            }
        });

        myActivityText = (TextView) view.findViewById(R.id.my_activity_text);
        View leaderboardButton = view.findViewById(R.id.top50_btn);
        View leaderboardArrow = view.findViewById(R.id.top50_arrow);
        // One listener is shared by the button and its arrow so both open the same leaderboard
        // screen.
        View.OnClickListener leaderboardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("User clicks a Leaderboard");
                new FragmentContainerActivity.Builder(getActivity(),
                        ChallengeLeaderboardFragment.class).setFragmentArguments(
                        ChallengeLeaderboardFragment.createArguments(challengeId, measure))
                        .setActivityTitle(getString(R.string.leaderboard_header)).startActivity();
            }
        };
        leaderboardButton.setOnClickListener(leaderboardClickListener);
        leaderboardArrow.setOnClickListener(leaderboardClickListener);
        challengeName = (TextView) view.findViewById(R.id.challenge_name);
        shotsProgress = (STProgressView) view.findViewById(R.id.shots_made_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.percentage_progressbar);
        progressbarDotsView = (ProgressbarDotsView) view.findViewById(R.id.percentage_progressbar_dots);
        rankLabel = (TextView) view.findViewById(R.id.rank);
        daysLabel = (TextView) view.findViewById(R.id.days_left);
        makesShotsLabel = (TextView) view.findViewById(R.id.makes_shots);
        totalLbl = (TextView)view.findViewById(R.id.total_value_lbl);
        goalLbl = (TextView)view.findViewById(R.id.goal_value_lbl);
        daysLayout = view.findViewById(R.id.days_layout);
        ListView playersList = (ListView) view.findViewById(R.id.leaderboard_list);
        playersList.setAdapter(playersAdapter);
        playersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new FragmentContainerActivity.Builder(getActivity(), OtherPlayerProfileFragment.class).
                        setFragmentArguments(OtherPlayerProfileFragment.createArguments(players.get(position).user.id)).
                        setActivityTitle(players.get(position).user.userName).
                        startActivity();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color, R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        // A pull clears the rows first so stale entries vanish, then reloads only the leaderboard,
        // not the summary. The spinner is stopped in both the success and the failure branch for
        // the leaderboard.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                players.clear();
                playersAdapter.notifyDataSetChanged();
                loadLeaderboard();
            }
        });

        // Resets the history count each time the view is created, before any history response can
        // arrive.
        rankMeasureValue = 0;
    }

    /**
     * Both requests are sent on every resume, including a return from the details, activity,
     * leaderboard or profile screens, so the displayed data is fetched again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLeaderboard();
        getAPICallManager().callAPIRequest(REQUEST_GET_CHALLENGE_SUMMARY,
                GetGlobalChallengeUserSummaryRequest.class,
                GetGlobalChallengeUserSummaryRequest.createArguments(challengeId));
    }

    /**
     * Shared by onResume and the pull-to-refresh listener so both ask for the same leaderboard
     * page.
     */
    private void loadLeaderboard() {
        getAPICallManager().callAPIRequest(REQUEST_GET_LEADERBOARD,
                GetGlobalChallengeLeaderboardRequest.class,
                GetGlobalChallengeLeaderboardRequest.createArguments(challengeId, 5, 0));
    }

    private void showShareDialog(Challenge challenge, ShareDialogFragment.DialogMode dialogMode) {
        // Skips showing the dialog while the activity is finishing, since a response can arrive
        // while the screen is closing.
        if (!getActivity().isFinishing()) {
            DialogFragment shareDialogFragment = new ShareDialogFragment();
            Bundle args = ShareDialogFragment.createArguments(challenge, dialogMode);
            shareDialogFragment.setArguments(args);
            shareDialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle data, Bundle resultArgs) {
        // Counts distinct names among completed history entries. Entries A (complete), A
        // (complete), B (incomplete) and C (complete) give the set {A, C}, so the count is 2, and
        // with a goal of 10 the activity text reads "2/10".
        if (requestCode == REQUEST_GET_ACTIVITY) {
            ChallengeWorkoutHistory history = data.getParcelable(GetChallengeWorkoutHistoryRequest.RESULT_WORKOUT_ACTIVITY);
            Set<String> uniqueSet = new HashSet<>();
            //need to get unique set of workouts/drills
            if(history!=null){
                for (ChallengeWorkoutHistory.WorkoutUserHistory h : history.getWorkoutUserHistory()) {
                    if(h.isComplete())
                        uniqueSet.add(h.getName());
                }
            }
            rankMeasureValue = uniqueSet.size();

            // Only workout-set and drill-set challenges send this request, so the other measure
            // types fall through without touching the labels.
            switch (measure) {
                case WORKOUTSET:
                    totalLbl.setText(getString(R.string.workouts, rankMeasureValue));
                    myActivityText.setText(getString(R.string.workouts, rankMeasureValue + "/" + measureValue));
                    break;
                case DRILLSET:
                    totalLbl.setText(getString(R.string.drills,rankMeasureValue));
                    myActivityText.setText(getString(R.string.drills, rankMeasureValue + "/" + measureValue));
                    break;
                default: {break;}
            }
        } else if (requestCode == REQUEST_GET_LEADERBOARD) {
            swipeRefreshLayout.setRefreshing(false);
            GlobalChallengeLeaderboard leaderboard = data.getParcelable(GetGlobalChallengeLeaderboardRequest.RESULT_LEADERBOARD);
            players.clear();
            // A null leaderboard or a null player array leaves the list empty, and the notify
            // below then clears the displayed rows.
            if (leaderboard != null && leaderboard.getPlayers() != null) {
                Collections.addAll(players, leaderboard.getPlayers());
            }
            playersAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_GET_CHALLENGE_SUMMARY) {
            GlobalChallengeUserSummary globalChallengeUserSummary =
                    GetGlobalChallengeUserSummaryRequest.getSummaryResult(data);
            if (globalChallengeUserSummary != null) {
                challenge = globalChallengeUserSummary.getChallenge();

                //This menu item is always visible if the user is opened via History.
                hasMenuForShare = hasOpenedFromHistory || challenge.isHasJoined();
                // Called only after challenge is assigned, so the menu item that reads challenge
                // appears only once the summary exists.
                setHasOptionsMenu(true);
                if (showShareDialog) {

                    // The dialog mode here depends only on where the screen was opened from, while
                    // the menu's Share action decides by percent complete.
                    if (hasOpenedFromHistory) {
                        showShareDialog(challenge, ShareDialogFragment.DialogMode.CHALLENGE_COMPLETE);
                    } else {
                        showShareDialog(challenge, ShareDialogFragment.DialogMode.CHALLENGE_JOIN);
                    }
                    showShareDialog = false;
                }

                challengeName.setText(globalChallengeUserSummary.getChallenge().getName());
                makesShotsLabel.setText(getString(R.string.shots_made_value,
                        globalChallengeUserSummary.getMakeCount(),
                        globalChallengeUserSummary.getAttemptCount()));

                // ChallengeType.fromString returns ATTEMPT for any name it does not recognise, so
                // measure is never null from this point on.
                measure = ChallengeType.fromString(globalChallengeUserSummary.getChallenge().getMeasure());
                measureValue = globalChallengeUserSummary.getChallenge().getMeasureValue();
                // Redraws the leaderboard now that measure is known, so COURTTIME rows switch to
                // duration formatting.
                playersAdapter.notifyDataSetChanged();
                int percentage = globalChallengeUserSummary.getChallenge().getPercentComplete();
                // The percentage is capped at 100 for the two progress views, so a value of 130
                // shows as 100.
                if (percentage > 100) {
                    percentage = 100;
                }

                // Returns 0 without calling the calculator when there are no attempts.
                int shotsPrc = globalChallengeUserSummary.getAttemptCount() != 0
                        ? QuaviTorCalculator.calculateShotsPrc(
                        globalChallengeUserSummary.getMakeCount(),
                        globalChallengeUserSummary.getAttemptCount()) : 0;
                shotsProgress.setProgress(shotsPrc);
                progressBar.setProgress(percentage);
                progressbarDotsView.setProgress(percentage);

                // Workout-set and drill-set challenges set only the goal label here; their total
                // and activity text come later from the history response. NUMWORKOUTS shows
                // attempt counts with the shots string, as ATTEMPT does, and COURTTIME formats
                // both the value-to-goal and the goal as durations.
                switch (measure){
                    case WORKOUTSET:
                        goalLbl.setText(getString(R.string.workouts, measureValue));
                        getAPICallManager().callAPIRequest(REQUEST_GET_ACTIVITY,
                                GetChallengeWorkoutHistoryRequest.class,
                                GetChallengeWorkoutHistoryRequest.createArguments(challengeId, 0, 0));
                        break;
                    case DRILLSET:
                        goalLbl.setText(getString(R.string.drills, measureValue));
                        getAPICallManager().callAPIRequest(REQUEST_GET_ACTIVITY,
                                GetChallengeWorkoutHistoryRequest.class,
                                GetChallengeWorkoutHistoryRequest.createArguments(challengeId, 0, 0));
                        break;
                    case MAKE:
                        totalLbl.setText(getString(R.string.makes, globalChallengeUserSummary.getMakeCount()));
                        goalLbl.setText(getString(R.string.makes, measureValue));
                        break;
                    case ATTEMPT:
                        totalLbl.setText(getString(R.string.shots, globalChallengeUserSummary.getAttemptCount()));
                        goalLbl.setText(getString(R.string.shots, measureValue));
                        break;
                    case COURTTIME:
                        totalLbl.setText(FormatUtils.formatDuration(globalChallengeUserSummary.getValueToGoal()));
                        goalLbl.setText(FormatUtils.formatDuration(measureValue));
                        break;
                    case NUMWORKOUTS:
                        totalLbl.setText(getString(R.string.shots, globalChallengeUserSummary.getAttemptCount()));
                        goalLbl.setText(getString(R.string.shots, measureValue));
                        break;
                };
                rankLabel.setText(String.valueOf(globalChallengeUserSummary.getRank()));
                // A negative day count hides the whole days row. Otherwise "%01d" prints the
                // number with at least one digit, so 0 gives "0" and 12 gives "12".
                if (globalChallengeUserSummary.getChallenge().getNumDaysLeft() < 0) {
                    daysLayout.setVisibility(View.GONE);
                } else {
                    daysLabel.setText(String.format("%01d", globalChallengeUserSummary.getChallenge().getNumDaysLeft()));
                }
            }
        } else if (requestCode == REQUEST_REGISTER_CHALLENGE) {
            // On a successful registration the menu switches to Share, and invalidateOptionsMenu
            // makes onPrepareOptionsMenu rebuild it. The join dialog uses the challenge returned
            // by the registration, because the challenge field is only refreshed by the next
            // summary.
            ChallengeRegistration registration = RegisterForChallengeRequest.getRegistrationResult(data);
            if (registration != null) {
                hasMenuForShare = true;
                getActivity().invalidateOptionsMenu();
                showShareDialog(registration.getChallengeGlobal(), ShareDialogFragment.DialogMode.CHALLENGE_JOIN);
            }
        }
    }

    /**
     * Failures of the leaderboard, summary and registration requests show the error message, and
     * only the leaderboard branch also stops the refresh spinner; other request codes are ignored.
     */
    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle resultArgs) {
        if (requestCode == REQUEST_GET_LEADERBOARD) {
            swipeRefreshLayout.setRefreshing(false);
            showError(errorMessage);
        } else if (requestCode == REQUEST_GET_CHALLENGE_SUMMARY) {
            showError(errorMessage);
        } else if (requestCode == REQUEST_REGISTER_CHALLENGE) {
            showError(errorMessage);
        }
    }

    /**
     * Holds one row's child views, found once per inflated row and reused every time getView binds
     * that row again.
     */
    private static class ViewHolder {

        private TextView playerNumber;
        private ImageView playerIcon;
        private ProgressBar progress;
        private TextView playerName;
        private TextView playerStat;
        private TextView playerShots;

        public ViewHolder(View rootView) {
            playerNumber = (TextView) rootView.findViewById(R.id.player_number);
            playerIcon = (ImageView) rootView.findViewById(R.id.icon);
            progress = (ProgressBar) rootView.findViewById(R.id.photo_progress_view);
            playerName = (TextView) rootView.findViewById(R.id.player_name);
            playerStat = (TextView) rootView.findViewById(R.id.player_stat);
            playerShots = (TextView) rootView.findViewById(R.id.player_shots);
        }

    }

}

/*
 * Shows one player's average statistics beside the team's averages as two progress bars with
 * captions, for either a single session or a time range. A factory method packs a compare request
 * into the fragment arguments. onCreate reads that request, records whether it is a practice, and
 * starts two loaders: one for the compare data and one for the user profile that supplies the
 * player icon. When compare data with averages arrives, a horizontal list of statistic labels is
 * built, and tapping a label picks one statistic and passes the two values to setUserProgress,
 * which sets the bars and caption text. The loading indicator started in onViewCreated is stopped
 * when the compare load ends with no averages, fails, or the list is built.
 */
package com.quavitor.player.statistics.compare;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quavitor.player.R;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.StatisticsCompareModel;
import com.quavitor.player.model.StatsDataRequest;
import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.model.objects.CompareData;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsTimeManager;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

public class CompareTeamWithPlayerFragment extends Fragment {

    private static final String TAG = CompareTeamWithPlayerFragment.class.getName();

    /**
     * Holds the compare request in the fragment arguments. Both onCreate and downloadCompareStats
     * read it back with get(this), so instances must come from a createFor factory or those reads
     * find no request.
     */
    private static final BundleArgument<StatisticsCompareModel.GetCompareStatsOperation.CompareDataRequest> ARG_DATA_REQUEST =
            new BundleArgument<>("KEY_DATA_REQUEST", StatisticsCompareModel.GetCompareStatsOperation.CompareDataRequest.class);

    /**
     * Set once in onCreate from the request's session type. It chooses the label array and which
     * fill method handles a tap, so the labels and the matching strings always come from the same
     * set.
     */
    private boolean isPractice;

    public static CompareTeamWithPlayerFragment createFor(Context context, StatsDataRequest.SessionType sessionType, String sessionId, Long teamId) {
        // Builds a request for one session. A null teamId falls back to the team id cached by
        // StatisticModel for this context.
        return ARG_DATA_REQUEST.putTo(
                new CompareTeamWithPlayerFragment(),
                StatisticsCompareModel.GetCompareStatsOperation.CompareDataRequest.createForSession(
                        teamId != null ? teamId : StatisticModel.getCachedTeamId(context),
                        sessionType,
                        sessionId
                )
        );
    }

    public static CompareTeamWithPlayerFragment createFor(Context context,
                                                          StatsDataRequest.SessionType sessionType,
                                                          long timeRangeFrom,
                                                          StatisticEventType eventType,
                                                          Long teamId) {
        // Builds a request over a time range. The end of the range is derived from the start by
        // StatisticsTimeManager.moveTimeToEventEnd for the given event type, and a null teamId
        // falls back to the cached team id.
        return ARG_DATA_REQUEST.putTo(
                new CompareTeamWithPlayerFragment(),
                StatisticsCompareModel.GetCompareStatsOperation.CompareDataRequest.createForRange(
                        teamId != null ? teamId : StatisticModel.getCachedTeamId(context),
                        sessionType,
                        timeRangeFrom,
                        StatisticsTimeManager.moveTimeToEventEnd(eventType, timeRangeFrom)
                )
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the loaders start, because the compare callback reaches
        // initCompareRecyclerView, which reads isPractice.
        isPractice = ARG_DATA_REQUEST.get(this).sessionType == StatsDataRequest.SessionType.PRACTICE;
        // Loaders are started here, before any view exists. Their callbacks call getView() without
        // a null check, so they depend on results being delivered only after onCreateView has run.
        downloadCompareStats();
        downloadUserIcon();
    }

    private void downloadCompareStats() {
        // Loader id 0 is reserved for compare data and id 1 for the user profile. Distinct ids
        // matter because initLoader with an id already in use reuses that loader and its existing
        // result instead of starting a new request.
        getLoaderManager().initLoader(0, null, new DataLoadOperationCallBack<CompareData>(
                getContext(), new StatisticsCompareModel.GetCompareStatsOperation(ARG_DATA_REQUEST.get(this))) {
            @Override
            public void onOperationSuccess(CompareData compareData) {
                // Without averages there is nothing to compare, so the whole fragment view is
                // hidden and the indicator is stopped here. On the success path the indicator is
                // stopped inside initCompareRecyclerView instead.
                if (compareData.isAveragesAvailable()) {
                    getView().setVisibility(View.VISIBLE);
                    initCompareRecyclerView(compareData);
                } else {
                    getView().setVisibility(View.GONE);
                    LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.compare_loading_indicator);
                }
            }

            @Override
            public void onOperationFailed(Throwable e) {
                // On failure the section is hidden rather than left empty, and the error goes to
                // ExceptionsHandler with a practice-specific message, even though this loader also
                // serves game requests.
                getView().setVisibility(View.GONE);
                ExceptionsHandler.handleUserAwareExceptionNew(CompareTeamWithPlayerFragment.this.getContext(), e, "Can't load statistic for practices (compare section)");
                LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.compare_loading_indicator);
            }
        });
    }

    private void downloadUserIcon() {
        // A refresh failure is logged at debug level and a load failure at error level, and both
        // are reported through ExceptionsHandler. The player icon is set only in
        // onOperationSuccess, so on either failure it keeps whatever the layout shows.
        getLoaderManager().initLoader(1, null, new CachedDataLoadCallback<User>(getContext(),
                new UserModel.UserDataOperationSet()) {
            @Override
            public void onOperationSuccess(User user) {
                Log.d(TAG, "User data loaded successfully: " + user.getLogin());
                ImageDownloadHelper.loadWithFragment(CompareTeamWithPlayerFragment.this, user.getImageProfilePath(),
                        (ImageView) getView().findViewById(R.id.statistics_compare_player_icon));
            }

            @Override
            public void onDataRefreshFailed(Throwable e) {
                Log.d(TAG, "Have a problem with user data refresh: ", e);
                ExceptionsHandler.handleUserAwareExceptionNew(CompareTeamWithPlayerFragment.this.getContext(), e, "Can't refresh user data: ");
            }

            @Override
            public void onOperationFailed(Throwable e) {
                Log.e(TAG, "Can't load user data: ", e);
                ExceptionsHandler.handleUserAwareExceptionNew(CompareTeamWithPlayerFragment.this.getContext(), e, "Can't load user data: ");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistic_compare_with_player_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The indicator starts as soon as the view exists. The compare loader callbacks are
        // responsible for stopping it.
        LoadingIndicator.startSpecifiedLoadingIndicator(getView(), R.id.compare_loading_indicator);
    }

    private void initCompareRecyclerView(final CompareData compareData) {
        View view = getView();
        // If the view is already gone, nothing is built and the indicator is left alone.
        if (view != null) {
            RecyclerView sortRecyclerView = (RecyclerView) view.findViewById(R.id.compare_recycler_view);
            sortRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The tapped label text is passed straight to the fill methods, which match it against
            // string literals. Any label in these arrays that matches none of those literals
            // leaves both values at 0, which shows empty bars.
            String[] compares = getResources().getStringArray(isPractice ? R.array.compare_user_with_team_for_practices
                    : R.array.compare_user_with_team_for_games);
            // The listener captures this load's compareData, so every tap reads from the same
            // result until the adapter is replaced.
            sortRecyclerView.setAdapter(new CompareRecyclerAdapter(getContext(), new CompareRecyclerAdapter.CompareListener() {
                @Override
                public void onSortItemWasPressed(String sortItem) {
                    if (isPractice) {
                        fillProgressForPractice(sortItem, compareData);
                    } else {
                        fillProgressForGame(sortItem, compareData);
                    }
                }
            }, compares, sortRecyclerView));
            setTeamIcon(compareData, view);
            LoadingIndicator.stopSpecifiedLoadingIndicator(getView(), R.id.compare_loading_indicator);
        }
    }

    private void setTeamIcon(CompareData compareData, View view) {
        TeamInfo teamInfo = compareData.getTeamInfo();
        if (teamInfo != null) {
            // The icon is requested as a bitmap so the round transformation can be applied. If the
            // load fails, the team_icon drawable is shown instead. When teamInfo is null no
            // request is made, and the view keeps its layout image.
            BitmapTypeRequest<String> builder = Glide.with(this).load(teamInfo.getImagePath()).asBitmap();
            ImageDownloadHelper.enableCache(0, builder);
            builder.error(R.drawable.team_icon).transform(
                    new BitmapTransformation[]{new ImageDownloadHelper.RoundBitmapTransformation(getContext(), R.color.grey)}).into(
                    (ImageView) view.findViewById(R.id.statistics_compare_team_icon));
        }
    }

    /**
     * Game labels end in "/G". The three percentage labels are shared with
     * fillProgressForPractice, and only for those is isPercentage set, so their raw values are
     * used directly as bar positions.
     */
    private void fillProgressForGame(String sortText, CompareData compareData) {
        float userProgress = 0;
        float teamProgress = 0;
        boolean isPercentage = false;
        PlayerStats teamStat = compareData.getTeamAverageStatistic();
        PlayerStats userStat = compareData.getPlayerAverageStatistic();
        if ("FG%".equals(sortText)) {
            userProgress = userStat.getFieldGoalPercentage();
            teamProgress = teamStat.getFieldGoalPercentage();
            isPercentage = true;
        } else if ("3FG%".equals(sortText)) {
            userProgress = userStat.getThreeFieldGoalPercentage();
            teamProgress = teamStat.getThreeFieldGoalPercentage();
            isPercentage = true;
        } else if ("FT%".equals(sortText)) {
            userProgress = userStat.getFreeThrowsPercentage();
            teamProgress = teamStat.getFreeThrowsPercentage();
            isPercentage = true;
        } else if ("PTS/G".equals(sortText)) {
            userProgress = userStat.getPoints();
            teamProgress = teamStat.getPoints();
        } else if ("REB/G".equals(sortText)) {
            userProgress = userStat.getRebound();
            teamProgress = teamStat.getRebound();
        } else if ("AST/G".equals(sortText)) {
            userProgress = userStat.getAssist();
            teamProgress = teamStat.getAssist();
        } else if ("STL/G".equals(sortText)) {
            userProgress = userStat.getSteel();
            teamProgress = teamStat.getSteel();
        } else if ("TO/G".equals(sortText)) {
            userProgress = userStat.getTurnOver();
            teamProgress = teamStat.getTurnOver();
        } else if ("DIST/G".equals(sortText)) {
            userProgress = userStat.getDistanceInMiles();
            teamProgress = teamStat.getDistanceInMiles();
        }
        setUserProgress(userProgress, teamProgress, isPercentage);
    }

    /**
     * Same mapping as fillProgressForGame, except the per-unit labels end in "/P".
     */
    private void fillProgressForPractice(String sortText, CompareData compareData) {
        float userProgress = 0;
        float teamProgress = 0;
        boolean isPercentage = false;
        PlayerStats teamStat = compareData.getTeamAverageStatistic();
        PlayerStats userStat = compareData.getPlayerAverageStatistic();
        if ("FG%".equals(sortText)) {
            userProgress = userStat.getFieldGoalPercentage();
            teamProgress = teamStat.getFieldGoalPercentage();
            isPercentage = true;
        } else if ("3FG%".equals(sortText)) {
            userProgress = userStat.getThreeFieldGoalPercentage();
            teamProgress = teamStat.getThreeFieldGoalPercentage();
            isPercentage = true;
        } else if ("FT%".equals(sortText)) {
            userProgress = userStat.getFreeThrowsPercentage();
            teamProgress = teamStat.getFreeThrowsPercentage();
            isPercentage = true;
        } else if ("PTS/P".equals(sortText)) {
            userProgress = userStat.getPoints();
            teamProgress = teamStat.getPoints();
        } else if ("REB/P".equals(sortText)) {
            userProgress = userStat.getRebound();
            teamProgress = teamStat.getRebound();
        } else if ("AST/P".equals(sortText)) {
            userProgress = userStat.getAssist();
            teamProgress = teamStat.getAssist();
        } else if ("STL/P".equals(sortText)) {
            userProgress = userStat.getSteel();
            teamProgress = teamStat.getSteel();
        } else if ("TO/P".equals(sortText)) {
            userProgress = userStat.getTurnOver();
            teamProgress = teamStat.getTurnOver();
        } else if ("DIST/P".equals(sortText)) {
            userProgress = userStat.getDistanceInMiles();
            teamProgress = teamStat.getDistanceInMiles();
        }
        setUserProgress(userProgress, teamProgress, isPercentage);
    }

    /**
     * Percentages are truncated to int and used as-is, for example 47.8 becomes 47. Other
     * statistics are scaled so the larger value fills the bar. For user 12 and team 20, the user
     * bar gets (12/20)*100 = 60 and the team bar gets 100. Equal values give 100 to both, and a
     * zero against a positive value gives 0 and 100.
     */
    private void setUserProgress(float userProgress, float teamProgress, boolean isPercentage) {
        if (isPercentage) {
            setProgress((int) userProgress, (int) teamProgress);
        } else {
            // Guards the case where both values are zero, since scaling would then divide 0 by 0.
            boolean noProgress = teamProgress == 0 && userProgress == 0;
            setProgress(
                    noProgress ? 0 : teamProgress > userProgress ? (int) ((userProgress / teamProgress) * 100) : 100,
                    noProgress ? 0 : teamProgress > userProgress ? 100 : (int) ((teamProgress / userProgress) * 100)
            );
        }
        // The captions show the raw values, not the scaled bar positions, so a bar at 60 can sit
        // beside a caption of 12.0.
        ViewUtils.setText(getView(), R.id.statistics_compare_user_progress, getPercentageProgressByValue(userProgress, isPercentage));
        ViewUtils.setText(getView(), R.id.statistics_compare_team_progress, getPercentageProgressByValue(teamProgress, isPercentage));
    }

    /**
     * Bars are only touched while the view exists, because taps can arrive as the view is being
     * torn down.
     */
    private void setProgress(int user, int team) {
        View view = getView();
        if (view != null) {
            ((ProgressBar) view.findViewById(R.id.statistics_compare_user_progress_view)).setProgress(user);
            ((ProgressBar) view.findViewById(R.id.statistics_compare_team_progress_view)).setProgress(team);
        }
    }

    private String getPercentageProgressByValue(float progress, boolean isPercentage) {
        // Percentages are truncated with "%" appended, so 47.8 becomes "47%". Other values keep
        // the float form, so 12 becomes "12.0" and 3.5 becomes "3.5". Either string is then
        // inserted into the caption pattern resource.
        String progressAsString = isPercentage ? String.valueOf((int) progress).concat("%") : String.valueOf(progress);
        return getString(R.string.statistics_compare_with_player_percentage_text_pattern, progressAsString);
    }

}

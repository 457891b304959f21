/*
 * Loads leaderboard data for a time range and shows it as a ranked list for one stat. onCreate
 * reads the event window, the practice-or-game flag and the stat title from the arguments and
 * starts a loader of the matching kind, while onViewCreated starts the loading indicator. On
 * success the data is converted into ranked items and set on the RecyclerView, or the empty view
 * is shown instead. The result handlers stop the indicator, and results are applied only while the
 * fragment has a view.
 */
package com.quavitor.player.statistics.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.model.objects.GamesLeaderboardData;
import com.quavitor.player.model.objects.PracticesLeaderboardData;
import com.quavitor.player.obj.Player;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.statistics.statisticutils.TimeChecker;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

public class StatisticLeaderboard2x extends Fragment {

    private static final String TAG = StatisticLeaderboard2x.class.getName();

    /**
     * Event window from the arguments, passed unchanged to either load operation.
     */
    private long startEventTime;
    private long endEventTime;
    private boolean isCreatedForPractice;

    /**
     * Stat name read from the arguments; passed to the converter to pick the value and to the
     * adapter to pick the number format.
     */
    private String popUpTitleToSort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments no loader is started.
        if (arguments != null) {
            setupByArguments(arguments);
        }
    }

    private void setupByArguments(Bundle args) {
        StatisticEventType eventType = StatisticsBundleFactory.getEventType(args);
        startEventTime = StatisticsBundleFactory.getStartOfEventTime(args);
        endEventTime = StatisticsBundleFactory.getEndOfEventTime(args, startEventTime);
        // The event type is read only for this log line.
        Log.d(TAG, "Leaderboard page start with values : " +
                "eventType = " + (eventType != null ? eventType.toString() : "") + " , " +
                "startEventTime = " + TimeChecker.getDateForTime(startEventTime) + " , " +
                "endEventTime = " + TimeChecker.getDateForTime(endEventTime));
        isCreatedForPractice = LeaderboardBundleFactory.isLeaderboardCreatedForPractice(args);
        popUpTitleToSort = LeaderboardBundleFactory.getLeaderboardFilterTitleToSort(args);
        // Loading starts before onCreateView has run, which is why the result handlers check that
        // a view exists.
        startLoadLeaderboards(getContext());
    }

    private void startLoadLeaderboards(Context context){
        if(isCreatedForPractice){
            loadPracticesLeaderboard(context);
        } else {
            loadGamesLeaderboard(context);
        }
    }

    private void loadPracticesLeaderboard(Context context){
        // Each data kind uses its own loader id from LeaderboardLoaderKeys; the operation is built
        // with the current event window.
        getLoaderManager().initLoader(LeaderboardLoaderKeys.PRACTICES_LEADERBOARD_DATA.getLoaderId(), null, new DataLoadOperationCallBack<PracticesLeaderboardData>(context, new StatisticModel.GetPracticesLeaderboardDataOperation(startEventTime, endEventTime)){
            @Override
            public void onOperationSuccess(PracticesLeaderboardData data) {
                Log.d(TAG, "Practices leaderboard data was loaded successfully : " + data.toString());
                setAdaptedWithWholePracticesList(data);
            }

            @Override
            public void onOperationFailed(Throwable error) {
                // Failure only stops the indicator; neither the list nor the empty view is shown.
                Log.e(TAG, "Practices leaderboard data downloading was finished with error.", error);
                LoadingIndicator.stop(getView());
            }
        });
    }

    private void setAdaptedWithWholePracticesList(PracticesLeaderboardData practicesLeaderboardData){
        if(isRootViewAvailable()) {
            // Only the shooting totals feed this list; the converter returns null when they are
            // missing or unavailable.
            List<LeaderboardItem2x> leaderboardItems = new ArrayList<>();
            List<Player> roster = practicesLeaderboardData.getPlayers();
            // The current user's id from Model2x, used to move that player's row to the top and to
            // highlight it.
            long currentPlayerId = Lookup.getInstance().lookup(Model2x.class).user.getUserID(getContext());
            List<LeaderboardItem2x> shootingDrillsItems = LeaderboardValuesConverter.convertPracticeOverallIntoLeaderboardItem(practicesLeaderboardData.getShootingOverall(), popUpTitleToSort, roster, currentPlayerId);
            if (shootingDrillsItems != null) {
                leaderboardItems.addAll(shootingDrillsItems);
            }
            View rootView = getView();
            // Unlike the games path, an empty non-null result here also shows the empty view.
            if(!leaderboardItems.isEmpty()) {
                // rootView is non-null because of the isRootViewAvailable check above.
                RecyclerView recyclerView = rootView.findViewById(R.id.leaderboardRecycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(new LeaderboardPracticesRecyclerAdapter(leaderboardItems, this, popUpTitleToSort, currentPlayerId));
            } else {
                ViewUtils.changeVisibility(rootView, R.id.leaderboard_emty_view, true);
            }
            // Reached in both branches, so the indicator stops whether or not rows exist.
            LoadingIndicator.stop(rootView);
        }
    }

    private void loadGamesLeaderboard(Context context){
        getLoaderManager().initLoader(LeaderboardLoaderKeys.GAMES_LEADERBOARD_DATA.getLoaderId(), null, new DataLoadOperationCallBack<GamesLeaderboardData>(context, new StatisticModel.GetGamesLeaderboardDataOperation(startEventTime, endEventTime)){
            @Override
            public void onOperationSuccess(GamesLeaderboardData data) {
                Log.d(TAG, "Games leaderboard data was loaded successfully : " + data.toString());
                setAdaptedForGames(data);
            }

            @Override
            public void onOperationFailed(Throwable error) {
                Log.e(TAG, "Games leaderboard data downloading was finished with error.", error);
                LoadingIndicator.stop(getView());
            }
        });
    }

    private void setAdaptedForGames(GamesLeaderboardData gamesLeaderboardData){
        if(isRootViewAvailable()) {
            View rootView = getView();
            long currentPlayerId = Lookup.getInstance().lookup(Model2x.class).user.getUserID(rootView.getContext());
            List<LeaderboardItem2x> gamesItems = LeaderboardValuesConverter.convertGamesOverallIntoLeaderboardItem(gamesLeaderboardData.getGamesOverall(), popUpTitleToSort, gamesLeaderboardData.getPlayers(), currentPlayerId);
            // Only a null result shows the empty view; an empty list still gets an adapter with no
            // rows.
            if(gamesItems != null) {
                RecyclerView recyclerView = rootView.findViewById(R.id.leaderboardRecycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(new LeaderboardGamesRecyclerAdapter(gamesItems, this, popUpTitleToSort, currentPlayerId));
            } else {
                ViewUtils.changeVisibility(rootView, R.id.leaderboard_emty_view, true);
            }
            LoadingIndicator.stop(rootView);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_statistic_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here and stopped by the load result handlers.
        LoadingIndicator.start(getView());
    }

    /**
     * Distinct loader ids for the two data kinds within this fragment's LoaderManager.
     */
    private enum LeaderboardLoaderKeys{

        PRACTICES_LEADERBOARD_DATA(0),
        GAMES_LEADERBOARD_DATA(1);
        private int loaderId;
        LeaderboardLoaderKeys(int loaderId) {
            this.loaderId = loaderId;
        }
        public int getLoaderId() {
            return loaderId;
        }
    }

    /**
     * True once onCreateView has returned a view and until that view is destroyed.
     */
    private boolean isRootViewAvailable(){
        return getView() != null;
    }
}

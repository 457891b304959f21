/*
 * Shows the home-court messages of one backend message type and a banner for today's live workout.
 * The list is read from a local cache by a cursor loader. The network fills that cache through
 * refresh and next-page operations, and each success asks the cache loader to reload. The cache
 * loader starts in onCreate, and an empty cache kicks off a refresh. onResume and pull-to-refresh
 * start a messages refresh and a workout-history request, whose today entries drive the banner.
 */
package com.quavitor.player.ui.homecourt;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.model.BackendMessageType;
import com.quavitor.player.model.MessageCachingLogic;
import com.quavitor.player.model.Model2x;
import com.quavitor.player.model.NoCachedDataException;
import com.quavitor.player.model.STModelException;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.requests.FollowUserRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.network.core.HttpRequestResultReceiver;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.obj.WorkoutResultsSummary;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.workouts.live.LiveWorkoutFragment;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

import java.net.HttpURLConnection;

/**
 * Build instances through createFor so the message type is present in the fragment arguments,
 * which getMessageType reads.
 */
public class MessagesListFragment extends Fragment {

    /**
     * Loader ids within this fragment's loader manager. A refresh or next-page request is started
     * only while no loader is registered under its id.
     */
    private static final int ID_CACHED_MESSAGES_LOADER = 0;
    private static final int ID_REFRESH_MESSAGES_LOADER = 1;
    private static final int ID_NEXT_PAGE_LOADER = 2;
    /**
     * Argument key for the message type, written by createFor and read by getMessageType.
     */
    private static final BundleArgument<BackendMessageType> messagesTypeArgument =
            new BundleArgument<>("KEY_MESSAGES_TYPE", BackendMessageType.class);
    private static final String TAG = MessagesListFragment.class.getSimpleName();
    private HomeCourtMessageAdapter2x adapter;
    private View liveWorkoutView;
    /**
     * Id of the last incomplete workout from today found in the history, passed to
     * LiveWorkoutFragment when the banner is tapped. It stays null until one is found and is not
     * cleared when the banner is hidden.
     */
    private String liveWorkoutId = null;
    /**
     * Set on the first successful refresh and never reset. Without it, an empty server result
     * would loop: refresh, reload, empty cache, refresh again.
     */
    private boolean cacheRefreshed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback writes into adapter, which onViewCreated creates. reloadCachedMessages
        // later reuses this loader through its id.
        getLoaderManager().restartLoader(ID_CACHED_MESSAGES_LOADER, null,
                new DataLoadOperationCallBack<Cursor>(getContext(),
                        new MessageCachingLogic.GetCachedMessagesOperation(getMessageType()), false) {
                    @Override
                    public void onOperationSuccess(Cursor newCursor) {
                        stopLoadingIndicator();
                        // Replaces the rows shown by the list with the freshly loaded cursor.
                        adapter.swapCursor(newCursor);
                    }

                    @Override
                    public void onOperationFailed(Throwable cause) {
                        // An empty cache is not reported as an error. It starts a network refresh,
                        // whose success reloads this loader; still empty after that, there are no
                        // messages yet.
                        if (cause instanceof NoCachedDataException) {
                            if (!cacheRefreshed) {
                                loadNewMessages();
                            }
                        } else {
                            stopLoadingIndicator();
                            ExceptionsHandler.handleUserAwareExceptionNew(getContext(), cause,
                                    "can't load cached home court messages");
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_homecourt2x,
                container, false);

        return contentView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        liveWorkoutView = view.findViewById(R.id.liveWorkoutView);
        // The parent fragment is handed over so screens the adapter opens are hosted by it.
        adapter = new HomeCourtMessageAdapter2x(getParentFragment(), getContext());
        adapter.setMessageActionsListener((position, action) -> {
            if (action == HomeCourtMessageAdapter2x.OnMessageActionsListener.ACTION_FOLLOW) {
                // Follows the user of the tapped row. Success reloads the cached list so the row
                // can show the new state, and failure is only logged.
                APIRequestExecutor.newInstance(FollowUserRequest.class).setArguments(FollowUserRequest.createArguments(adapter.getUserId(position)))
                        .setReceiver(new HttpRequestResultReceiver(new Handler()) {
                            @Override
                            public void onSucceeded(long requestId, Bundle resultData, Bundle metaData) {
                                reloadCachedMessages();
                            }

                            @Override
                            public void onFailed(long requestId, String errorMessage, Bundle metaData) {
                                Log.e(TAG, errorMessage);
                            }
                        }).executeAsync(getContext());
            }
        });
        ((ListView) view.findViewById(R.id.messages_list)).setAdapter(adapter);
        // Stopped by the first cache load, a finished refresh, or a cache failure other than an
        // empty cache.
        LoadingIndicator.start(view);

        ((ListView) view.findViewById(R.id.messages_list))
                .setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Runs on scroll state changes, not on every scrolled pixel. With 120 rows, a last
                // visible position of 75 is above 70 and loads a page. With fewer than 50 rows the
                // bound is negative, so any state change loads, and the loader guard drops
                // repeats.
                if (absListView.getLastVisiblePosition() > absListView.getCount() - 50)
                    loadNextPage();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        // The four entries alternate two colours on the spinner.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);

        swipeRefreshLayout.
                setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);


        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // The spinner is stopped only when the messages refresh ends; the workout
                        // request does not touch it.
                        loadNewMessages();
                        loadLiveWorkout();
                    }
                }
        );

        view.findViewById(R.id.liveWorkoutView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever liveWorkoutId the last history response left.
                FragmentSwitchHelper.showNextFragment(
                        getParentFragment(),
                        LiveWorkoutFragment.newInstance(liveWorkoutId));
            }
        });

        view.findViewById(R.id.refreshTodaysWorkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLiveWorkout();
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();

        TitleHelper.ensureTitle(this, R.string.homecourt);

        // Both loads run on every resume, not only the first one.
        loadNewMessages();
        loadLiveWorkout();
    }



    private SwipeRefreshLayout getSwipeRefreshLayout() {
        // getView must be non-null here, so call this only while the view exists.
        return (SwipeRefreshLayout) getView().findViewById(R.id.swipe_to_refresh);
    }

    private void loadNewMessages() {
        // A request already running under this id makes further calls no-ops, for example repeated
        // resumes or pulls.
        if (getLoaderManager().getLoader(ID_REFRESH_MESSAGES_LOADER) == null) {
            getLoaderManager().restartLoader(ID_REFRESH_MESSAGES_LOADER, null,
                    new OneShotOperationCallBack<Void>(this,
                           new MessageCachingLogic.RefreshCacheOperation(getMessageType())) {

                        @Override
                        public void onOperationSuccess(Void ignored) {
                            // Set before the reload so that a cache still empty after the reload
                            // does not start another refresh.
                            cacheRefreshed = true;
                            reloadCachedMessages();
                            stopNewMessagesLoadingIndication();
                        }

                        @Override
                        public void onOperationFailed(Throwable cause) {
                            ExceptionsHandler
                                    .handleUserAwareExceptionNew(getContext(),
                                            cause,
                                            "can't load new home court messages");
                            stopNewMessagesLoadingIndication();
                        }

                        // Ends both the initial loading indicator and the pull-to-refresh spinner,
                        // on success or failure.
                        private void stopNewMessagesLoadingIndication() {
                            stopLoadingIndicator();
                            getSwipeRefreshLayout().setRefreshing(false);
                        }
                    });
        }
    }

    private void loadNextPage() {
        // Scroll events fire often near the end, and this guard keeps page requests to one at a
        // time.
        if (getLoaderManager().getLoader(ID_NEXT_PAGE_LOADER) == null) {
            getLoaderManager().restartLoader(ID_NEXT_PAGE_LOADER, null,
                    new OneShotOperationCallBack<Void>(this,
                            new MessageCachingLogic.LoadNextMessages(getMessageType())) {

                        @Override
                        public void onOperationSuccess(Void ignored) {
                            // Fetched rows land in the cache, so only the cache loader needs to
                            // reload.
                            reloadCachedMessages();
                        }

                        @Override
                        public void onOperationFailed(Throwable cause) {
                            ExceptionsHandler
                                    .handleUserAwareExceptionNew(getContext(),
                                            cause,
                                            "can't load next page of home court messages");
                        }
                    });
        }
    }

    private void stopLoadingIndicator() {
        if (getView() != null) // loader results may arrive while no view exists
            LoadingIndicator.stop(getView());
    }

    private void reloadCachedMessages() {
        // onContentChanged makes the loader started in onCreate load again and send a new cursor
        // to its success callback.
        getLoaderManager().getLoader(ID_CACHED_MESSAGES_LOADER).onContentChanged();
    }

    private BackendMessageType getMessageType() {
        return messagesTypeArgument.get(this);
    }


    public static MessagesListFragment createFor(BackendMessageType type) {
        // Stores the type in the arguments and returns the fragment that putTo yields.
        return messagesTypeArgument.putTo(new MessagesListFragment(), type);
    }


    private void loadLiveWorkout() {
        Model2x dataModel2x = Lookup.getInstance().lookup(Model2x.class);
        UserModel user = dataModel2x.user;
        // Stays empty when reading the user data fails, and the request is still sent with that
        // empty login.
        String login = "";
        try {
            login = user.getUserData(getContext()).getLogin();
        } catch (STModelException e) {
            e.printStackTrace();
        }

        // GET under "v2/", with the path built from a string resource formatted with the login and
        // the numbers 20 and 0.
        App.get().queue().add(new HttpRequest(
                App.get(),
                Request.Method.GET,
                "v2/",
                getString(R.string.request_workout_history_all,
                        login,
                        20, 0),
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Only a body with code 200, status "success" and an array under data is
                        // used. Any other body is ignored, leaving the banner as it was.
                        if (response.has("code") &&
                                response.has("status") &&
                                response.has("data") &&
                                (response.get("data").isJsonArray()) &&
                                (response.get("code").getAsInt() == HttpURLConnection.HTTP_OK) &&
                                ("success".equals(response.get("status").getAsString()))
                                ) {
                            onWorkoutsUpdated(response.getAsJsonArray("data"));
                        }
                    }
                },
                new HttpRequest.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMessage errorMessage) {
                        // Errors are only logged, and the banner keeps its previous state.
                        Log.e(TAG, errorMessage.error_description);
                    }
                }));
    }

    private void onWorkoutsUpdated(JsonArray data) {
        Gson gson = GsonHolder.getGSONInstance();
        boolean existLiveWorkout = false;
        WorkoutResultsSummary[] workouts = gson.fromJson(data, WorkoutResultsSummary[].class);
        int completeMakesTotal = 0;
        int attemptTotal = 0;
        for (WorkoutResultsSummary workout : workouts) {
            // isToday takes epoch milliseconds and compares against the device's current day.
            if (DateUtils.isToday(workout.getTsStart())) {
                // Totals cover every workout started today, finished or not. For example, a
                // complete 10 of 20 plus a live 3 of 5 gives 13 makes and 25 attempts.
                attemptTotal += workout.getAttemptCount();
                completeMakesTotal += workout.getMakeCount();
                // A workout counts as live when its end time is 0 or it is not complete. With
                // several such workouts, the last one in array order sets the id.
                if (workout.getTsEnd() == 0 || !workout.isComplete()) {
                    liveWorkoutId = workout.getId();
                    existLiveWorkout = true;
                }
            }
        }
        if (existLiveWorkout) {
            liveWorkoutView.setVisibility(View.VISIBLE);
            TextView todaysWorkoutTotal = liveWorkoutView.findViewById(R.id.todaysWorkoutTotal);
            // div_num is formatted with the make total first, then the attempt total.
            String total = liveWorkoutView.getContext().getString(R.string.div_num, completeMakesTotal, attemptTotal);
            todaysWorkoutTotal.setText(total);

        } else {
            // Hidden when no live workout started today, including when no workouts were returned
            // at all.
            liveWorkoutView.setVisibility(View.GONE);
        }
    }
}

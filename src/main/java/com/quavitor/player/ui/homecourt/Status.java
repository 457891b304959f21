/*
 * Shows the home court activity feed as a list fed from a local content-provider cursor, while
 * network requests fill that cache and a content observer restarts the loader whenever the watched
 * tables change. When the fragment is created it starts the app's initial data load if it has not
 * finished, and listens for that load's error broadcast. The view has a banner header, a footer
 * spinner, pull-to-refresh for newer messages and scroll-driven paging for older ones. Each
 * network call goes through the API call manager with a request code, and its outcome comes back
 * through onAPICallSucceeded or onAPICallFailed, which branch on that code.
 */
package com.quavitor.player.ui.homecourt;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.FollowUserRequest;
import com.quavitor.player.network.api.requests.GetHomecourtBannerRequest;
import com.quavitor.player.network.api.requests.HomeCourtActivityNewRequest;
import com.quavitor.player.network.api.requests.HomeCourtActivityNextRequest;
import com.quavitor.player.network.api.requests.HomeCourtActivityRequest;
import com.quavitor.player.network.api.requests.HomecourtMessageLikeRequest;
import com.quavitor.player.network.api.requests.HomecourtMessageUnlikeRequest;
import com.quavitor.player.network.api.requests.RegisterForChallengeRequest;
import com.quavitor.player.network.api.requests.RegisterForVirtualCampRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.InfoBanner;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.camps.VCTabbedFragment;
import com.quavitor.player.ui.challenges.ChallengeSummaryFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

public class Status extends STAPIFragment {

    public static final String TAG = Status.class.getName();

    /**
     * Id of the single cursor loader, passed to restartLoader; it is separate from the request
     * codes below even though both use the value 1.
     */
    private static final int LOADER_HOME_COURT_ACTIVITY_MESSAGES = 1;

    /**
     * Request codes tag each call to the API call manager and pick the branch in the success and
     * failure callbacks; isLoading checks the reload and next-page codes to keep paging from
     * overlapping a full reload.
     */
    private static final int REQUEST_RELOAD_ACTIVITY_MESSAGES = 1;
    private static final int REQUEST_LOAD_NEXT = 2;
    private static final int REQUEST_LOAD_NEW = 3;
    private static final int REQUEST_LOAD_BANNER = 4;
    private static final int REQUEST_REGISTER_FOR_VIRTUAL_CAMP = 5;
    private static final int REQUEST_LIKE_MESSAGE = 6;
    private static final int REQUEST_UNLIKE_MESSAGE = 7;
    private static final int REQUEST_FOLLOW_USER = 8;
    private static final int REQUEST_REGISTER_FOR_CHALLENGE = 9;

    /**
     * Number of messages asked for by a full reload and by each next-page request.
     */
    private static final int RESPONSE_PAGE_SIZE = 20;
    /**
     * Bundle key that carries the followed user's name from the follow request to its success
     * callback, where it fills the confirmation text.
     */
    private static final String KEY_FOLLOW_REQUEST_USER_NAME = "KEY_FOLLOW_REQUEST_USER_NAME";

    private View loadingView;
    private HomeCourtMessageAdapter2x activityMessagesAdapter;
    /**
     * Set only by updateHasNextView from each server response; while false, loadNextPage returns
     * without calling the server.
     */
    private boolean hasMoreElements = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true once the first full reload ends, whether it succeeds or fails. Until then an
     * empty cache starts a reload; afterwards an empty cache is just shown as empty, so an empty
     * server result cannot cause endless reloads.
     */
    private boolean isUpdatedFromServer = false;
    private View bannerLayout;
    /**
     * Null means not fetched yet, or cleared after a registration; onResume uses null to decide
     * whether to fetch it again.
     */
    private InfoBanner banner;
    private ProgressBar bannerProgress;
    private ImageView bannerImageView;

    private LoaderManager.LoaderCallbacks<Cursor> messagesLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the raw-query URI with two selection arguments: the current user's ID and
            // the string "1".
            return new CursorLoader(getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.HomecourtMessagesExtRawQuery.class),
                    null, null, new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()), String.valueOf(1)}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Stops the indicator started in onResume before the cache was queried.
            stopLoadingIndicator();
            activityMessagesAdapter.swapCursor(data);
            // An empty cache before any server update means nothing was ever downloaded, so a full
            // reload is started; reloadActivityMessages turns the refresh spinner back on.
            if (data.getCount() == 0 && !isUpdatedFromServer) {
                swipeRefreshLayout.setRefreshing(false);
                reloadActivityMessages();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader resets, so the list no longer reads from
            // a cursor the loader is about to close.
            activityMessagesAdapter.swapCursor(null);
        }
    };

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so onChange
     * runs there. Any change to a watched table restarts the loader and the list is queried again.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            loadMessagesFromCache();
        }
    };

    /**
     * Both initial-data actions are registered, but the receiver below acts only on the error
     * action.
     */
    private static final IntentFilter INTENT_FILTER_INITIAL_DATA_LOADING = new IntentFilter();
    static {
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADED");
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADING_ERROR");
    }

    private BroadcastReceiver initialDataLoadingBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_INITIAL_DATA_LOADING_ERROR".equals(action)) {
                new AppDataLoadManager.LoadingErrorDialogFragment().show(
                        getChildFragmentManager(), null);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Four colours alternate between primary and secondary for the refresh spinner.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks only for messages newer than the top row, not for a full
                // reload.
                loadNewActivityMessages();
            }
        });

        ListView activityMessagesList = (ListView) view.findViewById(R.id.activity_messages_list);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The banner is inflated without a parent and added as a list header, so it scrolls with
        // the messages; showBanner and hideBanner toggle only its inner layout.
        View bannerView = inflater.inflate(R.layout.homecourt_banner_layout, null);
        bannerLayout = bannerView.findViewById(R.id.banner_layout);
        bannerImageView = (ImageView) bannerLayout.findViewById(R.id.banner_image);
        bannerProgress = (ProgressBar) bannerLayout.findViewById(R.id.progress);
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the banner has loaded, or after a registration cleared it, do
                // nothing.
                if (banner == null)
                    return;
                JsonElement actionValue = banner.getActionValue();
                // The action value must be a JSON object; any other shape ignores the click.
                if (actionValue.isJsonObject()) {
                    JsonObject actionJson = actionValue.getAsJsonObject();
                    // For REGISTER a virtualCampId takes precedence. Otherwise the presence of
                    // globalChallengeId selects challenge registration, and the value sent is the
                    // registrationUrlPath field.
                    if ("REGISTER".equals(banner.getAction())) {
                        // The register success and failure branches both stop this indicator.
                        startLoadingIndicator();

                        if(actionJson.has("virtualCampId"))
                        {
                            long vcId = actionJson.get("virtualCampId").getAsLong();
                            getAPICallManager().callAPIRequest(REQUEST_REGISTER_FOR_VIRTUAL_CAMP, RegisterForVirtualCampRequest.class,
                                    RegisterForVirtualCampRequest.createArguments(vcId));
                        }
                        else
                        {
                            if(actionJson.has("globalChallengeId"))
                            {
                                String challengeId = actionJson.get("registrationUrlPath").getAsString();
                                getAPICallManager().callAPIRequest(REQUEST_REGISTER_FOR_CHALLENGE, RegisterForChallengeRequest.class,
                                        RegisterForChallengeRequest.createArguments(challengeId));
                            }
                        }
                    } else if ("OPENSCREEN".equals(banner.getAction())) {
                        // For OPENSCREEN the camp screen gets the upper-cased camp name as its
                        // title; the challenge summary screen uses the fixed challenges title.
                        if (actionJson.has("virtualCampId")) {
                            String bannerTitle = actionJson.get("virtualCampName").getAsString();
                            long vcId = actionJson.get("virtualCampId").getAsLong();

                            FragmentContainerActivity.Builder.newInstance(getActivity(), VCTabbedFragment.class)
                                    .setFragmentArguments(VCTabbedFragment.createArguments(vcId))
                                    .setActivityTitle(bannerTitle.toUpperCase())
                                    .startActivity();
                        }
                        else
                        {
                            if (actionJson.has("globalChallengeId")) {
                                String globalChallengeId = actionJson.get("globalChallengeId").getAsString();
                                new FragmentContainerActivity.Builder(getActivity(),ChallengeSummaryFragment.class)
                                        .setFragmentArguments(ChallengeSummaryFragment.createArguments(globalChallengeId,false,false))
                                        .setActivityTitle(getString(R.string.challenges))
                                        .startActivity();
                            }
                        }

                    }
                }
            }
        });

        // Header and footer are added before setAdapter, which older ListView versions require.
        activityMessagesList.addHeaderView(bannerView);

        // The footer spinner starts hidden; updateHasNextView shows it only while the server
        // reports more pages.
        View footerLoader = inflater.inflate(R.layout.list_item_loader, null);
        loadingView = footerLoader.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);
        activityMessagesList.addFooterView(footerLoader);

        TextView emptyMsgTxtView = (TextView) view.findViewById(R.id.empty_message);
        emptyMsgTxtView.setText(R.string.empty_activity_messages);
        activityMessagesList.setEmptyView(emptyMsgTxtView);

        activityMessagesAdapter = new HomeCourtMessageAdapter2x(this, getActivity());
        activityMessagesAdapter.setMessageActionsListener(new HomeCourtMessageAdapter2x.OnMessageActionsListener() {
            @Override
            public void onPerformItemAction(int position, int action) {
                // The position comes from the adapter. Like and unlike both send the URL from
                // getLikeUrl, each action starts the indicator, and the matching success or
                // failure branch stops it.
                String msgId = activityMessagesAdapter.getMessageId(position);
                if (action == ACTION_LIKE) {
                    startLoadingIndicator();
                    String likeUrl = activityMessagesAdapter.getLikeUrl(position);
                    getAPICallManager().callAPIRequest(REQUEST_LIKE_MESSAGE, HomecourtMessageLikeRequest.class,
                            HomecourtMessageLikeRequest.createArguments(msgId, likeUrl));
                } else if (action == ACTION_UNLIKE) {
                    startLoadingIndicator();
                    String unlikeUrl = activityMessagesAdapter.getLikeUrl(position);
                    getAPICallManager().callAPIRequest(REQUEST_UNLIKE_MESSAGE, HomecourtMessageUnlikeRequest.class,
                            HomecourtMessageUnlikeRequest.createArguments(msgId, unlikeUrl));
                } else if (action == ACTION_FOLLOW) {
                    startLoadingIndicator();
                    long userID = activityMessagesAdapter.getUserId(position);
                    String userName = activityMessagesAdapter.getUserName(position);
                    // The follow request carries the user name in an extras bundle, which returns
                    // as requestArgs so the success message can name the user.
                    Bundle extras = new Bundle(1);
                    extras.putString(KEY_FOLLOW_REQUEST_USER_NAME, userName);
                    getAPICallManager().callAPIRequest(REQUEST_FOLLOW_USER, FollowUserRequest.class,
                            FollowUserRequest.createArguments(userID), extras);
                }
            }
        });

        activityMessagesList.setAdapter(activityMessagesAdapter);
        activityMessagesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when the scroll state changes, not on every scroll. The count
                // includes the header and footer: with 20 messages it is 22, so paging starts once
                // the last visible position exceeds 12.
                int lastVisiblePosition = view.getLastVisiblePosition();
                int itemCount = view.getCount();
                if (lastVisiblePosition > itemCount - 10 && !isLoading()) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // On first creation a full reload is started. On recreation only newer messages are
        // requested, and that needs rows already in the adapter; otherwise the empty-cache path in
        // onLoadFinished starts a full reload.
        if (savedInstanceState == null) {
            reloadActivityMessages();
        } else {
            loadNewActivityMessages();
        }
    }

    private void loadBannerFromServer() {
        // Makes the banner's progress bar visible for the fetch; hideBanner and showBanner decide
        // what shows afterwards.
        bannerProgress.setVisibility(View.VISIBLE);
        getAPICallManager().callAPIRequest(REQUEST_LOAD_BANNER, GetHomecourtBannerRequest.class, null);
    }

    private void reloadActivityMessages() {
        // The spinner stays on until the reload's success or failure branch turns it off.
        swipeRefreshLayout.setRefreshing(true);
        getAPICallManager().callAPIRequest(REQUEST_RELOAD_ACTIVITY_MESSAGES,
                HomeCourtActivityRequest.class,
                HomeCourtActivityRequest.createArguments(RESPONSE_PAGE_SIZE));
    }

    private void loadNextPage() {
        // No page is requested while another load runs, after the server reported no more pages,
        // or when there are no rows to count from.
        if (this.isLoading() || !hasMoreElements || activityMessagesAdapter == null
                || activityMessagesAdapter.getCount() <= 0)
            return;

        // The offset is the current row count, and the anchor is the value getTSDate returns for
        // row 0. With 40 rows loaded, the request asks for 20 more at offset 40.
        getAPICallManager().callAPIRequest(REQUEST_LOAD_NEXT, HomeCourtActivityNextRequest.class,
                HomeCourtActivityNextRequest.createArguments(RESPONSE_PAGE_SIZE, activityMessagesAdapter.getCount(),
                        activityMessagesAdapter.getTSDate(0)));
    }

    private boolean isLoading() {
        // Pull-to-refresh (REQUEST_LOAD_NEW) is not counted, so paging may run while new messages
        // are loading.
        return getAPICallManager().isRequestRunning(REQUEST_LOAD_NEXT)
                || getAPICallManager().isRequestRunning(REQUEST_RELOAD_ACTIVITY_MESSAGES);
    }

    private void loadNewActivityMessages() {
        // The newest row's getTSDate value is the anchor for the request, so nothing is sent when
        // the list is empty.
        if (activityMessagesAdapter.getCount() > 0) {
            swipeRefreshLayout.setRefreshing(true);
            getAPICallManager().callAPIRequest(REQUEST_LOAD_NEW, HomeCourtActivityNewRequest.class,
                    HomeCourtActivityNewRequest.createArguments(activityMessagesAdapter.getTSDate(0)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.homecourt);

        ContentResolver cr = getActivity().getContentResolver();
        // The three observers use notifyForDescendants set to true, so changes under any of these
        // URIs trigger a reload. They are removed in onPause, and the loader restart below catches
        // up on anything missed while paused.
        cr.registerContentObserver(QuaviTorContract.contentUri(QuaviTorContract.HomeCourtMessageTable.class),
                true, contentObserver);
        cr.registerContentObserver(QuaviTorContract.contentUri(QuaviTorContract.FollowingTable.class),
                true, contentObserver);
        cr.registerContentObserver(QuaviTorContract.contentUri(QuaviTorContract.HomeCourtExtraMessageDataTable.class),
                true, contentObserver);

        // onLoadFinished stops this indicator once the cache query returns.
        startLoadingIndicator();
        loadMessagesFromCache();

        // A cached banner is shown again without a network call if it has an image path; a banner
        // without one stays hidden.
        if (banner == null) {
            loadBannerFromServer();
        } else if (!TextUtils.isEmpty(banner.getImagePath())) {
            showBanner();
        } else {
            hideBanner();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onStop() {
        // The receiver is registered only once, in onCreate, and only when data was not yet
        // loaded, so after the first stop the fragment no longer hears these broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initialDataLoadingBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppDataLoadManager dataLoadManager = App.getInstance().getAppDataLoadManager();
        // Registers for the outcome only while the initial data is missing, and starts a refresh
        // only if none is already running.
        if (!dataLoadManager.isDataLoaded()) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    initialDataLoadingBroadcastReceiver, INTENT_FILTER_INITIAL_DATA_LOADING);
            if (!dataLoadManager.isLoading()) {
                dataLoadManager.refreshFromServer();
            }
        }
    }

    private void loadMessagesFromCache() {
        //call loader manager only if activity is not null
        if (getActivity() != null) {
            // restartLoader drops the previous loader's query and runs a fresh one; observer
            // callbacks can arrive when there is no activity, hence the guard.
            getLoaderManager().restartLoader(LOADER_HOME_COURT_ACTIVITY_MESSAGES, null, messagesLoaderCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homecourt_activity, container, false);
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle result, Bundle requestArgs) {
        // A finished full reload marks the server as consulted, updates the paging state and
        // restarts the loader to show the refreshed cache.
        if (requestCode == REQUEST_RELOAD_ACTIVITY_MESSAGES) {
            isUpdatedFromServer = true;
            swipeRefreshLayout.setRefreshing(false);
            // This local variable shadows the field of the same name; the field is set inside
            // updateHasNextView.
            boolean hasMoreElements = HomeCourtActivityRequest.hasMoreElements(result);
            updateHasNextView(hasMoreElements);
            loadMessagesFromCache();
        } else if (requestCode == REQUEST_LOAD_NEXT) {
            // Next-page and new-message results do not restart the loader; the list changes
            // through the content observer when the watched tables change.
            boolean hasElements = HomeCourtActivityNextRequest.hasMoreElements(result);
            updateHasNextView(hasElements);
        } else if (requestCode == REQUEST_LOAD_NEW) {
            swipeRefreshLayout.setRefreshing(false);
            // A new-message response also resets the paging state, so it can show or hide the
            // footer spinner.
            boolean hasElements = HomeCourtActivityNewRequest.hasMoreElements(result);
            updateHasNextView(hasElements);
        } else if (requestCode == REQUEST_LOAD_BANNER) {
            banner = GetHomecourtBannerRequest.getResultBanner(result);
            // A missing banner, or one with an empty image path, leaves the header hidden.
            if (banner == null || TextUtils.isEmpty(banner.getImagePath())) {
                hideBanner();
            } else {
                showBanner();
            }
        } else if (requestCode == REQUEST_REGISTER_FOR_VIRTUAL_CAMP) {
            // After registering, the banner is cleared and fetched again so it reflects the new
            // state. The result dialog is shown only while the activity is not finishing.
            stopLoadingIndicator();
            banner = null;
            hideBanner();

            //reload Banner from server
            loadBannerFromServer();

            //show the registration result dialog
            if (!getActivity().isFinishing()) {
                VCRegistrationResultDialogFragment d = VCRegistrationResultDialogFragment.newInstance(
                        RegisterForVirtualCampRequest.getRegistrationResult(result));
                d.show(getChildFragmentManager(), null);
            }

        } else if (requestCode == REQUEST_REGISTER_FOR_CHALLENGE) {
            stopLoadingIndicator();
            banner = null;
            hideBanner();

            //reload Banner from server
            loadBannerFromServer();

            //show the registration result dialog
            if (!getActivity().isFinishing()) {
                ChallengeRegistrationResultDialogFragment d = ChallengeRegistrationResultDialogFragment.newInstance(
                        RegisterForChallengeRequest.getRegistrationResult(result));
                d.show(getChildFragmentManager(), null);
            }
        } else if (requestCode == REQUEST_LIKE_MESSAGE) {
            stopLoadingIndicator();
        } else if (requestCode == REQUEST_UNLIKE_MESSAGE) {
            stopLoadingIndicator();
        } else if (requestCode == REQUEST_FOLLOW_USER) {
            stopLoadingIndicator();
            // The name comes from the extras bundle passed with the follow request.
            showMessage(getString(R.string.following_user_message, requestArgs.getString(KEY_FOLLOW_REQUEST_USER_NAME)));
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestArgs) {
        if (requestCode == REQUEST_RELOAD_ACTIVITY_MESSAGES) {
            // A failed first reload still counts as a server update, so an empty cache is shown
            // instead of retrying in a loop.
            isUpdatedFromServer = true;
            swipeRefreshLayout.setRefreshing(false);
            showError(errorMessage);
        } else if (requestCode == REQUEST_LOAD_NEW) {
            swipeRefreshLayout.setRefreshing(false);
            showError(errorMessage);
        } else if (requestCode == REQUEST_LOAD_BANNER) {
            // A banner failure is silent; the banner stays null, so the next onResume fetches it
            // again.
            hideBanner();
        } else if (requestCode == REQUEST_REGISTER_FOR_VIRTUAL_CAMP) {
            stopLoadingIndicator();
            showError(errorMessage);
        } else if (requestCode == REQUEST_REGISTER_FOR_CHALLENGE) {
            stopLoadingIndicator();
            showError(errorMessage);
        } else if (requestCode == REQUEST_LIKE_MESSAGE) {
            stopLoadingIndicator();
            showError(errorMessage);
        } else if (requestCode == REQUEST_UNLIKE_MESSAGE) {
            stopLoadingIndicator();
            showError(errorMessage);
        } else if (requestCode == REQUEST_FOLLOW_USER) {
            stopLoadingIndicator();
            showError(errorMessage);
        } else {
            // Any other code, including a failed next-page request, only shows the error; the
            // paging state and footer stay unchanged.
            showError(errorMessage);
        }
    }

    private void showBanner() {
        bannerLayout.setVisibility(View.VISIBLE);
        if (banner.getImagePath() != null) {
            // The first character of the path is dropped before loading, so "/img/a.png" is loaded
            // as "img/a.png". Callers show the banner only when the path is non-empty.
            String path = banner.getImagePath().substring(1);
            STImageDownloader.getInstance(getActivity()).loadImageByPath(path, bannerImageView, bannerProgress);
        }
    }

    private void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
    }

    private void updateHasNextView(boolean hasNext) {
        // Keeps the flag that loadNextPage checks and the footer spinner in step: more pages show
        // the spinner, none hides it.
        if (!hasNext) {
            hasMoreElements = false;
            loadingView.setVisibility(View.GONE);
        } else {
            hasMoreElements = true;
            loadingView.setVisibility(View.VISIBLE);
        }
    }

}

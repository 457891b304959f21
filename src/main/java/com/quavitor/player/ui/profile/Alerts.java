/*
 * Shows the signed-in user's home court alerts, read from a local content provider through a
 * cursor loader, and lets the user accept or deny each one through API requests. Server refreshes
 * never touch the adapter. The list changes only when the loader reruns: on resume, or when the
 * content observer sees the message table change. An empty cache on resume starts one automatic
 * server refresh, guarded by isUpdatedFromServer. Swipe refreshes drive the swipe spinner, while
 * accept and deny use the separate loading indicator.
 */
package com.quavitor.player.ui.profile;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.HomeCourtAlertAcceptRequest;
import com.quavitor.player.network.api.requests.HomeCourtAlertDenyRequest;
import com.quavitor.player.network.api.requests.HomeCourtAlertsNewRequest;
import com.quavitor.player.network.api.requests.HomeCourtAlertsRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class Alerts extends STAPIFragment {
    public static final String TAG = Alerts.class.getName();

    /**
     * Request codes route each API result to its branch in onAPICallSucceeded and onAPICallFailed.
     * Codes 3 and 4 both fall into the final else branch there.
     */
    private static final int REQUEST_RELOAD_ALERT_MESSAGES = 1;
    private static final int REQUEST_LOAD_NEW = 2;
    private static final int REQUEST_ACCEPT_MESSAGE = 3;
    private static final int REQUEST_DENY_MESSAGE = 4;

    private AlertsAdapter alertsMessagesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Loader id checked in every loader callback. It is separate from the API request codes, even
     * though both use the value 1.
     */
    private static final int LOADER_HOME_COURT_ALERT_MESSAGES = 1;
    /**
     * Set true once a full server reload has finished, whether it succeeded or failed. This stops
     * an empty server result from causing another automatic reload. onResume clears it, so each
     * resume allows one automatic fetch.
     */
    private boolean isUpdatedFromServer = false;

    /**
     * The Handler binds to the looper of the thread that builds the fragment, so onChange runs
     * there and can restart the loader.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            reloadMessagesFromCache();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_layout_progress_bar_primary_color, R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color, R.color.swipe_refresh_layout_progress_bar_secondary_color
        );
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlertMessagesFromServer();
            }
        });

        ListView alertsList = (ListView) view.findViewById(R.id.alerts_list);
        alertsMessagesAdapter = new AlertsAdapter(this);
        // Maps a row action to an accept or deny request for that row's message id. Other action
        // values are ignored.
        alertsMessagesAdapter.setMessageActionsListener(new AlertsAdapter.OnMessageActionsListener() {
            @Override
            public void onPerformItemAction(int position, int action) {
                String messageId = alertsMessagesAdapter.getMessageId(position);

                if (action == ACTION_ACCEPT_ALERT) {
                    startLoadingIndicator();
                    getAPICallManager().callAPIRequest(REQUEST_ACCEPT_MESSAGE, HomeCourtAlertAcceptRequest.class, HomeCourtAlertAcceptRequest.createArguments(messageId));

                } else if (action == ACTION_DENY_ALERT) {
                    startLoadingIndicator();
                    getAPICallManager().callAPIRequest(REQUEST_DENY_MESSAGE, HomeCourtAlertDenyRequest.class, HomeCourtAlertDenyRequest.createArguments(messageId));
                }
            }
        });

        alertsList.setAdapter(alertsMessagesAdapter);

        TextView emptyMessageView = (TextView) view.findViewById(R.id.empty_message);
        emptyMessageView.setText(R.string.empty_alerts);

        alertsList.setEmptyView(emptyMessageView);

        // Runs only on first creation, not when the view is rebuilt from saved state.
        if (savedInstanceState == null) {
            loadNewAlertsMessages();
        }
    }

    /**
     * Asks for the full alert list; the spinner stays on until one of the API callbacks for code 1
     * turns it off.
     */
    private void refreshAlertMessagesFromServer() {
        swipeRefreshLayout.setRefreshing(true);
        getAPICallManager().callAPIRequest(REQUEST_RELOAD_ALERT_MESSAGES, HomeCourtAlertsRequest.class, null);
    }

    /**
     * Sends the timestamp of row 0 so the server can return alerts newer than it. It does nothing
     * while the adapter has no rows.
     */
    private void loadNewAlertsMessages() {
        if (alertsMessagesAdapter.getCount() > 0) {
            swipeRefreshLayout.setRefreshing(true);
            getAPICallManager().callAPIRequest(REQUEST_LOAD_NEW, HomeCourtAlertsNewRequest.class, HomeCourtAlertsNewRequest.createArguments(alertsMessagesAdapter.getTSDate(0)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered with descendants set to true, so changes to any URI under the message table
        // also trigger a reload. onPause unregisters it.
        getActivity().getContentResolver().registerContentObserver(QuaviTorContract.contentUri(QuaviTorContract.HomeCourtMessageTable.class), true, contentObserver);
        isUpdatedFromServer = false;

        reloadMessagesFromCache();
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * The isAdded check keeps a late observer callback from reaching the LoaderManager while the
     * fragment is detached.
     */
    private void reloadMessagesFromCache() {
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_HOME_COURT_ALERT_MESSAGES, null, loaderCallback);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_HOME_COURT_ALERT_MESSAGES) {
                // The selection arguments are the current user id followed by the literal "2",
                // passed in that order to the raw-query URI.
                return new CursorLoader(getActivity(),QuaviTorContract.contentUri(QuaviTorContract.HomecourtMessagesExtRawQuery.class),
                        null, null, new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()), String.valueOf(2)}, null);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_HOME_COURT_ALERT_MESSAGES) {
                alertsMessagesAdapter.swapCursor(data);
                // An empty cache that has not yet been reloaded this resume triggers one server
                // fetch. Example: on first resume the cursor has 0 rows and the flag is false, so
                // a reload starts.
                if (data.getCount() == 0 && !isUpdatedFromServer) {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshAlertMessagesFromServer();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_HOME_COURT_ALERT_MESSAGES) {
                alertsMessagesAdapter.swapCursor(null);
            }
        }
    };

    /**
     * Full and incremental loads stop the swipe spinner. Any other code, such as accept or deny,
     * stops the loading indicator instead.
     */
    @Override
    public void onAPICallSucceeded(int requestCode, Bundle data, Bundle response) {
        if (requestCode == REQUEST_RELOAD_ALERT_MESSAGES) {
            swipeRefreshLayout.setRefreshing(false);
            isUpdatedFromServer = true;

        } else if (requestCode == REQUEST_LOAD_NEW) {
            swipeRefreshLayout.setRefreshing(false);

        } else {
            stopLoadingIndicator();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String error, Bundle data) {
        // Sets the flag even on failure, so a failed reload is not retried automatically until the
        // next resume.
        if (requestCode == REQUEST_RELOAD_ALERT_MESSAGES) {
            isUpdatedFromServer = true;
            swipeRefreshLayout.setRefreshing(false);
            showError(error);

        } else if (requestCode == REQUEST_LOAD_NEW) {
            swipeRefreshLayout.setRefreshing(false);
            showError(error);

        } else {
            stopLoadingIndicator();
            showError(error);
        }
    }
}

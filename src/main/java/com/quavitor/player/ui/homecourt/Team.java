/*
 * Shows the current user's team messages from the local database, filtered by a spinner of the
 * user's teams, and keeps them in step with the server. On a fresh start it first fetches the
 * user's teams from the server, and success or failure of that call then starts the team-filter
 * loader. When the filter cursor arrives, the message loader is restarted and newer messages are
 * requested. While resumed, a content observer on the message table restarts the message loader on
 * each change. Scrolling near the list end asks for the next page, and pull-to-refresh asks for
 * messages newer than the first row.
 */
package com.quavitor.player.ui.homecourt;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetPlayerTeamsManagedRequest;
import com.quavitor.player.network.api.requests.HomeCourtTeamNewRequest;
import com.quavitor.player.network.api.requests.HomeCourtTeamNextRequest;
import com.quavitor.player.network.api.requests.HomeCourtTeamRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.workouts.PlayerTeamCursorAdapter;
import com.quavitor.player.utils.STSharedPreferences;

public class Team extends STAPIFragment {
  public final static String TAG = Team.class.getName();

  /**
   * Request codes 1 to 4 pick the branch in onAPICallSucceeded and onAPICallFailed and are what
   * isLoading checks. Loader ids 1 and 2 are a separate set of numbers that only the loader
   * callbacks read.
   */
  private static final int REQUEST_LOAD_NEW = 3;
  private static final int REQUEST_RELOAD_USER_TEAMS = 4;
  private static final int LOADER_HOME_COURT_TEAM_MESSAGES = 1;
  private static final int LOADER_LOAD_TEAM_FILTER = 2;
  private Spinner teamFilter;
  /**
   * The Handler is built with no arguments, so it binds to the looper of the thread that creates
   * the fragment. It is registered with descendants included, so a change under any child URI of
   * the message table also restarts the loader.
   */
  private ContentObserver contentObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      loadTeamMessagesFromDB();
    }
  };
  /**
   * These two flags hold back onDataLoaded until both the filter cursor and the message cursor
   * have been delivered since their last restart.
   */
  private boolean hasTeamsLoaded = false;
  private boolean hasActivityLoaded = false;
  private LoaderManager.LoaderCallbacks<Cursor> loaderCallback =
      new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
          if (id == LOADER_HOME_COURT_TEAM_MESSAGES) {
            // The user id and the constant 3 go into both branches. A selected team only adds the
            // TEAM_ID placeholder and a third argument, so selectedTeamId 42 gives [userId, "3",
            // "42"].
            String[] selectionArgs;
            String whereClause = null;
            if (selectedTeamId >= 0) {
              selectionArgs =
                  new String[] {
                    String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()),
                    String.valueOf(3),
                    String.valueOf(selectedTeamId),
                  };
              whereClause = "TEAM_ID = ?";
            } else {
              selectionArgs =
                  new String[] {
                    String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()),
                    String.valueOf(3),
                  };
            }
            // Clearing the flag here makes onDataLoaded wait for this new cursor, not the one it
            // replaces.
            hasActivityLoaded = false;
            return new CursorLoader(
                getActivity(),
                QuaviTorContract.contentUri(
                    QuaviTorContract.HomecourtMessagesExtRawQuery.class),
                null,
                whereClause,
                selectionArgs,
                null);
          } else if (id == LOADER_LOAD_TEAM_FILTER) {
            hasTeamsLoaded = false;
            return new CursorLoader(
                getActivity(),
                QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class),
                new String[] {
                  "_id",
                  "SYSTEM_ID",
                  "TEAM_NAME",
                },
                "USER_ID = ? ",
                new String[] {
                  String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()),
                },
                "TEAM_NAME ASC ");
          }
          return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
          if (loader.getId() == LOADER_HOME_COURT_TEAM_MESSAGES) {
            teamsMessagesAdapter.swapCursor(data);
            // isUpdatedFromServer is set once the first full reload ends in success or failure.
            // After that, an empty local result no longer starts a server reload, so an empty team
            // cannot keep looping through the observer and this loader.
            if (data.getCount() == 0 && !isUpdatedFromServer) {
              swipeRefreshLayout.setRefreshing(false);
              refreshTeamsMessages();
            }
            hasActivityLoaded = true;
          } else if (loader.getId() == LOADER_LOAD_TEAM_FILTER) {
            teamFilterAdapter.swapCursor(data);
            if (data.getCount() > 0) {
              teamFilter.setSelection(0);
              teamFilter.setVisibility(View.VISIBLE);
            } else {
              teamFilter.setVisibility(View.GONE);
            }
            // The message loader restarts asynchronously. So when loadNewTeamMessages runs on the
            // next line, the adapter still holds the previous message cursor, and it requests
            // nothing if that cursor was empty.
            hasTeamsLoaded = true;
            loadTeamMessagesFromDB();
            loadNewTeamMessages();
          }
          if (hasActivityLoaded && hasTeamsLoaded) {
            onDataLoaded();
          }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
          if (loader.getId() == LOADER_HOME_COURT_TEAM_MESSAGES) {
            teamsMessagesAdapter.swapCursor(null);
          } else if (loader.getId() == LOADER_LOAD_TEAM_FILTER) {
            teamFilterAdapter.swapCursor(null);
          }
        }
      };

  private PlayerTeamCursorAdapter teamFilterAdapter;
  /**
   * -1 means no team filter. Any value of 0 or more limits both the local query and the server
   * requests to that team.
   */
  private long selectedTeamId = -1;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_homecourt_team, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
    swipeRefreshLayout.setColorSchemeResources(
        R.color.swipe_refresh_layout_progress_bar_primary_color,
        R.color.swipe_refresh_layout_progress_bar_secondary_color,
        R.color.swipe_refresh_layout_progress_bar_primary_color,
        R.color.swipe_refresh_layout_progress_bar_secondary_color);
    swipeRefreshLayout.setProgressBackgroundColorSchemeResource(
        R.color.swipe_refresh_layout_progress_bar_background_color);
    swipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            loadNewTeamMessages();
          }
        });

    final ListView videosList = (ListView) view.findViewById(R.id.team_messages_list);
    final View footerView =
        LayoutInflater.from(getActivity()).inflate(R.layout.list_item_loader, null);
    // The progress view inside the footer starts hidden. updateHasNextView shows it while the
    // server reports more pages.
    loadingView = footerView.findViewById(R.id.history_loading_progress);
    loadingView.setVisibility(View.GONE);
    // The footer is added before setAdapter, which older platform versions require.
    videosList.addFooterView(footerView);
    teamsMessagesAdapter = new HomeCourtMessageAdapter(getActivity());
    videosList.setAdapter(teamsMessagesAdapter);
    emptyView = (TextView) view.findViewById(R.id.empty_message);
    videosList.setEmptyView(emptyView);
    videosList.setOnScrollListener(
        new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // load next elements
            if (absListView.getLastVisiblePosition() > absListView.getCount() - 10) {
              // near the end of the list, try to load next page
              if (!isLoading()) {
                loadNextPage();
              }
            }
          }

          @Override
          public void onScroll(
              AbsListView absListView,
              int firstVisibleItem,
              int visibleItemCount,
              int totalItemCount) {}
        });

    teamFilterAdapter = new PlayerTeamCursorAdapter(getActivity(),
                                                    "TEAM_NAME",
                                                    "SYSTEM_ID");
    teamFilter = (Spinner) view.findViewById(R.id.team_filter);
    teamFilter.setAdapter(teamFilterAdapter);
    teamFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
          AdapterView<?> parent, View view, int position, long id) {
        // Choosing a team both requeries the local table with the new filter and reloads the first
        // page from the server for that team.
        selectedTeamId = teamFilterAdapter.getItemId(position);
        loadTeamMessagesFromDB();
        refreshTeamsMessages();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });

    // A fresh start loads the teams from the server first. After recreation, the cached team table
    // is read straight away, and initLoader reconnects to a loader that already exists.
    if (savedInstanceState == null) {
      refreshTeams();
    } else {
      loadTeamsFilterFromDB();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration is paired with the unregister in onPause, so table changes do not restart the
    // loader while the fragment is paused.
    getActivity()
        .getContentResolver()
        .registerContentObserver(
            QuaviTorContract.contentUri(
                QuaviTorContract.HomeCourtMessageTable.class),
            true,
            contentObserver);
  }

  @Override
  public void onPause() {
    super.onPause();
    getActivity().getContentResolver().unregisterContentObserver(contentObserver);
  }

  private boolean hasMoreElements = true;

  private void loadTeamsFilterFromDB() {
    getLoaderManager().initLoader(LOADER_LOAD_TEAM_FILTER, null, loaderCallback);
  }

  private void loadNextPage() {
    // hasMoreElements turns false once a response reports no further pages. The request passes the
    // adapter count as the offset and the first row's timestamp. With 20 rows loaded, it asks for
    // up to 20 more starting at offset 20.
    if (!isLoading() && hasMoreElements) {
      if (selectedTeamId >= 0) {
        getAPICallManager()
            .callAPIRequest(
                REQUEST_LOAD_NEXT,
                HomeCourtTeamNextRequest.class,
                HomeCourtTeamNextRequest.createArguments(
                    RESPONSE_PAGE_SIZE, teamsMessagesAdapter.getCount(),
                    teamsMessagesAdapter.getTSDate(0), selectedTeamId));
      } else {
        getAPICallManager()
            .callAPIRequest(
                REQUEST_LOAD_NEXT,
                HomeCourtTeamNextRequest.class,
                HomeCourtTeamNextRequest.createArguments(
                    RESPONSE_PAGE_SIZE, teamsMessagesAdapter.getCount(),
                    teamsMessagesAdapter.getTSDate(0)));
      }
    }
  }

  private boolean isLoading() {
    // A running REQUEST_LOAD_NEW is not counted, so a next-page request may start while newer
    // messages are still being fetched.
    return getAPICallManager().isRequestRunning(REQUEST_RELOAD_TEAM_MESSAGES) ||
           getAPICallManager().isRequestRunning(REQUEST_LOAD_NEXT);
  }

  private void refreshTeamsMessages() {
    // Both outcomes of REQUEST_RELOAD_TEAM_MESSAGES turn the refresh indicator off again.
    swipeRefreshLayout.setRefreshing(true);
    if (selectedTeamId >= 0) {
      getAPICallManager()
          .callAPIRequest(
              REQUEST_RELOAD_TEAM_MESSAGES,
              HomeCourtTeamRequest.class,
              HomeCourtTeamRequest.createArguments(RESPONSE_PAGE_SIZE, selectedTeamId));
    } else {
      getAPICallManager()
          .callAPIRequest(
              REQUEST_RELOAD_TEAM_MESSAGES,
              HomeCourtTeamRequest.class,
              HomeCourtTeamRequest.createArguments(RESPONSE_PAGE_SIZE));
    }
  }

  private void refreshTeams() {
    // The indicator is stopped on both success and failure, and both outcomes then load the filter
    // from the database, so cached teams still show after a failed fetch.
    startLoadingIndicator();
    getAPICallManager()
        .callAPIRequest(
            REQUEST_RELOAD_USER_TEAMS,
            GetPlayerTeamsManagedRequest.class,
            GetPlayerTeamsManagedRequest.createArguments(
                STSharedPreferences.getInstance(getActivity()).getUserName()));
  }

  private static final int REQUEST_RELOAD_TEAM_MESSAGES = 1;
  private static final int REQUEST_LOAD_NEXT = 2;

  private View loadingView;

  private TextView emptyView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private static final int RESPONSE_PAGE_SIZE = 20;
  private HomeCourtMessageAdapter teamsMessagesAdapter;
  private boolean isUpdatedFromServer = false;

  private void loadNewTeamMessages() {
    // The newer-than anchor is the first row's timestamp, so nothing is requested while the
    // adapter is empty.
    if (teamsMessagesAdapter.getCount() > 0) {
      swipeRefreshLayout.setRefreshing(true);
      if (selectedTeamId >= 0) {
        getAPICallManager()
            .callAPIRequest(
                REQUEST_LOAD_NEW,
                HomeCourtTeamNewRequest.class,
                HomeCourtTeamNewRequest.createArguments(teamsMessagesAdapter.getTSDate(0),
                                                        selectedTeamId));
      } else {
        getAPICallManager()
            .callAPIRequest(
                REQUEST_LOAD_NEW,
                HomeCourtTeamNewRequest.class,
                HomeCourtTeamNewRequest.createArguments(teamsMessagesAdapter.getTSDate(0)));
      }
    }
  }

  private void loadTeamMessagesFromDB() {
    if (isAdded()) {
      // restartLoader, not initLoader, is used so that the current selectedTeamId is read again
      // when the query is built. The isAdded check skips the restart when the fragment is not
      // attached.
      getLoaderManager().restartLoader(LOADER_HOME_COURT_TEAM_MESSAGES, null, loaderCallback);
    }
  }

  private void onDataLoaded() {
    // A filter with at most one row gets the not-a-member text. Otherwise an empty message list
    // gets the no-messages text. The list shows this view only while it has no rows.
    if (teamFilterAdapter.getCount() <= 1) {
      emptyView.setText(R.string.empty_assigned_not_a_member);
    } else if (teamsMessagesAdapter.getCount() == 0) {
      emptyView.setText(R.string.empty_team_messages);
    }
  }

  @Override
  public void onAPICallSucceeded(int requestCode, Bundle savedValues, Bundle result) {
    if (requestCode == REQUEST_RELOAD_TEAM_MESSAGES) {
      // Marks the first full reload as done, which stops onLoadFinished from starting more reloads
      // on an empty result.
      isUpdatedFromServer = true;
      swipeRefreshLayout.setRefreshing(false);
      updateHasNextView(HomeCourtTeamRequest.hasMoreElements(savedValues));
    } else if (requestCode == REQUEST_LOAD_NEXT) {
      updateHasNextView(HomeCourtTeamNextRequest.hasMoreElements(savedValues));
    } else if (requestCode == REQUEST_LOAD_NEW) {
      swipeRefreshLayout.setRefreshing(false);
      updateHasNextView(HomeCourtTeamNewRequest.hasMoreElements(savedValues));
    } else if (requestCode == REQUEST_RELOAD_USER_TEAMS) {
      stopLoadingIndicator();
      loadTeamsFilterFromDB();
    }
  }

  @Override
  public void onAPICallFailed(int requestCode, String failMessage, Bundle savedValues) {
    if (requestCode == REQUEST_RELOAD_TEAM_MESSAGES) {
      isUpdatedFromServer = true;
      swipeRefreshLayout.setRefreshing(false);
      showError(failMessage);
    } else if (requestCode == REQUEST_LOAD_NEW) {
      swipeRefreshLayout.setRefreshing(false);
      showError(failMessage);
    } else if (requestCode == REQUEST_RELOAD_USER_TEAMS) {
      stopLoadingIndicator();
      loadTeamsFilterFromDB();
      showError(failMessage);
    } else {
      // A failed next-page request ends here. It leaves hasMoreElements unchanged, so a later
      // scroll can try that page again.
      showError(failMessage);
    }
  }

  /**
   * The flag set here is what loadNextPage checks, and the footer progress view follows it.
   */
  private void updateHasNextView(boolean hasNext) {
    if (!hasNext) {
      hasMoreElements = false;
      loadingView.setVisibility(View.GONE);
    } else {
      hasMoreElements = true;
      loadingView.setVisibility(View.VISIBLE);
    }
  }
}

/*
 * Shows the signed-in user's workout history as a list backed by a local content-provider query,
 * and fetches pages from the server through the API call manager. A swipe refresh asks for the
 * first page at offset 0. Stopping a scroll with the last row on screen asks for the next page,
 * whose offset is the cached row count minus the number of local rows that have no system id. The
 * success callback reads only the response's item count; the list rows change only when the
 * history loader delivers a cursor. Tapping a row opens shoot-around or workout results, addressed
 * by local id when there is one and by system id otherwise.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetUserHistoryRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class WorkoutsHistoryFragment extends STAPIFragment {

	public static final String TAG = WorkoutsHistoryFragment.class.getName();
	
	/**
	 * Both loaders share one callbacks object, which tells them apart by these ids.
	 */
	private static final int LOADER_LOAD_WORKOUTS_HISTORY = 1;
	private static final int LOADER_COUNT_NOT_SYNCED_HISTORY = 2;
	
	/**
	 * Both API callbacks match on this code to ignore other requests.
	 */
	private static final int REQUEST_GET_USER_HISTORY = 1;
	
	/**
	 * Sent as the page limit; a response holding exactly this many items is taken to mean another
	 * page may follow.
	 */
	private static final int RESPONSE_ITEMS_LIMIT = 20;
	
	/**
	 * Progress view inside the list footer, shown only while a further page is expected.
	 */
	private View loadingView;
	
	/**
	 * Stays 0 until the count loader delivers, and that loader starts only once the history cursor
	 * has at least one row.
	 */
	private int numberOfNotSyncedWorkouts;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private WorkoutsHistoryCursorAdapter workoutsHistoryCursorAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_workouts_history,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
												   R.color.swipe_refresh_layout_progress_bar_secondary_color,
												   R.color.swipe_refresh_layout_progress_bar_primary_color,
												   R.color.swipe_refresh_layout_progress_bar_secondary_color);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNewWorkoutsFromServer();
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.workouts_history_list);

		TextView textView = (TextView) view.findViewById(R.id.empty_message);
		textView.setText(R.string.empty_workouts_history);
		listView.setEmptyView(textView);
		
		View footerView = View.inflate(getActivity(), R.layout.list_item_loader, null);
		loadingView = footerView.findViewById(R.id.history_loading_progress);
		loadingView.setVisibility(View.GONE);

		listView.addFooterView(footerView);

		workoutsHistoryCursorAdapter = new WorkoutsHistoryCursorAdapter(getActivity());
		listView.setAdapter(workoutsHistoryCursorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at position getCount(), after every data row, so taps on it
				// are ignored here.
				if (position >= workoutsHistoryCursorAdapter.getCount()) {
					return;
				}
				String tag = workoutsHistoryCursorAdapter.getItemName(position);

				long localId = workoutsHistoryCursorAdapter.getWorkoutLocalId(position);
				String firebaseId = workoutsHistoryCursorAdapter.getWorkoutSystemId(position);

				if (workoutsHistoryCursorAdapter.isShootAround(position)) {

					FragmentContainerActivity.Builder builder =
							new FragmentContainerActivity.Builder(getActivity(), ShootAroundResultsFragment.class)
									.setActivityTitle(getString(R.string.title_activity_shoot_around_results));
					// A negative local id means the row is known only by its system id, so the
					// results screen gets that id instead.
					if (localId >= 0) {
						builder.setFragmentArguments(ShootAroundResultsFragment.createArgumentsForLocalWorkout(localId));
					} else {
						builder.setFragmentArguments(ShootAroundResultsFragment.createArgumentsForSystemId(firebaseId));
					}

					builder.startActivity();
				} else {

					// Same choice as for shoot-around rows: a negative local id falls back to the
					// system id.
					if (localId < 0) {
						new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
								.setFragmentArguments(WorkoutResultsSummaryPagerFragment
										.createArgumentsForSystemId(firebaseId, false))
								.setActivityTitle(tag != null ? tag.toUpperCase() : null)
								.startActivity();
					} else {
						new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
								.setFragmentArguments(WorkoutResultsSummaryPagerFragment
										.createArgumentsForLocalWorkout(localId, false))
								.setActivityTitle(tag != null ? tag.toUpperCase() : null)
								.startActivity();
					}

				}

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ListView.getCount() includes the footer, so this fires once scrolling stops with
				// the footer row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						loadNextWorkoutsFromServer();
					}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// The cached list loads on every view creation, including after rotation; the server is
		// asked only on first creation.
		loadCachedHistory();
		
		if (savedInstanceState == null) {
			loadNewWorkoutsFromServer();
		}

	}
	
	private void loadNewWorkoutsFromServer() {
		// The spinner is turned off again in both the success and the failure callback.
		swipeRefreshLayout.setRefreshing(true);
		getAPICallManager().callAPIRequest(REQUEST_GET_USER_HISTORY, GetUserHistoryRequest.class, 
				GetUserHistoryRequest.createArguments(
						STSharedPreferences.getInstance(getActivity()).getUserName(), 0, RESPONSE_ITEMS_LIMIT));
	}

	/**
	 * Example: 25 cached rows, 5 of them unsynced, gives offset 20 with limit 20.
	 */
	private void loadNextWorkoutsFromServer() {
		// Local workouts not yet synced are not on the server, so they are left out of the offset
		getAPICallManager().callAPIRequest(REQUEST_GET_USER_HISTORY, GetUserHistoryRequest.class, 
				GetUserHistoryRequest.createArguments(
						STSharedPreferences.getInstance(getActivity()).getUserName(), 
						workoutsHistoryCursorAdapter.getCount() - numberOfNotSyncedWorkouts, 
						RESPONSE_ITEMS_LIMIT));
	}

	private void loadCountNotSyncedWorkouts() {
		// initLoader reuses a loader already made with this id, so a later history delivery does
		// not start a second count query.
		getLoaderManager().initLoader(LOADER_COUNT_NOT_SYNCED_HISTORY, null, loaderCallbacks);
	}

	@Override
	public void onAPICallSucceeded(int requestCode, Bundle extras, Bundle arguments) {
		if (requestCode == REQUEST_GET_USER_HISTORY) {
			swipeRefreshLayout.setRefreshing(false);
			// Example: 20 items returned shows the footer spinner; 7 items hides it.
			boolean nextPageLoaded = GetUserHistoryRequest.getCount(extras) == RESPONSE_ITEMS_LIMIT;
			updateHasNextView(nextPageLoaded);
		}
	}
	
	@Override
	public void onAPICallFailed(int requestCode, String errorMessage, Bundle arguments) {
		if (requestCode == REQUEST_GET_USER_HISTORY) {
			// The spinner stops on failure as well, so the user can swipe again.
			swipeRefreshLayout.setRefreshing(false);
			showError(errorMessage);
		}
	}
	
	private void updateHasNextView(boolean hasNext) {
		if (!hasNext) {
			loadingView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadCachedHistory() {
		getLoaderManager().initLoader(LOADER_LOAD_WORKOUTS_HISTORY, null, loaderCallbacks);
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
			// Rows of the current user outside any virtual camp, newest start time first.
			if (loaderId == LOADER_LOAD_WORKOUTS_HISTORY) {
				return new CursorLoader(
				    getActivity(),
				    QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
				    null,
				    "USER_ID = ? and VIRTUAL_CAMP_ID is null ",
				    new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
				    "DATE_TS_START DESC ");
			} else if (loaderId == LOADER_COUNT_NOT_SYNCED_HISTORY) {
				// Counts the same user's non-camp rows that have no server system id yet, which
				// are the unsynced ones.
				return new CursorLoader(
				    getActivity(),
				    QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
				    new String[]{"count(*)"},
				    "WORKOUT_SYSTEM_ID is null and USER_ID = ? and VIRTUAL_CAMP_ID is null ",
				    new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
				    null);
			}
			// Any other loader id gets no loader.
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			int id = loader.getId();
			if (id == LOADER_LOAD_WORKOUTS_HISTORY) {
				// When the cursor is empty, the count loader is not started and
				// numberOfNotSyncedWorkouts keeps its previous value.
				workoutsHistoryCursorAdapter.swapCursor(data);
				if (data.moveToFirst()) {
					loadCountNotSyncedWorkouts();
				}
			} else if (id == LOADER_COUNT_NOT_SYNCED_HISTORY) {
				if (data.moveToFirst()) {
					// The projection has a single count(*) column, so it is read at index 0.
					numberOfNotSyncedWorkouts = data.getInt(0);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			int id = loader.getId();
			if (id == LOADER_LOAD_WORKOUTS_HISTORY) {
				// Only the history cursor is held by the adapter; the count cursor is read once
				// and not kept.
				workoutsHistoryCursorAdapter.swapCursor(null);
			}
		}
	};

}

/*
 * Shows the player's workouts and drills in one list, read from the local database through a
 * content resolver and refreshed from the server. View creation or a swipe sends three API
 * requests. Once all three succeed, LoadFromCacheTask rebuilds notFilteredItems from the workout
 * and drill joins and moves up to two items near the top as recommended. It then runs the type,
 * difficulty, position and search filters in that order, passing the result through filteredItems
 * into searchBaseItems. searchBaseItems is the list the ShootingAdapter shows, so each filter pass
 * is followed by notifyDataSetChanged. The search bar is inflated into the activity's filter bar
 * container while this page is visible.
 */
package com.quavitor.player.ui.shoot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.App;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetLastUserDrillDefinitionsRequest;
import com.quavitor.player.network.api.requests.GetLastUserWorkoutDefinitionsRequest;
import com.quavitor.player.network.api.requests.GetUserDrillDefinitionsRequest;
import com.quavitor.player.network.api.requests.GetUserHistoryRequest;
import com.quavitor.player.network.api.requests.GetUserWorkoutDefinitionsRequest;
import com.quavitor.player.obj.BaseDefinition;
import com.quavitor.player.obj.UserDrillDefinition;
import com.quavitor.player.obj.WorkoutDefinitionDetail;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.workouts.ShootingAdapter;
import com.quavitor.player.ui.workouts.ShootingHintHelper;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Workouts extends STAPIFragment {
	public static final String TAG = Workouts.class.getName();
	/**
	 * Columns read from the workout-positions join. One row can come back per workout and
	 * position, which is why addWorkouts merges rows by SYSTEM_ID and gathers their POSITION_CODE
	 * values.
	 */
	private static final String[] SELECTION_COLUMNS = { "DISTINCT NAME",
			"DESCRIPTION", "SYSTEM_CODE", "SYSTEM_ID", "IS_ALLOWED", "IS_FEATURED",
			"IMAGE_PATH", "DIFFICULTY", "TS_CREATED", "DRILLS_COUNT", "POSITION_CODE" };
	/**
	 * Both the workout and the drill query load only rows whose IS_AVAILABLE equals the single
	 * argument below.
	 */
	private static final String SELECTION_IS_AVAILABLE = "IS_AVAILABLE = ?";
	private static final String[] SELECTION_ARGS = { String.valueOf(1) };
	/**
	 * Featured workouts sort first, then by name ignoring case. addWorkouts keeps this order
	 * because it collects into a LinkedHashMap.
	 */
	private static final String WORKOUT_ORDER_STRING = "IS_FEATURED DESC, "
			+ "UPPER(NAME) ASC ";
	protected static final String DRILL_ORDER_STRING = "UPPER(NAME) ASC ";
	/**
	 * Request ids passed to the API call manager and matched again in onAPICallSucceeded and
	 * onAPICallFailed. The first three make up a full refresh and the last two an incremental one.
	 */
	private static final int REQUEST_GET_AVAILABLE_WORKOUTS = 1;
	private static final int REQUEST_GET_USER_DRILL_DEFINITIONS = 2;
	private static final int REQUEST_GET_USER_HISTORY = 3;
	private static final int REQUEST_GET_LAST_WORKOUTS = 4;
	private static final int REQUEST_GET_LAST_DRILLS = 5;
	/**
	 * Filter flags, where true lets that choice through. positionFilter holds forward, center and
	 * guard, and difficultyFilter holds easy, medium and hard, in the same order as the string
	 * arrays built in the filter methods. All start true, which lets every item through the
	 * position and difficulty filters.
	 */
	private boolean[] typeFilter = { true, true };
	private boolean[] positionFilter = { true, true, true };
	private boolean[] difficultyFilter = { true, true, true };
	private ShootingAdapter shootingAdapter;
	private ShootingHintHelper shootingHintHelper = new ShootingHintHelper();
	/**
	 * The adapter holds this list by reference. Filter passes clear and refill it in place instead
	 * of replacing it, so the adapter keeps seeing the current contents.
	 */
	private ArrayList<BaseDefinition> searchBaseItems = new ArrayList<BaseDefinition>();
	/**
	 * Everything read from the database, with recommended items moved to indexes 1 and 2. It is
	 * filled on the background thread of LoadFromCacheTask and read by the filter chain on the
	 * main thread.
	 */
	private CopyOnWriteArrayList<BaseDefinition> notFilteredItems = new CopyOnWriteArrayList<BaseDefinition>();
	/**
	 * notFilteredItems after the type, difficulty and position filters. Being copy-on-write lets
	 * the filters remove items while a for-each loop walks a snapshot of it. applyPositionsFilter
	 * replaces the instance.
	 */
	private CopyOnWriteArrayList<BaseDefinition> filteredItems = new CopyOnWriteArrayList<BaseDefinition>();
	/**
	 * Set false when a full refresh starts and true as each of its three responses arrives.
	 * Loading finishes only when all three are true.
	 */
	private boolean hasWorkoutsLoadedFromServer, hasDrillsLoadedFromServer,
			hasUserHistoryLoadedFromServer;
	/**
	 * Same bookkeeping for the incremental pair of requests fired by getLastFromServer.
	 */
	private boolean hasNewDrillsLoadedFromServer;
	private boolean hasNewWorkoutsLoadedFromServer;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Number of distinct workouts found by the last addWorkouts run. addDrills also uses it as the
	 * initial capacity of its map.
	 */
	private int workoutsCount;
	private EditText searchField;
	private View clearBtn;
	/**
	 * Toggled by the left action button and reset to false whenever the page loses its menu or
	 * becomes invisible.
	 */
	private boolean isSearchBarActive;
	/**
	 * Current search text. A null or empty value means applySearchFilter copies filteredItems
	 * unchanged.
	 */
	private String searchFilterData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts an app-wide data refresh only if the shared data is not loaded yet. This page's
		// own requests are sent later, from onViewCreated.
		super.onCreate(savedInstanceState);
		AppDataLoadManager appDataLoadManager = App.getInstance()
				.getAppDataLoadManager();
		if (!appDataLoadManager.isDataLoaded()) {
			appDataLoadManager.refreshFromServer();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_workouts, container, false);
	}

	@Override
	public void onResume() {
		// The options menu is offered only while the fragment is resumed, so its filter and search
		// items vanish when it pauses.
		super.onResume();
		setHasOptionsMenu(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		setHasOptionsMenu(false);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// Losing the menu wipes the search text and reapplies the search pass, so the list shows
		// every filtered item again. setText also fires the text watcher whenever the text
		// actually changes.
		super.setMenuVisibility(menuVisible);

		if (!menuVisible && getActivity() != null) {
			isSearchBarActive = false;
			searchFilterData = "";
			if (searchField != null) {
				searchField.setText("");
				applySearchFilter();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.workouts, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The filter dialog opens only when the list has items and no swipe refresh is running,
		// and it receives the current flag arrays. Otherwise the click falls through to the
		// superclass.
		int itemId = item.getItemId();
		if (itemId == R.id.set_filters) {
			if (searchBaseItems.size() > 0
					&& !swipeRefreshLayout.isRefreshing()) {
				FiltersDialogFragment dialog = FiltersDialogFragment
						.newInstance(searchBaseItems.size(), typeFilter,
								positionFilter, difficultyFilter);
				dialog.show(getChildFragmentManager(),
						FiltersDialogFragment.class.getName());
				return true;
			}

		}
		else if (itemId == R.id.leftActionButton) {
			// Flips the search bar open or closed and adds or removes its layout to match.
			isSearchBarActive = !isSearchBarActive;
			switchSearchLayoutVisibility(isSearchBarActive);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Closes the search bar whenever the page becomes invisible to the user.
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			isSearchBarActive = false;
			switchSearchLayoutVisibility(false);
		}
	}

	/**
	 * Does nothing when the activity is gone or finishing. Opening while visible inflates the
	 * search layout directly into filter_bar_container, attaching it as a child, and wires it
	 * through toggleSearch. Closing removes the child at index 0 if the container has any.
	 */
	private void switchSearchLayoutVisibility(boolean open) {
		FragmentActivity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			FrameLayout baseFrameLayout = (FrameLayout) activity
					.findViewById(R.id.filter_bar_container);
			boolean isContainsSearch = baseFrameLayout.getChildCount() != 0;
			if (open && getUserVisibleHint()) {
				FrameLayout searchLayout = (FrameLayout) View.inflate(activity,
						R.layout.shooting_search_layout, baseFrameLayout);
				toggleSearch(searchLayout);
			}
			else if (isContainsSearch) {
				baseFrameLayout.removeViewAt(0);
			}
		}
	}

	/**
	 * Wires a freshly inflated search layout. Each text change filters the list, the editor action
	 * only hides the keyboard, and the clear button empties the text. searchField and clearBtn are
	 * rebound to the new views on every call.
	 */
	private void toggleSearch(FrameLayout actionListener) {
		View searchLayout = actionListener.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);

		TextWatcher searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke reruns only the search pass over filteredItems. The type,
				// difficulty and position filters are not recomputed here.
				searchFilterData = s.toString();
				if (TextUtils.isEmpty(searchFilterData)) {
					clearBtn.setVisibility(View.INVISIBLE);
				}
				else {
					clearBtn.setVisibility(View.VISIBLE);
				}
				applySearchFilter();
				shootingAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		searchField = (EditText) searchLayout.findViewById(R.id.search_field);
		searchField.addTextChangedListener(searchWatcher);
		searchField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// Returning true consumes the editor action, so the keyboard's action key
						// does nothing beyond hiding the keyboard.
						return true;
					}
				});

		clearBtn = searchLayout.findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchFilterData = "";
				// setText fires the watcher above, which hides this button, reapplies the filter
				// and notifies the adapter.
				searchField.setText(searchFilterData);
				applySearchFilter();
			}
		});
	}

	/**
	 * Stores the new flag arrays by reference and reruns the whole filter chain from
	 * notFilteredItems. Returns how many items remain after the search pass. The filter methods
	 * index the arrays directly, so the type array needs at least two slots and the other two at
	 * least three.
	 */
	public int updateFilters(boolean[] typeFilter, boolean[] positionFilter,
			boolean[] difficultyFilter) {
		this.typeFilter = typeFilter;
		this.positionFilter = positionFilter;
		this.difficultyFilter = difficultyFilter;

		applyFilters();
		shootingAdapter.notifyDataSetChanged();
		return searchBaseItems.size();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Pulling the list down starts a full server refresh; the colors only style the spinner.
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_to_refresh);
		swipeRefreshLayout
				.setColorSchemeResources(
						R.color.swipe_refresh_layout_progress_bar_primary_color,
						R.color.swipe_refresh_layout_progress_bar_secondary_color,
						R.color.swipe_refresh_layout_progress_bar_primary_color,
						R.color.swipe_refresh_layout_progress_bar_secondary_color);
		swipeRefreshLayout
				.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						refreshFromServer();
					}
				});

		final View filtersLayout = view.findViewById(R.id.filters_layout);
		// filters_layout is hidden from the start; filter choices go through the options menu
		// dialog instead.
		filtersLayout.setVisibility(View.GONE);

		final ListView workoutsList = (ListView) view
				.findViewById(R.id.workouts_list);
		// The adapter is handed searchBaseItems itself, so every later filter pass writes straight
		// into what the list shows.
		shootingAdapter = new ShootingAdapter(getActivity(), searchBaseItems);
		shootingAdapter.setUserHintHelper(shootingHintHelper);
		workoutsList.setAdapter(shootingAdapter);

		workoutsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A drill at position 0 opens nothing, because the check below handles workouts
				// only.
				BaseDefinition item = (BaseDefinition) shootingAdapter
						.getItem(position);
				// the first position only opens a workout
				if (position == 0) {
					if (item instanceof ItemWorkoutDefinition) {
						FragmentSwitchHelper.showNextFragment(
								getParentFragment(), WorkoutDetailsFragment
										.createFor(((ItemWorkoutDefinition) item)
												.getId()));
					}
					return;
				}

				// Recommended items open their detail page right away.
				if (item.isRecommended) {
					if (item instanceof ItemWorkoutDefinition) {
						FragmentSwitchHelper.showNextFragment(
								getParentFragment(), WorkoutDetailsFragment
										.createFor(((ItemWorkoutDefinition) item)
												.getId()));
					}
					else if (item instanceof UserDrillDefinition) {
						FragmentSwitchHelper.showNextFragment(
								getParentFragment(), DrillDetailsFragment
										.createFor(((UserDrillDefinition) item)
												.getId()));
					}
					return;
				}
				else {
					for (int i = 0; i < shootingAdapter.getCount(); i++) {
						BaseDefinition baseDefinition = (BaseDefinition) shootingAdapter
								.getItem(i);
						if (!baseDefinition.isRecommended
								&& baseDefinition instanceof ItemWorkoutDefinition) {

						}
						if (baseDefinition.isRecommended
								&& baseDefinition instanceof ItemWorkoutDefinition) {

						}
						if (baseDefinition.isRecommended
								&& baseDefinition instanceof UserDrillDefinition) {

						}
					}
				}

				// Every other item opens the workout or drill detail page for its id. Workouts use
				// a long id and drills the string id read from SYSTEM_ID.
				if (item instanceof ItemWorkoutDefinition) {
					FragmentSwitchHelper
							.showNextFragment(getParentFragment(),
									WorkoutDetailsFragment
											.createFor(((ItemWorkoutDefinition) item)
													.getId()));
				}
				else if (item instanceof UserDrillDefinition) {
					FragmentSwitchHelper
							.showNextFragment(getParentFragment(),
									DrillDetailsFragment
											.createFor(((UserDrillDefinition) item)
													.getId()));
				}

			}

		});

		// Resets every filter to show everything, then starts a full server refresh with the
		// loading indicator on. The list fills only once LoadFromCacheTask runs after all three
		// requests succeed.
		Arrays.fill(typeFilter, true);
		Arrays.fill(difficultyFilter, true);
		Arrays.fill(positionFilter, true);
		refreshFromServer();
		startLoadingIndicator();
	}

	/**
	 * Requests the drills and workouts changed since the given timestamp.
	 */
	private void getLastFromServer(long lastTs) {
		hasNewDrillsLoadedFromServer = false;
		hasNewWorkoutsLoadedFromServer = false;
		getAPICallManager()
				.callAPIRequest(
						REQUEST_GET_LAST_DRILLS,
						GetLastUserDrillDefinitionsRequest.class,
						GetLastUserDrillDefinitionsRequest
								.createArguments(lastTs));
		getAPICallManager().callAPIRequest(
				REQUEST_GET_LAST_WORKOUTS,
				GetLastUserWorkoutDefinitionsRequest.class,
				GetLastUserWorkoutDefinitionsRequest.createArguments(lastTs));

	}

	/**
	 * Requests the user's drills, workouts and history from the server.
	 */
	private void refreshFromServer() {
		// The three flags are reset before sending, so each refresh must complete all three
		// requests again. The spinner stays on until finishLoading or a failure turns it off.
		hasWorkoutsLoadedFromServer = false;
		hasDrillsLoadedFromServer = false;
		hasUserHistoryLoadedFromServer = false;
		swipeRefreshLayout.setRefreshing(true);
		getAPICallManager().callAPIRequest(
				REQUEST_GET_USER_DRILL_DEFINITIONS,
				GetUserDrillDefinitionsRequest.class,
				GetUserDrillDefinitionsRequest.createArguments(STSharedPreferences.getInstance(getActivity())
                        .getUserName()));

		getAPICallManager().callAPIRequest(REQUEST_GET_AVAILABLE_WORKOUTS,
				GetUserWorkoutDefinitionsRequest.class,
				GetUserWorkoutDefinitionsRequest.createArguments(STSharedPreferences.getInstance(getActivity())
                        .getUserName()));
		getAPICallManager().callAPIRequest(REQUEST_GET_USER_HISTORY,
				GetUserHistoryRequest.class,
				GetUserHistoryRequest.createArguments(STSharedPreferences.getInstance(getActivity())
						.getUserName(), 0, 20));
	}

	private void applySearchFilter() {
		// Rebuilds searchBaseItems from filteredItems. Matching is a case-insensitive substring
		// test on the name, and featured workouts stay whatever the text is. For example, the text
		// "ball" keeps a drill named "Ball Handling" and any featured workout, but drops a
		// non-featured workout named "Free Throws". Items of any other type are dropped while a
		// search is active.
		searchBaseItems.clear();
		if (TextUtils.isEmpty(searchFilterData)) {
			searchBaseItems.addAll(filteredItems);
		}
		else {
			String filterText = searchFilterData.toLowerCase();
			for (int i = 0; i < filteredItems.size(); i++) {
				BaseDefinition item = filteredItems.get(i);
				if (item instanceof ItemWorkoutDefinition) {
					ItemWorkoutDefinition workout = (ItemWorkoutDefinition) item;
					if (workout.getName().toLowerCase().contains(filterText)
							|| workout.isFeatured()) {
						searchBaseItems.add(item);
					}
				}
				else if (item instanceof UserDrillDefinition) {
					UserDrillDefinition drill = (UserDrillDefinition) item;
					if (drill.getName().toLowerCase().contains(filterText)) {
						searchBaseItems.add(item);
					}
				}
			}
		}
	}

	/**
	 * Featured workouts are never removed by this pass. Calling remove inside the for-each loops
	 * is allowed because filteredItems is copy-on-write and each loop walks a snapshot.
	 */
	private void applyTypeFilter() {
		if (!typeFilter[0] && !typeFilter[1]) {
			for (BaseDefinition workout : filteredItems) {
				if (workout instanceof UserDrillDefinition) {
					filteredItems.remove(workout);
				}
				else if (workout instanceof ItemWorkoutDefinition) {
					ItemWorkoutDefinition item = (ItemWorkoutDefinition) workout;
					if (!item.isFeatured()) {
						filteredItems.remove(workout);
					}
				}
			}
		}
		if (typeFilter[1] && typeFilter[0]) {

		}
		else {
			for (BaseDefinition workout : filteredItems) {
				if (typeFilter[0]) {
					if (workout instanceof UserDrillDefinition) {
						filteredItems.remove(workout);
					}
				}
				else if (typeFilter[1]) {
					if (workout instanceof ItemWorkoutDefinition) {
						ItemWorkoutDefinition item = (ItemWorkoutDefinition) workout;
						if (!item.isFeatured()) {
							filteredItems.remove(workout);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies only when at least one level is unchecked. It removes items whose difficulty string
	 * equals the localized name of an unchecked level, while featured workouts are kept. For
	 * example, flags {true, false, true} exclude only the medium string. Items with a null or
	 * unrecognized difficulty stay, because contains finds no match for them.
	 */
	private void applyDifficultyFilter() {
		if (difficultyFilter[0] && difficultyFilter[1] && difficultyFilter[2]) {

		}
		else {
			// Matching relies on the stored difficulty being exactly one of these resource
			// strings.
			String[] difficulties = {
					getString(R.string.shooting_filter_difficulty_easy),
					getString(R.string.shooting_filter_difficulty_medium),
					getString(R.string.shooting_filter_difficulty_hard) };
			ArrayList<String> excludedDifficulties = new ArrayList<String>();
			for (int i = 0; i < 3; i++) {
				if (!difficultyFilter[i]) {
					excludedDifficulties.add(difficulties[i]);
				}
			}

			for (BaseDefinition workout : filteredItems) {
				if (workout instanceof ItemWorkoutDefinition
						&& ((ItemWorkoutDefinition) workout).isFeatured()) {
					continue;
				}

				if (excludedDifficulties.contains(workout.difficulty)) {
					filteredItems.remove(workout);
				}
			}
		}
	}

	private void applyPositionsFilter() {
		// With all three positions checked, nothing is filtered.
		if (positionFilter[0] && positionFilter[1] && positionFilter[2]) {
			return;
		}

		// Keeps featured workouts and any item that lists at least one checked position. For
		// example, with only guard checked, a drill with positions forward and guard stays, while
		// one with only center goes. Items with null positions are dropped. If all three flags are
		// false, only featured workouts remain.
		final String[] positions = {
				getString(R.string.shooting_filter_position_forward),
				getString(R.string.shooting_filter_position_center),
				getString(R.string.shooting_filter_position_guard) };
		ArrayList<String> includedPositions = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			if (positionFilter[i]) {
				includedPositions.add(positions[i]);
			}
		}

		Log.d(TAG, "included positions: " + includedPositions.toString());
		CopyOnWriteArrayList<BaseDefinition> filteredItemNew = new CopyOnWriteArrayList<BaseDefinition>();
		for (BaseDefinition workout : filteredItems) {
			if (workout instanceof ItemWorkoutDefinition) {
				ItemWorkoutDefinition item = (ItemWorkoutDefinition) workout;
				if (item.isFeatured()) {
					filteredItemNew.add(workout);
					continue;
				}

				if (item.positions != null) {
					for (String workoutPosition : item.positions) {
						if (includedPositions.contains(workoutPosition)) {
							filteredItemNew.add(workout);
							break;
						}
					}
				}
			}
			else if (workout instanceof UserDrillDefinition) {
				UserDrillDefinition drill = (UserDrillDefinition) workout;
				String[] positions1 = drill.getPositions();
				if (positions1 != null) {
					for (String workoutPosition : positions1) {
						if (includedPositions.contains(workoutPosition)) {
							filteredItemNew.add(workout);
							break;
						}
					}
				}
			}
		}
		// The adapter does not hold this list, so swapping the reference only matters to the
		// search pass that runs next.
		filteredItems = filteredItemNew;
	}

	/**
	 * method loads all data from cursor about workout tables.
	 */
	private void addWorkouts() {
		// Does nothing when the fragment is detached. It appends to notFilteredItems without
		// clearing it, so callers clear the list first.
		if (getActivity() == null) {
			return;
		}

		// Reset here, so the map below starts with an initial capacity of 0.
		workoutsCount = 0;
		Cursor cursor = getActivity().getContentResolver().query(
				QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTablePositionsJoin.class),
				SELECTION_COLUMNS, SELECTION_IS_AVAILABLE, SELECTION_ARGS,
				WORKOUT_ORDER_STRING);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Map<Long, ItemWorkoutDefinition> items = new LinkedHashMap<Long, ItemWorkoutDefinition>(
						workoutsCount);
				do {
					long id = cursor.getLong(cursor
							.getColumnIndex("SYSTEM_ID"));
					ItemWorkoutDefinition itemWorkoutDefinition = items.get(id);

					// The first row for an id fills every field, and each row, first or later,
					// adds its POSITION_CODE to the set. For example, rows (7, forward), (7,
					// guard) and (9, center) give two workouts: 7 with two positions and 9 with
					// one.
					if (itemWorkoutDefinition == null) {
						itemWorkoutDefinition = new ItemWorkoutDefinition();

						itemWorkoutDefinition.setName(cursor
								.getString(cursor
										.getColumnIndex("NAME")));
						itemWorkoutDefinition
								.setDescription(cursor
										.getString(cursor
												.getColumnIndex("DESCRIPTION")));
						itemWorkoutDefinition
								.setSystemId(cursor.getString(cursor
										.getColumnIndex("SYSTEM_CODE")));
						itemWorkoutDefinition
								.setId(cursor.getLong(cursor
										.getColumnIndex("SYSTEM_ID")));
						itemWorkoutDefinition
								.setAllowed(cursor.getInt(cursor
										.getColumnIndex("IS_ALLOWED")) == 1);
						itemWorkoutDefinition
								.setIsFeatured(cursor.getInt(cursor
										.getColumnIndex("IS_FEATURED")) == 1);
						itemWorkoutDefinition
								.setImagePath(cursor.getString(cursor
										.getColumnIndex("IMAGE_PATH")));
						itemWorkoutDefinition
								.setDifficulty(cursor.getString(cursor
										.getColumnIndex("DIFFICULTY")));
						itemWorkoutDefinition
								.setTsCreated(cursor.getLong(cursor
										.getColumnIndex("TS_CREATED")));
						itemWorkoutDefinition
								.setDrillCount(cursor.getInt(cursor
										.getColumnIndex("DRILLS_COUNT")));

						items.put(id, itemWorkoutDefinition);
					}
					itemWorkoutDefinition.positions
							.add(cursor.getString(cursor
									.getColumnIndex("POSITION_CODE")));
				}
				while (cursor.moveToNext());
				// Counts distinct workouts, not joined rows.
				workoutsCount = items.size();
				// Workouts that come from the local database
				for (ItemWorkoutDefinition workout : items.values()) {
					notFilteredItems.add(workout);
				}
			}
			cursor.close();
		}
		Log.d(TAG, "workoutsCount: " + workoutsCount);

	}

	/**
	 * method loads all data from cursor about drill tables.
	 */
	private void addDrills() {
		// Same merging as addWorkouts, keyed on the drill table's _id, with drills sorted only by
		// name and appended after the workouts.
		if (getActivity() == null) {
			return;
		}

		String[] SELECTION_COLUMNS1 = {
				"DISTINCT NAME",
				QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class)
						+ "._id", "DESCRIPTION", "SYSTEM_ID",
				"IS_ALLOWED", "IMAGE_PATH", "DIFFICULTY", "TS_CREATED", "MEASURE",
				"MEASURE_VALUE", "POSITION_CODE" };

		Cursor cursor = getActivity().getContentResolver().query(
				QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTablePositionsJoin.class),
				SELECTION_COLUMNS1, SELECTION_IS_AVAILABLE, SELECTION_ARGS,
				DRILL_ORDER_STRING);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Map<Long, UserDrillDefinition> items = new LinkedHashMap<Long, UserDrillDefinition>(
						workoutsCount);

				do {
					final long id = cursor
							.getLong(cursor.getColumnIndex(QuaviTorContract.getTableName(
									QuaviTorContract.DrillDefinitionTable.class)
									+ "._id"));
					// An id outside the int range stops the whole load with NumberFormatException
					// on the background thread.
					if (Math.abs(id) > Integer.MAX_VALUE) {
						throw new NumberFormatException("long id bigger than int: "
								+ id);
					}
					UserDrillDefinition drill = items.get(id);

					if (drill == null) {
						drill = new UserDrillDefinition();

						drill.setName(cursor
								.getString(cursor
										.getColumnIndex("NAME")));
						drill.setDescription(cursor
								.getString(cursor
										.getColumnIndex("DESCRIPTION")));
						// The drill id is SYSTEM_ID read as a string. This is the value
						// applyWithStarredItems compares with the history column
						// DRILL_DEFINITION_ID.
						drill.setId(cursor.getString(cursor
								.getColumnIndex("SYSTEM_ID")));
						drill.setAllowed(cursor.getInt(cursor
								.getColumnIndex("IS_ALLOWED")) == 1);
						drill.setImagePath(cursor.getString(cursor
								.getColumnIndex("IMAGE_PATH")));
						drill.setDifficulty(cursor.getString(cursor
								.getColumnIndex("DIFFICULTY")));
						drill.setTsCreated(cursor.getLong(cursor
								.getColumnIndex("TS_CREATED")));
						drill.setMeasure(cursor.getString(cursor
								.getColumnIndex("MEASURE")));
						drill.setMeasureValue(cursor.getInt(cursor
								.getColumnIndex("MEASURE_VALUE")));
						items.put(id, drill);
					}
					drill.addPosition(cursor.getString(cursor
							.getColumnIndex("POSITION_CODE")));
				}
				while (cursor.moveToNext());
				for (UserDrillDefinition workout : items.values()) {
					notFilteredItems.add(workout);
				}

			}
			cursor.close();
		}
		Log.d(TAG, "drills loaded");

	}

	/**
	 * Moves a random item from index 3 or later to index 1 and marks it recommended. With 6 items,
	 * random draws 3 to 5, say 4. The copy goes in at 1, shifting the original to 5, where it is
	 * removed. With three or fewer items random returns 0: the copy inserted at 1 is removed
	 * again, and the item already at index 1 is starred.
	 */
	private void insertStarAtFirst() {
		int random = random(3, notFilteredItems.size() - 1);
		notFilteredItems.add(1, notFilteredItems.get(random));
		notFilteredItems.remove(random + 1);
		notFilteredItems.get(1).isRecommended = true;
	}

	/**
	 * Moves a random item from index 3 or later to index 2 and marks it recommended, leaving
	 * indexes 0 and 1 in place.
	 */
	private void insertStarAtSecond() {
		int random = random(3, notFilteredItems.size() - 1);
		if (random == 0) {
			// fewer than four items: star whatever already sits at index 2, if anything
			if (notFilteredItems.size() > 2) {
				notFilteredItems.get(2).isRecommended = true;
			}
			return;
		}
		notFilteredItems.add(2, notFilteredItems.get(random));
		notFilteredItems.remove(random + 1);
		notFilteredItems.get(2).isRecommended = true;
	}

	/**
	 * Fills the recommended slots that history left open, choosing by a difficulty derived from
	 * the player's career shooting percentage. For example, a percentage of 55 selects medium and
	 * 85 selects hard. It falls back to random stars when there is no overview row or fewer than
	 * two candidates. It is reached only from applyWithStarredItems, after that method has checked
	 * that the activity exists.
	 */
	private void applyStarredFromProfile(int starredItems) {
		ContentResolver resolver = getActivity().getContentResolver();
		Cursor playerResultsCursor = resolver.query(
				QuaviTorContract.contentUri(QuaviTorContract.PlayerOverviewTable.class), null, null, null, null);
		// the difficulty to recommend follows the player's career shooting percentage
		String searchDifficultyLevel = null;
		if (playerResultsCursor != null && playerResultsCursor.moveToFirst()) {
			int attemptsCount = playerResultsCursor.getInt(playerResultsCursor
					.getColumnIndex("CAREER_ATTEMPT_COUNT"));
			final int shotsCount = playerResultsCursor
					.getInt(playerResultsCursor
							.getColumnIndex("CAREER_SHOTS_COUNT"));
			final int shotPerc = QuaviTorCalculator.calculateShotsPrc(
					shotsCount, attemptsCount);

			if (shotPerc >= 0 && shotPerc <= 40) {
				searchDifficultyLevel = getString(R.string.shooting_filter_difficulty_easy);
			}
			else if (shotPerc > 40 && shotPerc <= 70) {
				searchDifficultyLevel = getString(R.string.shooting_filter_difficulty_medium);
			}
			else {
				searchDifficultyLevel = getString(R.string.shooting_filter_difficulty_hard);
			}

			// Candidates are items after index 0 whose difficulty equals the localized string of
			// the chosen level.
			ArrayList<BaseDefinition> itemsSubset = new ArrayList<BaseDefinition>();
			// the first item is skipped
			for (int i = 1; i < notFilteredItems.size(); i++) {
				BaseDefinition baseDefinition = notFilteredItems.get(i);
				if (searchDifficultyLevel.equals(baseDefinition.difficulty)) {
					itemsSubset.add(baseDefinition);
				}
			}

			if (itemsSubset.size() >= 2) {
				int firstItem = Workouts.random(1, itemsSubset.size() - 1);
				int secondItem = Workouts.random(1, itemsSubset.size() - 1);

				String[] itemsInclude = { itemsSubset.get(firstItem).name,
						itemsSubset.get(secondItem).name, };

				int starredCount = starredItems;
				for (int j = 0; j < 2; j++) {
					// the first item is skipped
					for (int i = 1; i < notFilteredItems.size(); i++) {
						BaseDefinition baseDefinition = notFilteredItems.get(i);
						if (itemsInclude[j].equalsIgnoreCase(baseDefinition.name)) {
							baseDefinition.isRecommended = true;
							// The match goes just behind the stars already placed. When that
							// target index is at or before i, the original shifts to i + 1 and is
							// removed there.
							notFilteredItems.add(j + 1 + starredItems,
									notFilteredItems.get(i));
							notFilteredItems.remove(i + 1);
							starredCount++;
							break;
						}
					}
					if (starredCount >= 2) {
						break;
					}
				}
			}
			else {
				// Random stars fill whichever of indexes 1 and 2 the history matches have not
				// taken.
				if (starredItems == 0) {
					insertStarAtFirst();
					insertStarAtSecond();
				}
				else if (starredItems == 1) {
					insertStarAtSecond();
				}
			}

			playerResultsCursor.close();

		}
		else {
			if (playerResultsCursor != null) {
				playerResultsCursor.close();
			}
			if (starredItems == 0) {
				insertStarAtFirst();
				insertStarAtSecond();
			}
			else if (starredItems == 1) {
				insertStarAtSecond();
			}
		}

	}

	private void applyWithStarredItems() {
		// Stars up to two items the user trained most recently, then lets applyStarredFromProfile
		// fill any missing slot. Qualifying history rows for this user outside virtual camps are
		// read newest first. Each row names a drill by DRILL_DEFINITION_ID or, when that is null,
		// a workout by WORKOUT_DEFINITION_ID, and repeated ids are skipped. Matches move to index
		// 1 and then index 2.
		if (getActivity() == null) {
			return;
		}

		ContentResolver resolver = getActivity().getContentResolver();
		Cursor playerResultsCursor = resolver
				.query(QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
						null,
						"USER_ID = ? and VIRTUAL_CAMP_ID is null ",
						new String[] { String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()) }, "DATE_TS_START DESC ");

		if (playerResultsCursor != null && playerResultsCursor.moveToFirst()) {
			ArrayList<RecommendedItemContainer> recentStarredIds = new ArrayList<RecommendedItemContainer>();

			do {
				// shoot-around sessions are not recommended
				if (playerResultsCursor
						.getInt(playerResultsCursor
								.getColumnIndex("IS_SHOOT_AROUND")) == 0) {
					if (playerResultsCursor
							.getString(
									playerResultsCursor
											.getColumnIndex("NAME"))
							.equalsIgnoreCase("big man")) {
						String drillId = playerResultsCursor
								.getString(playerResultsCursor
										.getColumnIndex("DRILL_DEFINITION_ID"));
						if (drillId == null) {
							final long workoutId = playerResultsCursor
									.getLong(playerResultsCursor
											.getColumnIndex("WORKOUT_DEFINITION_ID"));
							RecommendedItemContainer container = new RecommendedItemContainer(
									workoutId);
							if (!RecommendedItemContainer.exists(workoutId,
									recentStarredIds)) {
								recentStarredIds.add(container);
							}
						}
						else {
							RecommendedItemContainer container = new RecommendedItemContainer(
									drillId);
							if (!RecommendedItemContainer.exists(drillId,
									recentStarredIds)) {
								recentStarredIds.add(container);
							}
						}
					}

					// Stops scanning history once two distinct ids have been collected.
					if (recentStarredIds.size() >= 2) {
						break;
					}

				}
			}
			while (playerResultsCursor.moveToNext());
			playerResultsCursor.close();

			// Only items from index 1 on are searched, so the item at index 0 is never starred or
			// moved here.
			int starredItems = 0;
			for (int j = 0; j < recentStarredIds.size(); j++) {
				RecommendedItemContainer container = recentStarredIds.get(j);
				if (container.drillDefinitionId != null) {
					for (int i = 1; i < notFilteredItems.size(); i++) {
						BaseDefinition baseDefinition = notFilteredItems.get(i);
						if (baseDefinition instanceof UserDrillDefinition) {
							UserDrillDefinition userDrillDefinition = (UserDrillDefinition) baseDefinition;
							if (container.drillDefinitionId
									.equals(userDrillDefinition.getId())) {
								starredItems++;
								baseDefinition.isRecommended = true;
								// Inserting at starredItems places the match right after earlier
								// stars. The original then sits at i + 1 whenever that index is at
								// or before i.
								notFilteredItems.add(starredItems,
										notFilteredItems.get(i));
								notFilteredItems.remove(i + 1);
								break;
							}
						}
					}
				}
				else {
					for (int i = 1; i < notFilteredItems.size(); i++) {
						BaseDefinition baseDefinition = notFilteredItems.get(i);
						if (baseDefinition instanceof ItemWorkoutDefinition) {
							ItemWorkoutDefinition itemWorkoutDefinition = (ItemWorkoutDefinition) baseDefinition;
							// A workout container keeps drillDefinitionId null and a drill
							// container keeps workoutId 0, which is how the branch above tells the
							// two kinds apart.
							if (container.workoutId == itemWorkoutDefinition
									.getId()) {
								starredItems++;
								baseDefinition.isRecommended = true;
								notFilteredItems.add(starredItems,
										notFilteredItems.get(i));
								notFilteredItems.remove(i + 1);
								break;
							}
						}
					}
				}
				if (starredItems >= 2) {
					break;
				}
			}

			// With fewer than two history matches, the profile picker receives the count so its
			// stars go after the ones already placed.
			if (starredItems < 2) {
				applyStarredFromProfile(starredItems);
			}

		}
		else {
			if (playerResultsCursor != null) {
				playerResultsCursor.close();
			}
			// No history at all: both slots are left to the profile-based picker.
			applyStarredFromProfile(0);
		}
	}

	// this method generate random counter between min and max value
	private static int random(int minValue, int maxValue) {
		// Returns a value from minValue to maxValue inclusive. For example, random(3, 5) gives 3,
		// 4 or 5, since nextInt(3) yields 0 to 2. insertStarAtSecond tests for the 0 result.
		Random Number = new Random();
		// if maxVal - minVal + 1 <= 0
		// then the bounds of the random range entered
		// incorrectly, just return 0 as default
		int range = maxValue - minValue + 1;
		if (range <= 0) {
			return 0;
		}

		return Number.nextInt(range) + minValue;
	}

	/**
	 * method creates container which will show at workouts. includes filters
	 * functions.
	 */
	private void applyFilters() {
		// important to clear the list
		filteredItems.clear();
		// The search pass runs last because it reads filteredItems after the other three have
		// narrowed it, and it writes the adapter's list. Callers notify the adapter afterwards.
		filteredItems.addAll(notFilteredItems);

		applyTypeFilter();

		applyDifficultyFilter();

		applyPositionsFilter();

		applySearchFilter();
	}

	private boolean hasNewItemsLoadedFromServer() {
		// True once both incremental responses have arrived since getLastFromServer reset the
		// flags.
		return hasNewDrillsLoadedFromServer && hasNewWorkoutsLoadedFromServer;
	}

	private boolean hasAllDataLoadedFromServer() {
		return hasWorkoutsLoadedFromServer && hasDrillsLoadedFromServer
				&& hasUserHistoryLoadedFromServer;
	}

	private void loadFromCache(boolean isHiddenLoading) {
		// Skipped when detached. Every call in this file passes false, so the task shows and hides
		// the loading indicator.
		if (getActivity() != null) {
			new LoadFromCacheTask(isHiddenLoading).execute();
		}
	}

	private void finishLoading() {
		// Stops both the swipe spinner and the loading indicator, and records the current time as
		// the last shooting update in shared preferences.
		swipeRefreshLayout.setRefreshing(false);
		stopLoadingIndicator();
		STSharedPreferences.getInstance(getActivity()).saveLastShootingUpdate(new Date().getTime());
	}

	@Override
	public void onAPICallSucceeded(int requestId, Bundle requestArguments,
			Bundle responseData) {
		// Responses only set completion flags. The list is rebuilt from the local database, not
		// from responseData, once every request in a group has succeeded, whatever order the
		// responses arrive in.
		if (requestId == REQUEST_GET_AVAILABLE_WORKOUTS) {
			hasWorkoutsLoadedFromServer = true;
			if (hasAllDataLoadedFromServer()) {
				finishLoading();
				loadFromCache(false);
			}
		}
		else if (requestId == REQUEST_GET_USER_DRILL_DEFINITIONS) {
			hasDrillsLoadedFromServer = true;
			if (hasAllDataLoadedFromServer()) {
				finishLoading();
				loadFromCache(false);
			}
		}
		else if (requestId == REQUEST_GET_USER_HISTORY) {
			hasUserHistoryLoadedFromServer = true;
			if (hasAllDataLoadedFromServer()) {
				finishLoading();
				loadFromCache(false);
			}
		}
		else if (requestId == REQUEST_GET_LAST_DRILLS) {
			hasNewDrillsLoadedFromServer = true;
			if (hasNewItemsLoadedFromServer()) {
				finishLoading();
				loadFromCache(false);
			}
		}
		else if (requestId == REQUEST_GET_LAST_WORKOUTS) {
			hasNewWorkoutsLoadedFromServer = true;
			if (hasNewItemsLoadedFromServer()) {
				finishLoading();
				loadFromCache(false);
			}
		}
	}

	@Override
	public void onAPICallFailed(int requestId, String error, Bundle extraData) {
		// A failure stops the loading indicator and shows the error, but its completion flag stays
		// false. Later successes in the same group therefore never finish loading. Only failures
		// in the full-refresh group also stop the swipe spinner.
		if (requestId == REQUEST_GET_AVAILABLE_WORKOUTS) {
			swipeRefreshLayout.setRefreshing(false);
			stopLoadingIndicator();
			showError(error);
		}
		else if (requestId == REQUEST_GET_USER_DRILL_DEFINITIONS) {
			swipeRefreshLayout.setRefreshing(false);
			stopLoadingIndicator();
			showError(error);
		}
		else if (requestId == REQUEST_GET_USER_HISTORY) {
			swipeRefreshLayout.setRefreshing(false);
			stopLoadingIndicator();
			showError(error);
		}
		else if (requestId == REQUEST_GET_LAST_DRILLS) {
			stopLoadingIndicator();
			showError(error);
		}
		else if (requestId == REQUEST_GET_LAST_WORKOUTS) {
			stopLoadingIndicator();
			showError(error);
		}
	}

	/**
	 * Rebuilds the list from the database: it loads both types and stars items when more than
	 * one exists. onPostExecute filters, refreshes the adapter and shows the one-time hint.
	 */
	private class LoadFromCacheTask extends AsyncTask<Void, Void, Void> {
		private boolean isHiddenLoading;

		public LoadFromCacheTask(boolean isHiddenLoading) {
			this.isHiddenLoading = isHiddenLoading;
		}

		@Override
		protected void onPreExecute() {
			if (!isHiddenLoading) {
				startLoadingIndicator();
			}
			Log.d(TAG, "filters started");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each run starts from the database content alone and reads both tables; the type
			// filter is applied afterwards.
			if (getActivity() != null) {
				// Clearing first matters because addWorkouts and addDrills only append.
				notFilteredItems.clear();
				addWorkouts();
				addDrills();

				// Starring needs at least two items. A single item is left as loaded.
				if (notFilteredItems.size() > 1) {
					applyWithStarredItems();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Filtering runs on the main thread because it writes searchBaseItems, the list the
			// adapter reads.
			applyFilters();
			shootingAdapter.notifyDataSetChanged();
			if (!isHiddenLoading) {
				stopLoadingIndicator();
			}

			// The hint appears once, because the preference flag is cleared right after it is
			// shown.
			if (notFilteredItems.size() > 1) {
				if (getActivity() != null) {
					STSharedPreferences prefs = STSharedPreferences
							.getInstance(getActivity());
					if (prefs.isNeedToOpenShootingHint()) {
						shootingHintHelper.createUserHint(getActivity());
						shootingHintHelper
								.calculateStatusBarHeight(getActivity()
										.getWindow());
						prefs.saveNeedToOpenShootingHint(false);
					}
				}
			}
			Log.d(TAG, "filters finished");
		}
	}

	/**
	 * Both buttons just close the dialog.
	 */
	public static class ShootAwayAlertDialogFragment extends
			STMessageDialogFragment {
		@Override
		protected void onPositiveClicked() {
			dismiss();
		}

		@Override
		protected void onNegativeClicked() {
			dismiss();
		}
	}

	/**
	 * inner class extends from WorkoutDefinitionDetail
	 */
	public class ItemWorkoutDefinition extends WorkoutDefinitionDetail {
		/**
		 * A set, so repeated join rows for one position count once. The position filter checks
		 * this set against the checked positions.
		 */
		public Set<String> positions = new HashSet<String>();
	}

	/**
	 * private static class give the container for recommended items
	 */
	private static class RecommendedItemContainer {
		public String drillDefinitionId;
		public long workoutId;

		public RecommendedItemContainer(String drillDefinitionId) {
			super();
			this.drillDefinitionId = drillDefinitionId;
		}

		public RecommendedItemContainer(long workoutId) {
			super();
			this.workoutId = workoutId;
		}

		/**
		 * Checks whether a container with the given drill definition id is
		 * already in the list.
		 */
		public static boolean exists(String drillDefinitionId,
				ArrayList<RecommendedItemContainer> recentStarredIds) {
			// An empty list has no match. Containers without a drill id are skipped, so workout
			// containers never match here.
			if (recentStarredIds.size() == 0) {
				return false;
			}
			else {
				for (RecommendedItemContainer container : recentStarredIds) {
					if (container.drillDefinitionId != null) {
						if (container.drillDefinitionId
								.equals(drillDefinitionId)) {
							return true;
						}
					}
				}
			}

			return false;
		}

		/**
		 * Compares workoutId on every container. Drill containers are scanned too, and their
		 * workoutId is 0.
		 */
		public static boolean exists(long workoutId,
				ArrayList<RecommendedItemContainer> recentStarredIds) {
			if (recentStarredIds.size() == 0) {
				return false;
			}
			else {
				for (RecommendedItemContainer container : recentStarredIds) {
					if (container.workoutId == workoutId) {
						return true;
					}
				}
			}

			return false;
		}
	}
}

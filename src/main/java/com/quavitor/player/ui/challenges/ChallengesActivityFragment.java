/*
 * Shows the list of global challenges and lets the user open or join one. Each resume, swipe or
 * ACTION_RECEIVE_SIGNAL local broadcast asks the server for active challenges. Whether that call
 * succeeds or fails, a CursorLoader then reads the local challenge table and hands the cursor to
 * ChallengesCursorAdapter. The adapter places a header with a counter above the first row whose
 * HAS_JOINED column is 0, and routes row and join taps by begin date to the details screen, the
 * summary screen or a registration request. A successful registration opens the summary and
 * refreshes again.
 */
package com.quavitor.player.ui.challenges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetActiveGlobalChallengesRequest;
import com.quavitor.player.network.api.requests.RegisterForChallengeRequest;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.Challenge;
import com.quavitor.player.obj.ChallengeRegistration;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.log.Log;

import java.util.Date;

public class ChallengesActivityFragment extends STAPIFragment {

	public static final String TAG = ChallengesActivityFragment.class.getName();

	/**
	 * Loader ID, separate from the API request IDs below even though it also equals 1, because
	 * LoaderManager and the API call manager keep their own ID spaces.
	 */
	private static final int LOADER_LOAD_CHALLENGES = 1;

	private static final int REQUEST_GET_CHALLENGES = 1;
	private static final int REQUEST_REGISTER_CHALLENGE = 2;

	/**
	 * Action of the local broadcast that makes the list refetch from the server; the receiver is
	 * registered in onResume.
	 */
	public static final String ACTION_RECEIVE_SIGNAL = "ACTION_RECEIVE_SIGNAL";

	private ProgressBar progress;
	private ListView challengesList;

	private TextView emptyView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ChallengesCursorAdapter challengesCursorAdapter;

	/**
	 * Entries from R.array.challenge_types that bindView compares with a row's MEASURE value to
	 * pick a fallback icon; read at view creation, before any loader delivers rows.
	 */
	private String[] challengeTypes;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_challenges_activity, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
			R.color.swipe_refresh_layout_progress_bar_secondary_color,
			R.color.swipe_refresh_layout_progress_bar_primary_color,
			R.color.swipe_refresh_layout_progress_bar_secondary_color);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshFromServer();
			}
		});
		
		challengesCursorAdapter = new ChallengesCursorAdapter();
	
		progress = (ProgressBar) view.findViewById(R.id.progress);
		challengesList = (ListView) view.findViewById(R.id.challenges_list);
		challengesList.setAdapter(challengesCursorAdapter);

		emptyView = (TextView) view.findViewById(R.id.empty_message);
		emptyView.setAllCaps(true);
		emptyView.setText(R.string.challenges_activity_empty_hint);

		challengeTypes = getResources().getStringArray(R.array.challenge_types);
	}
	
	/**
	 * The cursor from this loader is handed to the adapter, so its column order defines every
	 * numeric index the adapter reads with getString/getInt/getLong.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>()
	{
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			switch (id)
			{
				case LOADER_LOAD_CHALLENGES:
				{
					// Projection order is load-bearing: 1 SYSTEM_ID, 2 IMAGE_PATH, 3 NAME, 7
					// PERCENT_COMPLETE, 8 HAS_JOINED, 9 MEASURE, 10 BEGIN_DATE, 12
					// LONG_DESCRIPTION; inserting or reordering a column shifts every lookup in
					// the adapter.
					return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.ChallengeTable.class),
							new String[] { "_id", "SYSTEM_ID", "IMAGE_PATH",
									"NAME", "SHORT_DESCRIPTION",
									"DAYS_LEFT_MESSAGE", "NUM_PLAYERS_MESSAGE",
									"PERCENT_COMPLETE", "HAS_JOINED",
									"MEASURE", "BEGIN_DATE",
									"END_DATE", "LONG_DESCRIPTION" }, null, null, null);
				}
				default:
					return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			switch (loader.getId())
			{
				case LOADER_LOAD_CHALLENGES:
				{
					challengesCursorAdapter.swapCursor(data);
					break;
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			switch (loader.getId())
			{
				case LOADER_LOAD_CHALLENGES:
				{
					// Drops the adapter's reference so the list no longer reads from a cursor the
					// loader is about to close.
					challengesCursorAdapter.swapCursor(null);
					break;
				}
			}
		}
	};

	/**
	 * Caches row subviews; position is rewritten in every bindView, so the click listeners made
	 * once in newView always act on the row the recycled view currently shows.
	 */
	private static class ViewHolder
	{
		public int position;

		private ImageView icon;
		private TextView name;
		private TextView desc;
		private TextView daysLabel;
		private TextView playersLabel;
		private TextView completeLabel;
		private TextView openChallengesCounterLabel;
		private View contentLayout;
		private View joinLayout;
		private View headerLayout;
		private View playersIcon;
		private ProgressBar progress;

		public ViewHolder(View view)
		{
			this.icon = (ImageView) view.findViewById(R.id.challenge_icon);
			this.progress = (ProgressBar) view.findViewById(R.id.progress);
			this.name = (TextView) view.findViewById(R.id.challenge_name);
			this.desc = (TextView) view.findViewById(R.id.challenge_desc);
			this.contentLayout = view.findViewById(R.id.content_layout);
			this.daysLabel = (TextView) view.findViewById(R.id.days_lbl);
			this.playersLabel = (TextView) view.findViewById(R.id.players_lbl);
			this.completeLabel = (TextView) view.findViewById(R.id.complete_lbl);
			this.joinLayout = view.findViewById(R.id.layout_join);
			this.headerLayout = view.findViewById(R.id.header_layout);
			this.openChallengesCounterLabel = (TextView) view.findViewById(R.id.open_challenges_counter);
			this.playersIcon = view.findViewById(R.id.players_icon);
		}
	}

	private class ChallengesCursorAdapter extends CursorAdapter
	{
		/**
		 * Cursor position of the first row with HAS_JOINED 0, or -1 when there is none; only that
		 * row shows the header.
		 */
		private int headerPosition;
		private int openChallengesSize;

		public ChallengesCursorAdapter()
		{
			super(getActivity(), null, 0);
		}

		/**
		 * Counts rows whose HAS_JOINED column is 0 by walking the whole cursor, so the cursor
		 * position is left at the end afterwards.
		 */
		private int getOpenChallengesCount(Cursor cursor) {
			int count = 0;

			if(cursor.moveToFirst()) {
				do {
					int completed = cursor.getInt(8);
					if (completed == 0) {
						count++;
					}
				} while(cursor.moveToNext());
			}

			return count;

		}

		@Override
		public Cursor swapCursor(Cursor cursor) {
			// Reset first so a null or all-joined cursor shows no header; openChallengesSize keeps
			// its old value in that case but is not displayed.
			headerPosition = -1;

			if (cursor != null) {

				// Finds the first not-joined row and then counts them all; for HAS_JOINED values
				// [1, 1, 0, 1, 0] headerPosition becomes 2 and openChallengesSize 2, so the
				// counter "2" appears above the third row.
				if(cursor.moveToFirst()) {
					do {
						Log.d("check", "cursor pos: " + cursor.getPosition());
						int completed = cursor.getInt(8);
						if (completed == 0) {
							headerPosition = cursor.getPosition();
							break;
						}
					} while(cursor.moveToNext());
				}
				openChallengesSize = getOpenChallengesCount(cursor);
			}
			return super.swapCursor(cursor);
		}

		private void openChallengeSummary(int position) {
			String id = getChallengeId(position);

			new FragmentContainerActivity.Builder(getActivity(), ChallengeSummaryFragment.class)
				.setFragmentArguments(ChallengeSummaryFragment.createArguments(id, false, false))
				.setActivityTitle(getString(R.string.challenges))
				.startActivity();
		}

		/**
		 * Builds a Challenge from the cursor row at this position and opens
		 * ChallengeDetailsFragment with it; isJoinActive and gotoList are passed through
		 * unchanged.
		 */
		private void openDetailsScreen(int position, boolean isJoinActive, boolean gotoList)
		{
			Challenge challenge = new Challenge();
			challenge.setBeginDate(getChallengeStartDate(position));
			challenge.setEndDate(getChallengeEndDate(position));
			challenge.setName(getChallengeName(position));
			challenge.setLongDescription(getChallengeLongDesc(position));
			challenge.setMeasure(getChallengeMeasure(position));
			challenge.setImagePath(getChallengeImagePath(position));
			challenge.setId(getChallengeId(position));

			new FragmentContainerActivity.Builder(getActivity(), ChallengeDetailsFragment.class)
					.setFragmentArguments(ChallengeDetailsFragment.createArguments(challenge, isJoinActive, gotoList))
					.setActivityTitle(getString(R.string.details))
					.startActivity();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			final View view = View.inflate(getActivity(), R.layout.list_item_challenges, null);
			final ViewHolder viewHolder = new ViewHolder(view);

			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// BEGIN_DATE is read as epoch milliseconds; when the item cursor is null it is
					// 0, which lies in the past and so leads to the summary screen.
					long startTime = getChallengeStartDate(viewHolder.position);
					Date currentDate = new Date();

					// A challenge that has not started opens details, with gotoList true only if
					// the user has not joined; a started one opens its summary.
					if(new Date(startTime).after(currentDate)){
						if (!hasJoined(viewHolder.position)) {
							openDetailsScreen(viewHolder.position, false, true);
						} else {
							openDetailsScreen(viewHolder.position, false, false);
						}
					} else {
						openChallengeSummary(viewHolder.position);
					}
				}
			});

			viewHolder.joinLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					long startTime = getChallengeStartDate(viewHolder.position);

					// Before the start date, the join button only opens details with joining
					// enabled; after it, the registration request is sent directly and its result
					// arrives in onAPICallSucceeded.
					if(new Date(startTime).after(new Date())){
						openDetailsScreen(viewHolder.position, true, false);
					} else {
						String id = getChallengeId(viewHolder.position);
						Mixpanel.track("User joins a challenge");
						getAPICallManager().callAPIRequest(REQUEST_REGISTER_CHALLENGE, RegisterForChallengeRequest.class, RegisterForChallengeRequest.createArgumentsForId(id));
					}
				}
			});

			view.setTag(viewHolder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.position = cursor.getPosition();

			// Hidden first because views are recycled: a view that showed the header at one
			// position must not keep it when rebound to another.
			holder.headerLayout.setVisibility(View.GONE);

			if(headerPosition != -1 && headerPosition == cursor.getPosition()) {
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.openChallengesCounterLabel.setText(String.valueOf(openChallengesSize));
			}


			String path = cursor.getString(2);
			// Column 9 is MEASURE; it decides the fallback icon when no image path is set.
			String type = cursor.getString(9);

			if (!TextUtils.isEmpty(path))
			{
				STImageDownloader.getInstance(getActivity()).loadImageByPath(path, holder.icon, holder.progress);
			}
			else
			{
				// Cleared so a recycled view shows no stale image; a MEASURE value that matches
				// none of the first five challenge_types entries leaves the icon empty.
				holder.icon.setImageDrawable(null);
				if (challengeTypes != null)
				{
					// Entries 0 and 1 map to the shot-count icon, 2 to the time icon, 3 and 4 to
					// the workouts icon.
					if (type.equals(challengeTypes[0]) || type.equals(challengeTypes[1]))
					{
						holder.icon.setImageResource(R.drawable.challenge_shotcount);
					}
					else if (type.equals(challengeTypes[2]))
					{
						holder.icon.setImageResource(R.drawable.challenge_time);
					}
					else if (type.equals(challengeTypes[3]) || type.equals(challengeTypes[4]))
					{
						holder.icon.setImageResource(R.drawable.challenge_workouts);
					}
				}
			}

			holder.name.setText(cursor.getString(3).toUpperCase());
			holder.desc.setText(cursor.getString(4));
			holder.daysLabel.setText(cursor.getString(5));

			String numPlayersText = cursor.getString(6);

			// Players text and icon are made INVISIBLE rather than GONE when the message is null,
			// so the row keeps its layout spacing.
			if (numPlayersText != null)
			{
				holder.playersLabel.setText(numPlayersText);
				holder.playersIcon.setVisibility(View.VISIBLE);
				holder.playersLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.playersIcon.setVisibility(View.INVISIBLE);
				holder.playersLabel.setVisibility(View.INVISIBLE);
			}

			// HAS_JOINED equal to 1 swaps the join button for the completion label; for
			// PERCENT_COMPLETE 40 the label is formatted from challenges_complete_counter with 40.
			if (cursor.getInt(8) == 1)
			{
				holder.joinLayout.setVisibility(View.GONE);
				holder.completeLabel.setVisibility(View.VISIBLE);

				int percent = cursor.getInt(7);

				holder.completeLabel.setText(getString(R.string.challenges_complete_counter, percent));
			}
			else
			{
				holder.joinLayout.setVisibility(View.VISIBLE);
				holder.completeLabel.setVisibility(View.GONE);
			}
		}

		/**
		 * Each getter below moves the adapter cursor to position through getItem and reads one
		 * projection column, returning null, 0 or false when no cursor is returned.
		 */
		public String getChallengeId(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getString(1);
			} else {
				return null;
			}
		}

		public String getChallengeName(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getString(3);
			} else {
				return null;
			}
		}

		public String getChallengeLongDesc(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getString(12);
			} else {
				return null;
			}
		}

		public long getChallengeStartDate(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getLong(10);
			} else {
				return 0;
			}
		}

		public String getChallengeMeasure(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getString(9);
			} else {
				return null;
			}
		}

		public String getChallengeImagePath(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getString(2);
			} else {
				return null;
			}
		}

		public long getChallengeEndDate(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor != null){
				return cursor.getLong(11);
			} else {
				return 0;
			}
		}

		/**
		 * Read with getLong and compared with 1, the same test bindView uses to hide the join
		 * button.
		 */
		public boolean hasJoined(int position){
			Cursor cursor = (Cursor) getItem(position);

			if(cursor!=null){
				return cursor.getLong(8) == 1;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Skips when the fragment is not added to an activity, since API callbacks can arrive after it
	 * is detached; initLoader reuses an existing loader with the same ID instead of making a new
	 * one.
	 */
	private void loadChallengesFromCache() {
		if(!isAdded()) return;
		getLoaderManager().initLoader(LOADER_LOAD_CHALLENGES, null, callback);
	}

	/**
	 * Shows the swipe spinner until one of the API callbacks for REQUEST_GET_CHALLENGES turns it
	 * off.
	 */
	private void refreshFromServer() {
		swipeRefreshLayout.setRefreshing(true);
		getAPICallManager().callAPIRequest(REQUEST_GET_CHALLENGES, GetActiveGlobalChallengesRequest.class, null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume refetches, then listens for refresh broadcasts; the receiver is unregistered
		// only in onDestroy.
		refreshFromServer();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshSignalBroadcastReceiver, new IntentFilter(ACTION_RECEIVE_SIGNAL));
	}

	private BroadcastReceiver refreshSignalBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshFromServer();
		}
	};

	@Override
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshSignalBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onAPICallSucceeded(int requestID, Bundle result, Bundle resultData)
	{
		// The initial progress bar stays until the first challenge fetch finishes; the empty view
		// is attached only then, so "no challenges" is not shown while loading.
		if (requestID == REQUEST_GET_CHALLENGES)
		{
			swipeRefreshLayout.setRefreshing(false);
			progress.setVisibility(View.GONE);
			challengesList.setVisibility(View.VISIBLE);
			challengesList.setEmptyView(emptyView);
			loadChallengesFromCache();
		}
		else if (requestID == REQUEST_REGISTER_CHALLENGE)
		{
			// A null registration result leaves the screen unchanged; otherwise the summary opens
			// with its first flag set to true and the list is refetched so the joined state shows.
			ChallengeRegistration challengeRegistration = RegisterForChallengeRequest.getRegistrationResult(result);
			if (challengeRegistration != null)
			{
				new FragmentContainerActivity.Builder(getActivity(), ChallengeSummaryFragment.class)
						.setFragmentArguments(ChallengeSummaryFragment.createArguments(challengeRegistration.getChallengeGlobal().getId(), true, false))
						.setActivityTitle(getString(R.string.challenges))
						.startActivity();
				refreshFromServer();
			}
		}
	}

	@Override
	public void onAPICallFailed(int requestID, String errorMessage, Bundle resultData)
	{
		// A failed fetch still loads whatever the local table already holds before the error is
		// shown, so the list falls back to stored rows.
		if (requestID == REQUEST_GET_CHALLENGES)
		{
			swipeRefreshLayout.setRefreshing(false);
			progress.setVisibility(View.GONE);
			challengesList.setVisibility(View.VISIBLE);
			challengesList.setEmptyView(emptyView);
			loadChallengesFromCache();
			showError(errorMessage);
		}
		else if (requestID == REQUEST_REGISTER_CHALLENGE)
		{
			// A failed registration only shows the error; the list is neither reloaded nor
			// changed.
			showError(errorMessage);
		}
	}

}

/*
 * Shows the signed-in user's child accounts from the local users table, sorted by name, and lets
 * the user open a child's profile or start registering a new child. The list is filled only by a
 * cursor loader that onResume restarts, querying rows whose PARENT equals the stored user ID. The
 * GetChildrenRequest sent on first view creation only drives the loading indicator and any error
 * message; its callbacks never touch the adapter. So the list shows whatever the local table holds
 * when the loader last ran.
 */
package com.quavitor.player.ui.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.UsersCursorAdapter;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetChildrenRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.auth.coppa.ChildRegistrationFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

public class ChildrenFragment extends STAPIFragment {

	/**
	 * The loader ID and the request code below are both 1, but they live in separate spaces: one
	 * keys the LoaderManager, the other keys the API call manager callbacks.
	 */
	private static final int LOADER_LOAD_CHILDREN = 1;
	private static final int REQUEST_LOAD_CHILDREN = 1;
	/**
	 * Created anew in each onViewCreated; the loader callbacks swap cursors into it, which works
	 * because onResume, where the loader starts, always follows view creation.
	 */
	private UsersCursorAdapter childrenAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this opt-in the fragment's onCreateOptionsMenu is never called and the add
		// button would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.children_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_new) {
			addNewChild();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens a container activity that hosts the registration fragment, with createArguments(false)
	 * as its arguments and a fixed title string.
	 */
	private void addNewChild() {
		new FragmentContainerActivity.Builder(getActivity(), ChildRegistrationFragment.class)
		.setFragmentArguments(ChildRegistrationFragment.createArguments(false))
		.setActivityTitle(getString(R.string.child_registration_activity_title))
		.startActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_children, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ListView listView = (ListView) view.findViewById(R.id.children_list_view);
		// The inline assignment makes the field and the list share one adapter, so the click
		// handler and the loader callbacks use the same cursor the list shows.
		listView.setAdapter(childrenAdapter = new UsersCursorAdapter(getActivity()));
		
		TextView emptyView = (TextView) view.findViewById(R.id.empty_message);
		emptyView.setText(R.string.empty_children_list);
		// The empty message shows whenever the adapter has no rows, including before the first
		// load finishes and after a reset to a null cursor.
		listView.setEmptyView(emptyView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View contentView,
					int position, long id) {
				// Id and name are read from the adapter's current cursor at the clicked position,
				// not from the id argument, and the name becomes the profile screen's title.
				long userID = childrenAdapter.getSystemId(position);
				String userName = childrenAdapter.getUserName(position);

    			new FragmentContainerActivity.Builder(getActivity(), ChildProfileFragment.class)
    			.setFragmentArguments(ChildProfileFragment.createArguments(userID))
    			.setActivityTitle(userName)
    			.startActivity();
			}
			
		});
		
		// Only a fresh creation asks the server; after a configuration change the request is not
		// sent again.
		if (savedInstanceState == null) {
			refreshChildrenListFromServer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// restartLoader rather than initLoader makes every resume query the table again, so rows
		// that changed while another screen was in front appear.
		loadCachedChildrenList();
	}

	private void loadCachedChildrenList() {
		getLoaderManager().restartLoader(LOADER_LOAD_CHILDREN, null, callback);
	}

	private void refreshChildrenListFromServer() {
		startLoadingIndicator();
		
		// The request takes no arguments; only its success or failure is handled below.
		getAPICallManager().callAPIRequest(REQUEST_LOAD_CHILDREN, GetChildrenRequest.class, null);
	}

	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			if (id == LOADER_LOAD_CHILDREN) {
				// The parent ID from shared preferences is bound as a string to the PARENT
				// placeholder, and rows come back ordered by USER_NAME ascending.
				return new CursorLoader(getActivity(),
						QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
						UsersCursorAdapter.USER_PROJECTION, "PARENT = ?",
						new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
						"USER_NAME ASC");
			}
			
			// Any other ID gets no loader.
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			int loaderID = loader.getId();
			
			if (loaderID == LOADER_LOAD_CHILDREN) {
				// The loader keeps ownership of the cursor it delivered; the adapter only holds it
				// for display.
				childrenAdapter.swapCursor(cursor);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			int loaderID = loader.getId();
			
			if (loaderID == LOADER_LOAD_CHILDREN) {
				// Dropping the reference here keeps the list from reading a cursor the loader is
				// about to release.
				childrenAdapter.swapCursor(null);
			}
		}
		
	};

	@Override
	public void onAPICallSucceeded(int requestCode, Bundle requestData,
			Bundle resultData) {
		// Other request codes are ignored.
		if (requestCode == REQUEST_LOAD_CHILDREN) {
			stopLoadingIndicator();
		}
	}

	@Override
	public void onAPICallFailed(int requestCode, String resultData,
			Bundle requestData) {
		if (requestCode == REQUEST_LOAD_CHILDREN) {
			stopLoadingIndicator();
			showError(resultData);
		}
	}
}

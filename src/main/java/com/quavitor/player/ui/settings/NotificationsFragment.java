/*
 * Manages one email-reminder switch backed by the locally cached settings row of the current user.
 * Each view creation asks the server for the settings. Whether that succeeds or fails, the loader
 * is restarted, and it copies both stored flags into the settings object and the email flag into
 * the switch. Tapping the switch sends the whole settings object, with the new email flag, to the
 * server and reloads the cache afterwards. The public-profile flag read from the cache therefore
 * goes back to the server unchanged.
 */
package com.quavitor.player.ui.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetUserSettingsRequest;
import com.quavitor.player.network.api.requests.PutUSerSettingsRequest;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class NotificationsFragment extends STAPIFragment {

    /**
     * The two request codes must differ because both calls share the same callbacks; the loader ID
     * lives in a separate space.
     */
    private static final int REQUEST_GET_SETTINGS = 1;
    private static final int REQUEST_SAVE_SETTINGS = 2;
    private static final int LOADER_LOAD_SETTINGS = 1;
	
	/**
	 * Holds default values until the first cache load, so a save before that sends the defaults
	 * for the other fields.
	 */
	private UserSettings settings;
    private CompoundButton emailBtn;
	
	public NotificationsFragment() {
		settings = new UserSettings();
	}

	public void refreshSettingsFromServer() {
		startLoadingIndicator();
		
		// The user name from shared preferences identifies whose settings to fetch.
		getAPICallManager().callAPIRequest(REQUEST_GET_SETTINGS, GetUserSettingsRequest.class,
				GetUserSettingsRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
	}
	
	public void saveSettings() {
		startLoadingIndicator();

		// The switch has already toggled when the click fires, so its state at this moment is the
		// user's new choice.
		settings.setEnableEmailReminder(emailBtn.isChecked());
		
		getAPICallManager().callAPIRequest(REQUEST_SAVE_SETTINGS, PutUSerSettingsRequest.class,
				PutUSerSettingsRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName(), settings));
	}
	
	private void showCachedSettings() {
		getLoaderManager().restartLoader(LOADER_LOAD_SETTINGS, null, callback);
	}

	@Override
	public void onAPICallSucceeded(int requestCode, Bundle requestData,
			Bundle resultData) {
		
		if (REQUEST_SAVE_SETTINGS == requestCode) {
			stopLoadingIndicator();
			
			showMessage(R.string.settings_successfully_updated);
			
			// After saving, the switch is refilled from the cache rather than trusted as is.
			showCachedSettings();
		} else if (REQUEST_GET_SETTINGS == requestCode) {
			stopLoadingIndicator();

			showCachedSettings();
		}
	}

	@Override
	public void onAPICallFailed(int requestCode, String resultData,
			Bundle requestData) {
		
		if (REQUEST_SAVE_SETTINGS == requestCode || REQUEST_GET_SETTINGS == requestCode) {
			stopLoadingIndicator();
			// On either failure the cached row is reloaded, so the switch returns to the last
			// stored value when a row exists.
			showCachedSettings();
			showError(resultData);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_notifications, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		emailBtn = (CompoundButton) view.findViewById(R.id.email_notifications_switch);
		emailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});
		
		// Runs on every view creation, including after a configuration change.
		refreshSettingsFromServer();
	}
	
	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_LOAD_SETTINGS) {
				// A null projection returns every column of the settings rows whose USER_ID
				// matches the stored user ID.
				return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.SettingsTable.class),
						null, "USER_ID = ?",
						new String[] {String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())}, null);
			}
			
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			int loaderID = loader.getId();
			
			if (loaderID == LOADER_LOAD_SETTINGS) {
				// With no row, nothing changes and the switch keeps its layout default.
				if (cursor.moveToFirst()) {
                    // Flags are stored as integers; only 1 means true, any other value means
                    // false.
                    boolean enableEmailReminders = cursor.getInt(cursor.getColumnIndex("ENABLE_EMAIL_REMINDERS")) == 1;
					settings.setEnableEmailReminder(enableEmailReminders);
					boolean isPublicProfile = cursor.getInt(cursor.getColumnIndex("IS_PUBLIC_PROFILE")) == 1;
					settings.setPublicProfile(isPublicProfile);
                    // Setting the state here does not trigger a save, because the switch reacts to
                    // clicks, not to checked-state changes.
                    emailBtn.setChecked(enableEmailReminders);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
}

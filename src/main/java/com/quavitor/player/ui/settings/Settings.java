/*
 * Settings screen fragment that links to the profile, notification, subscription, legal,
 * sensor-setup and logout screens and shows the live status of the net and wrist sensors. Settings
 * are fetched from or saved to the server through the inherited API call manager. Whichever way
 * that call ends, the fragment restarts two cursor loaders that read the local settings and user
 * rows to fill the privacy switch and the parent-account block. Sensor state comes from the shared
 * SensorService: connect and disconnect broadcasts and battery callbacks all feed into
 * refreshSensors, which redraws names and icons. The listener and receiver set up in onViewCreated
 * are released in onDestroy.
 */
package com.quavitor.player.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.containerutils.FragmentContainerActivityBuilder2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetUserSettingsRequest;
import com.quavitor.player.network.api.requests.PutUSerSettingsRequest;
import com.quavitor.player.obj.Sensor;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.WebViewFragment;
import com.quavitor.player.ui.profile.EditProfileFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.setup.ChooseSensorFragment;
import com.quavitor.player.ui.sensors.setup.wizard.SensorSetupMenuActivity;
import com.quavitor.player.utils.ILogger;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class Settings extends STAPIFragment {
    /**
     * Loader ids and the API request codes below share the values 1 and 2, but they are separate
     * spaces: loader ids go to the LoaderManager and request codes come back through
     * onAPICallSucceeded and onAPICallFailed.
     */
    private static final int LOADER_LOAD_SETTINGS = 1;
    private static final int LOADER_LOAD_USER = 2;
    private static final String TAG = Settings.class.getName();
    private static final int REQUEST_GET_SETTINGS = 1;
    private static final int REQUEST_SAVE_SETTINGS = 2;
    private CompoundButton privateProfileSwitcher;
    /**
     * Built once per fragment and changed in place, so a save sends the email-reminder flag last
     * read from the table along with the current switch state.
     */
    private UserSettings settings = new UserSettings();

    private SensorService sensorService;
    private TextView netSensorName;
    private Button netSensorBtn;
    private TextView wristSensorName;
    private Button wristSensorBtn;
    private View parentAccountBlock;

    /**
     * Serves both loaders; the id passed to restartLoader picks which query runs and which branch
     * of onLoadFinished handles the cursor.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Both queries filter on the stored user id, turned into a string for the selection
            // argument.
            if (id == LOADER_LOAD_SETTINGS) {
                return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.SettingsTable.class),
                        null,
                        "USER_ID = ?",
                        new String[] {String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())}, null);
            } else if (id == LOADER_LOAD_USER) {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
                        new String[] {"DATE_OF_BIRTH"},
                        "SYSTEM_ID = ?",
                        new String[] {String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                        null);
            }

            // Reached only for an id other than the two above, which this class never passes.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            final int id = loader.getId();
            if (id == LOADER_LOAD_SETTINGS) {
                // An empty cursor leaves the switch and settings as they were.
                if (data.moveToFirst()) {
                    final boolean isPublic = data.getInt(data.getColumnIndex("IS_PUBLIC_PROFILE")) == 1;
                    // The switch shows "private", so it is checked when the stored row is not
                    // public; calling setChecked here does not trigger the save, because the
                    // switch reacts to clicks, not to checked changes.
                    privateProfileSwitcher.setChecked(!isPublic);
                    settings.setPublicProfile(!isPublic);
                    final boolean emailReminder = data.getInt(data.getColumnIndex("ENABLE_EMAIL_REMINDERS")) == 1;
                    settings.setEnableEmailReminder(emailReminder);
                }
            } else if (id == LOADER_LOAD_USER) {
                if (data.moveToFirst()) {
                    // DATE_OF_BIRTH is read as epoch milliseconds and wrapped in a Date for the
                    // age test.
                    long birthdayMillis = data.getLong(data.getColumnIndex("DATE_OF_BIRTH"));
                    // Users under 14 get the parent-account block hidden; everyone else sees it.
                    parentAccountBlock.setVisibility(isAgeUnder14(new Date(birthdayMillis))? View.GONE : View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because onViewCreated, onResume and onDestroy all use it and onCreate runs
        // before each of them.
        sensorService = SensorService.getSensorService(getActivity());
        ILogger.getInstance().writeLogsToFile(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching; onViewCreated then looks up every view this
        // class touches.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws sensor state each time the screen returns, since connections may have changed
        // while another screen was on top; the views it uses already exist because onViewCreated
        // runs before onResume.
        refreshSensors();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration and listener made in onViewCreated so the service and broadcasts
        // stop calling into this fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sensorsReceiver);
        sensorService.setMyBatteryListener(null);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.tos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), WebViewFragment.class)
                        .setFragmentArguments(WebViewFragment.createArguments("file:///android_asset/content/tos.html"))
                        .setActivityTitle(getString(R.string.textTermsOfService))
                        .startActivity();
            }
        });

        view.findViewById(R.id.privacy_policy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), WebViewFragment.class)
                        .setFragmentArguments(WebViewFragment.createArguments("file:///android_asset/content/privacy_policy.html"))
                        .setActivityTitle(getString(R.string.activity_privacy_poilicy_title))
                        .startActivity();
            }
        });

        view.findViewById(R.id.linked_accounts_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), LinkedAccountsFragment.class)
                        .setActivityTitle(getString(R.string.linked_accounts))
                        .startActivity();
            }
        });

        view.findViewById(R.id.setup_notifications_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), NotificationsFragment.class)
                        .setActivityTitle(getString(R.string.notifications))
                        .startActivity();
            }
        });

        view.findViewById(R.id.edit_profile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), EditProfileFragment.class)
                        .setActivityTitle(getString(R.string.textEditProfile))
                        .startActivity();
            }
        });

        view.findViewById(R.id.shot_profiles_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shot profiles screen opens only when both the wrist and net sensors are
                // connected; with either missing, a one-button message dialog explains that
                // training needs the devices.
                if (isSensorsConnected()) {
                    new FragmentContainerActivity.Builder(getActivity(), ShotProfilesFragment.class)
                            .setActivityTitle(getString(R.string.title_activity_shot_profiles))
                            .startActivity();
                } else {
                    final STMessageDialogFragment dialogFragment = new STMessageDialogFragment();
                    dialogFragment.setArguments(new STMessageDialogFragment.Configurator(3)
                            .setMessage(getString(R.string.cant_train_no_devices))
                            .setPositiveButtonText(getString(R.string.ok))
                            .buildArguments());
                    dialogFragment.show(Settings.this.getChildFragmentManager(), null);
                }
            }
        });

        view.findViewById(R.id.upgrade_subscription_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), SubscriptionFragment.class)
                        .setActivityTitle(getString(R.string.title_activity_subscription))
                        .startActivity();
            }
        });

        // Stored before the loaders are started further down, since onLoadFinished changes its
        // visibility.
        parentAccountBlock = view.findViewById(R.id.parent_account_block);
        view.findViewById(R.id.parent_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), ChildrenFragment.class)
                        .setActivityTitle(getString(R.string.children_activity_title))
                        .startActivity();
            }
        });
        view.findViewById(R.id.setup_shot_tracker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sensor setup asks for fine location first; the setup activity is launched only
                // from onSuccess.
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        Settings.this.startActivity(SensorSetupMenuActivity.createIntent(Settings.this.getActivity()));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        privateProfileSwitcher = (CompoundButton)view.findViewById(R.id.private_profile_switcher);
        // A click listener, not a checked-change listener, so only a user tap saves; the
        // programmatic setChecked in onLoadFinished does not send a request.
        privateProfileSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });
        netSensorName = (TextView)view.findViewById(R.id.net_sensor_name);
        netSensorBtn = (Button)view.findViewById(R.id.net_sensor_indicator);

        netSensorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opens the sensor chooser for the net sensor type once location permission is
                // granted; the wrist button below does the same for the wrist type.
                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentContainerActivityBuilder2x.startWithBackButtonFragment(getContext(),
                                ChooseSensorFragment.class,
                                ChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.NET_SENSOR,
                                        getString(R.string.activity_net_sensor)));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        wristSensorName = (TextView)view.findViewById(R.id.wrist_sensor_name);
        wristSensorBtn = (Button)view.findViewById(R.id.wrist_sensor_indicator);
        wristSensorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        FragmentContainerActivityBuilder2x.startWithBackButtonFragment(getContext(),
                                ChooseSensorFragment.class,
                                ChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.WRIST_SENSOR,getString(R.string.activity_wrist_sensor)));
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
        view.findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's positive button logs out through App; cancelling or pressing no
                // does nothing.
                STMessageDialogFragment dialogFragment = new LogoutDialogFragment();
                dialogFragment.setArguments(new STMessageDialogFragment.Configurator(1)
                    .setMessage(getString(R.string.confirm_logout_message))
                    .setPositiveButtonText(getString(R.string.yes_btn))
                    .setNegativeButtonText(getString(R.string.no_btn))
                    .buildArguments());
                dialogFragment.setCancelable(true);
                dialogFragment.show(Settings.this.getChildFragmentManager(), null);
            }
        });
        view.findViewById(R.id.player_tag_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FragmentContainerActivity.Builder(getActivity(), PlayerTagFragment.class)
                        .setActivityTitle(getString(R.string.player_tag))
                        .startActivity();
            }
        });

        // The listener is set before asking for battery levels so replies to these requests have
        // somewhere to go.
        sensorService.setMyBatteryListener(batteryListener);
        // Battery is requested only for sensors already connected; the results arrive later
        // through batteryListener.
        if(sensorService.isWristConnected()){
            sensorService.getbattery("WRIST");
        }
        if(sensorService.isNetConnected()){
            sensorService.getbattery("NET");
        }

        // Runs after every sensor view above is looked up, since refreshSensors writes to all four
        // of them.
        refreshSensors();
        // Starts the server fetch; the UI is filled later, when the result callback restarts the
        // loaders.
        refreshSettingsFromServer();

        sensorService.setScanningforSelect(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(SensorService.INTENT_ACTION_SENSOR_STATUS_CATEGORY);
        intentFilter.addAction(SensorService.INTENT_ACTION_WRIST_DISCONNECTED);
        intentFilter.addAction(SensorService.INTENT_ACTION_NET_DISCONNECTED);
        intentFilter.addAction(SensorService.INTENT_ACTION_WRIST_CONNECTED);
        intentFilter.addAction(SensorService.INTENT_ACTION_NET_CONNECTED);

        // Any of the four connect or disconnect actions makes sensorsReceiver redraw the sensor
        // rows.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(sensorsReceiver, intentFilter);
    }

    private boolean isSensorsConnected() {
        // Both sensors must be connected; one alone gives false.
        return sensorService.isWristConnected() && sensorService.isNetConnected();
    }

    //Refreshes sensor names and status icons on UI
    private void refreshSensors() {
        // A Sensor is built only for a connected device, so a null below means that device is
        // disconnected.
        final Sensor wrist = sensorService.isWristConnected() ?
                new Sensor(sensorService.getConnectedWrist().getName(), 2) : null;
        final Sensor net = sensorService.isNetConnected() ?
                new Sensor(sensorService.getConnectedNet().getName(), 1) : null;

        if (net != null) {
            // The name gets the last battery suffix, e.g. a net sensor named "N" with a reported
            // level of 87 shows "N - 87%"; before any report the suffix is empty and only the name
            // shows.
            String txt = net.getName() + netbattery;
            netSensorName.setText(txt);
            netSensorBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.check_green), null);
        } else {
            // On disconnect only the icon switches to the warning; the name label keeps whatever
            // text it last showed.
            netSensorBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.warning_large), null);
        }

        if (wrist != null) {
            String txt = wrist.getName() + wristbattery;
            wristSensorName.setText(txt);
            wristSensorBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.check_green), null);
        } else {
            wristSensorBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.warning_large), null);
        }
    }

    public void refreshSettingsFromServer(){
        // The indicator is stopped in both onAPICallSucceeded and onAPICallFailed for this request
        // code.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_SETTINGS, GetUserSettingsRequest.class,
                GetUserSettingsRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    public void saveSettings(){
        startLoadingIndicator();
        // The switch is read at save time, so the request carries the state the user just tapped
        // to; the other settings fields keep the values last loaded.
        settings.setPublicProfile(!privateProfileSwitcher.isChecked());
        getAPICallManager().callAPIRequest(REQUEST_SAVE_SETTINGS, PutUSerSettingsRequest.class,
                PutUSerSettingsRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName(), settings));
    }

    private void showCachedSettings() {
        // API results may arrive after the fragment is detached, when no loader manager should be
        // used, so nothing is loaded then.
        if (isAdded()) {
            // restartLoader rather than initLoader, so a fresh query runs after every fetch or
            // save instead of reusing an earlier cursor.
            getLoaderManager().restartLoader(LOADER_LOAD_SETTINGS, null, callback);
            getLoaderManager().restartLoader(LOADER_LOAD_USER, null, callback);
        }
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle request, Bundle args) {
        // Both outcomes fill the UI from the local tables, not from the response bundle; a
        // successful save also shows a confirmation message.
        if (REQUEST_SAVE_SETTINGS == requestCode) {
            stopLoadingIndicator();
            showMessage(R.string.settings_successfully_updated);
            showCachedSettings();
        } else if (REQUEST_GET_SETTINGS == requestCode) {
            stopLoadingIndicator();
            showCachedSettings();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle request) {
        if(REQUEST_SAVE_SETTINGS == requestCode || REQUEST_GET_SETTINGS == requestCode) {
            stopLoadingIndicator();
            // Even on failure the tables are re-read, so the switch returns to whatever the stored
            // row says before the error is shown.
            showCachedSettings();
            showError(errorMessage);
        }
    }

    /**
     * Compares the birthday with a cutoff set to 14 years before now, both with hour, minute and
     * second cleared; a birthday after the cutoff means the user is younger than 14.
     */
    private boolean isAgeUnder14(Date birthdayDate) {
        Calendar calendar = Calendar.getInstance();
        // roll on YEAR lowers only the year field, keeping the current month and day as the
        // cutoff's month and day.
        calendar.roll(Calendar.YEAR, -14);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(birthdayDate);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);

        // A birthday one day later than the cutoff returns true (under 14, block hidden); one day
        // earlier returns false.
        return c1.after(calendar);
    }

    /**
     * Static and public so the dialog can be rebuilt by the fragment manager without a reference
     * to the Settings instance.
     */
    public static class LogoutDialogFragment extends STMessageDialogFragment {
        @Override
        protected void onPositiveClicked() {
            // Confirming the dialog hands logout to the App singleton; this class does nothing
            // further.
            App.getInstance().logout();
        }

        @Override
        protected void onNegativeClicked() {}
    }

    /**
     * Battery results are handled with runOnUiThread, and refreshSensors touches views, so each
     * callback posts its work to the UI thread.
     */
    private SensorService.batteryListener batteryListener = new SensorService.batteryListener() {
        @Override
        public void onGotNetBatteryLevel(final int Battery) {
            final Activity activity = getActivity();
            // A detached fragment has no activity to post to, so the level is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again inside the runnable because the fragment can be removed
                    // between posting and running.
                    if (!isAdded()) {
                        return;
                    }
                    // Stored as a ready-made suffix so refreshSensors just appends it, e.g. 42
                    // becomes " - 42%".
                    netbattery = " - " + Battery + "%";
                    refreshSensors();
                }
            });
        }
        @Override
        public void onGotWristBatteryLevel(final int Battery) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // Same pattern as the net callback, writing the wrist suffix instead.
                    wristbattery = " - " + Battery + "%";
                    refreshSensors();
                }
            });
        }
    };

    /**
     * Start empty so sensor names show without a battery suffix until the first report arrives;
     * they are never reset, so a stale level stays after a reconnect until a new report comes.
     */
    private String netbattery = "";
    private String wristbattery = "";

    /**
     * Ignores which action arrived and redraws both sensor rows, since refreshSensors reads the
     * current state straight from the service.
     */
    private BroadcastReceiver sensorsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSensors();
        }
    };
}

/*
 * Shows the settings screen as a recycler list of self-rendering rows, each of which opens a
 * sub-screen, a dialog or an activity, or toggles email reminders. onCreate starts two loaders.
 * The settings loader stores the loaded UserSettings in a shared field that the email row reads
 * each time it is bound. The user loader, when the user is an adult, rebuilds the adapter with a
 * parent-account row added. Flipping the email switch starts a one-shot update loader, and while
 * that loader exists, settings load results are ignored. When the update ends, the settings loader
 * is told its content changed so that fresh settings are loaded.
 */
package com.quavitor.player.ui.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.model.UserSettingsModel;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.settings.IndividualSensorWithEditFlowFragment;
import com.quavitor.player.settings.PlayerTagFragment2x;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.Fragments;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.WebViewFragment;
import com.quavitor.player.ui.auth.ChargeMessageActivity;
import com.quavitor.player.utils.LogOutDialog;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;
import com.quavitor.player.utils.ui.RecyclerBasedFragmentHelper;
import com.quavitor.player.utils.ui.recycler.representation.RepresentationAdapter;
import com.quavitor.player.utils.ui.recycler.representation.SelfRepresentingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment2x extends Fragment {

    /**
     * Loader ids for this fragment's loader manager. They must stay distinct because updateUI
     * looks up the update loader by its id to decide whether loaded settings may be shown.
     */
    private static final int ID_SETTINGS_LOADER = 0;
    private static final int ID_LOADER_UPDATE_SETTINGS = 1;
    private static final int ID_USER_LOADER = 2;
    private static final String TAG = SettingsFragment2x.class.getName();

    /**
     * Holds the last settings accepted by updateUI. It is null until a load is accepted, or after
     * a failed load is accepted, and the email row disables its switch while it is null. The
     * switch listener writes into this same object before sending it for update.
     */
    @Nullable
    private UserSettings userSettings;
    /**
     * Row added only for adult users, by updateUIForUser. It is kept out of settingItems so that
     * the base list stays the same for other users.
     */
    private final SelfRepresentingItem PARENT_ACCOUNT_ITEM = new SettingsSection(R.string.txtParentAccount,
            new PreConfiguredFragmentFactory<>(ParentAccountFragment.class));

    /**
     * Base rows, shown in this order. The array is bound in onViewCreated, and it is copied rather
     * than changed when the parent-account row is added.
     */
    private final SelfRepresentingItem[] settingItems = new SelfRepresentingItem[]{
            new SettingsSection(R.string.sectionTagAndBall,
                    new PreConfiguredFragmentFactory<>(PlayerTagFragment2x.class)),
            new SettingsSection(R.string.sectionSensors,
                    new PreConfiguredFragmentFactory<>(IndividualSensorWithEditFlowFragment.class)),
            new SettingsSection(R.string.sectionTrainingProfile,
                    new PreConfiguredFragmentFactory<>(ShotProfilesFragment2x.class)),
            new SettingsSection(R.string.textLinkedAccounts,
                    new PreConfiguredFragmentFactory<>(LinkedAccountFragment2x.class)),
            new EmailNotificationsSection(),
            new SetupQuavitorSection(),
            new SettingsSection(R.string.textTermsOfService, Fragments.TOS_FRAGMENT_FACTORY),
            new SettingsSection(R.string.textPrivacyPolicy, WebViewFragment.createFactory(
                    "file:///android_asset/content/privacy_policy.html", R.string.textPrivacyPolicy)),
            new LogoutSection()
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both success and failure go through updateUI. A failed load passes null there, which
        // disables the email switch unless an update is pending.
        getLoaderManager().initLoader(ID_SETTINGS_LOADER, null, new CachedDataLoadCallback<UserSettings>(
                getContext(), new UserSettingsModel.UserSettingsOperationSet(), true
        ) {
            @Override
            public void onOperationSuccess(UserSettings data) {
                updateUI(data);
            }

            @Override
            public void onDataRefreshFailed(Throwable failureCause) {
                // A refresh failure is only reported, and the settings already shown are kept.
                ExceptionsHandler.handleUserAwareExceptionNew(SettingsFragment2x.this.getContext(), failureCause,
                        "can't refresh user settings");
            }

            @Override
            public void onOperationFailed(Throwable failureCause) {
                ExceptionsHandler.handleUserAwareExceptionNew(SettingsFragment2x.this.getContext(), failureCause,
                        "can't load user settings");
                updateUI(null);
            }
        });

        // Only adult users change the list through this loader. For any other user, the list bound
        // in onViewCreated stays as it is.
        getLoaderManager().initLoader(ID_USER_LOADER, null, new CachedDataLoadCallback<User>(getContext(),
                new UserModel.UserDataOperationSet()) {
            @Override
            public void onOperationSuccess(User data) {
                Log.d(TAG, "User data loaded successfully: " + data.getLogin());
                updateUIForUser(data);
            }

            @Override
            public void onDataRefreshFailed(Throwable failureCause) {
                Log.d(TAG, "Have a problem with user data refresh: ", failureCause);
                ExceptionsHandler.handleUserAwareExceptionNew(SettingsFragment2x.this.getContext(), failureCause,
                        "Can't refresh user data");
            }

            @Override
            public void onOperationFailed(Throwable failureCause) {
                // A failed user load only reports the error, so the list stays without the
                // parent-account row.
                ExceptionsHandler.handleUserAwareExceptionNew(SettingsFragment2x.this.getContext(), failureCause,
                        "Can't load user data");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_based, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the base rows. updateUIForUser may later replace this adapter, and updateUI
        // refreshes whichever adapter the recycler currently holds.
        RecyclerBasedFragmentHelper.setupRecycler(view).setAdapter(
                new RepresentationAdapter(
                        getContext(),
                        RepresentationAdapter.DataSetBuilder.getItems(settingItems)));
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.textSettings);
    }

    /**
     * Marks the settings loader content as changed so that it delivers freshly loaded settings to
     * updateUI. It is called after an update attempt finishes.
     */
    private void reloadSettings() {
        getLoaderManager().getLoader(ID_SETTINGS_LOADER).onContentChanged();
    }

    /**
     * Accepts loaded settings only when no loader exists under the update id. It then rebinds all
     * rows so that the email switch picks up the new field value.
     */
    private void updateUI(@Nullable UserSettings loadedSettings) {
        // While a settings update is in progress, loaded results are not shown
        if (getLoaderManager().<Void>getLoader(ID_LOADER_UPDATE_SETTINGS) == null) {
            Log.d(TAG, "displaying loaded result");
            Log.d(TAG, "===================================");
            userSettings = loadedSettings;
            // notifyDataSetChanged rebinds every row, which runs
            // EmailNotificationsSection.updateView again against the new userSettings value.
            RecyclerBasedFragmentHelper.getRecycler(this).getAdapter().notifyDataSetChanged();
        }
        else {
            Log.d(TAG, "do not displaying loaded result, update is pending");
        }
    }

    /**
     * Runs on each user data delivery. Each adult delivery builds a new list and a new adapter
     * from settingItems, so repeated deliveries do not stack duplicate parent-account rows.
     */
    private void updateUIForUser(@NonNull User user){
        if(user.isAdult()){
            List<SelfRepresentingItem> selfs = new ArrayList<>();
            selfs.addAll(Arrays.asList(settingItems));
            // Inserts at index 3, or at the end if the array had fewer than three rows. With the
            // ten current rows, it lands after the training profile row and before linked
            // accounts, giving eleven rows.
            selfs.add(Math.min(3, settingItems.length), PARENT_ACCOUNT_ITEM);

            RecyclerBasedFragmentHelper.getRecycler(this).setAdapter(
                    new RepresentationAdapter(
                            getContext(),
                            RepresentationAdapter.DataSetBuilder.getItems(selfs)));
        }

    }

    /**
     * Generic row that shows a title string and, on click, opens the fragment produced by its
     * factory. A new fragment instance is built on each tap.
     */
    private class SettingsSection implements SelfRepresentingItem {

        private final int sectionTitleResID;
        private final PreConfiguredFragmentFactory fragmentFactory;

        private SettingsSection(int sectionTitleResID, PreConfiguredFragmentFactory fragmentFactory) {
            this.sectionTitleResID = sectionTitleResID;
            this.fragmentFactory = fragmentFactory;
        }

        @Override
        public void updateView(View itemsView) {
            ViewUtils.setText(itemsView, R.id.sectionName, sectionTitleResID);
            itemsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitchHelper.showNextFragment(SettingsFragment2x.this,
                            fragmentFactory.createInstance(getContext()));
                }
            });
        }

        @Override
        public int getLayoutResID() {
            return R.layout.item_settings_section;
        }
    }

    /**
     * Row holding the email reminder switch. Its checked state is read from, and written to, the
     * fragment's userSettings field.
     */
    private class EmailNotificationsSection implements SelfRepresentingItem {

        private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
                // setChecked in updateView also fires this listener when it is attached. This
                // comparison skips that case: if the settings say true and binding checks the
                // switch, newState equals the stored value and nothing is sent. Only a real change
                // starts an update.
                if (newState != userSettings.isEnableEmailReminders()) {
                    // The shared object is changed before the request, so a rebind during the
                    // request already shows the new value.
                    userSettings.setEnableEmailReminder(newState);
                    Log.d(TAG, "Setting to: " + userSettings.isEnableEmailReminders());
                    // restartLoader replaces any pending update with this one. While a loader
                    // exists under this id, updateUI ignores settings loads.
                    getLoaderManager().restartLoader(ID_LOADER_UPDATE_SETTINGS, null,
                            new OneShotOperationCallBack<Void>(SettingsFragment2x.this,
                                    new UserSettingsModel.UpdateSettingsOperation(userSettings)) {
                                @Override
                                public void onOperationSuccess(Void result) {
                                    Log.d(TAG, "Was set to: " + userSettings.isEnableEmailReminders()  + " reloading");
                                    reloadSettings();
                                }

                                @Override
                                public void onOperationFailed(Throwable failureCause) {
                                    ExceptionsHandler.handleUserAwareExceptionNew(SettingsFragment2x.this.getContext(), failureCause,
                                            "can't change email reminders setting");
                                    // Failure reloads just as success does, asking the settings
                                    // loader for a fresh copy instead of keeping only the locally
                                    // changed value.
                                    reloadSettings();
                                }
                            });
                }
            }
        };

        @Override
        public void updateView(View itemView) {
            SwitchCompat emailNotificationsSwitch =
                    (SwitchCompat) itemView.findViewById(R.id.emailNotificationSwitch);
            // The listener is set or cleared before setChecked is called. With null settings, no
            // listener is attached, so putting the switch into the unchecked, disabled state
            // cannot start an update.
            emailNotificationsSwitch.setEnabled(userSettings != null);
            emailNotificationsSwitch.setOnCheckedChangeListener(userSettings != null ?
                    switchListener : null);
            emailNotificationsSwitch.setChecked(userSettings != null &&
                    userSettings.isEnableEmailReminders());
        }

        @Override
        public int getLayoutResID() {
            return R.layout.item_setting_email_notifications;
        }
    }

    /**
     * Row that opens the logout confirmation dialog on click. No text is set from code; the layout
     * supplies it.
     */
    private class LogoutSection implements SelfRepresentingItem {

        @Override
        public void updateView(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitchHelper.showDialogFragment(SettingsFragment2x.this, new LogOutDialog());
                }
            });
        }

        @Override
        public int getLayoutResID() {
            return R.layout.item_settings_logout;
        }
    }

    /**
     * Reuses the generic section layout but starts ChargeMessageActivity instead of switching
     * fragments, so it is its own class rather than a SettingsSection.
     */
    private class SetupQuavitorSection implements SelfRepresentingItem {

        @Override
        public void updateView(View itemView) {
            ViewUtils.setText(itemView, R.id.sectionName, R.string.sectionSetup);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChargeMessageActivity.startActivity(getContext());
                }
            });
        }

        @Override
        public int getLayoutResID() {
            return R.layout.item_settings_section;
        }
    }
}

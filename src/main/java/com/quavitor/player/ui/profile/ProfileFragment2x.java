/*
 * Shows the signed-in user's profile header and two tabs (alerts and friends), with a menu that
 * opens settings or profile editing. onCreate starts loader 0 for the User record and loader 1 for
 * UserSettings, both through CachedDataLoadCallback. Their callbacks write the name, photo and
 * public/private label into getView(). onViewCreated builds the tabs from TABS, starts the loading
 * indicator and hides the visibility row, which the callbacks later reveal or leave hidden. Each
 * callback also has a refresh-failure hook and a load-failure hook, and both report to the user
 * through ExceptionsHandler.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.model.UserSettingsModel;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.obj.UserSettings;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.following.FriendsFragment;
import com.quavitor.player.ui.settings.SettingsFragment2x;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;

public class ProfileFragment2x extends Fragment {
    private static final String TAG = ProfileFragment2x.class.getName();

    /**
     * Alerts is the first tab and friends the second, and both use the same indicator layout.
     * displayAlerts looks its tab up by Alerts.class, so that class must stay in this array.
     */
    private static final TabHostHelper.TabSpec[] TABS = new TabHostHelper.TabSpec[]{
            new TabHostHelper.TabSpec(
                    R.layout.fragment_profile_tab_indicator,
                    R.drawable.profile_alerts_icons_selector,
                    0,
                    Alerts.class),
            new TabHostHelper.TabSpec(
                    R.layout.fragment_profile_tab_indicator,
                    R.drawable.profile_friends_icon,
                    0,
                    FriendsFragment.class)
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Profile fragment created");
        // Without this, onCreateOptionsMenu is never called, and the settings and edit items would
        // not appear.
        setHasOptionsMenu(true);

        // Loader ids 0 and 1 must differ: initLoader with an id that already exists reuses that
        // loader, and the callback passed here would not start a second load.
        getLoaderManager().initLoader(0, null,
                new CachedDataLoadCallback<User>(getContext(), new UserModel.UserDataOperationSet()) {

                    @Override
                    public void onOperationSuccess(User loadedUser) {
                        Log.d(TAG, "User data loaded successfully: " + loadedUser.getLogin());

                        // This success path and onOperationFailed stop the loading indicator
                        // started in onViewCreated.
                        LoadingIndicator.stop(getView());
                        // The login goes into the bold name view, and the full name goes into the
                        // view whose id says initials; the text is not shortened here.
                        ViewUtils.setText(getView(), R.id.user_name_bold_tv, loadedUser.getLogin());
                        ViewUtils.setText(getView(), R.id.user_initials_tv, loadedUser.getFullName().toString());
                        ImageDownloadHelper.loadProfilePhoto(
                                ProfileFragment2x.this,
                                loadedUser, (ImageView) getView().findViewById(R.id.user_icon_iv));
                    }

                    @Override
                    public void onDataRefreshFailed(Throwable exception) {
                        Log.d(TAG, "Have a problem with user data refresh: ", exception);

                        ExceptionsHandler.handleUserAwareExceptionNew(
                                ProfileFragment2x.this.getContext(),
                                exception,
                                "Can't refresh user data");
                    }

                    @Override
                    public void onOperationFailed(Throwable exception) {
                        Log.e(TAG, "Can't load user data: ", exception);

                        LoadingIndicator.stop(getView());

                        ExceptionsHandler.handleUserAwareExceptionNew(
                                ProfileFragment2x.this.getContext(),
                                exception,
                                "Can't load user data");
                    }
                });

        // Loader 1 runs alongside loader 0, and neither waits for the other.
        getLoaderManager().initLoader(1, null,
                new CachedDataLoadCallback<UserSettings>(getContext(), new UserSettingsModel.UserSettingsOperationSet()) {
                    @Override
                    public void onOperationSuccess(UserSettings userSettings) {
                        Log.d(TAG, "User settings loaded successfully, profile is public:  " + userSettings.isPublicProfile());

                        // This reveals the row that onViewCreated hid, so the public/private text
                        // never shows before real settings have arrived.
                        ViewUtils.changeVisibilityVisible(getView(), R.id.profile_visibility_container, true);
                        ViewUtils.setText(getView(), R.id.profile_visibility_text,
                                userSettings.isPublicProfile() ? R.string.profile_status_public : R.string.profile_status_private);
                    }

                    @Override
                    public void onDataRefreshFailed(Throwable exception) {
                        Log.d(TAG, "Can't load cached user settings data: ", exception);

                        ExceptionsHandler.handleUserAwareExceptionNew(
                                ProfileFragment2x.this.getContext(),
                                exception,
                                "Can't refresh user settings");
                    }

                    @Override
                    public void onOperationFailed(Throwable exception) {
                        // On failure the visibility row stays hidden, and unlike the user loader
                        // this callback has no loading indicator to stop.
                        Log.e(TAG, "Can't load cached user settings data: ", exception);

                        ExceptionsHandler.handleUserAwareExceptionNew(
                                ProfileFragment2x.this.getContext(),
                                exception,
                                "Can't load user settings");
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_profile2x, root, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The tabs are set up before the loading indicator starts; displayAlerts relies on the tab
        // host that this call prepares.
        TabHostHelper.setup(this, TABS);

        // The indicator started here is stopped only by the user loader's onOperationSuccess or
        // onOperationFailed.
        LoadingIndicator.start(getView());
        ViewUtils.changeVisibilityVisible(getView(), R.id.profile_visibility_container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the title is set again whenever the fragment returns to
        // the foreground.
        TitleHelper.ensureTitle(this, R.string.profile);
    }

    public void displayAlerts() {
        // Selection is by fragment class rather than by index, so changing the order of TABS does
        // not affect this call.
        TabHostHelper.switchToTab(TabHostHelper.getTabHost(this), Alerts.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The two handled ids return true and push a new fragment through FragmentSwitchHelper;
        // any other id goes to super.
        if (menuItem.getItemId() == R.id.settings) {
            FragmentSwitchHelper.showNextFragment(this, new SettingsFragment2x());
            return true;
        } else if (menuItem.getItemId() == R.id.leftActionButton) {
            FragmentSwitchHelper.showNextFragment(this, new EditProfileFragment2x());
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

}

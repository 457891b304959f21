/*
 * Main tabbed screen with four tabs, each a TaskFragment wrapping a home court, shoot, stats or
 * profile fragment. On creation it first asks RegistrationFlow for a next step; if nextStep
 * returns true the activity finishes, otherwise it syncs workouts, refreshes app data, builds the
 * tabs and registers the user with Intercom. The toolbar up arrow is shown only when the current
 * tab's child back stack is non-empty and the menu-driven action button is hidden. A fragment
 * lifecycle callback keeps this current by listening to the resumed tab's back stack. Back presses
 * go to the tab's fragment first, and each resume checks Google Play Services.
 */
package com.quavitor.player.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.statistics.Statistic7DaysFragment2x;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.IntercomHelper;
import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.homecourt.HomeCourtFragment2x;
import com.quavitor.player.ui.profile.ProfileFragment2x;
import com.quavitor.player.ui.profile.TabHostHelper;
import com.quavitor.player.ui.shoot.ShootFragment;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.TaskFragment;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getName();


    /**
     * Array order is tab order, and the last value of each spec is the fragment tag used to look
     * tabs up. Shoot and profile use named constants because switchToShootTab and
     * switchToProfileTab select them.
     */
    private static final TabHostHelper.TabSpec[] TABS;

    private static final String FRAGMENT_TAG_SHOOT_TAB = "TAG_SHOOT_TAB";
    private static final String FRAGMENT_TAG_PROFILE_TAB = "TAG_PROFILE_TAB";

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    static {
        TABS = new TabHostHelper.TabSpec[]{
                new TabHostHelper.TabSpec(R.layout.tab_indicator, R.drawable.navigation_icon_home_court, R.string.homecourt,
                        TaskFragment.class, TaskFragment.getArguments(HomeCourtFragment2x.class), "TAG_HOME_COURT_TAB"),
                new TabHostHelper.TabSpec(R.layout.tab_indicator, R.drawable.navigation_icon_shoot, R.string.shoot,
                        TaskFragment.class, TaskFragment.getArguments(ShootFragment.class), FRAGMENT_TAG_SHOOT_TAB),
                new TabHostHelper.TabSpec(R.layout.tab_indicator, R.drawable.navigation_icon_stats, R.string.stats,
                        TaskFragment.class, TaskFragment.getArguments(Statistic7DaysFragment2x.class), "TAG_STATS_TAB"),
                new TabHostHelper.TabSpec(R.layout.tab_indicator, R.drawable.navigation_icon_profile, R.string.profile,
                        TaskFragment.class, TaskFragment.getArguments(ProfileFragment2x.class), FRAGMENT_TAG_PROFILE_TAB)
        };
    }

    private FragmentTabHost tabHost;

    /**
     * makeRestartActivityTask clears the current task and makes MainActivity its root, so Back
     * cannot return to the screens that launched it.
     */
    public static void startActivityOnTop(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intercom has to be initialized before the Intercom.client() calls further down.
        Intercom.initialize(getApplication(),
                getString(R.string.intercom_api_key),
                getString(R.string.intercom_app_id));

        // A true result from nextStep means this screen finishes without setting a layout, so none
        // of the tab setup or Intercom registration runs.
        if (!Lookup.getInstance().lookup(RegistrationFlow.class).nextStep()) {
            syncWorkouts();
            App.getInstance().getAppDataLoadManager().refreshFromServer();

            setContentView(R.layout.activity_main);

            setupActionBar();

            tabHost = TabHostHelper.setup(this, TABS);
            // Bolds the newly selected tab label and returns the previous one to normal weight;
            // oldTabTag is null on the first selection, so only the new label is styled.
            tabHost.setOnTabChangedListener(new TabHostHelper.AdvancedTabChangedListener(tabHost) {
                @Override
                protected void onTabChanged(FragmentTabHost tabHost, String newTabTag, String oldTabTag) {
                    if (oldTabTag != null) {
                        TextView oldTabLabel = TabHostHelper.getTabLabel(tabHost, oldTabTag);
                        oldTabLabel.setTypeface(Typeface.create(oldTabLabel.getTypeface(), Typeface.NORMAL));
                    }

                    TextView newTabLabel = TabHostHelper.getTabLabel(tabHost, newTabTag);
                    newTabLabel.setTypeface(Typeface.create(newTabLabel.getTypeface(), Typeface.BOLD));

                }
            });
            // The false argument limits the callbacks to the activity's direct fragments, that is,
            // the tab fragments. Only the fragment whose tag matches the current tab gets the
            // shared back-stack listener; it is removed when that fragment pauses, so at most the
            // resumed tab drives the up arrow.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                    String tag = tabHost.getCurrentTabTag();
                    if (tag != null && tag.equals(f.getTag())) {
                        Log.d(TAG, "Fragment resumed: " + f);
                        updateBackButtonVisibility();
                        f.getChildFragmentManager().addOnBackStackChangedListener(tabBackStackListener);
                    }
                }

                @Override
                public void onFragmentPaused(FragmentManager fm, Fragment f) {
                    f.getChildFragmentManager().removeOnBackStackChangedListener(tabBackStackListener);
                }
            }, false);


            STSharedPreferences preferences = STSharedPreferences.getInstance(this);
            long userID = preferences.getUserID();

            // Name and id are set here and IntercomHelper adds further fields. The same
            // UserAttributes object is used for both the registration and the update that follows.
            final Map<String, Object> attributesMap = new HashMap<>();
            attributesMap.put("name", preferences.getUserName());
            attributesMap.put("id", userID);

            IntercomHelper.addUserDataToMap(this, attributesMap, userID);

            final UserAttributes attributes = new UserAttributes.Builder()
                    .withCustomAttributes(attributesMap)
                    .build();

// Register the user with Intercom with a registration object.
            Intercom.client().registerIdentifiedUser(new Registration()
                    .withUserId(String.valueOf(userID))
                    .withUserAttributes(attributes)
            );

// Update the user.
            Intercom.client().updateUser(attributes);

        } else {
            finish();
        }

    }

    public void syncWorkouts() {
        // Started with the application context, so the sync service is not tied to this activity
        // instance.
        startService(new Intent(getApplicationContext(), SyncWorkoutsService.class));
    }

    /**
     * The toolbar's built-in title is disabled because titles go into the activityTitle view
     * through setTitle. The up arrow uses the ic_back drawable.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
    }


    /**
     * Each menu preparation first hides the toolbar action button, then shows it again only if the
     * menu contains a leftActionButton item. The up arrow is recomputed afterwards because
     * rightActionButtonVisible may have changed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        hideRightActionButton();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.leftActionButton) {
                showLeftActionButton(menu, item);
                break;
            }
        }
        updateBackButtonVisibility();
        return result;
    }

    /**
     * The click listener is cleared as well, so a hidden button can never fire an action from an
     * older menu.
     */
    private void hideRightActionButton() {
        getRightActionButtonView().setVisibility(View.GONE);
        getRightActionButtonView().setOnClickListener(null);
        rightActionButtonVisible = false;
    }

    /**
     * Mirrors the menu item on the toolbar button. An icon is scaled to fit a 32 dp square keeping
     * its aspect ratio, and the title is shown only when there is no icon. A click runs the menu's
     * leftActionButton action, so the normal item-selection handling applies.
     */
    private void showLeftActionButton(final Menu menu, MenuItem item) {
        rightActionButtonVisible = true;
        final TextView rightButton = getRightActionButtonView();
        rightButton.setVisibility(View.VISIBLE);

        Drawable drawable = item.getIcon();
        if (drawable != null) {
            // The +0.5f rounds to the nearest pixel; at density 2 this gives 64. A 128x96 icon is
            // then clamped by width to 64x48, and the height check leaves it unchanged.
            int maxSize = (int) (getResources().getDisplayMetrics().density * 32 + 0.5f);
            int sizeX = drawable.getIntrinsicWidth();
            int sizeY = drawable.getIntrinsicHeight();
            if (sizeX > maxSize) {
                sizeY = (int) (sizeY * ((float) maxSize / sizeX));
                sizeX = maxSize;
            }
            if (sizeY > maxSize) {
                sizeX = (int) (sizeX * ((float) maxSize / sizeY));
                sizeY = maxSize;
            }
            drawable.setBounds(0, 0, sizeX, sizeY);
        }
        rightButton.setCompoundDrawables(drawable, null, null, null);
        rightButton.setText(drawable == null ? item.getTitle() : null);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.performIdentifierAction(R.id.leftActionButton, 0);
            }
        });
    }

    /**
     * The view with id leftActionButton is the one the "right" button methods show and hide.
     */
    private TextView getRightActionButtonView() {
        return (TextView) findViewById(R.id.leftActionButton);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed in full to PermissionsRequester.
        PermissionsRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shared listener, added to and removed from tab fragments by the lifecycle callbacks in
     * onCreate.
     */
    private FragmentManager.OnBackStackChangedListener tabBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            updateBackButtonVisibility();
        }
    };
    /**
     * True while the menu-driven toolbar button is shown; while it is true, the up arrow is
     * suppressed.
     */
    private boolean rightActionButtonVisible = false;

    private void updateBackButtonVisibility() {
        String tag = tabHost.getCurrentTabTag();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Reads as (rightActionButtonVisible || fragment == null) ? false : depth != 0. With the
        // action button hidden and a tab fragment holding 2 child back-stack entries, the up arrow
        // is shown.
        boolean hasFragmentBehind = rightActionButtonVisible || fragment == null ? false : (fragment.getChildFragmentManager().getBackStackEntryCount() != 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasFragmentBehind);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same path as the system Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // handle back press only by stack fragment
    @Override
    public void onBackPressed() {
        // The fragment in the tab content area gets the first chance to pop its own stack; the
        // default behaviour runs only when handleBack reports the press was not consumed.
        if (!FragmentSwitchHelper.handleBack(getSupportFragmentManager().findFragmentById(android.R.id.tabcontent))) {
            super.onBackPressed();
        }
    }

    /**
     * The title goes into the custom title view, not the activity's own title. It is set through
     * post, so the change applies on the view's next message loop pass. When the view is absent,
     * nothing happens.
     */
    @Override
    public void setTitle(CharSequence title) {
        final TextView textView = getTitleView();
        if (textView != null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(title);
                }
            });
        }
    }

    /**
     * Same as the CharSequence overload, but takes a string resource id.
     */
    @Override
    public void setTitle(int titleId) {
        final TextView textView = getTitleView();
        if (textView != null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(titleId);
                }
            });
        }
    }

    private TextView getTitleView() {
        return (TextView) findViewById(R.id.activityTitle);
    }

    /**
     * Selects a tab by the same tag given in TABS.
     */
    public void switchToProfileTab() {
        tabHost.setCurrentTabByTag(FRAGMENT_TAG_PROFILE_TAB);
    }

    public void switchToShootTab() {
        tabHost.setCurrentTabByTag(FRAGMENT_TAG_SHOOT_TAB);
    }


    @Override
    protected void onResume() {
        super.onResume();

        checkPlayServices();
    }

    /**
     * Shows the Play Services resolution dialog only when the user can resolve the error, and
     * returns false for any result other than SUCCESS.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}

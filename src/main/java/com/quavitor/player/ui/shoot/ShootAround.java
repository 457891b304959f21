/*
 * Sets up and starts a single-player shoot-around. The user picks one of four modes: timed, makes,
 * attempts or open shooting. Picker dialogs adjust the goal, and the session runs in a full-screen
 * countdown activity. The mode and goal live in playingMode and selectedOptionValue, which the
 * container click listener, the picker callbacks and startShootAround all read and write. The
 * nested ShootAroundStorage keeps one preferred goal per mode in SharedPreferences; it seeds the
 * goal when a mode is tapped and is written only when a session starts. Manual drill entries are
 * saved by a background task and then shown in a results fragment.
 */
package com.quavitor.player.ui.shoot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.ManualEntryFragment2x;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.DurationPickerDialogFragment;
import com.quavitor.player.common.widgets.dialogs.NumberPickerDialogFragment;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.SensorsPanelFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.shootaround.AskSyncResultsDialogFragment;
import com.quavitor.player.ui.shootaround.SelectPlayersFragment;
import com.quavitor.player.ui.shootaround.ShootAroundCountdownFragment;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.workouts.manual.SaveManualWorkoutAsyncTask;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.MigrationHelper;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

/**
 * Implements the callbacks of the sync question, the duration picker, the number picker and manual
 * drill entry; the dialogs are shown from this fragment's child fragment manager.
 */
public class ShootAround extends STBaseFragment implements
        AskSyncResultsDialogFragment.AskSyncResultsDialogListener,
        DurationPickerDialogFragment.ResultListener,
        NumberPickerDialogFragment.ResultListener,
        ManualEntryFragment2x.ManualDrillEntryListener {

    public static final String TAG = ShootAround.class.getSimpleName();
    private static final int CODE_REQUEST_CREATE_MANUAL = 1;


    /**
     * Range in seconds handed to the duration picker, 0 to 3600; a chosen zero is rejected later
     * in onDurationSet.
     */
    private static final int MIN_DURATION = 0;
    private static final int MAX_DURATION = 60 * 60; //1 hour
    /**
     * Fixed choices offered by the number picker for the makes goal; the storage default of 25 is
     * among them.
     */
    private static final int[] AVAILABLE_MAKES_VALUES = new int[]{5, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 150, 200, 250};
    /**
     * Fixed choices offered by the number picker for the attempts goal.
     */
    private static final int[] AVAILABLE_ATTEMPTS_VALUES = new int[]{5, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 150, 200, 250};

    private TextView timedItem;
    private TextView makesItem;
    private TextView attemptsItem;

    private ShootAroundStorage shootAroundStorage;

    /**
     * Goal for the current mode: seconds for timed, a count for makes or attempts. It is -1 until
     * a mode is chosen. Open shooting does not change it, so it then still holds the previous
     * mode's value.
     */
    private int selectedOptionValue = -1;
    /**
     * Mode code passed unchanged to the countdown: 1 timed, 2 makes, 3 attempts, 4 open shooting,
     * -1 before any container is clicked.
     */
    private int playingMode = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening the storage hands its preferences to MigrationHelper before any preferred value
        // is read in onResume.
        shootAroundStorage = new ShootAroundStorage(getActivity());
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // Enables the parent's sensor panel while this page is visible and disables it when it is
        // not; nothing happens when the fragment is not nested.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            SensorsPanelFragment.setEnabled(parentFragment, visible);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoot_around2x, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        final Button startSingleShootAroundButton = (Button) view.findViewById(R.id.start_shooting_btn);
        startSingleShootAroundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The block goes through the parent's sensor check. It records the start and asks
                // whether to sync; the answer arrives in onSyncConfirmed or onSyncDeclined, which
                // start the session.
                SensorsPanelFragment.performActionIfSensorsReady(getParentFragment(), new Runnable() {
                    @Override
                    public void run() {
                        Mixpanel.track("User starts a shootaround");
                        AskSyncResultsDialogFragment.newInstance(getActivity()).show(getChildFragmentManager(), null);
                    }
                });
            }
        });

        final View manualEntryBtn = view.findViewById(R.id.manual_entry_btn);
        manualEntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry fragment targets the parent fragment and is shown through it, not
                // through this tab.
                ManualEntryFragment2x manualEntryFragment = new ManualEntryFragment2x();
                Fragment parentFragment = getParentFragment();
                manualEntryFragment.setTargetFragment(parentFragment, 0);
                FragmentSwitchHelper.showNextFragment(parentFragment, manualEntryFragment);
            }
        });
        view.findViewById(R.id.multiplayer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsPanelFragment.performActionIfSensorsReady(getParentFragment(), new Runnable() {
                    @Override
                    public void run() {
                        // After the sensor check, player selection opens in its own container
                        // activity with a multiplayer title.
                        new FragmentContainerActivity.Builder(getActivity(), SelectPlayersFragment.class)
                                .setActivityTitle(getString(R.string.activity_multiplayer_select_player_title)).startActivity();
                    }
                });
            }
        });
        // All four mode containers share one listener, which tells them apart by view id.
        view.findViewById(R.id.timed_container).setOnClickListener(containerClickListener);
        view.findViewById(R.id.makes_container).setOnClickListener(containerClickListener);
        view.findViewById(R.id.attempts_container).setOnClickListener(containerClickListener);
        view.findViewById(R.id.open_shooting_container).setOnClickListener(containerClickListener);
        timedItem = ((TextView) view.findViewById(R.id.timed_item_text_view));
        makesItem = ((TextView) view.findViewById(R.id.makes_item_text_view));
        attemptsItem = ((TextView) view.findViewById(R.id.attempts_item_text_view));

        timedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the duration picker with the current goal and the 0 to 3600 second range;
                // the result comes back through onDurationSet.
                DurationPickerDialogFragment.newInstance(DurationPickerDialogFragment.Mode.MODE_TIMED,
                        selectedOptionValue, MIN_DURATION, MAX_DURATION).show(getChildFragmentManager(), null);
            }
        });
        makesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes and attempts both use NumberPickerDialogFragment and its single onValueSet
                // callback, which uses playingMode to pick the label to update.
                NumberPickerDialogFragment.newInstance(
                        getString(R.string.makes_value_choose_dialog_title), selectedOptionValue, AVAILABLE_MAKES_VALUES)
                        .show(getChildFragmentManager(), null);
            }
        });
        attemptsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialogFragment.newInstance(
                        getString(R.string.attempts_value_choose_dialog_title), selectedOptionValue, AVAILABLE_ATTEMPTS_VALUES)
                        .show(getChildFragmentManager(), null);
            }
        });

        // The sensor panel flag is set only when this fragment is hosted directly in a container
        // activity.
        if (getActivity() instanceof FragmentContainerActivity) {
            setHasSensorPanel(true);
        }
    }

    @Override
    public void onSyncConfirmed() {
        // Sync accepted, so the countdown is not told to skip cloud saving.
        startShootAround(true);
    }

    @Override
    public void onSyncDeclined() {
        // Sync declined, so the countdown receives true for skipping cloud saving.
        startShootAround(false);
    }

    /**
     * Switches the selected mode. It enables the start button and resets all four modes through
     * setDefaultSwitcherState. It then shows the tapped mode's value row in the black font and
     * loads that mode's stored goal. Example: tapping makes on first use sets playingMode to 2 and
     * selectedOptionValue to the default 25, shown as "25".
     */
    private View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            View view = getView();
            view.findViewById(R.id.start_shooting_btn).setEnabled(true);
            setDefaultSwitcherState();
            if (id == R.id.timed_container) {
                playingMode = 1;
                ViewUtils.changeVisibility(view, R.id.timed_item_container, true);
                ViewUtils.setFont(view, R.id.timed_text_view, R.font.avenir_black);
                selectedOptionValue = shootAroundStorage.getShootAroundPreferableDuration();
                timedItem.setText(FormatUtils.formatDuration(selectedOptionValue, false));
            } else if (id == R.id.makes_container) {
                playingMode = 2;
                ViewUtils.changeVisibility(view, R.id.makes_item_container, true);
                ViewUtils.setFont(view, R.id.makes_text_view, R.font.avenir_black);
                selectedOptionValue = shootAroundStorage.getShootAroundPreferableMakes();
                makesItem.setText(String.valueOf(selectedOptionValue));
            } else if (id == R.id.attempts_container) {
                playingMode = 3;
                ViewUtils.setFont(view, R.id.attempts_text_view, R.font.avenir_black);
                ViewUtils.changeVisibility(getView(), R.id.attempts_item_container, true);
                selectedOptionValue = shootAroundStorage.getShootAroundPreferableAttempts();
                attemptsItem.setText(String.valueOf(selectedOptionValue));
            } else {
                // Any other id, in practice the open shooting container, selects mode 4; it shows
                // no value row and leaves selectedOptionValue as it was.
                playingMode = 4;
                ViewUtils.setFont(view, R.id.open_shooting_text_view, R.font.avenir_black);
            }
        }
    };

    /**
     * For modes 1 to 3, stores the chosen goal as that mode's preferred value so the next visit
     * preselects it. Open shooting and an unset mode store nothing. It then opens the countdown
     * full screen without an action bar, passing the inverse of needSaveToCloud, the mode code and
     * the goal.
     */
    private void startShootAround(final boolean needSaveToCloud) {

        switch (playingMode) {
            case 1:
                shootAroundStorage.setShootAroundPreferableDuration(selectedOptionValue);
                break;
            case 2:
                shootAroundStorage.setShootAroundPreferableMakes(selectedOptionValue);
                break;
            case 3:
                shootAroundStorage.setShootAroundPreferableAttempts(selectedOptionValue);
                break;
            default:
                break;
        }
        new FragmentContainerActivity.Builder(getActivity(), ShootAroundCountdownFragment.class)
                .setHasActionBar(false)
                .setFragmentArguments(ShootAroundCountdownFragment.createArgumentsForSinglePlayer(!needSaveToCloud, playingMode, selectedOptionValue))
                .setFullScreen()
                .startActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        if (view != null) {
            // Each resume simulates a tap on the timed container, so the screen returns in timed
            // mode with the stored duration, and any picker change not yet used to start a session
            // is replaced.
            view.findViewById(R.id.timed_container).callOnClick();
        }
    }


    @Override
    public void onDurationSet(final int seconds) {
        // A positive duration becomes the goal and is shown formatted; zero keeps the previous
        // goal and shows an error. Nothing is stored until a session starts.
        if (seconds > 0) {
            selectedOptionValue = seconds;
            timedItem.setText(FormatUtils.formatDuration(seconds, false));
        } else {
            showError(getString(R.string.shoot_around_zero_duration_error));
        }
    }

    @Override
    public void onValueSet(final int value) {
        // The picked number becomes the goal. The makes label is updated in mode 2, and the
        // attempts label in every other mode.
        selectedOptionValue = value;
        if (playingMode == 2) {
            makesItem.setText(String.valueOf(value));
        } else {
            attemptsItem.setText(String.valueOf(value));
        }
    }


    /**
     * Hides all three value rows and returns all four mode labels to the regular font, so the
     * listener can then highlight exactly one.
     */
    private void setDefaultSwitcherState() {
        ViewUtils.changeVisibility(getView(), R.id.timed_item_container, false);
        ViewUtils.changeVisibility(getView(), R.id.makes_item_container, false);
        ViewUtils.changeVisibility(getView(), R.id.attempts_item_container, false);

        ViewUtils.setFont(getView(), R.id.timed_text_view, R.font.avenir_roman);
        ViewUtils.setFont(getView(), R.id.makes_text_view, R.font.avenir_roman);
        ViewUtils.setFont(getView(), R.id.attempts_text_view, R.font.avenir_roman);
        ViewUtils.setFont(getView(), R.id.open_shooting_text_view, R.font.avenir_roman);
    }

    @Override
    public void onManualDrillReady(final ManualDrill manualDrill, final int requestCode) {
        final boolean addToAssignedWorkout = true;
        new SaveManualWorkoutAsyncTask(getActivity(), manualDrill, addToAssignedWorkout) {
            @Override
            protected void onPostExecute(final Long workoutId) {
                super.onPostExecute(workoutId);
                showMessage(R.string.manual_workout_successfuly_saved);
                showShootAroundResultByManualEntry(workoutId);
            }
        }.execute();
    }

    private void showShootAroundResultByManualEntry(final long workoutId) {
        ShootAroundResultsFragment shootAroundResultsFragment = new ShootAroundResultsFragment();
        // Results are loaded from the local workout with that id and shown through the parent
        // fragment.
        shootAroundResultsFragment.setArguments(ShootAroundResultsFragment.createArgumentsForLocalWorkout(workoutId));

        FragmentSwitchHelper.showNextFragment(getParentFragment(), shootAroundResultsFragment);
    }

    /**
     * Keeps one preferred goal per mode in a private preferences file. Each getter falls back to
     * its default when nothing is stored, and each setter writes with commit, which is
     * synchronous.
     */
    private static class ShootAroundStorage {


        /**
         * Inner, not static, so its calls reach the enclosing storage's setters and write into the
         * new file. Each value missing from the old preferences is replaced by the default.
         */
        private class MigrationLogic implements MigrationHelper.MigrationLogic {
            @Override
            public void migrateFrom1X(Context context) {
                Log.d(TAG, "Performing migration of shoot around data");
                SharedPreferences oldPrefs = MigrationHelper.getOldUserPrefs(context);
                setShootAroundPreferableDuration(oldPrefs.getInt(KEY_SHOOT_AROUND_PREFERABLE_DURATION, DEFAULT_SHOOT_AROUND_DURATION));
                setShootAroundPreferableMakes(oldPrefs.getInt(KEY_SHOOT_AROUND_PREFERABLE_MAKES, DEFAULT_SHOOT_AROUND_MAKES));
                setShootAroundPreferableAttempts(oldPrefs.getInt(KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS,DEFAULT_SHOOT_AROUND_ATTEMPTS));
            }
        }

        /**
         * Default timed goal in seconds: 300, or five minutes.
         */
        private static final int DEFAULT_SHOOT_AROUND_DURATION = 300;
        /**
         * The full key, for example "com.quavitor.player.KEY_SHOOT_AROUND_PREFERABLE_DURATION",
         * is also read from the old preferences. Changing it breaks both migration and stored
         * values.
         */
        private static final String KEY_SHOOT_AROUND_PREFERABLE_DURATION = "com.quavitor.player"
                .concat(".KEY_SHOOT_AROUND_PREFERABLE_DURATION");

        /**
         * Default makes goal, 25, one of the makes picker choices.
         */
        private static final int DEFAULT_SHOOT_AROUND_MAKES = 25;
        private static final String KEY_SHOOT_AROUND_PREFERABLE_MAKES = "com.quavitor.player"
                .concat(".KEY_SHOOT_AROUND_PREFERABLE_MAKES");

        /**
         * Default attempts goal, 25, one of the attempts picker choices.
         */
        private static final int DEFAULT_SHOOT_AROUND_ATTEMPTS = 25;
        private static final String KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS = "com.quavitor.player"
                .concat(".KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS");

        /**
         * Name of the private preferences file; a different name would no longer find goals
         * already stored.
         */
        private final String PREFERENCES_NAME = "shoot_around_storage";
        private final SharedPreferences preferences;

        private ShootAroundStorage(final Context context) {
            // The preferences must be opened before the migration call, because the migration
            // logic writes through this field.
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            MigrationHelper.migrateFromVersions1x(context, preferences, new MigrationLogic(), "ShootAroundSettingsStorage");
        }

        private void setShootAroundPreferableDuration(final int preferableDuration) {
            preferences.edit().putInt(KEY_SHOOT_AROUND_PREFERABLE_DURATION, preferableDuration).commit();
        }

        private int getShootAroundPreferableDuration() {
            // Returns 300 when no duration has been stored or migrated.
            return preferences.getInt(KEY_SHOOT_AROUND_PREFERABLE_DURATION, DEFAULT_SHOOT_AROUND_DURATION);
        }

        private void setShootAroundPreferableMakes(final int preferableMakes) {
            preferences.edit().putInt(KEY_SHOOT_AROUND_PREFERABLE_MAKES, preferableMakes).commit();
        }

        private int getShootAroundPreferableMakes() {
            return preferences.getInt(KEY_SHOOT_AROUND_PREFERABLE_MAKES, DEFAULT_SHOOT_AROUND_MAKES);
        }

        private void setShootAroundPreferableAttempts(final int preferableAttempts) {
            preferences.edit().putInt(KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS, preferableAttempts).commit();
        }

        private int getShootAroundPreferableAttempts(){
            return preferences.getInt(KEY_SHOOT_AROUND_PREFERABLE_ATTEMPTS,DEFAULT_SHOOT_AROUND_ATTEMPTS);
        }

    }
}

/*
 * Lets the user log a manually entered drill or shoot-around: a name, a start date and time, a
 * duration, and a list of shot rows with makes and attempts. The drill comes from the arguments or
 * saved state, or is created blank and may then be filled from a drill definition read through two
 * cursor loaders. showWorkout copies the drill into the fields and the shot adapter. The picker
 * dialogs report back through the three ResultListener callbacks, which change the start timestamp
 * or the pending duration. On save, the adapter rows and the fields are copied back into the drill
 * and checked, and the drill goes either to the host activity as a result or to a
 * ManualDrillEntryListener found through the target fragment.
 */
package com.quavitor.player;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.common.widgets.dialogs.DurationPickerDialogFragment;
import com.quavitor.player.common.widgets.dialogs.QuaviTorDatePickerFragment;
import com.quavitor.player.common.widgets.dialogs.TimePickerDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.ToolBarButtonsFactory;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ManualEntryFragment2x extends STBaseFragment implements QuaviTorDatePickerFragment.ResultListener,
        TimePickerDialogFragment.ResultListener,
        DurationPickerDialogFragment.ResultListener {


    public static final String RESULT_EXTRA_MANUAL_DRILL_OBJECT = "RESULT_EXTRA_MANUAL_DRILL_OBJECT";
    /**
     * isValidWorkout multiplies this by 60 to get the largest accepted duration value (7200). The
     * error message shows the number itself.
     */
    private static final int MAX_DURATION = 120;

    /**
     * onActivityResult matches this code before it reads the selected drill definition id from the
     * result intent.
     */
    private static final int REQUEST_SELECT_DRILL_DEFINITION = 1;

    /**
     * The two loader ids tell callback which query to build and how to apply its cursor. Both
     * loaders receive the same argument bundle from loadFromDrill.
     */
    private static final int LOADER_LOAD_DRILL_DEFINITION = 1;
    private static final int LOADER_LOAD_DRILL_DEFINITION_SHOTS = 2;

    /**
     * Stays SHOOT_AROUND unless initByArguments replaces it. The mode chooses the shown name, the
     * editing lock and the analytics event logged on save.
     */
    private ManualEntryViewMode viewMode = ManualEntryViewMode.SHOOT_AROUND;

    private ManualShotRecyclerAdapter2x manualRecyclerAdapter;

    private TextView workoutDateField;
    private TextView workoutTimeField;
    private TextView workoutNameField;

    private View addShotLocationButton;

    private ManualDrill manualDrill;
    /**
     * The duration shown on screen. showWorkout seeds it from the drill and onDurationSet replaces
     * it.
     */
    private int workoutDuration;
    private String drillDefId;
    /**
     * Read from the arguments and passed back unchanged with the drill to onManualDrillReady. It
     * is 0 when the arguments omit it, because getInt falls back to 0.
     */
    private int position;

    /**
     * Builds arguments for a new entry from an active workout id and an optional drill definition
     * id. When that id is not null, the fragment fills the name and shot rows from that
     * definition.
     */
    public static Bundle createArguments(long activeWorkoutId, String drillId, int viewMode){
        Bundle args = new Bundle();
        args.putInt(ManualEntryArgument.VIEW_MODE.getKey(), viewMode);
        args.putLong(ManualEntryArgument.ACTIVE_WORKOUT_ID.getKey(), activeWorkoutId);
        args.putString(ManualEntryArgument.DRILL_DEFINITION_ID.getKey(), drillId);
        return args;
    }

    /**
     * Builds arguments for editing an existing drill. The drill's own definition id is stored as
     * well, so lockEditingByViewMode can lock rows for non-shoot-around modes.
     */
    public static Bundle createArguments(ManualDrill manualDrill, int viewMode){
        Bundle args = new Bundle();
        args.putInt(ManualEntryArgument.VIEW_MODE.getKey(), viewMode);
        args.putParcelable(ManualEntryArgument.MANUAL_DRILL.getKey(), manualDrill);
        args.putString(ManualEntryArgument.DRILL_DEFINITION_ID.getKey(), manualDrill.getDrillDefinitionId());
        return args;
    }

    /**
     * Builds arguments for a new entry that remembers a list position, which is handed back to the
     * listener on save.
     */
    public static Bundle createArguments(String drillId, int position, int viewMode){
        Bundle args = new Bundle();
        args.putInt(ManualEntryArgument.VIEW_MODE.getKey(), viewMode);
        args.putInt(ManualEntryArgument.DRILL_POSITION.getKey(),position);
        args.putString(ManualEntryArgument.DRILL_DEFINITION_ID.getKey(), drillId);
        return args;
    }

    /**
     * Implemented by the target fragment or by exactly one of its child fragments. It receives the
     * validated drill and the stored position.
     */
    public interface ManualDrillEntryListener{
        void onManualDrillReady(ManualDrill manualDrill, int position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the save item in onCreateOptionsMenu would not be added to the
        // toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manual_drill2x, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the current name and duration text into the drill before it is written out, so
        // edits not yet saved survive recreation.
        readWorkoutDetails();
        outState.putParcelable(ManualEntryArgument.MANUAL_WORKOUT.getKey(), manualDrill);
        super.onSaveInstanceState(outState);
    }

    /**
     * Bundle keys for the arguments and the saved state. MANUAL_WORKOUT is used only for saved
     * state. MANUAL_DRILL is used for arguments, and its stored key differs from its constant
     * name.
     */
    public enum ManualEntryArgument {
        VIEW_MODE("VIEW_MODE"),
        ACTIVE_WORKOUT_ID("ACTIVE_WORKOUT_ID"),
        MANUAL_WORKOUT("MANUAL_WORKOUT"),
        DRILL_DEFINITION_ID("DRILL_DEFINITION_ID"),
        DRILL_POSITION("DRILL_POSITION"),
        MANUAL_DRILL("ARG_MANUAL_DRILL");

        private String key;

        public String getKey() {
            return key;
        }

        ManualEntryArgument(String key) {
            this.key = key;
        }
    }

    /**
     * The integer values are the ones passed as viewMode in createArguments and turned back into a
     * mode by createByValue.
     */
    public enum ManualEntryViewMode {
        DRILL_MANUAL_ENTRY(1), WORKOUT_MANUAL_ENTRY(2), SHOOT_AROUND(3);

        private int value;

        ManualEntryViewMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private boolean isDrillViewMode(){
            return getValue() == DRILL_MANUAL_ENTRY.getValue();
        }

        private boolean isWorkoutViewMode(){
            return getValue() == WORKOUT_MANUAL_ENTRY.getValue();
        }

        private boolean isShootAroundViewMode(){
            return getValue() == SHOOT_AROUND.getValue();
        }

        /**
         * Scans all modes for a matching value. For example, 2 gives WORKOUT_MANUAL_ENTRY, while 4
         * or 0 throws IllegalArgumentException, so the caller must pass one of 1 to 3.
         */
        public static ManualEntryViewMode createByValue(int value){
            for (ManualEntryViewMode mode : values()) {
                if (value == mode.getValue()){
                    return mode;
                }
            }
            throw new IllegalArgumentException(String.format("Can't create manual entry view mode by %1$d value", value));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first, so that a drill from saved state can then replace the one from
        // the arguments.
        Bundle arguments = getArguments();
        if (arguments!= null){
            initByArguments(arguments);
        }
        if (savedInstanceState != null){
            // The saved bundle always holds this key, written in onSaveInstanceState. If it was
            // written as null, initManualDrillAndShowWorkout creates a blank drill later.
            this.manualDrill = savedInstanceState.getParcelable(ManualEntryArgument.MANUAL_WORKOUT.getKey());
        }
    }

    private void initByArguments(Bundle args) {
        this.position = args.getInt(ManualEntryArgument.DRILL_POSITION.getKey());
        this.manualDrill = args.getParcelable(ManualEntryArgument.MANUAL_DRILL.getKey());
        this.drillDefId = args.getString(ManualEntryArgument.DRILL_DEFINITION_ID.getKey());
        // When VIEW_MODE is missing, the mode falls back to SHOOT_AROUND's value, 3.
        this.viewMode = ManualEntryViewMode.createByValue(args.getInt(ManualEntryArgument.VIEW_MODE.getKey(), ManualEntryViewMode.SHOOT_AROUND.getValue()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView manualWorkoutRecyclerView = (RecyclerView) view.findViewById(R.id.manual_workout_recycler_view);
        // Vertical scrolling is turned off for the shot list itself, so its rows do not scroll
        // inside the list.
        manualWorkoutRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        workoutNameField = (TextView) view.findViewById(R.id.workout_name_field);
        workoutDateField = (TextView) view.findViewById(R.id.workout_date_field);
        workoutDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the current moment and the second is the drill's start.
                // manualDrill is never null by the time a click can happen, because onViewCreated
                // ends by creating it.
                QuaviTorDatePickerFragment
                        .newInstance(new Date(), manualDrill.getTsStart())
                        .show(getChildFragmentManager(), null);
            }
        });

        workoutTimeField = (TextView) view.findViewById(R.id.workout_time_field);
        workoutTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialogFragment
                        .newInstance(manualDrill.getTsStart())
                        .show(getChildFragmentManager(), null);
            }
        });

        view.findViewById(R.id.workout_duration_field_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up to one minute short of the maximum duration, in seconds
                DurationPickerDialogFragment
                        .newInstance(DurationPickerDialogFragment.Mode.MODE_NORMAL, workoutDuration, 0, 7140)
                        .show(getChildFragmentManager(), null);
            }
        });

        // Starts empty; showWorkout or the shot loader fills it. The true flag is passed on
        // creation, and lockEditing later calls setIsEditable(false).
        manualRecyclerAdapter = new ManualShotRecyclerAdapter2x(getActivity(), new ArrayList<ManualShotRecyclerAdapter2x.Shot>(), true);
        manualWorkoutRecyclerView.setAdapter(manualRecyclerAdapter);

        addShotLocationButton = view.findViewById(R.id.add_new_button);
        addShotLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click appends an empty row. The drill sees it only when the adapter's
                // onChanged fires, through shotRecyclerObserver.
                manualRecyclerAdapter.addItem(new ManualShotRecyclerAdapter2x.Shot());
            }
        });

        // The lock is applied before the drill is shown, so rows added afterwards by showWorkout
        // or the loader meet an adapter that is already not editable.
        lockEditingByViewMode();
        initManualDrillAndShowWorkout();

    }

    private void lockEditingByViewMode() {
        // True when the mode is drill or workout entry and a drill definition id is present.
        // Shoot-around entries stay editable even when they have a definition id.
        boolean shootAroundWithDrill = (!viewMode.isShootAroundViewMode() && drillDefId != null);
        if (shootAroundWithDrill ){
            lockEditing();
        }
    }

    /**
     * An existing drill is shown as it is. A new drill gets one empty shot, the current time as
     * start, duration 0 and the definition id. It is shown at once and, if an id exists, its rows
     * are replaced when the loaders finish.
     */
    private void initManualDrillAndShowWorkout() {
        if (manualDrill != null) {
            showWorkout();
        } else {
            manualDrill = new ManualDrill();
            manualDrill.addShot(new ManualDrill.Shot());
            manualDrill.setTsStart(new Date());
            manualDrill.setDuration(0);
            manualDrill.setDrillDefinitionId(drillDefId);
            showWorkout();
            if (drillDefId != null) {
                loadFromDrill(drillDefId);
            }
        }
    }

    private void readWorkoutDetails() {
        // An empty name field becomes null, so isValidWorkout rejects it as an empty name instead
        // of accepting "".
        manualDrill.setName(TextUtils.isEmpty(workoutNameField.getText()) ? null : workoutNameField.getText().toString());
        manualDrill.setDescription(null);
        // workoutDuration starts from the shown drill and changes in onDurationSet; this is where
        // it reaches manualDrill.
        manualDrill.setDuration(workoutDuration);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.activity_create_manual_workout_title);
        // The observer is attached only between onResume and onPause. Adapter changes outside that
        // window do not reach manualDrill.shots until the next onChanged.
        manualRecyclerAdapter.registerAdapterDataObserver(shotRecyclerObserver);
    }

    @Override
    public void onPause() {
        manualRecyclerAdapter.unregisterAdapterDataObserver(shotRecyclerObserver);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The left toolbar button is set to the cancel label each time the menu is prepared.
        ToolBarButtonsFactory.setLeftButton(this, R.string.cancel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Fires shotRecyclerObserver.onChanged, which copies the adapter rows into manualDrill
            // before validation looks at its shots.
            manualRecyclerAdapter.notifyDataSetChanged();
            readWorkoutDetails();
            // An invalid drill shows one error and still returns true, so the screen stays open
            // and the save item counts as handled.
            if (isValidWorkout()) {
                if (viewMode.isShootAroundViewMode()){
                    Intercom.client().logEvent("User completed a manual shootaround");
                } else {
                    Intercom.client().logEvent("User completed a manual drill");
                }
                ManualDrillEntryListener manualDrillEntryListener = null;
                Fragment targetFragment = getTargetFragment();
                if (targetFragment == null) {
                    // Started on its own for a result (1.x drill details, shoot around): the drill
                    // goes back as RESULT_EXTRA_MANUAL_DRILL_OBJECT.
                    getActivity().setResult(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra(RESULT_EXTRA_MANUAL_DRILL_OBJECT, manualDrill));
                    getActivity().finish();
                    return true;
                }
                // The listener is the target fragment itself or, failing that, the single child
                // fragment of the target that implements the interface. Two or more matching
                // children throw. With no match, the fragment still steps back but nothing
                // receives the drill.
                if (targetFragment instanceof ManualDrillEntryListener) {
                    manualDrillEntryListener = (ManualDrillEntryListener) targetFragment;
                } else {
                    List<Fragment> fragments = targetFragment.getChildFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof ManualDrillEntryListener) {
                            if (manualDrillEntryListener == null) {
                                manualDrillEntryListener = (ManualDrillEntryListener) fragment;
                            } else {
                                throw new IllegalStateException("Has found several listeners, can't choose between them");
                            }
                        }
                    }
                }
                // The back step happens before the callback, so the listener runs after this
                // fragment has been removed.
                FragmentSwitchHelper.forceBackStep(this);
                if (manualDrillEntryListener != null) {
                    manualDrillEntryListener.onManualDrillReady(manualDrill, position);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private RecyclerView.AdapterDataObserver shotRecyclerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            readShotsFromAdapter();
        }
    };

    /**
     * Rebuilds the drill's shot list from every adapter row in order. An empty adapter leaves the
     * drill with an empty list, which isValidWorkout rejects with the add-locations error.
     */
    private void readShotsFromAdapter() {
        ArrayList<ManualDrill.Shot> shots = new ArrayList<>();

        for (int i = 0; i < manualRecyclerAdapter.getItemCount(); i++) {
            ManualDrill.Shot shot = manualRecyclerAdapter.getItem(i);
            shots.add(shot);
        }

        manualDrill.setShots(shots);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful selection clears the rows, locks editing and loads the chosen definition.
        // Any other code or result goes to the superclass.
        if (requestCode == REQUEST_SELECT_DRILL_DEFINITION && resultCode == Activity.RESULT_OK){
            String drillDefId = data.getStringExtra("EXTRA_RESULT_SELECTED_DRILL_DEF_ID");
            manualRecyclerAdapter.clearAllItems();
            lockEditing();
            loadFromDrill(drillDefId);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void lockEditing() {
        manualRecyclerAdapter.setIsEditable(false);
        // Hiding the add button stops new rows. setIsEditable(false) is passed to the adapter for
        // the rows it already holds.
        addShotLocationButton.setVisibility(View.GONE);
    }

    /**
     * The checks run in order and stop at the first failure, which is the only error shown.
     * Duration must be from 1 to 7200: 7200 passes and 7201 fails. Every shot needs a zone and at
     * least as many attempts as makes: makes 5 with attempts 3 fails, and makes 5 with attempts 5
     * passes.
     */
    private boolean isValidWorkout() {
        if (TextUtils.isEmpty(manualDrill.getName())) {
            showError(R.string.manual_workout_name_empty);
            return false;
        } else if (manualDrill.getTsStart() == null) {
            showError(R.string.manual_workout_date_empty);
            return false;
        } else if (manualDrill.getDuration() == 0) {
            showError(R.string.manual_workout_duration_is_empty);
            return false;
        } else if (manualDrill.getDuration() > (60 * MAX_DURATION)) {
            showError(getString(R.string.manual_workout_duration_value_not_in_range, MAX_DURATION));
            return false;
        } else if (manualDrill.getShots() == null || manualDrill.getShots().isEmpty()) {
            showError(R.string.add_locations);
            return false;
        } else {
            for (ManualDrill.Shot shot : manualDrill.getShots()) {
                if (shot.getLocationZone() == null) {
                    showError(R.string.shot_location_is_empty);
                    return false;
                } else if (shot.getAttemptCount() < shot.getMakeCount()) {
                    showError(R.string.shot_location_attempts_less_then_makes);
                    return false;
                }
            }
            return true;
        }
    }

    private void showWorkout() {
        if (viewMode.isShootAroundViewMode()){
            // In shoot-around mode the name field shows a fixed string from resources, not the
            // drill's stored name.
            workoutNameField.setText(getString(R.string.shot_around_title_on_manual_entry));
        } else {
            workoutNameField.setText(manualDrill.getName());
        }
        workoutDuration = manualDrill.getDuration();
        displayWorkoutDuration(manualDrill.getDuration());
        workoutDateField.setText(FormatUtils.formatDateDefault(manualDrill.getTsStart()));
        workoutTimeField.setText(FormatUtils.getTimeSpannableString(getActivity(), manualDrill.getTsStart(),
                R.style.manual_workouts_time_text_appearance,
                R.style.manual_workouts_am_pm_text_appearance));
        // The adapter is cleared before the drill's shots are copied in. Only makes, attempts and
        // zone are copied into each new row.
        manualRecyclerAdapter.clearAllItems();
        for (ManualDrill.Shot shot : manualDrill.getShots()) {
            ManualShotRecyclerAdapter2x.Shot msShot = new ManualShotRecyclerAdapter2x.Shot();
            msShot.setMakeCount(shot.getMakeCount());
            msShot.setAttemptCount(shot.getAttemptCount());
            msShot.setLocationZone(shot.getLocationZone());
            manualRecyclerAdapter.addItem(msShot);
        }
    }

    private void displayWorkoutDuration(int duration) {
        // Fills the pattern with duration / 60 and duration % 60. For example, 3725 gives 62 and
        // 5, and 0 gives 0 and 0.
        ViewUtils.setText(getView(), R.id.duration, R.string.manual_workout_duration_pattern,
                duration / 60, duration % 60);
    }

    private void loadFromDrill(String drillDefinitionId) {
        manualRecyclerAdapter.clearAllItems();
        Bundle arguments = new Bundle(1);
        arguments.putString(ManualEntryArgument.DRILL_DEFINITION_ID.getKey(), drillDefinitionId);
        // restartLoader discards any earlier loader with the same id, so selecting another
        // definition replaces results that are still pending.
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_DEFINITION, arguments, callback);
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_DEFINITION_SHOTS, arguments, callback);
    }

    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            String drillDefinitionId;
            final String key = ManualEntryArgument.DRILL_DEFINITION_ID.getKey();
            // The definition query fetches NAME and DESCRIPTION for the matching SYSTEM_ID. The
            // shots query fetches all shot rows for the definition, sorted by ORDER_NO. Any other
            // id returns null.
            if (i == LOADER_LOAD_DRILL_DEFINITION) {
                drillDefinitionId = args.getString(key);
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTable.class),
                        new String[]{"NAME", "DESCRIPTION"},
                        "SYSTEM_ID = ?", new String[]{drillDefinitionId}, null);
            } else if (i == LOADER_LOAD_DRILL_DEFINITION_SHOTS) {
                drillDefinitionId = args.getString(key);
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.ShotTable.class),
                        new String[]{
                                "LOCATION",
                                "LOCATION_ZONE",
                                "MEASURE",
                                "MEASURE_VALUE"},
                        "DRILL_DEFINITION_ID = ?",
                        new String[]{drillDefinitionId},
                        "ORDER_NO ASC");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
            final int id = loader.getId();
            if (id == LOADER_LOAD_DRILL_DEFINITION) {
                // An empty cursor leaves the name field unchanged. Only the name column is written
                // to the screen.
                if (result.moveToFirst()) {
                    String workoutName = result.getString(result.getColumnIndex("NAME"));
                    String description = result.getString(result.getColumnIndex("DESCRIPTION"));
                    workoutNameField.setText(workoutName);
                }
            } else if (id == LOADER_LOAD_DRILL_DEFINITION_SHOTS) {
                // An empty shot cursor leaves the adapter as loadFromDrill cleared it, with no
                // rows.
                if (result.moveToFirst()) {
                    int locationIndex = result.getColumnIndex("LOCATION");
                    int locationZoneIndex = result.getColumnIndex("LOCATION_ZONE");
                    int measureIndex = result.getColumnIndex("MEASURE");
                    int measureValueIndex = result.getColumnIndex("MEASURE_VALUE");
                    manualRecyclerAdapter.clearAllItems();
                    List<ManualShotRecyclerAdapter2x.Shot> shots = new ArrayList<>(result.getCount());
                    do {
                        int location = result.getInt(locationIndex);
                        String locationZone = result.getString(locationZoneIndex);

                        String measure = result.getString(measureIndex);
                        int measureValue = result.getInt(measureValueIndex);

                        ManualShotRecyclerAdapter2x.Shot shot = new ManualShotRecyclerAdapter2x.Shot();
                        shot.setLocation(location);
                        shot.setLocationZone(locationZone);
                        shot.setCanEditLocations(false);
                        // A MAKE row fixes the make count and leaves attempts editable. Any other
                        // measure fixes the attempt count and leaves makes editable. The location
                        // can't be changed in either case.
                        if (measure.equals(QuaviTorConstants.ShotMeasure.MEASURE_MAKE)) {
                            shot.setMakeCount(measureValue);
                            shot.setCanEditMakes(false);
                            shot.setCanEditAttempts(true);
                        } else {
                            shot.setAttemptCount(measureValue);
                            shot.setCanEditMakes(true);
                            shot.setCanEditAttempts(false);
                        }
                        shots.add(shot);
                    } while (result.moveToNext());

                    // All rows are added in one call after the loop, in ORDER_NO order.
                    manualRecyclerAdapter.addList(shots);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onDateSelected(Date date) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);

        Calendar current = Calendar.getInstance();
        if (manualDrill.getTsStart() != null)
            current.setTime(manualDrill.getTsStart());

        selectedDate.set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY));
        selectedDate.set(Calendar.MINUTE, current.get(Calendar.MINUTE));
        selectedDate.set(Calendar.SECOND, current.get(Calendar.SECOND));
        selectedDate.set(Calendar.MILLISECOND, current.get(Calendar.MILLISECOND));

        Date result = selectedDate.getTime();
        manualDrill.setTsStart(result);
        workoutDateField.setText(FormatUtils.formatDateDefault(result));
    }

    @Override
    public void onTimeSelected(int hourOfDay, int minute) {
        Calendar selectedDate = Calendar.getInstance();

        if (manualDrill.getTsStart() != null)
            selectedDate.setTime(manualDrill.getTsStart());

        selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedDate.set(Calendar.MINUTE, minute);

        Date result = selectedDate.getTime();
        manualDrill.setTsStart(result);
        workoutTimeField.setText(FormatUtils.getTimeSpannableString(getActivity(), result,
                R.style.manual_workouts_time_text_appearance,
                R.style.manual_workouts_am_pm_text_appearance));
    }

    @Override
    public void onDurationSet(int duration) {
        // Only the field and the label change here. The drill gets the new value when
        // readWorkoutDetails runs on save or on saving instance state.
        workoutDuration = duration;
        displayWorkoutDuration(duration);
    }
}

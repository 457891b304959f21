/*
 * Lets the user enter results for each drill of a predefined workout and save them as one manual
 * workout. On resume it loads the workout name, and only when that row arrives does it load the
 * workout's drill definitions into the list. Tapping a row opens an entry screen, whose result
 * comes back through onManualDrillReady and is stored in manualDrills under that row's position.
 * The save item shows only when every listed drill has an entry; saving hands the entries to
 * SaveManualWorkoutAsyncTask and then opens the results for the new workout. Back or cancel with
 * unfinished entries asks for confirmation first.
 */
package com.quavitor.player.ui.workouts.manual;

import android.content.Context;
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

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.internal.ParcelableSparseArray;
import com.quavitor.player.ManualEntryFragment2x;
import com.quavitor.player.R;
import com.quavitor.player.WorkoutResultsSummaryPagerFragment2x;
import com.quavitor.player.common.adapters.ListItemViewHolder;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment2x;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.shoot.ShootFragment;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.ToolBarButtonsFactory;

import io.intercom.android.sdk.Intercom;

public class ManualWorkoutFragment extends STBaseFragment implements FragmentSwitchHelper.BackListener,
    STMessageDialogFragment2x.MessageDialogListener, ManualEntryFragment2x.ManualDrillEntryListener {

  private static final String ARG_WORKOUT_DEF_ID = "ARG_WORKOUT_DEF_ID";
  private static final String ARG_ASSIGNED_UNIQUE_ID = "ARG_ASSIGNED_UNIQUE_ID";
  /**
   * Bundle key for manualDrills, so entries already typed in survive recreation of the fragment.
   */
  private static final String KEY_MANUAL_DRILLS = "KEY_MANUAL_DRILLS";

  private static final int LOADER_LOAD_WORKOUT_DEFINITION_DETAILS = 1;
  private static final int LOADER_LOAD_WORKOUT_DRILL_DEFINITIONS = 2;

  /**
   * Every column is prefixed with the drill definition table name because the query runs against
   * the workout–drill join rather than a single table.
   */
  private static final String[] drillDefinitionProjection = {
      QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".SYSTEM_ID",
      QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".DESCRIPTION",
      QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".NAME",
      QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".IS_ALLOWED",
      QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + "._id"
  };

  /**
   * Entered drill results keyed by list position, 0 for the first row. The entry count is compared
   * with the adapter count to decide completeness, and the save task reads keys 0 to size-1 in
   * order.
   */
  private ParcelableSparseArray manualDrills = new ParcelableSparseArray();
  private ManualDrillsCursorAdapter manualDrillsAdapter;
  private long workoutDefId;
  private String workoutName, assignedUniqueId;

  /**
   * Both loaders share this callback. The details loader starts first and its result starts the
   * drill loader, so the list is never filled before workoutName is known.
   */
  private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      switch (id) {
        case LOADER_LOAD_WORKOUT_DEFINITION_DETAILS:
          return new CursorLoader(
              getActivity(),
              QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTable.class),
              new String[]{"NAME"},
              "SYSTEM_ID = ?",
              new String[]{String.valueOf(workoutDefId)},
              null);
        case LOADER_LOAD_WORKOUT_DRILL_DEFINITIONS:
          return new CursorLoader(getActivity(),
              QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class),
              drillDefinitionProjection,
              "WORKOUT_DEFINITION_ID = ?",
              new String[]{String.valueOf(workoutDefId)},
              null);
      }
      // Ids other than the two loader constants get no loader.
      return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      int id = loader.getId();
      if (id == LOADER_LOAD_WORKOUT_DRILL_DEFINITIONS) {
        // swapCursor leaves the previous cursor open, so the loader that owns it can close it
        // itself.
        manualDrillsAdapter.swapCursor(data);
        // The save item's visibility depends on the drill count just loaded, so the menu is
        // rebuilt here.
        updateButtonsState();
      } else if (id == LOADER_LOAD_WORKOUT_DEFINITION_DETAILS) {
        // If no definition row matches, workoutName stays unset and the drill loader never starts,
        // so the list stays empty and save stays hidden.
        if (data.moveToFirst()) {
          workoutName = data.getString(0);
          loadDrillDefinitions();
        }
      }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      // Detaches the cursor before the loader releases it, so the list cannot read a closed
      // cursor.
      if (loader.getId() == LOADER_LOAD_WORKOUT_DRILL_DEFINITIONS) {
        manualDrillsAdapter.swapCursor(null);
      }
    }
  };

  /**
   * Arguments read back in onCreate. assignedUniqueId may be null and is passed unchanged to the
   * saved workout.
   */
  public static Bundle createArguments(long workoutDefId, String assignedUniqueId) {
    Bundle b = new Bundle();
    b.putLong(ARG_WORKOUT_DEF_ID, workoutDefId);
    b.putString(ARG_ASSIGNED_UNIQUE_ID, assignedUniqueId);
    return b;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Requires arguments built by createArguments.
    this.workoutDefId = getArguments().getLong(ARG_WORKOUT_DEF_ID);
    this.assignedUniqueId = getArguments().getString(ARG_ASSIGNED_UNIQUE_ID);
    // Restores entries saved by onSaveInstanceState, keeping each entry under its original key.
    if (savedInstanceState != null) {
      ParcelableSparseArray array = savedInstanceState.getParcelable(KEY_MANUAL_DRILLS);
      if (array != null) {
        for (int i = 0; i < array.size(); i++) {
          manualDrills.put(array.keyAt(i), array.valueAt(i));
        }
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    //prevent showing of back button
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_manual_workout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ListView listView = view.findViewById(R.id.drill_def_list);

    manualDrillsAdapter = new ManualDrillsCursorAdapter();
    listView.setAdapter(manualDrillsAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the entry screen opens, but used only when this row has no entry yet.
        String drillDefId = manualDrillsAdapter.getDrillDefinitionId(position);

        ManualDrill manualDrill = (ManualDrill) manualDrills.get(position);
        ManualEntryFragment2x manulaEntryFrag = new ManualEntryFragment2x();
        // An existing entry reopens for editing. Otherwise a new entry starts from the drill
        // definition id and carries the position, so its result comes back under the same key.
        if(manualDrill != null) {
          manulaEntryFrag.setArguments(ManualEntryFragment2x.createArguments(manualDrill, ManualEntryFragment2x.ManualEntryViewMode.WORKOUT_MANUAL_ENTRY.getValue()));
        } else {
          manulaEntryFrag.setArguments(ManualEntryFragment2x.createArguments(drillDefId, position,
              ManualEntryFragment2x.ManualEntryViewMode.WORKOUT_MANUAL_ENTRY.getValue()));
        }
        // Makes this fragment the target, so the entry screen can return its result through
        // onManualDrillReady.
        manulaEntryFrag.setTargetFragment(ManualWorkoutFragment.this, 0);
        FragmentSwitchHelper.showNextFragment(ManualWorkoutFragment.this, manulaEntryFrag);
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // All entries go into the saved state together with their keys, and onCreate reads them back.
    outState.putParcelable(KEY_MANUAL_DRILLS, manualDrills);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onResume() {
    super.onResume();

    TitleHelper.ensureTitle(this, R.string.activity_create_manual_workout_title);
    // initLoader reuses a loader that already exists under this id, so a later resume gets the
    // cached result again instead of starting a new query.
    loadWorkoutDetails();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.save, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    ToolBarButtonsFactory.setLeftButton(this, R.string.cancel);
    // Stays hidden until every listed drill has an entry; onLoadFinished forces this check to run
    // again.
    menu.findItem(R.id.save).setVisible(isCompleted());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.save) {
      saveManualWorkout();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Example: 5 drills listed and 4 entered gives 4 != 5, so not complete. An empty list, including
   * one not yet loaded, does not count as complete.
   */
  private boolean isCompleted() {
    return manualDrillsAdapter.getCount() > 0 && manualDrills.size() == manualDrillsAdapter.getCount();
  }

  /**
   * The answer arrives through onPositiveClicked or onNegativeClicked because this fragment is set
   * as the dialog's target. The dialog cannot be dismissed without choosing a button.
   */
  private void askToCancel() {
    if (!getActivity().isFinishing()) {
      STMessageDialogFragment2x dialog = new STMessageDialogFragment2x();
      STMessageDialogFragment.Configurator configurator = new STMessageDialogFragment.Configurator(1);
      dialog.setArguments(configurator.setMessage(getString(R.string.manual_workout_cancelling_confirmation_title))
          .setExtraMessage(getString(R.string.manual_workout_cancelling_confirmation_info))
          .setPositiveButtonText(getString(R.string.yes_cancel_btn)).setNegativeButtonText(getString(R.string.no_continue_btn))
          .buildArguments());

      dialog.setCancelable(false);
      dialog.setTargetFragment(this, 0);
      dialog.show(getFragmentManager(), null);
    }
  }


  /**
   * When all drills are entered, the activity simply finishes. Otherwise the user must first
   * confirm discarding the entries.
   */
  private void cancel() {
    if(!isCompleted()) {
      askToCancel();
    } else {
      getActivity().finish();
    }
  }

  private void saveManualWorkout() {
    if(isCompleted()) {
      // The task does its database work off the main thread. onPostExecute then runs on the main
      // thread with the new workout row id.
      new SaveManualWorkoutAsyncTask(getActivity(), workoutDefId, workoutName, manualDrills, assignedUniqueId) {
        @Override
        protected void onPostExecute(Long workoutId) {
          super.onPostExecute(workoutId);

          Intercom.client().logEvent("user completed a manual workout");

          // The fragment may have left its activity while the save ran; everything below touches
          // the UI, so it stops here.
          if(!isAdded()) return;
          showMessage(R.string.manual_workout_successfuly_saved);
          Fragment target = getTargetFragment();
          // Only a target that implements ManualWorkoutReadyListener is notified, and only in that
          // case is the throwOut to ShootFragment performed.
          if(target instanceof ManualWorkoutReadyListener) {
            ((ManualWorkoutReadyListener) target).onManualWorkoutReady();
            FragmentSwitchHelper.throwOut(ManualWorkoutFragment.this, ShootFragment.class);
          }
          showWorkoutResultByManualEntry(workoutId);
        }
      }.execute();
    } else {
      // Incomplete entries are never saved. A single-button notice is shown instead, through the
      // child fragment manager.
      if(!getActivity().isFinishing()) {
        STMessageDialogFragment dlg = new STMessageDialogFragment();
        dlg.setArguments(new STMessageDialogFragment.Configurator(1)
            .setExtraMessage(getString(R.string.manual_workout_error_incomplete))
            .setPositiveButtonText(getString(R.string.ok)).buildArguments());
        dlg.setCancelable(false);
        dlg.show(getChildFragmentManager(), null);
      }
    }
  }

  private void showWorkoutResultByManualEntry(long workoutId){
    Fragment frag = new WorkoutResultsSummaryPagerFragment2x();
    frag.setArguments(WorkoutResultsSummaryPagerFragment2x.createArgumentsForLocalWorkout(workoutId, false));
    // Opened relative to the parent fragment rather than this one.
    FragmentSwitchHelper.showNextFragment(getParentFragment(), frag);
  }

  private void updateButtonsState() {
    getActivity().invalidateOptionsMenu();
  }

  private void loadWorkoutDetails() {
    getLoaderManager().initLoader(LOADER_LOAD_WORKOUT_DEFINITION_DETAILS, null, callback);
  }

  private void loadDrillDefinitions() {
    getLoaderManager().initLoader(LOADER_LOAD_WORKOUT_DRILL_DEFINITIONS, null, callback);
  }

  @Override
  public void onPositiveClicked() {
    // Confirmed cancel: leaves this screen and drops the entries that were not saved.
    FragmentSwitchHelper.forceBackStep(this);
  }

  @Override
  public void onNegativeClicked() {
    // Not used
  }

  @Override
  public boolean handleBackKey() {
    cancel();
    return true;
  }

  @Override
  public void onManualDrillReady(ManualDrill manualDrill, int pos) {
    // Putting under an existing position replaces the earlier entry, so re-editing a drill does
    // not raise the count that isCompleted compares.
    manualDrills.put(pos, manualDrill);
  }

  private static class ManualDrillItemViewHolder extends ListItemViewHolder {
    public TextView prcField;

    public ManualDrillItemViewHolder(View view) {
      super(view);
      prcField = view.findViewById(R.id.prc_field);
    }
  }

  private class ManualDrillsCursorAdapter extends CursorAdapter {

    /**
     * Indexes are looked up each time a new cursor is swapped in, instead of once per bound row.
     */
    private int nameColumnIndex, systemIdColumnIndex;

    public ManualDrillsCursorAdapter() {
      super(getActivity(), null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
      if (newCursor != null) {
        this.nameColumnIndex = newCursor.getColumnIndex("NAME");
        this.systemIdColumnIndex = newCursor.getColumnIndex("SYSTEM_ID");
      }
      return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      View view = LayoutInflater.from(context).inflate(R.layout.item_manual_drill, parent, false);
      view.setTag(new ManualDrillItemViewHolder(view));
      return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      ManualDrillItemViewHolder holder = (ManualDrillItemViewHolder) view.getTag();
      String name = cursor.getString(nameColumnIndex);
      // The cursor position is also the key into manualDrills, matching the position used when the
      // row was clicked.
      int position = cursor.getPosition();

      ManualDrill manualDrill = (ManualDrill) manualDrills.get(position);
      if(manualDrill != null) { // is shot entered for this drill
        holder.nameTextView.setText(getResources().getString(R.string.manual_workout_item_number_name, position + 1, manualDrill.getName()));
        // Example: shots of 3 made of 5 and 4 made of 10 give madeShotsTotal 7 and shotsTotal 15;
        // QuaviTorCalculator turns these into the percentage shown.
        int shotsTotal = 0,
            madeShotsTotal = 0;
        for(ManualDrill.Shot shot: manualDrill.getShots()) {
          shotsTotal += shot.getAttemptCount();
          madeShotsTotal += shot.getMakeCount();
        }
        holder.descriptionTextView.setText(getResources().getString(R.string.manual_workout_item_percent_shots,
            QuaviTorCalculator.calculateShotsPrc(madeShotsTotal, shotsTotal), madeShotsTotal, shotsTotal));
        holder.descriptionTextView.setVisibility(View.VISIBLE);
      } else {
        holder.nameTextView.setText(getResources().getString(R.string.manual_workout_item_number_name, position + 1, name));
        holder.descriptionTextView.setText(getResources().getString(R.string.manual_workout_item_incomplete_text));
      }
    }

    /**
     * getItem moves the adapter's cursor to that row and returns it, or returns null when no
     * cursor is set.
     */
    public String getDrillDefinitionId(int position) {
      Cursor cursor = (Cursor) getItem(position);
      if (cursor != null) {
        return cursor.getString(systemIdColumnIndex);
      }

      return null;
    }
  }

  /**
   * Implemented by a target fragment that wants to know when a manual workout has been saved.
   */
  public interface ManualWorkoutReadyListener {
    public void onManualWorkoutReady();
  }
}

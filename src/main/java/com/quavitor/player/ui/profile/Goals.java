/*
 * Shows and edits a player's goals next to current and average performance: shooting, free-throw
 * and three-point percentages on seek bars, and weekly shots in a numeric field. Creating the view
 * starts a server fetch. When that fetch ends, whether it succeeds or fails, two cursor loaders
 * query the local goal and performance tables for the stored user ID and fill the widgets. In edit
 * mode a save menu item sends the widget values as a PlayerGoal update, and a successful update
 * runs the same fetch again. The save item is disabled while either request runs, and
 * invalidateOptionsMenu is called whenever one starts or finishes.
 */
package com.quavitor.player.ui.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.QuaviTorNumericEditText;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetPlayerGoalPerformanceRequest;
import com.quavitor.player.network.api.requests.UpdatePlayerGoalRequest;
import com.quavitor.player.obj.PlayerGoal;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class Goals extends STAPIFragment{
    public static final String TAG = Goals.class.getName();
    /**
     * Missing arguments leave isEditMode false, which gives a read-only screen.
     */
    private static final String ARG_IS_EDITABLE = "ARG_IS_EDITABLE";

    private static final int LOADER_PLAYER_GOAL = 1;
    private static final int LOADER_PLAYER_GOAL_PERFORMANCE = 2;
    /**
     * onLoadFinished reads columns by index: 1 is shooting, 2 free throw, 3 shots per week, 4
     * three-point. Reordering this array means changing those indices.
     */
    private static final String[] playerGoalProjection = {
            "USER_ID",
            "SHOOTING_PRC",
            "FREE_THROW_PRC",
            "SHOTS_PER_WEEK",
            "THREE_POINTS_PRC"
    };
    /**
     * Same first five columns as the goal projection, then the averages at indices 5 to 8 in the
     * same order (shooting, free throw, shots per week, three-point).
     */
    private static final String[] playerGoalPerformanceProjection = {
            "USER_ID",
            "SHOOTING_PRC",
            "FREE_THROW_PRC",
            "SHOTS_PER_WEEK",
            "THREE_POINTS_PRC",
            "AVG_SHOOTING_PRC",
            "AVG_FREE_THROW_PRC",
            "AVG_SHOTS_PER_WEEK",
            "AVG_THREE_POINTS_PRC"
    };

    /**
     * Set once in onCreate. It decides whether the options menu appears, whether the shots field
     * is enabled, whether seek bar thumbs are shown and whether touches on the bars are swallowed.
     */
    private boolean isEditMode;
    private SeekBar shootingSeekBar;
    private SeekBar threePointsSeekbar;
    private SeekBar freeThrowSeekBar;
    private QuaviTorNumericEditText shotsPerWeekField;
    private TextView shootingPerformanceField;
    private TextView freeThrowPerformanceField;
    private TextView shotsPerWeekPerformanceField;
    private TextView threePointsPerformanceField;
    private TextView avgShootingPerformanceField;
    private TextView avgFreeThrowPerformanceField;
    private TextView avgShotsPerWeekPerformanceField;
    private TextView avgThreePointsPerformanceField;

    /**
     * Identifiers handed to the API call manager and matched again in onAPICallSucceeded and
     * onAPICallFailed. They share values with the loader ids, but the two are separate numbering
     * spaces.
     */
    private static final int REQUEST_GET_PLAYER_GOAL_PERFORMANCE = 1;
    private static final int REQUEST_UPDATE_PLAYER_GOAL = 2;

    public static Bundle createArguments(boolean edit){
        // Capacity 1 matches the single entry stored.
        Bundle args = new Bundle(1);
        args.putBoolean(ARG_IS_EDITABLE, edit);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            isEditMode = getArguments().getBoolean(ARG_IS_EDITABLE, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu is requested only in edit mode, so the menu callbacks below run only
        // when editing.
        setHasOptionsMenu(isEditMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goals, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_save_profile){
            updateGoals();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_save_profile);
        // The enabled state is recomputed on each invalidateOptionsMenu call, which is made both
        // when a request starts and when it ends.
        if (getAPICallManager().isRequestRunning(REQUEST_GET_PLAYER_GOAL_PERFORMANCE) ||
                getAPICallManager().isRequestRunning(REQUEST_UPDATE_PLAYER_GOAL))
        {
            item.setEnabled(false);
        }
        else{
            item.setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shotsPerWeekPerformanceField = (TextView) view.findViewById(R.id.shots_per_week_performance);
        avgShotsPerWeekPerformanceField = (TextView) view.findViewById(R.id.avg_shots_per_week_performance);
        threePointsPerformanceField = (TextView) view.findViewById(R.id.three_point_performance);
        avgThreePointsPerformanceField = (TextView) view.findViewById(R.id.avg_three_point_performance);
        freeThrowPerformanceField = (TextView) view.findViewById(R.id.free_throw_performance);
        avgFreeThrowPerformanceField = (TextView) view.findViewById(R.id.avg_free_throw_performance);
        shootingPerformanceField = (TextView) view.findViewById(R.id.shooting_performance);
        avgShootingPerformanceField = (TextView) view.findViewById(R.id.avg_shooting_performance);
        shotsPerWeekField = (QuaviTorNumericEditText) view.findViewById(R.id.shots_per_week_field);
        shotsPerWeekField.setEnabled(isEditMode);
        // Horizontal scrolling follows edit mode, the same as the enabled state.
        shotsPerWeekField.setHorizontallyScrolling(isEditMode);
        threePointsSeekbar = (SeekBar) view.findViewById(R.id.three_point_seek_bar);
        // Removing the thumb makes a read-only bar look like a plain progress bar.
        if (!isEditMode)
            threePointsSeekbar.setThumb(null);
        // Returning true consumes every touch when not editing, so the SeekBar never receives
        // drags. In edit mode, false lets it handle them normally. The other two bars use the same
        // pattern.
        threePointsSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEditMode;
            }
        });
        final TextView threePointsPrc = (TextView) view.findViewById(R.id.three_point_percentage);
        threePointsSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors progress into the label for both user drags and setProgress calls from
                // the loader; for example, progress 45 is formatted through R.string.percent with
                // 45. The isAdded guard is there because getString throws IllegalStateException
                // when the fragment is detached.
                if (isAdded())
                    threePointsPrc.setText(getString(R.string.percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        freeThrowSeekBar = (SeekBar) view.findViewById(R.id.free_throw_seek_bar);
        freeThrowSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEditMode;
            }
        });
        if (!isEditMode)
            freeThrowSeekBar.setThumb(null);
        final TextView freePointsPrc = (TextView) view.findViewById(R.id.free_throw_percentage);
        freeThrowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isAdded())
                    freePointsPrc.setText(getString(R.string.percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shootingSeekBar = (SeekBar) view.findViewById(R.id.shooting_seek_bar);
        shootingSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEditMode;
            }
        });
        if (!isEditMode)
            shootingSeekBar.setThumb(null);
        final TextView shootingPrc = (TextView) view.findViewById(R.id.shooting_percentage);
        shootingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isAdded())
                    shootingPrc.setText(getString(R.string.percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The fetch runs on every view creation, so the screen refreshes each time its view is
        // rebuilt.
        refreshDataFromServer();
    }

    private void updateGoals(){
        // Order matters: the request is registered before invalidateOptionsMenu, so
        // onPrepareOptionsMenu sees it running and disables save.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_UPDATE_PLAYER_GOAL, UpdatePlayerGoalRequest.class,
                UpdatePlayerGoalRequest.createArguments(getPlayerGoals()));
        getActivity().invalidateOptionsMenu();
    }

    private void onGoalsUpdated(){
        showMessage(R.string.goals_successfully_updated);
        // After a successful save the widgets are filled again through the same
        // fetch-then-load-from-cache path, not from the values just sent.
        refreshDataFromServer();
    }

    /**
     * One callbacks object serves both loaders, which are told apart by their id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            FragmentActivity activity = getActivity();
            // Any id other than the two known ones returns null.
            Loader<Cursor> loader = null;
            if (id == LOADER_PLAYER_GOAL){
                // Selects the rows whose USER_ID equals the id stored in shared preferences,
                // passed as a string selection argument.
                loader = new CursorLoader(activity,
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerGoalTable.class),
                        playerGoalProjection,
                        "USER_ID = ? ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(activity).getUserID())},
                        null);
            }
            else if (id == LOADER_PLAYER_GOAL_PERFORMANCE){
                loader = new CursorLoader(activity,
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerGoalPerformanceTable.class),
                        playerGoalPerformanceProjection,
                        "USER_ID = ? ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(activity).getUserID())},
                        null);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            int id = loader.getId();
            if (id == LOADER_PLAYER_GOAL){
                // An empty cursor fails moveToFirst and leaves the widgets unchanged. Only the
                // first row is used.
                if (data.moveToFirst()){
                    // setProgress triggers the change listeners above, which also update the
                    // percentage labels.
                    shotsPerWeekField.setText(String.valueOf(data.getInt(3)));
                    threePointsSeekbar.setProgress(data.getInt(4));
                    freeThrowSeekBar.setProgress(data.getInt(2));
                    shootingSeekBar.setProgress(data.getInt(1));
                }
            }
            else if (id == LOADER_PLAYER_GOAL_PERFORMANCE){
                if (data.moveToFirst()){
                    // Current values come from columns 1 to 4 and averages from 5 to 8. The
                    // percentage metrics use the *_prc strings, while shots per week uses the
                    // plain ones.
                    shootingPerformanceField.setText(getString(R.string.current_lbl_prc, data.getInt(1)));
                    freeThrowPerformanceField.setText(getString(R.string.current_lbl_prc, data.getInt(2)));
                    shotsPerWeekPerformanceField.setText(getString(R.string.current_lbl, data.getInt(3)));
                    threePointsPerformanceField.setText(getString(R.string.current_lbl_prc, data.getInt(4)));

                    avgShootingPerformanceField.setText(getString(R.string.avg_lbl_prc, data.getInt(5)));
                    avgFreeThrowPerformanceField.setText(getString(R.string.avg_lbl_prc, data.getInt(6)));
                    avgShotsPerWeekPerformanceField.setText(getString(R.string.avg_lbl, data.getInt(7)));
                    avgThreePointsPerformanceField.setText(getString(R.string.avg_lbl_prc, data.getInt(8)));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // noop
        }
    };

    private void loadGoalsFromCache(){
        // restartLoader discards any earlier loader with this id and runs the query again, so rows
        // written since the last load are picked up.
        getLoaderManager().restartLoader(LOADER_PLAYER_GOAL, null, loaderCallbacks);
    }

    private void loadGoalsPerformanceFromCache(){
        getLoaderManager().restartLoader(LOADER_PLAYER_GOAL_PERFORMANCE, null, loaderCallbacks);
    }

    private void refreshDataFromServer(){
        startLoadingIndicator();
        // The server request is keyed by the stored user name, while the local queries filter by
        // user ID.
        getAPICallManager().callAPIRequest(REQUEST_GET_PLAYER_GOAL_PERFORMANCE,
                GetPlayerGoalPerformanceRequest.class,
                GetPlayerGoalPerformanceRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    private PlayerGoal getPlayerGoals(){
        // Takes shots per week from the numeric field's getIntValue and each percentage from its
        // seek bar's progress, for the stored user ID.
        PlayerGoal ret = new PlayerGoal();
        ret.setUserId(STSharedPreferences.getInstance(getActivity()).getUserID());
        ret.setShotsPerWeek(shotsPerWeekField.getIntValue());
        ret.setThreeptPct(threePointsSeekbar.getProgress());
        ret.setFreethrowPct(freeThrowSeekBar.getProgress());
        ret.setShootingPct(shootingSeekBar.getProgress());
        return ret;
    }

    @Override
    public void onAPICallSucceeded(int callIdentifier, Bundle response, Bundle requestArguments) {
        // Both branches hide the indicator and call invalidateOptionsMenu, so the save item is
        // enabled again once nothing is running.
        if (callIdentifier == REQUEST_GET_PLAYER_GOAL_PERFORMANCE){
            stopLoadingIndicator();
            loadGoalsFromCache();
            loadGoalsPerformanceFromCache();
            getActivity().invalidateOptionsMenu();
        }
        else if (callIdentifier == REQUEST_UPDATE_PLAYER_GOAL){
            stopLoadingIndicator();
            onGoalsUpdated();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAPICallFailed(int callIdentifier, String errorMessage, Bundle requestArguments) {
        if (callIdentifier == REQUEST_GET_PLAYER_GOAL_PERFORMANCE){
            stopLoadingIndicator();
            // A failed fetch still loads the cache, so any locally stored values are shown
            // alongside the error.
            loadGoalsFromCache();
            loadGoalsPerformanceFromCache();
            showError(errorMessage);
            getActivity().invalidateOptionsMenu();
        }
        else if (callIdentifier == REQUEST_UPDATE_PLAYER_GOAL){
            // A failed save does not refresh, so the edited values stay in the widgets for another
            // attempt.
            stopLoadingIndicator();
            showError(errorMessage);
            getActivity().invalidateOptionsMenu();
        }
    }
}

/*
 * Shows the results summary of one workout, identified by the id given to newInstance, and lets
 * the user reload it from the options menu. onViewCreated binds the counters, three make/attempt
 * arcs and both chart views, checks the id and starts the first load. loadWorkoutSummary sends a
 * GET through the app's Volley queue, parses the JSON reply into a WorkoutResultsSummary and hands
 * it to showWorkoutSummary, which fills every view. A radio group switches between the zone map
 * and the shot chart, which receive the same mapped shots. Requests carry the fragment as tag so
 * onDestroyView can cancel them.
 */
package com.quavitor.player.ui.workouts.live;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.obj.WorkoutResultsSummary;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.workout.data.ShotsDataMapper;

import java.util.List;

public class LiveWorkoutFragment extends STBaseFragment {

    /**
     * Bundle key shared by newInstance, which writes the id, and onViewCreated, which reads it
     * back.
     */
    private static final String KEY_WORKOUT_ID = "workout_id";

    private TextView makesTextView;
    private TextView attemptsTextView;

    private ArcView twoPtProgressView;
    private ArcView threePtProgressView;
    private ArcView freeThrowProgressView;

    private TextView twoPtValuesTextView;
    private TextView threePtValuesTextView;
    private TextView freeThrowValuesTextView;

    private View mapColorIndicator;

    private View shotChartContainer;
    private View shotChartBackgroundView;
    private ShotChartView shotChartView;

    private ZoneMapView zoneMapView;

    private RadioGroup chartsRadioGroup;

    /**
     * Read from the arguments in onViewCreated; the refresh action reloads with this same id.
     */
    private String workoutId;

    /**
     * The app-wide queue from App; every request added here is tagged with this fragment so all of
     * them can be cancelled together.
     */
    private RequestQueue requestQueue;

    public static LiveWorkoutFragment newInstance(String workoutId) {
        final Bundle args = new Bundle();
        args.putString(KEY_WORKOUT_ID, workoutId);

        final LiveWorkoutFragment fragment = new LiveWorkoutFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called at all, which is where the refresh action
        // comes from.
        setHasOptionsMenu(true);
        requestQueue = App.get().queue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_workout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleHelper.ensureTitle(this, getString(R.string.workout_results_subtitle));

        makesTextView = (TextView) view.findViewById(R.id.shots_made);
        attemptsTextView = (TextView) view.findViewById(R.id.attempts);

        twoPtProgressView = (ArcView) view.findViewById(R.id.progress_bar_2pt);
        threePtProgressView = (ArcView) view.findViewById(R.id.progress_bar_3pt);
        freeThrowProgressView = (ArcView) view.findViewById(R.id.progress_bar_ft);

        twoPtValuesTextView = (TextView) view.findViewById(R.id.value_2pt);
        threePtValuesTextView = (TextView) view.findViewById(R.id.value_3pt);
        freeThrowValuesTextView = (TextView) view.findViewById(R.id.value_ft);

        mapColorIndicator = view.findViewById(R.id.map_color_indicator);

        zoneMapView = (ZoneMapView) view.findViewById(R.id.zone_map_view);

        shotChartView = (ShotChartView) view.findViewById(R.id.shot_chart_view);
        shotChartView.setChartSize(14760);
        shotChartBackgroundView = view.findViewById(R.id.shot_chart_image_view);
        shotChartContainer = view.findViewById(R.id.shot_chart_container);

        chartsRadioGroup = (RadioGroup) view.findViewById(R.id.charts_radio_group);
        // Shows the zone map with its color legend and hides the shot chart container, or the
        // reverse; INVISIBLE keeps each view's layout space, so toggling does not shift the
        // layout.
        chartsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if(radioGroup.getCheckedRadioButtonId() == R.id.zone_map_radio_btn){
                    mapColorIndicator.setVisibility(View.VISIBLE);
                    zoneMapView.setVisibility(View.VISIBLE);

                    shotChartContainer.setVisibility(View.INVISIBLE);
                } else {
                    mapColorIndicator.setVisibility(View.INVISIBLE);
                    zoneMapView.setVisibility(View.INVISIBLE);

                    shotChartContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // The views and radio listener are already set up when these checks run; a fragment
        // created without newInstance fails here with IllegalStateException instead of requesting
        // a null id.
        if(getArguments() == null)
            throw new IllegalStateException("Expected NonNull arguments.");

        workoutId = getArguments().getString(KEY_WORKOUT_ID);
        if(workoutId == null)
            throw new IllegalStateException("Expected NonNull workoutId.");

        loadWorkoutSummary(workoutId);
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this fragment, so Volley delivers no response to
        // handlers that would touch views that are gone.
        requestQueue.cancelAll(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.live_workout, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_refresh:
                // Sends a fresh request for the same id without cancelling one still in flight, so
                // both can deliver; the item is still passed to super afterwards.
                loadWorkoutSummary(workoutId);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadWorkoutSummary(String workoutId){

        // Started here and stopped in both the success and the error callback.
        LoadingIndicator.start(view);

        // The path is built from a string resource holding the URI-encoded id, under the v2/
        // prefix; setTag(this) at the end pairs with cancelAll in onDestroyView.
        requestQueue.add(new HttpRequest(App.get(), Request.Method.GET, "v2/",
                getString(R.string.request_ad_hoc_workout_details, Uri.encode(workoutId)),
                new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                Log.d("live-workout", response.toString());
                LoadingIndicator.stop(view);

                // The raw JSON is converted through the shared Gson instance before any view is
                // updated.
                WorkoutResultsSummary summary =
                        GsonHolder.getGSONInstance().fromJson(response, WorkoutResultsSummary.class);

                showWorkoutSummary(summary);
            }
        }, new HttpRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMessage error) {

                // On failure only the message is logged and the indicator stopped; the views keep
                // what they showed before.
                Log.e("live-workout", error.error);
                LoadingIndicator.stop(view);
            }
        }).setTag(this));
    }

    /**
     * Field-goal figures include three-pointers, so two-point figures are differences: 10
     * field-goal makes with 4 threes give 6 two-point makes, and 20 attempts with 9 threes give
     * 11. The header totals add free throws, so 3 free-throw makes give 13 total makes.
     */
    private void showWorkoutSummary(WorkoutResultsSummary summary){

        final int totalMakes = summary.getFieldgoalMakes() + summary.getFreethrowMakes();
        final int totalAtts = summary.getFieldgoalAttempts() + summary.getFreethrowAttempts();

        final int twoPtMakes = summary.getFieldgoalMakes() - summary.getThreeptMakes();
        final int twoPtAtts = summary.getFieldgoalAttempts() - summary.getThreeptAttempts();

        makesTextView.setText(totalMakes + "");
        attemptsTextView.setText(totalAtts + "");

        // Each arc gets makes divided by attempts as a float, 6/11 ≈ 0.545 in the example; with
        // zero attempts the division yields NaN or Infinity, which is passed on as is.
        twoPtProgressView.setPercentage((twoPtMakes *1f)/twoPtAtts);
        twoPtValuesTextView.setText(getString(R.string.div_num, twoPtMakes, twoPtAtts));

        threePtProgressView.setPercentage((summary.getThreeptMakes() *1f)/summary.getThreeptAttempts());
        threePtValuesTextView.setText(getString(R.string.div_num, summary.getThreeptMakes(), summary.getThreeptAttempts()));

        freeThrowProgressView.setPercentage((summary.getFreethrowMakes() *1f)/summary.getFreethrowAttempts());
        freeThrowValuesTextView.setText(getString(R.string.div_num, summary.getFreethrowMakes(), summary.getFreethrowAttempts()));

        // Charts change only when location tracking is present, otherwise they keep earlier shots;
        // both views get the same mapped list.
        if(summary.getShotLocationTracking() != null){

            List<ShotChartView.Shot> shots = new ShotsDataMapper().map(summary.getShotLocationTracking());
            zoneMapView.displayShotsData(shots);

            shotChartView.setShots(shots);
        }
    }
}

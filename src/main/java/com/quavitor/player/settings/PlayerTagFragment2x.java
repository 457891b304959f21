/*
 * Shows the user's tag sensors in a swipe-to-refresh list and lets them assign a player location
 * sensor by scanning a code with the camera. onCreate starts loader 0, whose success callback
 * merges real sensors with placeholder rows for teams lacking a sensor type, sorts them by team
 * and binds them through a RepresentationAdapter. Tapping a player-sensor row stores
 * selectedTeamName and currentlyAssignedTag, asks for camera permission and opens ScannerActivity.
 * The scanned text returns through onActivityResult to updateSensorTag, which runs loader 1; its
 * success makes loader 0 reload. Each callback ends in stopLoadingIndicators, which clears both
 * the swipe spinner and the LoadingIndicator.
 */
package com.quavitor.player.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.model.SensorsModel;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.settings.ScannerActivity;
import com.quavitor.player.utils.MessageManager;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.representation.Representation;
import com.quavitor.player.utils.ui.representation.RepresentationAdapter;
import com.quavitor.player.utils.ui.representation.RepresentationFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.quavitor.player.settings.TagSensor.TagSensorType.LOCATION_BALL_SENSOR;
import static com.quavitor.player.settings.TagSensor.TagSensorType.LOCATION_PLAYER_SENSOR;

public class PlayerTagFragment2x extends Fragment {

    /**
     * Built per instance from the runtime class's simple name and used only as the debug log tag.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to pick out
     * scanner results.
     */
    private final static int REQ_CODE_SCAN = 32;

    /**
     * Team of the most recently tapped row, sent with the scanned tag in UpdateSensorTagOperation.
     */
    private String selectedTeamName = "";
    /**
     * Id of the tapped row's sensor when it already has an owner, otherwise null; a scanned tag
     * equal to it is not sent again.
     */
    private String currentlyAssignedTag = null;

    /**
     * We need to provide non-arg public constructor for android
     */
    public PlayerTagFragment2x() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before any view exists, so the success callback checks getView() and
        // skips binding when it is null.
        loadTagSensors();
    }

    private void loadTagSensors() {
        // Id 0 replaces any earlier load with that id; updateSensorTag later reaches this same
        // loader through getLoader(0) to reload the list.
        getLoaderManager().restartLoader(0, null,
                new DataLoadOperationCallBack<TagSensorDataTransferee>(getContext(), new SensorsModel.UserTagSensorsOperation()) {
                    @Override
                    public void onOperationSuccess(final TagSensorDataTransferee data) {
                        View view = getView();
                        if (view != null) {
                            Context context = view.getContext();
                            // The empty state is shown only when the user has no sensors and no
                            // team lacks either sensor type; the adapter is cleared so rows from
                            // an earlier load disappear.
                            if (data.getUserSensors().isEmpty() && data.getTeamNamesWithoutLocationBallSensor().isEmpty() &&
                                    data.getTeamNamesWithoutLocationPlayerSensor().isEmpty()) {
                                ViewUtils.changeVisibility(view, R.id.no_sensors_message_view, true);
                                ((RecyclerView) view.findViewById(R.id.tags_sensor_recycler_view)).setAdapter(null);
                            } else {
                                ViewUtils.changeVisibility(view, R.id.no_sensors_message_view, false);
                                // Every item view is built by initRepresentation, which also wires
                                // the row's click handling.
                                RepresentationAdapter<TagSensor> adapter = RepresentationAdapter.create(context,
                                        convertDataTransfereeIntoTagSensors(data),
                                        new RepresentationFactory<TagSensor>() {
                                            @Override
                                            protected Representation<TagSensor> createRepresentation(LayoutInflater inflater, ViewGroup parent) {
                                                return initRepresentation(inflater, parent);
                                            }
                                        });

                                RecyclerView tagSensorsRecycleView = (RecyclerView)view.findViewById(R.id.tags_sensor_recycler_view);
                                tagSensorsRecycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                tagSensorsRecycleView.setAdapter(adapter);
                            }
                        }
                        // Runs even when the view is gone, so a spinner never outlives the load.
                        stopLoadingIndicators();
                    }

                    @Override
                    public void onOperationFailed(Throwable exception) {
                        // Shows the failure to the user with this message and still stops both
                        // indicators.
                        ExceptionsHandler.handleUserAwareExceptionNew(PlayerTagFragment2x.this.getContext(), exception, "Can't load tag sensors");
                        stopLoadingIndicators();
                    }
                });
    }

    /**
     * Copies the user's sensors into a new list so the transferee's own list is not changed, then
     * appends one placeholder per team name: all player placeholders first, then all ball
     * placeholders.
     */
    private List<TagSensor> convertDataTransfereeIntoTagSensors(TagSensorDataTransferee data) {
        List<TagSensor> sensorsList = new ArrayList<>(data.getUserSensors());
        List<String> locationBallSensors = data.getTeamNamesWithoutLocationBallSensor();
        List<String> locationPlayerSensors = data.getTeamNamesWithoutLocationPlayerSensor();

        // placeholders for teams that have no sensor of the given type yet
        for (String teamName : locationPlayerSensors) {
            sensorsList.add(new TagSensor(teamName, LOCATION_PLAYER_SENSOR, true));
        }
        for (String teamName : locationBallSensors) {
            sensorsList.add(new TagSensor(teamName, LOCATION_BALL_SENSOR, true));
        }

        // Collections.sort is stable, so rows with the same team keep the append order: real
        // sensors, then player placeholder, then ball placeholder. Example: real [B player], no
        // player sensor [A], no ball sensor [A, B] gives [A player, A ball, B player, B ball].
        Collections.sort(sensorsList, new Comparator<TagSensor>() {
            @Override
            public int compare(TagSensor ts1, TagSensor ts2) {
                String team1 = ts1.getTeamName();
                String team2 = ts2.getTeamName();
                // Rows with a null team name sort before named ones; two null names compare equal.
                if (team1 == null) {
                    return team2 == null ? 0 : -1;
                } else if (team2 == null) {
                    return 1;
                }
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                if (team1.equals(team2)) {
                    return 0;
                } else {
                    return team1.compareTo(team2);
                }
            }
        });

        return sensorsList;
    }

    private void updateSensorTag(final String tag) {
        // Scanning the tag the tapped row already holds only shows an info message and sends no
        // request.
        if (!tag.equals(currentlyAssignedTag)) {
            LoadingIndicator.start(getView());
            // Id 1 keeps the update separate from the list load held under id 0.
            getLoaderManager().restartLoader(1, null,
                    new OneShotOperationCallBack<JsonObject>(this, new SensorsModel.UpdateSensorTagOperation(selectedTeamName, tag)) {
                        @Override
                        public void onOperationSuccess(JsonObject data) {
                            // The first indicator is stopped, then a new one is started for the
                            // reload that follows.
                            stopLoadingIndicators();
                            MessageManager.showSuccessfulInfoMessage(((AppCompatActivity)getActivity()), "Now sensor is assigned to you.");
                            LoadingIndicator.start(getView());
                            // Makes loader 0 load again; its callback stops the indicator started
                            // just above, and this relies on loader 0 having been started in
                            // onCreate.
                            getLoaderManager().getLoader(0).onContentChanged();
                        }

                        @Override
                        public void onOperationFailed(Throwable exception) {
                            ExceptionsHandler.handleUserAwareExceptionNew(PlayerTagFragment2x.this.getContext(), exception, "Can't update sensor tag");
                            stopLoadingIndicators();
                        }
                    });
        } else {
            MessageManager.showInfoMessage(((AppCompatActivity)getActivity()), "This sensor is already assigned to you.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, another request code or a missing result intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_SCAN && data != null) {
            // The scanned text arrives in the ARG_SCAN_TEXT extra.
            String tag = data.getStringExtra("ARG_SCAN_TEXT");
            Log.d(TAG, "new sensor tag: " + tag);
            updateSensorTag(tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, layout parameters on the layout's root element are not applied against
        // the container.
        return inflater.inflate(R.layout.fragment_settings_player_tags2x, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers the first load already started in onCreate; that load's callback stops it.
        LoadingIndicator.start(getView());
        initSwipeToRefreshLayout(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        TitleHelper.ensureTitle(this, R.string.textTagSensors);
    }

    /**
     * Builds the view holder for one row; display runs again whenever a recycled view gets a new
     * TagSensor.
     */
    private Representation<TagSensor> initRepresentation(LayoutInflater inflater, ViewGroup parent) {
        return new Representation<TagSensor>(R.layout.fragment_settings_player_tags_item_view2x, inflater, parent) {
            @Override
            protected void display(final TagSensor data) {
                // Ball sensors get the ball icon; every other type gets the active tag icon.
                boolean isItBallTab = data.getType().equals(LOCATION_BALL_SENSOR);
                ViewUtils.setImageDrawable(itemView, R.id.tag_sensor_icon, ContextCompat.getDrawable(itemView.getContext(), isItBallTab ? R.drawable.ball_tag_sensor : R.drawable.tag_sensor_active));
                ViewUtils.setText(itemView, R.id.tag_sensor_team, data.getTeamName());
                // Placeholder rows hide the activation icon and battery level, show the
                // not-assigned icon and a subtitle chosen by sensor type.
                if (data.isItEmptyObject()) {
                    ViewUtils.changeVisibility(itemView, R.id.tag_sensor_activated_icon, false);
                    ViewUtils.changeVisibility(itemView, R.id.tag_sensor_battery_level, false);
                    ViewUtils.setImageDrawable(itemView, R.id.tag_sensors_assignability_icon, ContextCompat.getDrawable(itemView.getContext(), R.drawable.tag_sensor_not_assigned));
                    ViewUtils.changeVisibility(itemView, R.id.tag_sensors_assignability_icon, true);
                    ViewUtils.setText(itemView, R.id.tag_sensor_note, isItBallTab ? getString(R.string.settings_ball_tag_sensor_subtitle_not_assigned) : getString(R.string.settings_tag_sensor_subtitle_not_assigned));
                } else {
                    // The id is parsed as an int and shown as the note once the sensor has health
                    // data.
                    int sn = Integer.parseInt(data.getId());
                    boolean isInSession = data.isInSession();
                    TagSensor.TagSensorHealth sensorHealth = data.getSensorHealth();
                    // Health data present counts as synchronized: the activated icon and battery
                    // show, and the assignability icon hides; with no health data it is the other
                    // way round.
                    boolean isSynchronized = (sensorHealth != null);
                    ViewUtils.changeVisibility(itemView, R.id.tag_sensor_activated_icon, isSynchronized);
                    ViewUtils.changeVisibility(itemView, R.id.tag_sensors_assignability_icon, !isSynchronized);
                    ViewUtils.setImageDrawable(itemView, R.id.tag_sensors_assignability_icon, ContextCompat.getDrawable(itemView.getContext(), R.drawable.tag_sensor_assigned));
                    ViewUtils.changeVisibility(itemView, R.id.tag_sensor_battery_level, isSynchronized);
                    // The battery percentage fills the pattern string, for example a pct of 80 is
                    // passed as the pattern's argument.
                    ViewUtils.setText(itemView, R.id.tag_sensor_battery_level, isSynchronized ? getString(R.string.settings_individual_sensor_battery_pattern, sensorHealth.getLastBatteryLevel().getPct()) : "");
                    ViewUtils.setText(itemView, R.id.tag_sensor_note, isSynchronized ? String.valueOf(sn) : isItBallTab ? getString(R.string.settings_ball_tag_sensor_subtitle_assigned) : getString(R.string.settings_tag_sensor_subtitle_assigned));
                    // The in-session flag is only logged and does not change the row.
                    Log.d(TAG, "isSensorOnSession = " + isInSession);
                }

                // Only player location sensors, placeholders included, can be tapped to start a
                // scan.
                if (data.getType() == LOCATION_PLAYER_SENSOR) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedTeamName = data.getTeamName();
                            // Placeholders and unowned sensors give null, so any scanned tag is
                            // sent for them.
                            currentlyAssignedTag = data.getType() == LOCATION_PLAYER_SENSOR && data.getAssigned() != null ?
                                    data.getId() : null;
                            // The scanner opens only after camera permission is granted; starting
                            // it from the fragment returns its result to this fragment's
                            // onActivityResult.
                            PermissionsRequester.requestPermissions(getActivity(), new PermissionsRequester.OnRequestListener() {
                                @Override
                                public void onSuccess() {
                                    Intent scanIntent = new Intent(getContext(), ScannerActivity.class);
                                    startActivityForResult(scanIntent, REQ_CODE_SCAN);
                                }
                            }, Manifest.permission.CAMERA);
                        }
                    });
                } else {
                    // Rows are recycled, so the listener is cleared; a ball row reusing a player
                    // row's view would otherwise keep that row's click handler.
                    itemView.setOnClickListener(null);
                }
            }
        };
    }

    private void initSwipeToRefreshLayout(View root) {
        final SwipeRefreshLayout tagsRefreshLay = (SwipeRefreshLayout) root.findViewById(R.id.tag_sensor_refresh_layout);

        // The progress arrow alternates between the app color and white.
        tagsRefreshLay.setColorSchemeResources(
                R.color.statistics_swipe_to_refresh_progress_color, android.R.color.white,
                R.color.statistics_swipe_to_refresh_progress_color, android.R.color.white);
        tagsRefreshLay.setProgressBackgroundColorSchemeResource(android.R.color.white);

        tagsRefreshLay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadTagSensors restarts loader 0, and either of its callbacks turns this spinner
                // off through stopRefreshing.
                tagsRefreshLay.setRefreshing(true);
                loadTagSensors();
            }
        });
    }

    /**
     * Called on every outcome so neither indicator is left running.
     */
    private void stopLoadingIndicators() {
        stopRefreshing();
        LoadingIndicator.stop(getView());
    }

    private void stopRefreshing() {
        View view = getView();
        // Callbacks may arrive after the view is destroyed, so nothing is touched when there is no
        // view.
        if (view != null) {
            SwipeRefreshLayout tagsRefreshLay =
                    (SwipeRefreshLayout) view.findViewById(R.id.tag_sensor_refresh_layout);
            tagsRefreshLay.setRefreshing(false);
        }
    }
}

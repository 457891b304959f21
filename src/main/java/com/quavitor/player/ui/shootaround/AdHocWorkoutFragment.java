/*
 * Shows the results of one ad hoc workout, fetched from the server by the ID in the fragment's
 * arguments. onViewCreated queues a Volley request and starts a loading indicator. On success the
 * JSON is parsed into AdHockWorkoutData, which fills the field-goal, free-throw and three-point
 * labels and bars, the shot chart and the zone map, and a radio group switches between the two
 * charts. Separately, the line type of the first managed team is loaded so that both charts get
 * matching court settings.
 */
package com.quavitor.player.ui.shootaround;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.utils.ShotChartCourtSettingsFactory;
import com.quavitor.player.utils.ZoneMapCourtSettingsFactory;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

public class AdHocWorkoutFragment extends STBaseFragment {

    private static final String TAG = AdHocWorkoutFragment.class.getName();

    private static final String KEY_WORKOUT_ID = "key_workout_id";

    /**
     * These views are bound in onViewCreated and used both by the response callback and by
     * setLineType.
     */
    private ZoneMapView zoneMapView;
    private ShotChartView shotChartView;
    private ImageView shotChartBackgroundView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_hoc_workout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        zoneMapView = (ZoneMapView) view.findViewById(R.id.zone_map);
        shotChartView = (ShotChartView) view.findViewById(R.id.shot_chart);
        shotChartBackgroundView = (ImageView) view.findViewById(R.id.shot_chart_image_view);
        shotChartView.setChartSize(14760);

        // The workout ID is read from the key that createArgumentsForLocalWorkout writes.
        AdHockDetailsRequest request = new AdHockDetailsRequest(getActivity(), App.get(), getArguments().getString(KEY_WORKOUT_ID), new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                Log.d(TAG, response.toString());
                // The indicator is stopped before the view check, so it is cleared even if the
                // screen is already gone.
                stopLoadingIndicator();
                AdHockWorkoutData workoutData = GsonHolder.getGSONInstance().fromJson(response, AdHockWorkoutData.class);

                View contentView = getView();
                // The response can arrive after the view has been destroyed; in that case nothing
                // is drawn.
                if (contentView == null) {
                    return;
                }

                TextView fgLabel = (TextView) contentView.findViewById(R.id.fg_label);
                // Each stat is shown as makes over attempts, and the bars below take the
                // whole-number percentages from AdHockWorkoutData.
                fgLabel.setText(getString(R.string.div_num, workoutData.getFieldgoalMakes(), workoutData.getFieldgoalAttempts()));

                TextView ftLabel = (TextView) contentView.findViewById(R.id.ft_label);
                ftLabel.setText(getString(R.string.div_num, workoutData.getFreethrowMakes(), workoutData.getFreethrowAttempts()));

                TextView threePtLabel = (TextView) contentView.findViewById(R.id.three_pt_label);
                threePtLabel.setText(getString(R.string.div_num, workoutData.getThreeptMakes(), workoutData.getThreeptAttempts()));

                STProgressView fgProgress = (STProgressView) contentView.findViewById(R.id.fg_progress);
                fgProgress.setProgress(workoutData.getFGPercent());

                STProgressView ftProgress = (STProgressView) contentView.findViewById(R.id.ft_progress);
                ftProgress.setProgress(workoutData.getFTPercent());

                STProgressView threePtProgress = (STProgressView) contentView.findViewById(R.id.three_pt_progress);
                threePtProgress.setProgress(workoutData.get3PtPercent());

                RadioGroup allShotsRadio = (RadioGroup) contentView.findViewById(R.id.overall_charts_radio);
                allShotsRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The zone map radio button shows the zone map; any other checked ID shows
                        // the shot chart. INVISIBLE keeps the hidden chart's space in the layout.
                        if (checkedId == R.id.zone_map_radio_btn) {
                            zoneMapView.setVisibility(View.VISIBLE);
                            shotChartView.setVisibility(View.INVISIBLE);
                        } else {
                            shotChartView.setVisibility(View.VISIBLE);
                            zoneMapView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                ((TextView) contentView.findViewById(R.id.zone_map_points)).setText(getString(R.string.zone_map_points_label, 0, 0));

                ShotChartView shotChartView = (ShotChartView) contentView.findViewById(R.id.shot_chart);
                List<ShotChartView.Shot> shots = new ArrayList<>();

                for (ShotLocationTrackingData shotLocationData : workoutData.getShotLocationTracking()) {
                    // Tracked coordinates are divided by ten and rounded to the nearest whole
                    // number, so x = 1234 becomes 123 and x = 1235 becomes 124.
                    shots.add(new ShotChartView.Shot(Math.round(shotLocationData.x / 10f), Math.round((shotLocationData.y / 10f)), shotLocationData.isMake, shotLocationData.shotLocation));
                }

                shotChartView.setShots(shots);

                // The zone map and the points label both use the same shot list as the chart, so
                // the label reads total makes over shot count.
                zoneMapView.displayShotsData(shots);
                ((TextView) contentView.findViewById(R.id.zone_map_points)).setText(getString(R.string.zone_map_points_label, ShotChartView.Shot.getTotalMakes(shots), shots.size()));
            }
        }, new HttpRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMessage errorMessage) {
                stopLoadingIndicator();
                if (getView() != null) {
                    alert(errorMessage, getView());
                }
            }
        });

        // The request is queued before the indicator starts, and both callbacks stop the
        // indicator.
        App.get().queue().add(request);

        startLoadingIndicator();

        initLineType();
    }

    private void initLineType() {
        final SessionRepository sessionRepository = SessionRepository.getInstance();
        final List<ManagedTeam> managedTeams = sessionRepository.getManagedTeams();
        // With no managed teams, or when the team load fails, the charts keep their default court
        // settings.
        if (managedTeams != null && managedTeams.size() > 0) {
            // Only the first managed team is used to pick the line type.
            sessionRepository.loadTeamById(String.valueOf(managedTeams.get(0).getTeamId()), new SessionRepository.Callback() {
                @Override
                public void onSuccess(TeamInfo result) {
                    final String lineType = result.getLineType();
                    AdHocWorkoutFragment.this.setLineType(lineType);
                }

                @Override
                public void onFailure(final String message) {
                }
            });
        }
    }

    private void setLineType(final String lineType) {
        ZoneMapView.CourtSettings zoneMapCourtSettings = new ZoneMapCourtSettingsFactory().getCourtSettings(lineType);
        // Each factory may return null for a line type, and the matching view is then left
        // unchanged.
        if (zoneMapCourtSettings != null) {
            zoneMapView.setCourtSettings(zoneMapCourtSettings);
        }

        ShotChartView.CourtSettings shotChartCourtSettings = new ShotChartCourtSettingsFactory().getCourtSettings(lineType);
        if (shotChartCourtSettings != null) {
            // Only the background drawable is applied to the shot chart; the chart view itself is
            // not given the settings.
            shotChartBackgroundView.setImageResource(shotChartCourtSettings.getCourtDrawableId());
        }
    }

    /**
     * Builds the arguments onViewCreated expects; without them, reading the workout ID fails.
     */
    public static Bundle createArgumentsForLocalWorkout(String id) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_WORKOUT_ID, id);
        return arguments;
    }
}

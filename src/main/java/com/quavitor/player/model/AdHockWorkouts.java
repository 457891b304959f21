/*
 * Fetches one workout's details from the team API on a background thread and turns them into an
 * AdHockWorkoutResults. getResults downloads the JSON, parses it with the shared Gson instance
 * into a WorkoutResultsSummary, scales each tracked shot's coordinates down for ShotChartView, and
 * copies the summary's totals across. GetAdHockWorkoutResults wraps that call as a ModelOperation
 * and turns every checked failure into one ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.WorkoutResultsSummary;
import com.quavitor.player.ui.shootaround.ShotLocationTrackingData;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdHockWorkouts {
    // invoked on background thread
    static AdHockWorkoutResults getResults(
            String workoutID
    ) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
        // The workout ID replaces the %1$s placeholder in the path, so ID "abc" requests
        // "v2/workout/details/abc/".
        JsonElement resultsJSON = Lookup.getInstance().lookup(Backend.class).
                getTeamAPIJSONNew(AdHockWorkouts.class, "v2/workout/details/%1$s/", workoutID);

        WorkoutResultsSummary summary = GsonHolder.getGSONInstance()
                .fromJson(resultsJSON, WorkoutResultsSummary.class);

        List<ShotChartView.Shot> shots = new ArrayList<>();
        // The chart gets one Shot per tracked entry, in the order the server returned them.
        for (ShotLocationTrackingData shotData: summary.getShotLocationTracking()) {
            // Divides by 10 and rounds to the nearest int to get chart coordinates; for example
            // x=347 gives 34.7, which becomes 35, and x=345 gives 34.5, which rounds up to 35.
            shots.add(new ShotChartView.Shot(
                    Math.round(shotData.x / 10.0F),
                    Math.round(shotData.y / 10.0F),
                    shotData.isMake,
                    shotData.shotLocation
            ));
        }

        return new AdHockWorkoutResults(
                summary.getFieldgoalMakes(),
                summary.getFieldgoalAttempts(),
                summary.getThreeptMakes(),
                summary.getThreeptAttempts(),
                summary.getFreethrowMakes(),
                summary.getFreethrowAttempts(),
                summary.getCourtTime(),
                shots
        );
    }

    public static class GetAdHockWorkoutResults implements ModelOperation<AdHockWorkoutResults> {
        private final String workoutID;

        public GetAdHockWorkoutResults(String workoutID) {
            this.workoutID = workoutID;
        }

        @Override
        public AdHockWorkoutResults perform(Context context) throws ModelOperationException {
            try {
                return getResults(workoutID);
            } catch (ServerResponseParseException | Backend.ErrorFromServer | IOException | UserNotAuthorizedException | MissingPreviousAuthorizationException e) {
                // The five checked types are collapsed into one wrapper, so loader code only has
                // to handle ModelOperationException and can read the cause.
                throw new ModelOperationException(e);
            }
        }
    }
}

/*
 * Adds the tracked shot locations to the workout summary and works out whole-number shooting
 * percentages from it.
 */
package com.quavitor.player.ui.shootaround;

import com.quavitor.player.obj.WorkoutResultsSummary;

import java.util.List;

class AdHockWorkoutData extends WorkoutResultsSummary {
    private List<ShotLocationTrackingData> shotLocationTracking;

    @Override
    public List<ShotLocationTrackingData> getShotLocationTracking() {
        return shotLocationTracking;
    }

    int getFGPercent() {
        return getPercent(getFieldgoalMakes(), getFieldgoalAttempts());
    }

    int getFTPercent() {
        return getPercent(getFreethrowMakes(), getFreethrowAttempts());
    }

    int get3PtPercent() {
        return getPercent(getThreeptMakes(), getThreeptAttempts());
    }

    /**
     * Uses integer division, so 7 makes in 9 attempts gives 700 / 9 = 77. Zero attempts return 0
     * rather than dividing by zero.
     */
    static int getPercent(int makes, int attempts) {
        if (attempts != 0) {
            return Math.round((makes * 100) / attempts);
        } else {
            return 0;
        }
    }
}

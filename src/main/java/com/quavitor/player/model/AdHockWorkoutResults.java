/*
 * Immutable snapshot of one workout's results: made and attempted field goals, threes and free
 * throws, court time in seconds, and the shots for the shot chart.
 */
package com.quavitor.player.model;

import com.quavitor.player.common.widgets.ShotChartView;

import java.util.List;

public class AdHockWorkoutResults {
    public final int fgMakes;
    public final int fgAttempts;
    public final int fg3Makes;
    public final int fg3Attempts;
    public final int ftMakes;
    public final int ftAttempts;
    public final int courtSecs;

    /**
     * The list reference is stored as passed, without a copy, so a caller that later changes that
     * list also changes this result.
     */
    public final List<ShotChartView.Shot> shots;

    public AdHockWorkoutResults(
            int fgMakes, int fgAttempts, int fg3Makes, int fg3Attempts,
            int ftMakes, int ftAttempts, int courtSecs,
            List<ShotChartView.Shot> shots
    ) {
        this.fgMakes = fgMakes;
        this.fgAttempts = fgAttempts;
        this.fg3Makes = fg3Makes;
        this.fg3Attempts = fg3Attempts;
        this.ftMakes = ftMakes;
        this.ftAttempts = ftAttempts;
        this.courtSecs = courtSecs;
        this.shots = shots;
    }
}

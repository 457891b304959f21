/*
 * Holds a shoot-around's made and attempted shot totals and its court time in seconds. From these
 * it derives a shooting percentage and a whole-minute court time.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.concurrent.TimeUnit;

public class PlayerShootAroundResult {

    private int totalMakes;
    private int totalAttempts;
    private int courtTime;

    /**
     * The no-arg constructor leaves all three counts at 0.
     */
    public PlayerShootAroundResult(){}

    public PlayerShootAroundResult(int totalMakes, int totalAttempts, int courtTime) {
        this.totalMakes = totalMakes;
        this.totalAttempts = totalAttempts;
        this.courtTime = courtTime;
    }

    public int getTotalMakes() {
        return totalMakes;
    }

    public int getTotalAttempts() {
        return totalAttempts;
    }

    /**
     * The percentage comes from QuaviTorCalculator using the made and attempted totals.
     */
    public float getUserEffectiviness() {
        return QuaviTorCalculator.calculateShotsPrc(getTotalMakes(), getTotalAttempts());
    }

    public int getCourtTimeInSeconds() {
        return courtTime;
    }

    /**
     * TimeUnit conversion truncates toward zero, so 119 seconds gives 1 minute and 59 seconds
     * gives 0.
     */
    public long getTotalCourtTimeInMinutes() {
        return TimeUnit.SECONDS.toMinutes(getCourtTimeInSeconds());
    }

    @Override
    public String toString() {
        // The totalCourtTime label prints the raw seconds count held in courtTime.
        return "PlayerShootAroundResult{" +
                "totalMakes=" + totalMakes +
                ", totalAttempts=" + totalAttempts +
                ", totalCourtTime=" + courtTime +
                '}';
    }
}

package com.quavitor.player.model.objects;

import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.concurrent.TimeUnit;

/**
 * Holds one player's totals for a single workout. The no-arg constructor leaves every int at 0 and
 * every String null.
 */
public class PlayerWorkoutResult {

    private int playerAttempts;
    private int playerMakes;
    private int playerWorkoutPoints;
    private int workoutDuration;
    private int workoutDefinitionID;
    private int workoutIDFromDatabase;
    private String drillDefinitionID;
    private String workoutName;
    private String workoutSystemID;

    /**
     * The parameter order differs from the field order: workoutSystemID comes before
     * drillDefinitionID and workoutName. All three are Strings, so swapped arguments still
     * compile.
     */
    public PlayerWorkoutResult(int playerAttempts, int playerMakes, int playerWorkoutPoints,
                               int workoutDuration, int workoutDefinitionID, int workoutIDFromDatabase,
                               String workoutSystemID, String drillDefinitionID, String workoutName) {
        this.playerMakes = playerMakes;
        this.workoutName = workoutName;
        this.playerAttempts = playerAttempts;
        this.workoutSystemID = workoutSystemID;
        this.workoutDuration = workoutDuration;
        this.drillDefinitionID = drillDefinitionID;
        this.workoutDefinitionID = workoutDefinitionID;
        this.playerWorkoutPoints = playerWorkoutPoints;
        this.workoutIDFromDatabase = workoutIDFromDatabase;
    }

    public PlayerWorkoutResult() {
    }

    /**
     * Get number of shot attempted by user
     * @return user attempts
     */
    public int getPlayerAttempts() {
        return playerAttempts;
    }

    /**
     * Get number of players shot makes
     * @return players makes
     */
    public int getPlayerMakes() {
        return playerMakes;
    }

    /**
     * Get player shooting efficiency in %
     * @return shooting eff in %
     */
    public float getUserEffectivenessInPercentage() {
        // Makes are passed first and attempts second. What zero attempts yields is decided by
        // QuaviTorCalculator.
        return QuaviTorCalculator.calculateShotsPrc(getPlayerMakes(), getPlayerAttempts());
    }

    /**
     * Return workout name
     * @return workout name
     */
    public String getWorkoutName() {
        return workoutName;
    }

    /**
     * Get number of points player scored for given workout
     * @return number of points
     */
    public int getPlayerWorkoutPoints() {
        return playerWorkoutPoints;
    }

    /**
     * Get workout id from database
     * @return workout id from database
     */
    public int getWorkoutIDFromDatabase() {
        return workoutIDFromDatabase;
    }

    /**
     * Get workout system ID
     * @return workout system id
     */
    public String getWorkoutSystemID() {
        return workoutSystemID;
    }

    /**
     * Get workout duration in seconds
     * @return workout duration in seconds
     */
    public int getWorkoutDuration() {
        return workoutDuration;
    }

    /**
     * Get workout duration in minutes
     * @return workout duration in minutes
     */
    public long getWorkoutDurationInMinutes() {
        // TimeUnit conversion truncates toward zero, so 119 seconds gives 1 minute and 59 seconds
        // gives 0.
        return TimeUnit.SECONDS.toMinutes(getWorkoutDuration());
    }

    /**
     * Get workout definition ID
     * @return workout definition id
     */
    public int getWorkoutDefinitionID() {
        return workoutDefinitionID;
    }

    /**
     * Get drill definition id from workout
     * @return drill definition id
     */
    public String getDrillDefinitionID() {
        return drillDefinitionID;
    }

    @Override
    public String toString() {
        return "PlayerWorkoutResult{" +
                "playerAttempts=" + playerAttempts +
                ", playerMakes=" + playerMakes +
                ", playerWorkoutPoints=" + playerWorkoutPoints +
                ", workoutDuration=" + workoutDuration +
                ", workoutDefinitionID=" + workoutDefinitionID +
                ", drillDefinitionID='" + drillDefinitionID + '\'' +
                ", workoutName='" + workoutName + '\'' +
                '}';
    }
}

/*
 * Holds basketball box-score counts for a player or team, read from JSON keys such as "PTS" or
 * "FGA3": points, rebounds, assists, steals, turnovers, distance, and made and attempted field
 * goals, threes and free throws. It also carries derived percentages and externally set ranks.
 * Counts can be summed with increaseAllValuesBy and then divided with makeAveragesBy, turning
 * totals into averages rounded to one decimal. The percentage fields are computed only by the full
 * constructor and by setStateToInitializedAndUpdatePercentageValues, so that method must run after
 * counts are filled, summed or averaged for the percentage getters to match them.
 */
package com.quavitor.player.model.objects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class PlayerStats {

    /**
     * Tracks whether the percentages have been computed from the counts; instances made through
     * the no-arg constructor start as NOT_INITIALIZED.
     */
    private enum InitializationState {
        INITIALIZED,
        NOT_INITIALIZED
    }

    @SerializedName("STL") private float steel;
    @SerializedName("PTS") private float points;
    @SerializedName("AST") private float assist;
    @SerializedName("REB") private float rebound;
    @SerializedName("TO") private float turnOver;
    @SerializedName("DIST") private float distance;
    @SerializedName("FG") private float fieldGoal;
    @SerializedName("FG3") private float fieldGoal3;
    @SerializedName("FT") private float freeThrows;
    @SerializedName("DEFENSIVE_REB") private float defensiveReb;
    @SerializedName("OFFENSIVE_REB") private float offensiveReb;
    @SerializedName("FGA") private float fieldGoalAttempt;
    @SerializedName("FGA3") private float fieldGoalAttempt3;
    @SerializedName("FTA") private float freeThrowAttempts;

    /**
     * These have no SerializedName and are written by updatePercentageValues; on a no-arg instance
     * they stay 0 until that method runs.
     */
    private float fieldGoalPercentage;
    private float threeFieldGoalPercentage;
    private float freeThrowsPercentage;
    private float twoFieldGoalPercentage;

    /**
     * Ranks are never computed in this class; they hold whatever the setters last stored, and 0
     * when never set.
     */
    private int freeThrowRank;
    private int twoFieldGoalRank;
    private int threeFieldGoalRank;

    private InitializationState initializationState;

    public PlayerStats() {
        initializationState = InitializationState.NOT_INITIALIZED;
    }

    public PlayerStats(float rebound,
                       float defensiveReb,
                       float offensiveReb,
                       float fieldGoal,
                       float fieldGoal3,
                       float fieldGoalAttempt,
                       float fieldGoalAttempt3,
                       float turnOver,
                       float points,
                       float distance,
                       float steel,
                       float assist,
                       float freeThrows,
                       float freeThrowAttempts) {
        this.steel = steel;
        this.points = points;
        this.assist = assist;
        this.rebound = rebound;
        this.turnOver = turnOver;
        this.distance = distance;
        this.fieldGoal = fieldGoal;
        this.fieldGoal3 = fieldGoal3;
        this.freeThrows = freeThrows;
        this.defensiveReb = defensiveReb;
        this.offensiveReb = offensiveReb;
        this.fieldGoalAttempt = fieldGoalAttempt;
        this.fieldGoalAttempt3 = fieldGoalAttempt3;
        this.freeThrowAttempts = freeThrowAttempts;
        initializationState = InitializationState.INITIALIZED;
        // Percentages are computed right after the counts are assigned, so an instance built this
        // way is INITIALIZED with percentages matching its counts.
        updatePercentageValues();
    }

    public void setFreeThrowRank(int freeThrowRank) {
        this.freeThrowRank = freeThrowRank;
    }

    public void setTwoFieldGoalRank(int twoFieldGoalRank) {
        this.twoFieldGoalRank = twoFieldGoalRank;
    }

    public void setThreeFieldGoalRank(int threeFieldGoalRank) {
        this.threeFieldGoalRank = threeFieldGoalRank;
    }

    /**
     * Call this after the counts change, whether through JSON filling, increaseAllValuesBy or
     * makeAveragesBy, to recompute all four percentages and mark the object initialized. Repeated
     * calls simply recompute.
     */
    public void setStateToInitializedAndUpdatePercentageValues() {
        initializationState = InitializationState.INITIALIZED;
        updatePercentageValues();
    }

    public float getRebound() {
        return rebound;
    }

    public float getDefensiveReb() {
        return defensiveReb;
    }

    public float getOffensiveReb() {
        return offensiveReb;
    }

    public float getFieldGoal() {
        return fieldGoal;
    }

    public float getFieldGoal3() {
        return fieldGoal3;
    }

    public float getFieldGoalAttempt() {
        return fieldGoalAttempt;
    }

    public float getFieldGoalAttempt3() {
        return fieldGoalAttempt3;
    }

    public float getFreeThrows() {
        return freeThrows;
    }

    public float getFreeThrowAttempts() {
        return freeThrowAttempts;
    }

    /**
     * Two-point makes are all field goals minus threes, e.g. 10 made with 4 threes gives 6;
     * getTwoFieldGoalAttempt does the same with attempts.
     */
    public float getTwoFieldGoal() {
        return fieldGoal - fieldGoal3;
    }

    public float getTwoFieldGoalAttempt() {
        return fieldGoalAttempt - fieldGoalAttempt3;
    }

    /**
     * Makes and attempts add free throws to field goals, so 6 of 12 field goals plus 3 of 4 free
     * throws give 9 of 16.
     */
    public float getTotalMakes() {
        return fieldGoal + freeThrows;
    }

    public float getTotalAttempts() {
        return fieldGoalAttempt + freeThrowAttempts;
    }

    public float getFieldGoalPercentage() {
        return fieldGoalPercentage;
    }

    public float getThreeFieldGoalPercentage() {
        return threeFieldGoalPercentage;
    }

    public float getFreeThrowsPercentage() {
        return freeThrowsPercentage;
    }

    public float getTwoFieldGoalPercentage() {
        return twoFieldGoalPercentage;
    }

    public float getTurnOver() {
        return turnOver;
    }

    public float getPoints() {
        return points;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Divides distance by 100,000, multiplies by 0.621371 and rounds half-up to one decimal, e.g.
     * 500,000 gives 3.106855, returned as 3.1.
     */
    public float getDistanceInMiles() {
        return roundByDecimalPlace(distance / (1000.0f * 100.0f) * 0.621371f, 1);
    }

    public float getSteel() {
        return steel;
    }

    public float getAssist() {
        return assist;
    }

    /**
     * Unlike getFieldGoalPercentage, this is computed on each call from the current counts and
     * rounded to a whole number. For example 7 made of 15 attempts is 46.67, which rounds to 47;
     * no attempts gives 0.
     */
    public float getUserEffectivenessInPercentage() {
        float madeShots = getFieldGoal();
        float totalShots = getFieldGoalAttempt();

        return (totalShots > 0) ? Math.round((madeShots * 1.0f / totalShots) * 100.0f) : 0;
    }

    public int getTwoFieldGoalRank() {
        return twoFieldGoalRank;
    }

    public int getThreeFieldGoalRank() {
        return threeFieldGoalRank;
    }

    public int getFreeThrowRank() {
        return freeThrowRank;
    }

    /**
     * Adds each argument onto the matching count so totals can be built across several games;
     * percentages are not refreshed here. Parameters follow the full constructor's order, not the
     * field order.
     */
    public void increaseAllValuesBy(float rebound,
                                    float defensiveReb,
                                    float offensiveReb,
                                    float fieldGoal,
                                    float fieldGoal3,
                                    float fieldGoalAttempt,
                                    float fieldGoalAttempt3,
                                    float turnOver,
                                    float points,
                                    float distance,
                                    float steel,
                                    float assist,
                                    float freeThrows,
                                    float freeThrowAttempts) {
        this.steel += steel;
        this.points += points;
        this.assist += assist;
        this.rebound += rebound;
        this.turnOver += turnOver;
        this.distance += distance;
        this.fieldGoal += fieldGoal;
        this.fieldGoal3 += fieldGoal3;
        this.freeThrows += freeThrows;
        this.defensiveReb += defensiveReb;
        this.offensiveReb += offensiveReb;
        this.fieldGoalAttempt += fieldGoalAttempt;
        this.fieldGoalAttempt3 += fieldGoalAttempt3;
        this.freeThrowAttempts += freeThrowAttempts;
    }

    // Divides every value by the first divisor, then by the second.
    public void makeAveragesBy(float firstAverage, float secondAverage) {
        // Rounding to one decimal happens after each division, e.g. points of 30 with divisors 3
        // and 4 become 10.0 and then 2.5.
        calculateAverages(firstAverage);
        calculateAverages(secondAverage);
    }

    public void makeAveragesBy(float average) {
        calculateAverages(average);
    }

    public boolean isInitialized() {
        // Each constructor sets initializationState, and equals on enum constants gives the same
        // result as identity comparison.
        return initializationState.equals(InitializationState.INITIALIZED);
    }

    private void updatePercentageValues() {
        // calculatePercentageSafety keeps fractional percentages, e.g. 5 of 8 is 62.5, while the
        // two-point value below is rounded to a whole number. With 5 of 8 field goals including 2
        // of 3 threes, two-pointers are 3 of 5, giving 60.
        fieldGoalPercentage = calculatePercentageSafety(fieldGoal, fieldGoalAttempt);
        freeThrowsPercentage = calculatePercentageSafety(freeThrows, freeThrowAttempts);
        threeFieldGoalPercentage = calculatePercentageSafety(fieldGoal3, fieldGoalAttempt3);
        twoFieldGoalPercentage = ((fieldGoalAttempt - fieldGoalAttempt3) > 0)
                ? Math.round(((fieldGoal - fieldGoal3) / (fieldGoalAttempt - fieldGoalAttempt3)) * 100.0f) : 0;
    }

    /**
     * A 0/0 division yields NaN, which is returned as 0 so an empty stat line shows 0 percent.
     */
    private float calculatePercentageSafety(float numerator, float denominator) {
        float percentage = (numerator / denominator) * 100.0f;
        return (Float.isNaN(percentage)) ? 0.0f : percentage;
    }

    /**
     * Divides every count by the same divisor and rounds each to one decimal, leaving percentages
     * and ranks untouched. A divisor of 0 makes the quotient infinite or NaN, whose text
     * BigDecimal rejects with NumberFormatException.
     */
    private void calculateAverages(float average) {
        steel = roundByDecimalPlace(steel / average, 1);
        assist = roundByDecimalPlace(assist / average, 1);
        points = roundByDecimalPlace(points / average, 1);
        rebound = roundByDecimalPlace(rebound / average, 1);
        turnOver = roundByDecimalPlace(turnOver / average, 1);
        distance = roundByDecimalPlace(distance / average, 1);
        fieldGoal = roundByDecimalPlace(fieldGoal / average, 1);
        fieldGoal3 = roundByDecimalPlace(fieldGoal3 / average, 1);
        freeThrows = roundByDecimalPlace(freeThrows / average, 1);
        defensiveReb = roundByDecimalPlace(defensiveReb / average, 1);
        offensiveReb = roundByDecimalPlace(offensiveReb / average, 1);
        fieldGoalAttempt = roundByDecimalPlace(fieldGoalAttempt / average, 1);
        fieldGoalAttempt3 = roundByDecimalPlace(fieldGoalAttempt3 / average, 1);
        freeThrowAttempts = roundByDecimalPlace(freeThrowAttempts / average, 1);
    }

    private float roundByDecimalPlace(float value,
                                      int decimalPlace) {
        // Building from Float.toString rounds the shown decimal rather than the binary value, so
        // 0.35f becomes 0.4 with half-up instead of the 0.3 its exact binary value 0.34999999…
        // would give.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    @Override
    public String toString() {
        // Only the counts are printed; percentages, ranks and the initialization state are left
        // out.
        return "PlayerStats{" +
                "rebound=" + rebound +
                ", defensiveReb=" + defensiveReb +
                ", offensiveReb=" + offensiveReb +
                ", fieldGoal=" + fieldGoal +
                ", fieldGoal3=" + fieldGoal3 +
                ", fieldGoalAttempt=" + fieldGoalAttempt +
                ", fieldGoalAttempt3=" + fieldGoalAttempt3 +
                ", turnOver=" + turnOver +
                ", points=" + points +
                ", distance=" + distance +
                ", steel=" + steel +
                ", assist=" + assist +
                '}';
    }
}

/*
 * Holds one player's average stats next to team average stats and team info for a side-by-side
 * comparison. Values are set only through the constructor and read back through getters.
 */
package com.quavitor.player.model.objects;

public class CompareData {

    private TeamInfo teamInfo;
    private PlayerStats playerAverageStatistic;
    private PlayerStats teamAverageStatistic;

    /**
     * The no-arg constructor leaves every field null, so isAveragesAvailable returns false for
     * such an instance.
     */
    public CompareData() {}

    public CompareData(PlayerStats playerAverageStatistic, PlayerStats teamAverageStatistic, TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
        this.playerAverageStatistic = playerAverageStatistic;
        this.teamAverageStatistic = teamAverageStatistic;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public PlayerStats getPlayerAverageStatistic() {
        return playerAverageStatistic;
    }

    public PlayerStats getTeamAverageStatistic() {
        return teamAverageStatistic;
    }

    /**
     * True only when both averages are present; teamInfo is not checked here, so it may still be
     * null.
     */
    public boolean isAveragesAvailable() {
        return (playerAverageStatistic != null)
                && (teamAverageStatistic != null);
    }

    @Override
    public String toString() {
        return "CompareData{" +
                "teamInfo=" + teamInfo +
                ", playerAverageStatistic=" + playerAverageStatistic +
                ", teamAverageStatistic=" + teamAverageStatistic +
                '}';
    }
}

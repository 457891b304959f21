/*
 * Holder for a team's game statistics: the game count, the selected team id and the overall game
 * figures, set once inside the package and read through getters.
 */
package com.quavitor.player.model;

import com.quavitor.player.obj.GamesOverall;

@SuppressWarnings("WeakerAccess")
public class StatisticGamesMain {

    private int gamesCount;

    private GamesOverall gamesOverall;

    private long selectedTeamId;

    StatisticGamesMain(int gamesCount, long selectedTeamId, GamesOverall gamesOverall) {
        this.gamesCount = gamesCount;
        this.gamesOverall = gamesOverall;
        this.selectedTeamId = selectedTeamId;
    }

    public int getGamesCount() {
        return gamesCount;
    }

    public long getSelectedTeamId() {
        return selectedTeamId;
    }

    public GamesOverall getGamesOverall() {
        return gamesOverall;
    }

    /**
     * True only when the overall figures exist and also report themselves available; a null
     * gamesOverall gives false.
     */
    public boolean isStatisticsAvailable() {
        return gamesOverall != null && gamesOverall.isStatisticAvailable();
    }

    @Override
    public String toString() {
        return "StatisticGamesMain{" +
                "gamesCount=" + gamesCount +
                ", selectedTeamId=" + selectedTeamId +
                ", gamesOverall=" + gamesOverall +
                '}';
    }
}

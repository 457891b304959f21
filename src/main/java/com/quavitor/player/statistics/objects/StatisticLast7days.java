/*
 * Holds one player's last-seven-days statistics, including the last workout, game stats, a player
 * statistic, overall practice stats and a flag for whether weekly data exists. All five values are
 * fixed by the constructor, and the getters return them as stored, since no method here changes a
 * field afterwards.
 */
package com.quavitor.player.statistics.objects;

import com.quavitor.player.model.AllTeamsModel;
import com.quavitor.player.model.LastWorkout;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.obj.StatsData;

import java.util.List;

public class StatisticLast7days {
    private LastWorkout lastWorkout;
    private PlayerStats playerGamesStats;
    private PlayerStatistic playerStatistic;
    private StatsData.CommonStats practicesOverall;
    /**
     * Comes straight from the caller; this class never derives it from the other fields, so it can
     * disagree with whether they are null.
     */
    private boolean isWeeklyStatisticAvailable;
    /**
     * Not set by the constructor, so it keeps its Java default of null; only toString reads it.
     */
    private StatisticOverall statisticOverall;
    private List<AllTeamsModel.PlayerTeam> availablePlayerTeams;

    public StatisticLast7days(LastWorkout lastWorkout, PlayerStats playerGamesStats, PlayerStatistic playerStatistic,
                              StatsData.CommonStats practicesOverall,
                              boolean isWeeklyStatisticAvailable) {
        this.lastWorkout = lastWorkout;
        this.playerGamesStats = playerGamesStats;
        this.playerStatistic = playerStatistic;
        this.practicesOverall = practicesOverall;
        this.isWeeklyStatisticAvailable = isWeeklyStatisticAvailable;
    }

    public PlayerStatistic getPlayerStatistic() {
        return playerStatistic;
    }

    public PlayerStats getPlayerGamesStats() {
        return playerGamesStats;
    }

    public StatsData.CommonStats getPracticesOverall() {
        return practicesOverall;
    }

    /**
     * Returns the field as is; the constructor never assigns it, so it holds null unless set
     * elsewhere.
     */
    public List<AllTeamsModel.PlayerTeam> getAvailablePlayerTeams() {
        return availablePlayerTeams;
    }

    public LastWorkout getLastWorkout() {
        return lastWorkout;
    }

    public boolean isWeeklyStatisticAvailable() {
        return isWeeklyStatisticAvailable;
    }

    @Override
    public String toString() {
        return "StatisticLast7days{" +
                ", lastWorkout=" + lastWorkout +
                ", playerGamesStats=" + playerGamesStats +
                ", playerStatistic=" + playerStatistic +
                ", practicesOverall=" + practicesOverall +
                ", isWeeklyStatisticAvailable=" + isWeeklyStatisticAvailable +
                ", statisticOverall=" + statisticOverall +
                ", availablePlayerTeams=" + availablePlayerTeams +
                '}';
    }
}

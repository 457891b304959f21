/*
 * Wraps a player's overall statistics, made up of total game stats, an overall player statistic,
 * practice totals and a flag for whether overall data exists. The full constructor sets all four
 * values. The no-argument constructor leaves the object fields null and the flag false, following
 * Java defaults, and the getters return the fields unchanged.
 */
package com.quavitor.player.statistics.objects;

import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.obj.PracticesOverall;

/**
 Player Overall Statistic Wrapper
 **/
public class StatisticOverall {
    private PlayerStats playerGamesTotalStats;
    private PlayerStatistic playerOverallStatistic;
    private PracticesOverall practicesOverall;
    /**
     * Reported as given by isOverallStatisticAvailable; nothing here checks it against the other
     * fields.
     */
    private boolean isOverallStatisticAvailable;

    public StatisticOverall() {
    }

    public StatisticOverall(PlayerStats playerGamesTotalStats, PlayerStatistic playerOverallStatistic,
                            PracticesOverall practicesOverall,
                            boolean isOverallStatisticAvailable) {
        this.playerGamesTotalStats = playerGamesTotalStats;
        this.playerOverallStatistic = playerOverallStatistic;
        this.practicesOverall = practicesOverall;
        this.isOverallStatisticAvailable = isOverallStatisticAvailable;
    }

    public PlayerStats getPlayerGamesTotalStats() {
        return playerGamesTotalStats;
    }

    public PracticesOverall getPracticesOverall() {
        return practicesOverall;
    }

    public PlayerStatistic getPlayerOverallStatistic() {
        return playerOverallStatistic;
    }

    public boolean isOverallStatisticAvailable() {
        return isOverallStatisticAvailable;
    }

    @Override
    public String toString() {
        return "StatisticOverall{" +
                "playerGamesTotalStats=" + playerGamesTotalStats +
                ", practicesOverall=" + practicesOverall +
                ", isOverallStatisticAvailable=" + isOverallStatisticAvailable +
                '}';
    }
}

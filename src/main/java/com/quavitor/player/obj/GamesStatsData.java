/*
 * StatsData for games; getAverageStats wraps totalGames in a new CommonStats.
 */
package com.quavitor.player.obj;

public class GamesStatsData extends StatsData {
    public CommonStats getAverageStats(int totalGames) {
        return new CommonStats(totalGames);
    }
}

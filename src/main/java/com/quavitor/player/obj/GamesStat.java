/*
 * Per-player game record: stats and totalStats data plus team names and final scores; GamesOverall
 * reads totalStats.
 */
package com.quavitor.player.obj;

public class GamesStat extends GamesPracticesBaseStat {
    public String gid;
    public GamesStatsData stats;
    public GamesStatsData totalStats;

    public String teamName;
    public long opponentTeamId;
    public String opponentTeamName;
    public int teamScore;
    public int opponentTeamScore;

}

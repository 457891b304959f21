package com.quavitor.player.model.objects;

/**
 * Combines one player's game stats with that player's team and the opposing team. All three are
 * kept as passed and may be null.
 */
public class SingleGameStats {

    private PlayerGameStats playerGameStats;
    private TeamInfo playerTeamInfo;
    private TeamInfo opponentTeamInfo;

    public SingleGameStats(PlayerGameStats playerGameStats, TeamInfo playerTeamInfo, TeamInfo opponentTeamInfo) {
        this.playerGameStats = playerGameStats;
        this.playerTeamInfo = playerTeamInfo;
        this.opponentTeamInfo = opponentTeamInfo;
    }

    /**
     * Get account player stats
     *
     * @return player stats
     */
    public PlayerGameStats getPlayerGameStats() {
        return playerGameStats;
    }

    /**
     * Get player team info
     * @return player team info
     */
    public TeamInfo getPlayerTeamInfo() {
        return playerTeamInfo;
    }

    /**
     * Get player opponent team info
     * @return get player opponent team info
     */
    public TeamInfo getOpponentTeamInfo() {
        return opponentTeamInfo;
    }

    @Override
    public String toString() {
        return "SingleGameStats{" +
                "playerGameStats=" + playerGameStats +
                ", playerTeamInfo=" + playerTeamInfo +
                ", opponentTeamInfo=" + opponentTeamInfo +
                '}';
    }
}

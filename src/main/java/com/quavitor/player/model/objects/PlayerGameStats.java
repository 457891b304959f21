/*
 * Groups one player's stats for a single game with the game's shared details and the player's
 * shots for a shot chart. All values are fixed in the constructor and read through getters.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.model.User;

import java.util.List;

public class PlayerGameStats {

    private User player;
    private PlayerStats playerStats;
    private GameCommonInfo gameCommonInfo;
    private List<ShotChartView.Shot> playerShots;

    /**
     * The no-arg constructor leaves all four fields null, and no setter exists, so every getter
     * returns null for such an instance.
     */
    public PlayerGameStats(){}

    public PlayerGameStats(User player,
                           PlayerStats playerStats,
                           GameCommonInfo gameCommonInfo,
                           List<ShotChartView.Shot> playerShots) {
        this.player = player;
        this.playerStats = playerStats;
        this.gameCommonInfo = gameCommonInfo;
        // The shot list is kept as the same reference passed in, not copied, so the caller's later
        // edits show through getPlayerShots.
        this.playerShots = playerShots;
    }

    public User getPlayer() {
        return player;
    }

    public PlayerStats getPlayerStats() {
        return playerStats;
    }

    public GameCommonInfo getGameCommonInfo() {
        return gameCommonInfo;
    }

    public List<ShotChartView.Shot> getPlayerShots() {
        return playerShots;
    }

    @Override
    public String toString() {
        return "PlayerGameStats{" +
                "player=" + player +
                ", playerStats=" + playerStats +
                ", gameCommonInfo=" + gameCommonInfo +
                ", playerShots=" + playerShots +
                '}';
    }
}

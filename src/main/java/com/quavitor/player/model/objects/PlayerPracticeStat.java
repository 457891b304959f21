/*
 * Groups one player's practice stats with that player's shot list for a shot chart and the
 * practice's shared details. Values arrive only through the constructor and are read through
 * getters.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.model.User;

import java.util.List;

public class PlayerPracticeStat {

    private User player;
    private PlayerStats playerStats;
    private List<ShotChartView.Shot> playerShots;
    private PracticeCommonInfo practiceCommonInfo;

    /**
     * With the no-arg constructor all four fields stay null, and no setter exists to fill them
     * later.
     */
    public PlayerPracticeStat(){}

    public PlayerPracticeStat(User player,
                              PlayerStats playerStats,
                              List<ShotChartView.Shot> playerShots,
                              PracticeCommonInfo practiceCommonInfo) {
        this.player = player;
        this.playerStats = playerStats;
        // The shot list reference is stored as passed, so edits to the caller's list appear
        // through getPlayerShots.
        this.playerShots = playerShots;
        this.practiceCommonInfo = practiceCommonInfo;
    }

    public User getPlayer() {
        return player;
    }

    public PlayerStats getPlayerStats() {
        return playerStats;
    }

    public List<ShotChartView.Shot> getPlayerShots() {
        return playerShots;
    }

    public PracticeCommonInfo getPracticeCommonInfo() {
        return practiceCommonInfo;
    }

    @Override
    public String toString() {
        return "PlayerPracticeStat{" +
                "player=" + player +
                ", playerStats=" + playerStats +
                ", playerShots=" + playerShots +
                ", practiceCommonInfo=" + practiceCommonInfo +
                '}';
    }
}

/*
 * Holds a leaderboard's Player list with its PracticesOverall summary, and runs that summary's
 * postConstructor step once while the object is built.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticesOverall;

import java.util.List;

public class PracticesLeaderboardData {

    private List<Player> players;
    private PracticesOverall shootingOverall;

    public PracticesLeaderboardData(List<Player> players, PracticesOverall shootingOverall) {
        this.players = players;
        this.shootingOverall = shootingOverall;
        // Runs last, after shootingOverall is assigned, because the step reads that field; a null
        // summary is skipped, so no exception is raised.
        initPracticeOveralls();
    }

    /**
     * Init practice overalls data
     */
    private void initPracticeOveralls() {
        if(shootingOverall != null) {
            shootingOverall.postConstructor();
        }
    }

    public List<Player> getPlayers() {
        return players;
    }

    public PracticesOverall getShootingOverall() {
        return shootingOverall;
    }

    @Override
    public String toString() {
        return "PracticesLeaderboardData{" +
                "players=" + players +
                ", shootingOverall=" + shootingOverall +
                '}';
    }
}

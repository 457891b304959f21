/*
 * Pairs a leaderboard's player list with a GamesOverall summary, and finishes setting up that
 * summary as soon as the holder is built.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.Player;

import java.util.List;

public class GamesLeaderboardData {

    private List<Player> players;
    private GamesOverall gamesOverall;

    public GamesLeaderboardData(List<Player> players, GamesOverall gamesOverall) {
        this.players = players;
        this.gamesOverall = gamesOverall;
        // Runs GamesOverall.postConstructor once for each holder built here; a null summary is
        // skipped, so getGamesOverall can still return null.
        initGamesOverall();
    }

    private void initGamesOverall() {
        if(gamesOverall != null) {
            gamesOverall.postConstructor();
        }
    }

    public List<Player> getPlayers() {
        return players;
    }

    public GamesOverall getGamesOverall() {
        return gamesOverall;
    }

    @Override
    public String toString() {
        return "GamesLeaderboardData{" +
                "players=" + players +
                ", gamesOverall=" + gamesOverall +
                '}';
    }
}

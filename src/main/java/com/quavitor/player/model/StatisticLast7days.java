/*
 * Snapshot of a player's recent activity: game and practice overviews, personal statistics, the
 * last game, the last workout and the game count. It is assembled inside the package and exposed
 * read-only through getters. The shorter constructor leaves availablePlayerTeams null, and the
 * longer one delegates to it and then sets the team list. isStatisticAvailable is whatever the
 * caller passes; it is not derived from the other fields.
 */
package com.quavitor.player.model;

import com.quavitor.player.obj.GameCompletedItem;
import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.PlayerStatistic;
import com.quavitor.player.obj.PracticesOverall;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class StatisticLast7days {

    private int gamesCount;
    private LastWorkout lastWorkout;
    private GamesOverall gamesOverall;
    private GameCompletedItem lastGame;
    /**
     * Supplied by the caller; nothing here checks it against whether the other fields are null.
     */
    private boolean isStatisticAvailable;
    private PlayerStatistic playerStatistic;
    private PracticesOverall practicesOverall;
    /**
     * Null when the seven-argument constructor is used; only the eight-argument one sets it.
     */
    private List<AllTeamsModel.PlayerTeam> availablePlayerTeams;

    StatisticLast7days(GamesOverall gamesOverall,
                       PracticesOverall practicesOverall,
                       PlayerStatistic playerStatistic,
                       int gamesCount,
                       GameCompletedItem lastGame,
                       LastWorkout lastWorkout,
                       boolean isStatisticAvailable) {
        this.gamesOverall = gamesOverall;
        this.practicesOverall = practicesOverall;
        this.playerStatistic = playerStatistic;
        this.gamesCount = gamesCount;
        this.lastGame = lastGame;
        this.lastWorkout = lastWorkout;
        this.isStatisticAvailable = isStatisticAvailable;
    }

    StatisticLast7days(GamesOverall gamesOverall,
                       PracticesOverall practicesOverall,
                       PlayerStatistic playerStatistic,
                       int gamesCount,
                       GameCompletedItem lastGame,
                       LastWorkout lastWorkout,
                       boolean isStatisticAvailable,
                       List<AllTeamsModel.PlayerTeam> availablePlayerTeams) {
        // Delegating keeps the seven shared assignments in one place, so both constructors fill
        // those fields the same way.
        this(gamesOverall, practicesOverall, playerStatistic, gamesCount, lastGame, lastWorkout, isStatisticAvailable);
        this.availablePlayerTeams = availablePlayerTeams;
    }

    public GameCompletedItem getLastGame() {
        return lastGame;
    }

    public PlayerStatistic getPlayerStatistic() {
        return playerStatistic;
    }

    public GamesOverall getGamesOverall() {
        return gamesOverall;
    }

    public PracticesOverall getPracticesOverall() {
        return practicesOverall;
    }

    /**
     * Can return null when the object came from the shorter constructor, so callers have to handle
     * that case.
     */
    public List<AllTeamsModel.PlayerTeam> getAvailablePlayerTeams() {
        return availablePlayerTeams;
    }

    public int getGamesCount() {
        return gamesCount;
    }

    public LastWorkout getLastWorkout() {
        return lastWorkout;
    }

    public boolean isStatisticAvailable() {
        return isStatisticAvailable;
    }

    @Override
    public String toString() {
        return "StatisticLast7days{" +
                "gamesCount=" + gamesCount +
                ", lastWorkout=" + lastWorkout +
                ", gamesOverall=" + gamesOverall +
                ", lastGame=" + lastGame +
                ", isStatisticAvailable=" + isStatisticAvailable +
                ", playerStatistic=" + playerStatistic +
                ", practicesOverall=" + practicesOverall +
                ", availablePlayerTeams=" + availablePlayerTeams +
                '}';
    }
}

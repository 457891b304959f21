/*
 * Holds practice statistics for a selected team: the team overview, the player's own practice
 * figures and the leaderboard data, all fixed at construction.
 */
package com.quavitor.player.model;

import com.quavitor.player.model.objects.PracticesLeaderboardData;
import com.quavitor.player.obj.PracticesOverall;
import com.quavitor.player.obj.StatsData;

@SuppressWarnings("WeakerAccess")
public class StatisticPracticesMain {

    /**
     * Public final and read directly. It has no getter and is left out of toString.
     */
    public final PracticesLeaderboardData practicesLeaderboardData;
    private long selectedTeamId;
    private PracticesOverall teamOverall;
    private StatsData.CommonStats practicesOverall;

    StatisticPracticesMain(long selectedTeamId, PracticesOverall teamOverall,
                           StatsData.CommonStats practicesOverall, PracticesLeaderboardData practicesLeaderboardData) {
        this.selectedTeamId = selectedTeamId;
        this.teamOverall = teamOverall;
        this.practicesOverall = practicesOverall;
        this.practicesLeaderboardData = practicesLeaderboardData;
    }

    /**
     * Availability rests only on the player's own figures. A missing team overview or leaderboard
     * does not change the result.
     */
    public boolean isStatisticAvailable() {
        return practicesOverall != null;
    }

    public long getSelectedTeamId() {
        return selectedTeamId;
    }

    /**
     * Returns the field named practicesOverall, which is the CommonStats passed to the
     * constructor.
     */
    public StatsData.CommonStats getPlayerPracticesStats() {
        return practicesOverall;
    }

    public PracticesOverall getTeamOverall() {
        return teamOverall;
    }

    @Override
    public String toString() {
        return "StatisticPracticesMain{" +
                "selectedTeamId=" + selectedTeamId +
                ", practicesOverall=" + practicesOverall +
                '}';
    }
}

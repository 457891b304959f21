package com.quavitor.player.assignedteam;

/**
 * A team the user's assigned workouts come from: its id and name as read from the cache.
 */
public class AssignedTeam {

    private final Long teamId;
    private final String teamName;

    public AssignedTeam(Long teamId, String teamName) {
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public Long getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }
}

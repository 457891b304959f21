/*
 * Linear lookups over a list of assigned teams that return the first team matching a name or an
 * id, or null when none matches.
 */
package com.quavitor.player.assignedteam;

import java.util.List;

public class AssignedTeamSorter {

    public static AssignedTeam getTeamByTeamName(String teamName, List<AssignedTeam> assignedTeams) {
        for (AssignedTeam assignedTeam : assignedTeams) {
            if (assignedTeam.getTeamName().equals(teamName)) {
                return assignedTeam;
            }
        }
        return null;
    }

    /**
     * A null teamId matches nothing, so the whole list is scanned and null is returned.
     */
    public static AssignedTeam getTeamByTeamId(Integer teamId, List<AssignedTeam> assignedTeams) {
        for (AssignedTeam assignedTeam : assignedTeams) {
            // Team ids are Long, so compare by numeric value rather than Integer equality
            if (teamId != null && assignedTeam.getTeamId().equals(teamId.longValue())) {
                return assignedTeam;
            }
        }
        return null;
    }
}

/*
 * Turns practice or game totals into ranked leaderboard rows for one chosen stat. Each stat
 * entry's player id is matched against the team roster, and entries whose looked-up info is empty
 * are dropped. The value named by statName is read and wrapped in an item, then the list is sorted
 * high to low, ranked, and reordered so the current player comes first. Null is returned when the
 * totals are missing or report no statistics, which callers treat differently from an empty list.
 */
package com.quavitor.player.statistics.leaderboard;

import com.quavitor.player.obj.GamesOverall;
import com.quavitor.player.obj.GamesStat;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticesOverall;
import com.quavitor.player.obj.PracticesStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaderboardValuesConverter {


    /**
     * statName selects the getter; any name not listed, including "PTS" here, falls through to the
     * distance value. Percent and count getters are cast, while rebounds, assists, steals,
     * turnovers and distance arrive as strings and go through Float.parseFloat, which throws on a
     * non-numeric string, and the exception propagates to the caller.
     */
    public static List<LeaderboardItem2x> convertPracticeOverallIntoLeaderboardItem(PracticesOverall overall, String statName, List<Player> teamRoster, long currentPlayerId){
        List<LeaderboardItem2x> leaderboardItems = new ArrayList<>();
        if(overall != null && overall.isStatisticAvailable()) {
            for (PracticesStat stat : overall.stats) {
                // A failed lookup yields a new default Player.Info, not null, so player is never
                // null in the check below.
                Player.Info player = getPlayerInfoByID(stat.pid, teamRoster);
                if (!player.isEmpty()) {
                    Float statValue;
                    if ("SHOTS".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().getFgaValue();
                    } else if ("MAKES".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().getFgValue();
                    } else if ("FG%".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().getFgPercent();
                    } else if ("3FG%".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().getFg3Percent();
                    } else if ("FT%".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().getFtPercent();
                    } else if ("REB".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStatsData.getStats().getReb());
                    } else if ("AST".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStatsData.getStats().getAst());
                    } else if ("STL".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStatsData.getStats().getStl());
                    } else if ("TO".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStatsData.getStats().getTo());
                    } else if ("2pt%".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().get2ptPercent();
                    } else if ("3pt%".equals(statName)) {
                        statValue = (float) stat.totalStatsData.getStats().get3ptPercent();
                    } else {
                        String distValue = stat.totalStatsData.getStats().getDist();
                        statValue = Float.parseFloat(distValue);
                    }
                    // The rank stays null until sortLeaderboardItemsByValueAndSetRank runs.
                    leaderboardItems.add(new LeaderboardItem2x(statValue, player));
                }
            }
            return sortLeaderboardItemsByValueAndSetRank(leaderboardItems, currentPlayerId);
        }
        return null;
    }

    /**
     * Same mapping as the practice variant, read from totalStats, with "PTS" added as a
     * string-parsed stat.
     */
    static List<LeaderboardItem2x> convertGamesOverallIntoLeaderboardItem(GamesOverall overall, String statName, List<Player> teamRoster, long currentPlayerId){
        List<LeaderboardItem2x> leaderboardItems = new ArrayList<>();
        if(overall != null && overall.isStatisticAvailable()) {
            for (GamesStat stat : overall.stats) {
                Player.Info player = getPlayerInfoByID(stat.pid, teamRoster);
                if (!player.isEmpty()) {
                    Float statValue;
                    if ("SHOTS".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().getFgaValue();
                    } else if ("MAKES".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().getFgValue();
                    } else if ("FG%".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().getFgPercent();
                    } else if ("3FG%".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().getFg3Percent();
                    } else if ("FT%".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().getFtPercent();
                    } else if ("PTS".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStats.getStats().getPts());
                    }else if ("REB".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStats.getStats().getReb());
                    } else if ("AST".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStats.getStats().getAst());
                    } else if ("STL".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStats.getStats().getStl());
                    } else if ("TO".equals(statName)) {
                        statValue = Float.parseFloat(stat.totalStats.getStats().getTo());
                    } else if ("2pt%".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().get2ptPercent();
                    } else if ("3pt%".equals(statName)) {
                        statValue = (float) stat.totalStats.getStats().get3ptPercent();
                    } else {
                        String distValue = stat.totalStats.getStats().getDist();
                        statValue = Float.parseFloat(distValue);
                    }
                    leaderboardItems.add(new LeaderboardItem2x(statValue, player));
                }
            }
            return sortLeaderboardItemsByValueAndSetRank(leaderboardItems, currentPlayerId);
        }
        return null;
    }


    /**
     * Linear scan of the roster; the first player whose non-null user info has the id wins,
     * entries with no user are skipped, and teamRoster must not be null.
     */
    private static Player.Info getPlayerInfoByID(long id, List<Player> teamRoster) {
        for (Player player : teamRoster) {
            Player.Info playerInfo = player.user;
            if (playerInfo != null && playerInfo.id == id) {
                return playerInfo;
            }
        }
        return new Player.Info();
    }

    // Sorts descending by value, assigns ranks and moves the current player to the top
    private static List<LeaderboardItem2x> sortLeaderboardItemsByValueAndSetRank(List<LeaderboardItem2x> items, long currentPlayerId){
        // Descending comparator on unboxed values; equal values compare as 0, and because
        // Collections.sort is stable, tied players keep their input order and still get distinct
        // ranks, e.g. values 12, 10, 10 become ranks 1, 2, 3.
        Collections.sort(items, new Comparator<LeaderboardItem2x>() {
            @Override
            public int compare(LeaderboardItem2x item1, LeaderboardItem2x item2) {
                if (item1.getValue() > item2.getValue()) {
                    return -1;
                } else if (item1.getValue() < item2.getValue()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Ranks are set in sorted order before any move. Moving the item at index i to 0 shifts
        // only indices 0 to i-1 up by one, so the next index still holds the next unranked item:
        // values 9, 7, 5 with the viewer at 7 end as 7 (rank 2), 9 (rank 1), 5 (rank 3).
        for (int i = 0; i < items.size(); i++){
            LeaderboardItem2x item = items.get(i);
            item.setRankInTeam(i + 1);
            if(item.getPlayer().id == currentPlayerId){
                // remove(Object) uses equals, which LeaderboardItem2x does not override, so it
                // removes this exact instance; if one player id appears in several entries, each
                // is moved in turn and the last one ends up first.
                items.remove(item);
                items.add(0,item);
            }
        }
        return items;
    }

}

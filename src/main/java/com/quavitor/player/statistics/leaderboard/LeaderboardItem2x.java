/*
 * Holds one leaderboard row: the player's info, the value of the stat being ranked, and the
 * player's 1-based rank in the team, which the converter fills in after sorting.
 */
package com.quavitor.player.statistics.leaderboard;

import com.quavitor.player.obj.Player;

public class LeaderboardItem2x {

    private Float value;
    private Integer rankInTeam;
    private Player.Info player;

    /**
     * Leaves rankInTeam null; it gets a value only when setRankInTeam is called during sorting.
     */
    LeaderboardItem2x(Float value, Player.Info player){
        this.value = value;
        this.player = player;
    }

    LeaderboardItem2x(Float value, Player.Info player, Integer rankInTeam) {
        this.value = value;
        this.player = player;
        this.rankInTeam = rankInTeam;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setPlayer(Player.Info player) {
        this.player = player;
    }

    public void setRankInTeam(Integer rankInTeam) {
        this.rankInTeam = rankInTeam;
    }

    public Float getValue() {
        return value;
    }

    public Player.Info getPlayer() {
        return player;
    }

    public Integer getRankInTeam() {
        return rankInTeam;
    }

}

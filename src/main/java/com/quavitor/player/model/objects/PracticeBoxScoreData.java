/*
 * Pairs a list of Player entries with a list of PracticeHistoryItem entries for one box score.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticeHistoryItem;

import java.util.List;

public class PracticeBoxScoreData {

    private List<Player> players;
    private List<PracticeHistoryItem> shootingHistoryItems;

    /**
     * Neither list is checked for null or copied, so the getters return the caller's own lists and
     * any later edits show through.
     */
    public PracticeBoxScoreData(List<Player> players, List<PracticeHistoryItem> shootingHistoryItems) {
        this.players = players;
        this.shootingHistoryItems = shootingHistoryItems;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public List<PracticeHistoryItem> getShootingHistoryItems() {
        return shootingHistoryItems;
    }

    @Override
    public String toString() {
        return "PracticeBoxScoreData{" +
                "players=" + players +
                "shootingHistoryItems=" + shootingHistoryItems +
                '}';
    }
}

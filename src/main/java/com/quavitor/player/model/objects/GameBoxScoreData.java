/*
 * Bundles a game's player list, its shared game details and its history items into one holder
 * whose fields are set only in the constructor.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.obj.Player;

import java.util.List;

public class GameBoxScoreData {

    private List<Player> players;
    private GameCommonInfo gameCommonInfo;
    private List<GameHistoryItem> gameHistoryItems;

    public GameBoxScoreData(List<Player> players,
                            GameCommonInfo gameCommonInfo,
                            List<GameHistoryItem> gameHistoryItems) {
        // The lists are stored as passed, not copied, so later changes the caller makes to them
        // are visible through the getters.
        this.players = players;
        this.gameCommonInfo = gameCommonInfo;
        this.gameHistoryItems = gameHistoryItems;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public GameCommonInfo getGameCommonInfo() {
        return gameCommonInfo;
    }

    public List<GameHistoryItem> getGameHistoryItems() {
        return gameHistoryItems;
    }
}

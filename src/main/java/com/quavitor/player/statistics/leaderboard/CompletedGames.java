/*
 * Wraps an array of completed game items and hands back the same array reference it was built
 * with; no copy is made.
 */
package com.quavitor.player.statistics.leaderboard;

import com.quavitor.player.obj.GameCompletedItem;

public class CompletedGames {

    private final GameCompletedItem[] completedGameItems;

    public CompletedGames(GameCompletedItem[] completedGameItems) {
        this.completedGameItems = completedGameItems;
    }

    public GameCompletedItem[] getCompletedGameItems() {
        return completedGameItems;
    }
}

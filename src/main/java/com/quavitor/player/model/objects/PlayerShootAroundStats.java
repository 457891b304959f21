/*
 * Pairs a user with that user's shoot-around result. Both are set only in the constructor and
 * exposed through getters.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.model.User;

public class PlayerShootAroundStats  {

    private User player;
    private PlayerShootAroundResult playerShootAroundResult;

    public PlayerShootAroundStats(User player,
                                  PlayerShootAroundResult playerShootAroundResult) {
        this.player = player;
        this.playerShootAroundResult = playerShootAroundResult;
    }

    public User getPlayer() {
        return player;
    }

    public PlayerShootAroundResult getPlayerShootAroundResult() {
        return playerShootAroundResult;
    }

    @Override
    public String toString() {
        // The result's own toString is nested here, so the output shows makes, attempts and court
        // seconds.
        return "PlayerShootAroundStats{" +
                "player=" + player +
                ", playerShootAroundResult=" + playerShootAroundResult +
                '}';
    }
}

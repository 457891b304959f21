/*
 * Bundles one player's User record with that player's PlayerWorkoutResult and a map of
 * ShotResultSummary values keyed by Integer. Nothing is copied or checked, and each getter hands
 * back the exact object given to the constructor.
 */
package com.quavitor.player.model.objects;

import com.quavitor.player.model.User;
import com.quavitor.player.obj.ShotResultSummary;

import java.util.HashMap;

public class PlayerWorkoutStat {

    private User player;
    private PlayerWorkoutResult playerWorkoutResult;
    /**
     * The map reference is shared with whoever built it, so later changes on either side show up
     * here.
     */
    private HashMap<Integer, ShotResultSummary> playerZonesSummary;

    public PlayerWorkoutStat(User player, PlayerWorkoutResult playerWorkoutResult, HashMap<Integer, ShotResultSummary> playerZonesSummary) {
        this.player = player;
        this.playerWorkoutResult = playerWorkoutResult;
        this.playerZonesSummary = playerZonesSummary;
    }

    /**
     * Get player
     * @return player
     */
    public User getPlayer() {
        return player;
    }

    /**
     * Get player workout result
     * @return user workout result
     */
    public PlayerWorkoutResult getPlayerWorkoutResult() {
        return playerWorkoutResult;
    }

    /**
     * Get player zones summary
     * @return player zones summary
     */
    public HashMap<Integer, ShotResultSummary> getPlayerZonesSummary() {
        return playerZonesSummary;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString, and HashMap entries appear in hash order
        // rather than insertion or key order.
        return "PlayerWorkoutStat{" +
                "player=" + player +
                ", playerWorkoutResult=" + playerWorkoutResult +
                ", playerZonesSummary=" + playerZonesSummary +
                '}';
    }
}

/*
 * Lists the Bundle keys used for leaderboard arguments; each key string is identical to its
 * constant's name.
 */
package com.quavitor.player.statistics.leaderboard;

public enum LeaderboardBundleKey {

    LEADERBOARD_FILTER_TITLE("LEADERBOARD_FILTER_TITLE"),
    LEADERBOARD_TEAM_ID("LEADERBOARD_TEAM_ID"),
    LEADERBOARD_CREATED_FOR_PRACTICE("LEADERBOARD_CREATED_FOR_PRACTICE"),
    ;

    private final String key;

    LeaderboardBundleKey(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

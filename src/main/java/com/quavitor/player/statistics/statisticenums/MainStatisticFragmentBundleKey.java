/*
 * Names the two Bundle keys used for a statistics fragment, each exposing its string through
 * getKey.
 */
package com.quavitor.player.statistics.statisticenums;

public enum MainStatisticFragmentBundleKey {
    FRAGMENT_NAME("FRAGMENT_NAME"),
    LEADERBOARD_INSIDE_BUNDLE("LEADERBOARD_INSIDE_BUNDLE");

    private final String key;

    MainStatisticFragmentBundleKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

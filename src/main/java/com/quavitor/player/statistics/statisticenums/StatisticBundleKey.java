/*
 * Bundle keys for a statistic event's type, start time and end time, each readable as a string
 * through getKey.
 */
package com.quavitor.player.statistics.statisticenums;

public enum StatisticBundleKey {
    EVENT_TYPE("EVENT_TYPE"),

    START_EVENT_TIME("START_EVENT_TIME"),

    END_EVENT_TIME("END_EVENT_TIME");

    private final String key;

    StatisticBundleKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

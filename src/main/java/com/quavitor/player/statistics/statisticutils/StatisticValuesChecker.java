package com.quavitor.player.statistics.statisticutils;

// Backend can return this value; it is replaced by "1"
public class StatisticValuesChecker {

    /**
     * Any other value, including null, is returned unchanged.
     */
    public static String checkValueForBackendException(String timeStampValue) {
        return "92233718306963456".equals(timeStampValue) ? "1" : timeStampValue;
    }
}

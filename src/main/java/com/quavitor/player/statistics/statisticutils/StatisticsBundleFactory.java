/*
 * Writes and reads a statistic period and its start time in a Bundle under the StatisticBundleKey
 * keys, storing the period as its int code.
 */
package com.quavitor.player.statistics.statisticutils;

import android.os.Bundle;

import com.quavitor.player.statistics.statisticenums.StatisticBundleKey;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;

public class StatisticsBundleFactory {

    public static Bundle createBundleForStatistics(StatisticEventType statisticEventType, long startOfEventTime){
        final Bundle bundle = new Bundle();
        bundle.putInt(StatisticBundleKey.EVENT_TYPE.getKey(), statisticEventType.getValue());
        bundle.putLong(StatisticBundleKey.START_EVENT_TIME.getKey(), startOfEventTime);
        return bundle;
    }

    public static StatisticEventType getEventType(Bundle bundle){
        // A null bundle or an unknown code gives null, while a missing key reads as 0 and so
        // yields OVERALL.
        return bundle != null ? StatisticEventType.createFromValue(bundle.getInt(StatisticBundleKey.EVENT_TYPE.getKey())) : null ;
    }

    public static long getStartOfEventTime(Bundle bundle){
        // Returns -1 for a null bundle or a missing start time.
        return bundle != null ? bundle.getLong(StatisticBundleKey.START_EVENT_TIME.getKey(), -1) : -1;
    }

    public static long getEndOfEventTime(Bundle statisticsBundle, Long timeMs){
       return StatisticsTimeManager.moveTimeToEventEnd(getEventType(statisticsBundle), timeMs);
    }
}

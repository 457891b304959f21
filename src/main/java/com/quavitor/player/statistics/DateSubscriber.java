package com.quavitor.player.statistics;

import com.quavitor.player.statistics.statisticenums.StatisticEventType;

/**
 * Callback that receives a selected date, in epoch milliseconds, for a statistic period type.
 */
public interface DateSubscriber {

    void onDateReceived(final StatisticEventType eventType, long timeInMillisOfSelectedDate);

}

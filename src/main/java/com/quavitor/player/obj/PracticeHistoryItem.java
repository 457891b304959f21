/*
 * Extends a practice stat with a start time and formats that time for display.
 */
package com.quavitor.player.obj;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Class represents the Games Practices History of player.
 */
public class PracticeHistoryItem extends PracticesStat implements Serializable {

    /**
     * Shared by all instances; the pattern gives the full month name, day, twelve-hour hour,
     * minutes and an AM/PM marker, in US English.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d - hh:mma", Locale.US);

    public long practiceStartTimestamp;

    public String getPracticeStartTimestamp() {
        // The formatter takes the long as epoch milliseconds.
        return DATE_FORMAT.format(practiceStartTimestamp);
    }

    public PracticesStatsData getStats() {
        return statsData;
    }

    @Override
    public String toString() {
        return "PracticeHistoryItem{" +
                "tid=" + tid +
                ", pid=" + pid +
                ", itemDate=" + itemDate +
                ", prid='" + prid + '\'' +
                ", statsData=" + statsData +
                ", totalStatsData=" + totalStatsData +
                ", practiceStartTimestamp=" + practiceStartTimestamp +
                '}';
    }
}

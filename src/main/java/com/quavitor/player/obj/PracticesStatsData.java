/*
 * Narrows getStats to a practice-specific stats object that adds percent strings.
 */
package com.quavitor.player.obj;

import java.util.Locale;

/**
 * Data statistics for practices.
 */

public class PracticesStatsData extends StatsData {

    @Override
    public NewPracticesStats getStats() {
        return stats;
    }

    /**
     * Inner class tied to its outer data object; its private constructor means only
     * PracticesStatsData creates it.
     */
    public class NewPracticesStats extends StatsData.CommonStats {

        private NewPracticesStats() {
            super(1);
        }

        public String getFgPercentString() {
            // Formats with the device locale, so a percent of 45 becomes 45%.
            return String.format(Locale.getDefault(), "%d%%", getFgPercent());
        }

        public String getFg3PercentString() {
            return String.format(Locale.getDefault(), "%d%%", get3ptPercent());
        }

        public String getFg2PercentString() {
            return String.format(Locale.getDefault(), "%d%%", 0);
        }
    }

    private NewPracticesStats stats = new NewPracticesStats();
}

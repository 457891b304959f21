/*
 * Builds and reads leaderboard argument bundles: a practice flag and a sort title layered on top
 * of the statistics bundle for the same event.
 */
package com.quavitor.player.statistics.leaderboard;

import android.os.Bundle;

import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;

public class LeaderboardBundleFactory {

    public static Bundle createBundleForLeaderboard(StatisticEventType eventType, long eventId,
                                                    boolean isPractice, String leaderboardFilterTitleToSort) {
        Bundle bundleWithLeaderboardFilterTitleToSort = new Bundle();
        bundleWithLeaderboardFilterTitleToSort.putBoolean(LeaderboardBundleKey.LEADERBOARD_CREATED_FOR_PRACTICE.getKey(), isPractice);
        bundleWithLeaderboardFilterTitleToSort.putString(LeaderboardBundleKey.LEADERBOARD_FILTER_TITLE.getKey(), leaderboardFilterTitleToSort);
        Bundle statisticsArguments = StatisticsBundleFactory.createBundleForStatistics(eventType, eventId);
        // putAll runs last, so a statistics key equal to a leaderboard key would overwrite the
        // leaderboard value.
        bundleWithLeaderboardFilterTitleToSort.putAll(statisticsArguments);
        return bundleWithLeaderboardFilterTitleToSort;
    }

    /**
     * Changes the given bundle in place and returns it; a null bundle comes back as null.
     */
    public static Bundle updateLeaderboardTitleToSort(Bundle bundlePopulatedByCreateBundleForLeaderboard, String leaderboardFilterTitleToSort) {
        if (bundlePopulatedByCreateBundleForLeaderboard != null) {
            bundlePopulatedByCreateBundleForLeaderboard.putString(LeaderboardBundleKey.LEADERBOARD_FILTER_TITLE.getKey(), leaderboardFilterTitleToSort);
        }
        return bundlePopulatedByCreateBundleForLeaderboard;
    }

    public static boolean isLeaderboardCreatedForPractice(final Bundle fromBundle) {
        // False for a null bundle or when the flag was never put.
        return fromBundle != null && fromBundle.getBoolean(LeaderboardBundleKey.LEADERBOARD_CREATED_FOR_PRACTICE.getKey());
    }

    public static String getLeaderboardFilterTitleToSort(final Bundle fromBundle) {
        // A null bundle gives an empty string, while a bundle without the title key gives null.
        return (fromBundle != null) ? fromBundle.getString(LeaderboardBundleKey.LEADERBOARD_FILTER_TITLE.getKey()) : "";
    }
}

/*
 * Turns game history and shot lists into chart points by bucketing timestamps on one Calendar
 * field chosen from the statistic period. For games each bucket averages made and attempted field
 * goals, and for shots it counts makes and attempts. Buckets cover the field's whole range, so
 * empty ones appear as zeros, and every bucket rescans the full input list, so the work grows with
 * buckets times items.
 */
package com.quavitor.player.statistics.statisticutils;

import com.quavitor.player.StatisticPlotView;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatisticPlotHelper {

    /**
     * Point i collects games whose field value equals i, for i from 0 to the field's actual
     * maximum at the current time, which for HOUR_OF_DAY is 24 points, 0 to 23. Sums are then
     * integer-averaged, e.g. two games with 5 and 6 made give 11 / 2 = 5, and an empty bucket
     * stays 0.
     */
    private static ArrayList<StatisticPlotView.ChartPoint> combineGamesHistory(int timePeriod, List<GameHistoryItem> gameHistoryItems, boolean fromTotalStat) {
        ArrayList<StatisticPlotView.ChartPoint> points = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.US);
        int maxPeriod = calendar.getActualMaximum(timePeriod) + 1;

        calendar.set(timePeriod, 0);
        for (int i = 0; i < maxPeriod; i++) {
            calendar.add(timePeriod, 1);

            int totalFg = 0;
            int totalFga = 0;
            int total = 0;
            for (GameHistoryItem gameHistoryItem : gameHistoryItems) {
                calendar.setTimeInMillis(gameHistoryItem.gameStartTimestamp);
                if (calendar.get(timePeriod) == i) {
                    // fromTotalStat selects totalStats over stats for both the made and the
                    // attempted value.
                    totalFg += (fromTotalStat ? gameHistoryItem.totalStats : gameHistoryItem.stats).getStats().getFgValue();
                    totalFga += (fromTotalStat ? gameHistoryItem.totalStats : gameHistoryItem.stats).getStats().getFgaValue();
                    total++;
                }
            }
            totalFg = total > 0 ? (totalFg / total) : totalFg;
            totalFga = total > 0 ? (totalFga / total) : totalFga;

            points.add(new StatisticPlotView.ChartPoint(totalFg, totalFga, i));
        }

        return points;
    }

    /**
     * Only DAY (bucketed by hour) and WEEK (bucketed by day of month) produce points; any other
     * type returns an empty list.
     */
    public static ArrayList<StatisticPlotView.ChartPoint> makeChartPointsForGames(StatisticEventType statisticEventType, List<GameHistoryItem> gameHistoryItems, boolean fromTotalStat) {
        ArrayList<StatisticPlotView.ChartPoint> points = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.US);
        if (gameHistoryItems.size() > 0) {
            calendar.setTimeInMillis(gameHistoryItems.get(0).gameStartTimestamp);
        }

        if (statisticEventType.isItDay()) {
            points = combineGamesHistory(Calendar.HOUR_OF_DAY, gameHistoryItems, fromTotalStat);
        } else if (statisticEventType.isItWeek()) {
            points = combineGamesHistory(Calendar.DAY_OF_MONTH, gameHistoryItems, fromTotalStat);
        }
        return points;
    }

    /**
     * Starts at the current year minus 2 and lowers it to the earliest shot year, so the range
     * never begins later than two years back.
     */
    private static int getMinYear(List<ShotChartView.Shot> shotItems) {
        int minYear;
        Calendar calendar = Calendar.getInstance(Locale.US);
        minYear = calendar.get(Calendar.YEAR) - 2;

        for (ShotChartView.Shot shotItem : shotItems) {
            calendar.setTimeInMillis(shotItem.timeStamp);
            int tmpYear = calendar.get(Calendar.YEAR);
            if (tmpYear < minYear) {
                minYear = tmpYear;
            }
        }

        return minYear;
    }

    /**
     * Mirrors getMinYear: the current year plus 2, raised to the latest shot year.
     */
    private static int getMaxYear(List<ShotChartView.Shot> shotItems) {
        int maxYear;
        Calendar calendar = Calendar.getInstance(Locale.US);
        maxYear = calendar.get(Calendar.YEAR) + 2;

        for (ShotChartView.Shot shotItem : shotItems) {
            calendar.setTimeInMillis(shotItem.timeStamp);
            int tmpYear = calendar.get(Calendar.YEAR);
            if (tmpYear > maxYear) {
                maxYear = tmpYear;
            }
        }

        return maxYear;
    }

    /**
     * Each point's x is its position counted from 0, not the field value, so DAY_OF_WEEK values 1
     * to 7 land at x 0 to 6 and MONTH values 0 to 11 at x 0 to 11.
     */
    private static ArrayList<StatisticPlotView.ChartPoint> combineShots(int timePeriod, List<ShotChartView.Shot> shotItems) {
        ArrayList<StatisticPlotView.ChartPoint> points = new ArrayList<>();
        int startPoint = 0;
        Calendar calendar = Calendar.getInstance(Locale.US);
        // The year range comes from the shots, other fields use the calendar's own range
        int minYear;
        int maxYear;
        if (timePeriod == Calendar.YEAR) {
            // With current year Y and shots from Y-5 to Y, the range is Y-5 to Y+2, which gives 8
            // points.
            minYear = getMinYear(shotItems);
            maxYear = getMaxYear(shotItems);
        } else {
            // Limits come from the calendar at the current time, so DAY_OF_MONTH spans the length
            // of the current month.
            minYear = calendar.getActualMinimum(timePeriod);
            maxYear = calendar.getActualMaximum(timePeriod);
        }

        for (int i = minYear; i <= maxYear; i++) {
            int totalMade = 0;
            int total = 0;
            for (ShotChartView.Shot shotItem : shotItems) {
                calendar.setTimeInMillis(shotItem.timeStamp);
                int currentTime = calendar.get(timePeriod);
                if (currentTime == i) {
                    if (shotItem.make) {
                        totalMade++;
                    }
                    total++;
                }
            }
            // A point holds the made count, the total count and x; an empty bucket gives 0 and 0.
            points.add(new StatisticPlotView.ChartPoint(totalMade, total, startPoint++));
        }
        return points;
    }

    /**
     * Maps each period to a field: DAY to hour of day, WEEK to day of week, MONTH to day of month,
     * YEAR to month, and OVERALL to year.
     */
    public static ArrayList<StatisticPlotView.ChartPoint> makeChartPointsForShots(StatisticEventType statisticEventType, List<ShotChartView.Shot> shotItems) {
        ArrayList<StatisticPlotView.ChartPoint> points = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.US);
        if (shotItems.size() > 0) {
            calendar.setTimeInMillis(shotItems.get(0).timeStamp);
        }

        if (statisticEventType.isItDay()) {
            points = combineShots(Calendar.HOUR_OF_DAY, shotItems);
        } else if (statisticEventType.isItWeek()) {
            points = combineShots(Calendar.DAY_OF_WEEK, shotItems);
        } else if (statisticEventType.isItMonth()) {
            points = combineShots(Calendar.DAY_OF_MONTH, shotItems);
        } else if (statisticEventType.isItYear()) {
            points = combineShots(Calendar.MONTH, shotItems);
        } else if (statisticEventType.isItOverall()) {
            points = combineShots(Calendar.YEAR, shotItems);
        }

        return points;
    }
}

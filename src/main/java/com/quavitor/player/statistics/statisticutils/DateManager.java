/*
 * Keeps the start timestamps of the current day, week, month and year and turns them into five
 * preconfigured fragment factories, one per statistic period, in the order OVERALL, DAY, WEEK,
 * MONTH, YEAR. The starts default to the current moment moved back by StatisticsTimeManager,
 * updateDate overwrites the one matching an event type, and the builders read all four. An
 * optional leaderboard bundle, handed to each factory as a copy, decides which bundle builder
 * runs. The object is Parcelable and writes the bundle and the four starts in a fixed order.
 */
package com.quavitor.player.statistics.statisticutils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.quavitor.player.statistics.statisticenums.StatisticEventType.DAY;
import static com.quavitor.player.statistics.statisticenums.StatisticEventType.MONTH;
import static com.quavitor.player.statistics.statisticenums.StatisticEventType.OVERALL;
import static com.quavitor.player.statistics.statisticenums.StatisticEventType.WEEK;
import static com.quavitor.player.statistics.statisticenums.StatisticEventType.YEAR;
import static com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory.createBundleForStatistics;
import static com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory.getEventType;
import static com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory.getStartOfEventTime;

public class DateManager implements Parcelable {
    /**
     * Null until supplied; replaced only by assignment and never modified in place, since the
     * factories get copies of it.
     */
    private Bundle leaderboardBundle;
    /**
     * Start timestamps as returned by StatisticsTimeManager.moveTimeToStartEvent, each overridable
     * through updateDate.
     */
    private long startDayTime;
    private long startWeekTime;
    private long startMonthTime;
    private long startYearTime;

    public static final Creator<DateManager> CREATOR = new Creator<DateManager>() {
        @Override
        public DateManager createFromParcel(Parcel in) {
            return new DateManager(in);
        }

        @Override
        public DateManager[] newArray(int size) {
            return new DateManager[size];
        }
    };

    public DateManager() {
        // All four starts come from one Date snapshot, so they describe the same moment even if
        // the constructor runs across a day boundary.
        final Date timeNow = new Date();
        startDayTime = StatisticsTimeManager.moveTimeToStartEvent(DAY, timeNow);
        startWeekTime = StatisticsTimeManager.moveTimeToStartEvent(WEEK, timeNow);
        startMonthTime = StatisticsTimeManager.moveTimeToStartEvent(MONTH, timeNow);
        startYearTime = StatisticsTimeManager.moveTimeToStartEvent(YEAR, timeNow);
    }

    public DateManager(Bundle leaderboardBundle) {
        // this() must run first so the periods the bundle does not name keep their defaults;
        // tryToUpdateDate then overrides the one it does name.
        this();
        this.leaderboardBundle = leaderboardBundle;
        tryToUpdateDate();
    }

    /**
     * Expects a bundle whose EVENT_TYPE code maps to a type, since updateDate calls methods on the
     * result. A missing EVENT_TYPE reads as 0, i.e. OVERALL, so no start changes; a missing
     * START_EVENT_TIME reads as -1.
     */
    private void tryToUpdateDate() {
        final StatisticEventType eventType = getEventType(leaderboardBundle);
        final long startOfEventTime = getStartOfEventTime(leaderboardBundle);
        updateDate(eventType, startOfEventTime);
    }

    /**
     * Swaps only the bundle and leaves the start times as they are; passing null makes later
     * builds use plain statistic bundles.
     */
    public void updateLeaderboardBundle(Bundle leaderboardBundle) {
        this.leaderboardBundle = leaderboardBundle;
    }

    /**
     * Sets the start of one period, then rebuilds all five factories, so e.g. (MONTH, t) changes
     * only the MONTH factory's start to t.
     */
    public List<PreConfiguredFragmentFactory> updateDatesAndBuildFactories(StatisticEventType eventType, long startOfEventTime, Class<? extends Fragment> fragmentClass) {
        updateDate(eventType, startOfEventTime);
        return buildFactories(fragmentClass);
    }

    /**
     * OVERALL matches no branch, so it never changes a start; the overall factory is always built
     * with 0.
     */
    private void updateDate(StatisticEventType eventType, long startOfEventTime) {
        if (eventType.isItDay()) {
            startDayTime = startOfEventTime;
        } else if (eventType.isItWeek()) {
            startWeekTime = startOfEventTime;
        } else if (eventType.isItMonth()) {
            startMonthTime = startOfEventTime;
        } else if (eventType.isItYear()) {
            startYearTime = startOfEventTime;
        }
    }

    public List<PreConfiguredFragmentFactory> buildFactories(Class<? extends Fragment> fragmentClass) {
        return isFragmentBundleAvailable() ? buildFactoriesUpdatingBundle(fragmentClass) : buildFactoriesWithStatisticBundle(fragmentClass);
    }

    // Without a leaderboard bundle only plain statistic bundles are built;
    // with one, each factory gets a copy of it extended by the event date
    private boolean isFragmentBundleAvailable() {
        return leaderboardBundle != null;
    }

    private List<PreConfiguredFragmentFactory> buildFactoriesUpdatingBundle(Class<? extends Fragment> fragmentClass) {
        // Each factory receives its own Bundle copy, so the five pages never share one mutable
        // Bundle.
        final List<PreConfiguredFragmentFactory> factories = new ArrayList<>(5);
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, getUpdatedCopyOfFragmentBundleByTime(OVERALL, 0L)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, getUpdatedCopyOfFragmentBundleByTime(DAY, startDayTime)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, getUpdatedCopyOfFragmentBundleByTime(WEEK, startWeekTime)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, getUpdatedCopyOfFragmentBundleByTime(MONTH, startMonthTime)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, getUpdatedCopyOfFragmentBundleByTime(YEAR, startYearTime)));
        return factories;
    }

    private List<PreConfiguredFragmentFactory> buildFactoriesWithStatisticBundle(Class<? extends Fragment> fragmentClass) {
        final List<PreConfiguredFragmentFactory> factories = new ArrayList<>(5);
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, createBundleForStatistics(OVERALL, 0L)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, createBundleForStatistics(DAY, startDayTime)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, createBundleForStatistics(WEEK, startWeekTime)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, createBundleForStatistics(MONTH, startMonthTime)));
        factories.add(new PreConfiguredFragmentFactory(fragmentClass, createBundleForStatistics(YEAR, startYearTime)));
        return factories;
    }

    public long getStartDayTime() {
        return startDayTime;
    }

    public long getStartMonthTime() {
        return startMonthTime;
    }

    public long getStartWeekTime() {
        return startWeekTime;
    }

    public long getStartYearTime() {
        return startYearTime;
    }

    private Bundle getUpdatedCopyOfFragmentBundleByTime(StatisticEventType simplePageType, long startOfEventTime) {
        // The copy constructor keeps the leaderboard entries, and putAll then overwrites
        // EVENT_TYPE and START_EVENT_TIME in the copy only, so a type already present in the
        // leaderboard bundle is replaced by this page's type while the stored bundle stays
        // untouched.
        final Bundle copiedBundle = new Bundle(leaderboardBundle);
        copiedBundle.putAll(createBundleForStatistics(simplePageType, startOfEventTime));
        return copiedBundle;
    }

    private DateManager(Parcel in) {
        // Reads in exactly the order writeToParcel writes, which is bundle, day, month, week,
        // year; changing one side without the other swaps start times. The class loader lets
        // values inside the bundle be restored.
        leaderboardBundle = in.readBundle(getClass().getClassLoader());
        startDayTime = in.readLong();
        startMonthTime = in.readLong();
        startWeekTime = in.readLong();
        startYearTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bundle may be null, and writeBundle and readBundle carry a null through.
        dest.writeBundle(leaderboardBundle);
        dest.writeLong(startDayTime);
        dest.writeLong(startMonthTime);
        dest.writeLong(startWeekTime);
        dest.writeLong(startYearTime);
    }

    @Override
    public String toString() {
        // Leaves out the bundle and lists only the four starts.
        return "DateManager{" +
                "startDayTime=" + startDayTime +
                ", startMonthTime=" + startMonthTime +
                ", startWeekTime=" + startWeekTime +
                ", startYearTime=" + startYearTime +
                '}';
    }
}

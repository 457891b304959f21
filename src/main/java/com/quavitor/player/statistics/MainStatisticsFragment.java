/*
 * Hosts the statistics screen: a tab strip over a ViewPager with one page per period, and a
 * horizontal date picker whose adapter changes with the selected page. The pages come from
 * fragment factories that a DateManager builds for the target fragment class named in the
 * arguments. The DateManager and the chosen month label are held in PersistentValue wrappers,
 * restored in onCreate and saved in onSaveInstanceState. Picker choices arrive through
 * onDateReceived and leaderboard sort choices through onValueSelected; both rebuild the factories
 * and pass them to the pager adapter. For the leaderboard class, a FilterController is built in
 * onCreate and shown or hidden with resume and pause.
 */
package com.quavitor.player.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.PagerSlidingTabStrip;
import com.quavitor.player.statistics.adapters.StatisticsDaysRecyclerAdapter;
import com.quavitor.player.statistics.adapters.StatisticsMonthsRecyclerAdapter;
import com.quavitor.player.statistics.adapters.StatisticsWeeksRecyclerAdapter;
import com.quavitor.player.statistics.adapters.StatisticsYearsRecyclerAdapter;
import com.quavitor.player.statistics.insidefragments.GamesStatisticsFragment;
import com.quavitor.player.statistics.insidefragments.PracticesStatisticFragment;
import com.quavitor.player.statistics.insidefragments.WorkoutStatisticFragment;
import com.quavitor.player.statistics.leaderboard.LeaderboardBundleFactory;
import com.quavitor.player.statistics.leaderboard.StatisticLeaderboard2x;
import com.quavitor.player.statistics.pickers.MonthYearPickerDialog;
import com.quavitor.player.statistics.statisticenums.MainStatisticFragmentBundleKey;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.DateManager;
import com.quavitor.player.statistics.statisticutils.FilterController;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;
import com.quavitor.player.utils.ui.bundles.PersistentValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainStatisticsFragment extends Fragment implements DateSubscriber, FilterController.FilterCallback {

    private static final String TAG = MainStatisticsFragment.class.getSimpleName();

    /**
     * Saved-state keys for the two PersistentValue wrappers.
     */
    private static final String KEY_DATE_MANAGER = "KEY_DATE_MANAGER";
    private static final String KEY_MONTH_NAME = "KEY_MONTH_NAME";

    // Pager page positions
    private static final int POSITION_ALL_TIME = 0;
    /**
     * These must match the page order of the factories from buildFactories; onPageSelected and
     * providePickerAdapterViaPosition compare against them.
     */
    private static final int POSITION_DAY = 1;
    private static final int POSITION_WEEK = 2;
    private static final int POSITION_MONTH = 3;
    private static final int POSITION_YEAR = 4;

    /**
     * Lowest year offered by the month/year dialog.
     */
    private static final int MIN_YEAR = 2013;
    /**
     * Evaluated once when the class loads, from the device clock.
     */
    private static final int MAX_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Tab strip styling values applied in setUpIndicator.
     */
    private static final float SELECTION_RECT_WIDTH = 2.5F;
    private static final float DIVIDER_WIDTH = 2.0F;
    private static final int SELECTION_PADDING = 24;

    /**
     * Start position used when the leaderboard bundle has no event type.
     */
    private static final int NOT_EXIST_VALUE = -1;

    /**
     * The default holds only when there are no arguments; onCreate replaces it with the class from
     * the arguments.
     */
    private Class<? extends Fragment> targetFragmentClass = PracticesStatisticFragment.class;

    /**
     * Assigned in onViewCreated; onDateReceived and onValueSelected rely on it, so they need the
     * view to have been created.
     */
    private StatisticsPagerFragmentAdapter pagerFragmentAdapter;

    private PersistentValue<DateManager> persistentDateManager;

    /**
     * An empty string means no month has been picked; onViewCreated then shows the current month.
     */
    private PersistentValue<String> persistentMonthName;

    /**
     * Built only when a context exists at onCreate and the target is the leaderboard class;
     * otherwise it stays null.
     */
    private FilterController filterController;

    /**
     * No leaderboard bundle is stored, so getLeaderboardBundle returns null even if the class is
     * the leaderboard one.
     */
    public static MainStatisticsFragment newInstance(Class<? extends Fragment> fragmentClass) {
        MainStatisticsFragment fragment = new MainStatisticsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MainStatisticFragmentBundleKey.FRAGMENT_NAME.getKey(), fragmentClass);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The settings are nested under their own key and read back by getLeaderboardBundle.
     */
    public static MainStatisticsFragment newInstanceWithLeaderboardBundle(Class<? extends Fragment> fragmentClass, Bundle bundleWithLeaderboardSettings) {
        MainStatisticsFragment fragment = new MainStatisticsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MainStatisticFragmentBundleKey.FRAGMENT_NAME.getKey(), fragmentClass);
        bundle.putBundle(MainStatisticFragmentBundleKey.LEADERBOARD_INSIDE_BUNDLE.getKey(), bundleWithLeaderboardSettings);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            targetFragmentClass = (Class<? extends Fragment>) bundle.getSerializable(MainStatisticFragmentBundleKey.FRAGMENT_NAME.getKey());
        }

        // Must follow the assignment above, because isCreatedWithLeaderboard reads
        // targetFragmentClass.
        initLeaderboardFilterIfPossible(getContext());

        // initDateManager is always evaluated, but it only serves as the fallback when the saved
        // state holds no value.
        persistentDateManager = new PersistentValue<>(savedInstanceState, KEY_DATE_MANAGER, initDateManager(), DateManager.class);
        persistentDateManager.set(getDateManager());
        // An empty default makes onViewCreated fall back to the current month name.
        persistentMonthName = new PersistentValue<>(savedInstanceState, KEY_MONTH_NAME, "", String.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_statistics_fragment, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PagerSlidingTabStrip tabStrip = view.findViewById(R.id.statistics_tab_indicator);
        setUpIndicator(tabStrip);

        ((MainActivity) getActivity()).setTitle(getTitleForClassName(targetFragmentClass));

        ViewPager viewPager = view.findViewById(R.id.statistics_pager);
        final RecyclerView pickerRecyclerView = view.findViewById(R.id.statistic_filter_recycler);
        // Horizontal list; its adapter is set only when a page other than all-time is selected.
        pickerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Hidden at first; the page listener shows it for any page except all-time.
        ViewUtils.changeVisibility(view, R.id.picker_container, false);

        // Added before the adapter and start position are set, so moving to a non-zero start page
        // such as week runs onPageSelected and builds that picker; staying on page 0 leaves it
        // hidden.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected with position : " + position);
                ViewUtils.changeVisibility(view, R.id.picker_container, position != POSITION_ALL_TIME);
                // The month selector and its divider only make sense for the day picker, which
                // lists one month's days.
                ViewUtils.changeVisibility(view, R.id.month_selector, position == POSITION_DAY);
                ViewUtils.changeVisibility(view, R.id.statistics_picker_divider, position == POSITION_DAY);
                if (position != POSITION_ALL_TIME) {
                    // A new adapter is built on every selection, seeded from the DateManager's
                    // start time for that period.
                    RecyclerView.Adapter pickerAdapter = providePickerAdapterViaPosition(position);
                    pickerRecyclerView.setAdapter(pickerAdapter);
                }
            }
        });

        // The adapter is kept in a field so later date or sort changes can swap its factories.
        viewPager.setAdapter(pagerFragmentAdapter = new StatisticsPagerFragmentAdapter(getActivity(), getChildFragmentManager(),
                getDateManager().buildFactories(targetFragmentClass)));

        tabStrip.setViewPager(viewPager);
        movePagerOnRequitedPosition(viewPager);

        String savedMonthNameFromInstanceState = persistentMonthName.get();
        String calendarCurrentMonthName = new SimpleDateFormat("MMMM", Locale.US).format(Calendar.getInstance().getTime());
        // A saved label wins over the current month; with Locale.US the fallback reads like
        // "March".
        ViewUtils.setText(view, R.id.month_selector, savedMonthNameFromInstanceState.isEmpty() ? calendarCurrentMonthName : savedMonthNameFromInstanceState);

        (view.findViewById(R.id.month_selector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The cast holds because the month selector is visible only on the day page, where
                // a StatisticsDaysRecyclerAdapter is set.
                final StatisticsDaysRecyclerAdapter recyclerAdapter = (StatisticsDaysRecyclerAdapter) pickerRecyclerView.getAdapter();
                MonthYearPickerDialog.newInstance(MIN_YEAR, MAX_YEAR)
                        .show(getChildFragmentManager(), getClass().getName(), new MonthYearPickerDialog.OnDatePickListener() {

                            @Override
                            public void onValuesPicked(int year, int month) {
                                Calendar cal = Calendar.getInstance();
                                // The day is set to 1 before the year and month so the lenient
                                // Calendar cannot roll over: on January 31, picking February would
                                // otherwise give February 31, which normalises to March 3, and the
                                // maximum would be March's 31.
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, month);
                                // Months are zero-based here, so year 2024 with month 1 (February)
                                // gives 29.
                                int actualMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                                Log.d(TAG, "year = " + year + ", month = " + month + ", actualMaximum = " + actualMaxDays);

                                // The year is shown only for past years: "March" this year, "March
                                // 2021" otherwise.
                                String datePattern = year == Calendar.getInstance().get(Calendar.YEAR) ? "MMMM" : "MMMM yyyy";
                                String newMonthName = new SimpleDateFormat(datePattern, Locale.US).format(cal.getTime());
                                ((TextView) view).setText(newMonthName);
                                // Stored so the label survives recreation through
                                // onSaveInstanceState.
                                persistentMonthName.set(newMonthName);
                                // Takes the day count together with the year and zero-based month
                                // read back from the normalised calendar.
                                recyclerAdapter.updateMonthDays(actualMaxDays, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
                            }
                        });
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        persistentMonthName.save(outState);
        persistentDateManager.save(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only leaderboard screens show the sort filter, and it is hidden again in onPause.
        if (isCreatedWithLeaderboard()) {
            filterController.showFilter(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isCreatedWithLeaderboard()) {
            filterController.hideFilter(this);
        }
    }

    private void initLeaderboardFilterIfPossible(Context context) {
        // Skipped when the fragment has no context yet; the controller then stays null.
        if (context != null && isCreatedWithLeaderboard()) {
            // The current sort title from the bundle becomes the preselected value among the
            // R.array.leaderboard_sort_values entries.
            String toFilterSelectedValue = LeaderboardBundleFactory.getLeaderboardFilterTitleToSort(getLeaderboardBundle());
            filterController = new FilterController(toFilterSelectedValue, R.array.leaderboard_sort_values, R.id.leaderboard_dialog_container, this);
        }
    }

    private DateManager initDateManager() {
        Bundle leaderboardBundle = getLeaderboardBundle();
        // Takes a shallow copy of the arguments' leaderboard bundle, so the DateManager holds its
        // own mapping; without a bundle it starts from the default constructor.
        return leaderboardBundle != null ? new DateManager(new Bundle(leaderboardBundle)) : new DateManager();
    }

    private void setUpIndicator(PagerSlidingTabStrip tabStrip) {
        Context context = getContext();
        // Styling is skipped when the fragment is not attached.
        if (context != null) {
            tabStrip.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            tabStrip.setTextColor(ContextCompat.getColorStateList(context, R.color.statistics_strip_indicator_text_selector));

            Typeface font = ResourcesCompat.getFont(context, R.font.oswald_light);
            tabStrip.setTypeface(font, Typeface.NORMAL);
            // Same font for every tab, regular normally and bold for the selected tab.
            tabStrip.setTypefaceForSelection(font, Typeface.BOLD);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.statistics_strip_text_size));

            tabStrip.setSelectionRectWidth(SELECTION_RECT_WIDTH);
            tabStrip.setDividerWidth(DIVIDER_WIDTH);
            tabStrip.setSelectionPadding(SELECTION_PADDING);
        }
    }

    /**
     * Moves the {@code ViewPager} to its start page. When created with a leaderboard bundle, the page matching
     * the bundle's event type is used (-1 if the bundle has no event type); otherwise the {@code WEEK} page is used.
     */
    private void movePagerOnRequitedPosition(ViewPager viewPager) {
        final int defaultPagerPosition;
        if (isCreatedWithLeaderboard()) {
            final StatisticEventType eventType = StatisticsBundleFactory.getEventType(getLeaderboardBundle());
            defaultPagerPosition = eventType != null ?
                    eventType.getPagerPositionByPagerTitles(getResources().getStringArray(R.array.statistic_tabs)) : NOT_EXIST_VALUE;
        } else {
            // WEEK's position is found by its title in R.array.statistic_tabs, not by
            // POSITION_WEEK, so it follows the resource order.
            defaultPagerPosition = StatisticEventType.WEEK.getPagerPositionByPagerTitles(getResources().getStringArray(R.array.statistic_tabs));
        }
        viewPager.setCurrentItem(defaultPagerPosition);
    }

    /**
     * @return a header title for appropriate {@link MainStatisticsFragment} instance
     */
    private String getTitleForClassName(Class<? extends Fragment> clazz) {
        String title;
        // isAssignableFrom is true when clazz is the named class or one of its supertypes, so
        // Fragment.class would match this first branch.
        if (clazz.isAssignableFrom(WorkoutStatisticFragment.class)) {
            title = getString(R.string.statistics_workout_title);
        } else if (clazz.isAssignableFrom(PracticesStatisticFragment.class)) {
            title = getString(R.string.statistics_practice_title);
        } else if (clazz.isAssignableFrom(GamesStatisticsFragment.class)) {
            title = getString(R.string.statistics_game_title);
        } else if (clazz.isAssignableFrom(StatisticLeaderboard2x.class)) {
            title = getString(R.string.statistics_leaderboard_title);
        } else {
            title = "";
        }
        // Outside the leaderboard, " STATS" is appended to the title; an unknown class gives "
        // STATS".
        return !isCreatedWithLeaderboard() ? String.format("%1$s STATS", title) : title;
    }

    /**
     * Returns the date picker adapter for the given pager position, or null if that page has no picker.
     */
    private RecyclerView.Adapter providePickerAdapterViaPosition(int position) {
        final DateManager dateManager = getDateManager();
        // Yields null for position 0 or any position above 4; onPageSelected calls it only for
        // non-zero positions.
        return position == POSITION_DAY ? new StatisticsDaysRecyclerAdapter(this, dateManager.getStartDayTime()) :
                position == POSITION_WEEK ? new StatisticsWeeksRecyclerAdapter(this, dateManager.getStartWeekTime()) :
                        position == POSITION_MONTH ? new StatisticsMonthsRecyclerAdapter(this, dateManager.getStartMonthTime()) :
                                position == POSITION_YEAR ? new StatisticsYearsRecyclerAdapter(this, dateManager.getStartYearTime()) : null;
    }

    @Override
    public void onDateReceived(StatisticEventType eventType, long timeInMillisOfSelectedDate) {
        // Rebuilds every page's factory for the new date, then swaps the pager fragments. The
        // pickers report while binding, inside a layout pass that would drop the pager's layout
        // request, so the swap waits for it to end.
        List<PreConfiguredFragmentFactory> updatedFactories = getDateManager().
                updateDatesAndBuildFactories(eventType, timeInMillisOfSelectedDate, targetFragmentClass);

        getView().post(() -> pagerFragmentAdapter.updateFragments(updatedFactories));
    }

    @Override
    public void onValueSelected(String selectedValue) {
        // Rebuilds every page for the new sort title without posting, unlike onDateReceived.
        DateManager dateManager = getDateManager();
        // Reads the leaderboard bundle from the arguments, not from the DateManager's copy, and
        // hands the updated bundle to the DateManager.
        Bundle updatedBundle = LeaderboardBundleFactory.updateLeaderboardTitleToSort(getLeaderboardBundle(), selectedValue);
        dateManager.updateLeaderboardBundle(updatedBundle);
        List<PreConfiguredFragmentFactory> updatedFactories = dateManager.buildFactories(targetFragmentClass);
        pagerFragmentAdapter.updateFragments(updatedFactories);
    }

    private Bundle getLeaderboardBundle() {
        Bundle mainBundle = getArguments();
        // Null when there are no arguments or no nested leaderboard bundle.
        return mainBundle != null ? mainBundle.getBundle(MainStatisticFragmentBundleKey.LEADERBOARD_INSIDE_BUNDLE.getKey()) : null;
    }

    private boolean isCreatedWithLeaderboard() {
        // Decided by the class alone: true for StatisticLeaderboard2x or a supertype of it,
        // whether or not a leaderboard bundle was passed.
        return targetFragmentClass.isAssignableFrom(StatisticLeaderboard2x.class);
    }

    private DateManager getDateManager() {
        // Valid only after onCreate has created the wrapper.
        return persistentDateManager.get();
    }

}

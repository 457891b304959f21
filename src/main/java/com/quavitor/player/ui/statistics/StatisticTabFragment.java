/*
 * Shows statistics for one period type, stepping a selected date back and forth with previous and
 * next buttons. The type arrives as an enum ordinal in the arguments, and the date survives
 * recreation as epoch milliseconds in the saved state; onCreate reads both before onViewCreated
 * uses them. A child StatisticPeriodFragment receives the date on creation and after every step.
 * Each step also rebuilds the header text and hides next once the selected period contains now, so
 * stepping forward stops at the current period.
 */
package com.quavitor.player.ui.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.utils.FormatUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatisticTabFragment extends STBaseFragment {

    public static final String TAG = StatisticTabFragment.class.getName();

    public static final String ARG_STAT_PERIOD_TYPE = "ARG_STAT_PERIOD_TYPE";
    private static final String KEY_CUR_PERIOD_DATE = "KEY_CUR_PERIOD_DATE";

    private StatPeriodType periodType;

    private TextView dateField;
    private View nextBtn;
    /**
     * Starts at the moment of creation, so a fresh tab opens on the current period; move() changes
     * this same instance in place rather than replacing it.
     */
    private Date selectedDate = new Date();

    private StatisticPeriodFragment statFragment;

    /**
     * Only the ordinal is stored, and onCreate maps it back through values(), so reordering
     * StatPeriodType constants changes which type an existing Bundle selects.
     */
    public static Bundle createArgs(StatPeriodType periodType) {
        Bundle args = new Bundle();
        args.putInt(ARG_STAT_PERIOD_TYPE, periodType.ordinal());
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from createArgs; with none set, getArguments() is null and this line
        // throws.
        periodType = StatPeriodType.values()[getArguments().getInt(ARG_STAT_PERIOD_TYPE)];

        if (savedInstanceState != null) {
            // Restores the date written by onSaveInstanceState, so a recreated tab keeps the
            // period the user had stepped to.
            selectedDate = new Date(savedInstanceState.getLong(KEY_CUR_PERIOD_DATE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_statistic_tab, container, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(KEY_CUR_PERIOD_DATE, selectedDate.getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateField = view.findViewById(R.id.name);

        nextBtn = view.findViewById(R.id.next_button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        view.findViewById(R.id.prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });

        // For CAREER the pager header is gone; getShiftedDate and showFormattedDate have no CAREER
        // case either, leaving the date unchanged and the label empty.
        view.findViewById(R.id.pager_header_layout).setVisibility(periodType == StatPeriodType.CAREER ? View.GONE : View.VISIBLE);

        // After recreation the child fragment manager restores the earlier child, so it is looked
        // up first and a new one is committed only when none exists, which avoids a second copy.
        statFragment = (StatisticPeriodFragment) getChildFragmentManager()
                .findFragmentById(R.id.period_fragment);

        if (statFragment == null) {
            statFragment = StatisticPeriodFragment.createFragment(periodType);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.period_fragment, statFragment)
                    .commit();
        }

        // Runs for both a new and a reused child, so a restored selectedDate reaches it.
        statFragment.setDate(selectedDate);
        showFormattedDate();

        // Only hides here, so otherwise next keeps its layout visibility; INVISIBLE rather than
        // GONE keeps the button's space and the header does not shift.
        if (isCurrentPeriod()) {
            nextBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when selectedDate falls in the same period as now. DAY also compares YEAR because
     * day-of-year repeats every year; WEEK instead requires the dates to be under eight days apart,
     * since a week can span New Year. CAREER and any unlisted type count as current, so next
     * stays hidden.
     */
    private boolean isCurrentPeriod() {
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTime(selectedDate);
        Calendar currentCal = Calendar.getInstance();

        boolean sameYear = currentCal.get(Calendar.YEAR) == selectedCal.get(Calendar.YEAR);
        boolean sameMonth = currentCal.get(Calendar.MONTH) == selectedCal.get(Calendar.MONTH);
        boolean sameWeek = currentCal.get(Calendar.WEEK_OF_YEAR) == selectedCal.get(Calendar.WEEK_OF_YEAR);
        boolean sameDay = currentCal.get(Calendar.DAY_OF_YEAR) == selectedCal.get(Calendar.DAY_OF_YEAR);

        switch (periodType) {
            case DAY:
                return sameYear && sameDay;
            case WEEK:
                // The bound works out to 691,200,000 ms.
                return sameWeek && Math.abs(currentCal.getTimeInMillis() - selectedCal.getTimeInMillis()) < 8L * 24 * 60 * 60 * 1000;
            case MONTH:
                return sameYear && sameMonth;
            case YEAR:
                return sameYear;
            default:
                return true;
        }
    }

    private void next() {
        move(1);
    }

    private void previous() {
        move(-1);
    }

    /**
     * dateShift is +1 from next() or -1 from previous(). The date changes first because the label,
     * the child and next's visibility all read the new value.
     */
    private void move(int dateShift) {
        selectedDate.setTime(getShiftedDate(dateShift).getTime());
        showFormattedDate();
        statFragment.setDate(selectedDate);
        nextBtn.setVisibility(isCurrentPeriod() ? View.INVISIBLE : View.VISIBLE); // hide next button if current period
    }

    /**
     * Works in a separate Calendar, so selectedDate stays untouched until move() copies the result
     * back. Calendar.add clamps the day: a 31st moved one MONTH lands on that month's last day,
     * and moving back keeps the smaller day.
     */
    private Date getShiftedDate (int dateShift) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        switch (periodType) {

            case DAY:
                calendar.add(Calendar.DAY_OF_YEAR, dateShift);
                break;
            case WEEK:
                calendar.add(Calendar.WEEK_OF_YEAR, dateShift);
                break;
            case MONTH:
                calendar.add(Calendar.MONTH, dateShift);
                break;
            case YEAR:
                calendar.add(Calendar.YEAR, dateShift);
                break;
        }
        return calendar.getTime();
    }

    private void showFormattedDate() {
        String date = "";

        switch (periodType) {

            case DAY:
                date = FormatUtils.formatDate(selectedDate, "MMMM d, yyyy");
                break;
            case WEEK:

                // Uses the US calendar, whose first day is Sunday (1). For a Wednesday,
                // DAY_OF_WEEK is 4, so the shift is -(4 - 1) = -3 days; a Sunday shifts by 0, so
                // the start never falls after selectedDate.
                Calendar startCal = Calendar.getInstance(Locale.US);
                startCal.setTime(selectedDate);

                startCal.add(Calendar.DAY_OF_MONTH, -(startCal.get(Calendar.DAY_OF_WEEK) - startCal.getFirstDayOfWeek()));

                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(startCal.getTimeInMillis());
                endCal.add(Calendar.DAY_OF_MONTH, 6);

                // Within one month and year, the month name prints once with both day numbers and
                // the year; a span crossing a month or year prints each end in full short-month
                // form.
                if ((startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) &&
                        (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR))) {
                    String month = FormatUtils.formatDate(startCal.getTime(), "MMMM");
                    int year = startCal.get(Calendar.YEAR);

                    date = month + " " +
                            startCal.get(Calendar.DAY_OF_MONTH) + " - " +
                            endCal.get(Calendar.DAY_OF_MONTH) + ", " + year;
                } else {
                    date = FormatUtils.formatDate(startCal.getTime(), "MMM d, yyyy") + " - " + FormatUtils.formatDate(endCal.getTime(), "MMM d, yyyy");
                }

                break;
            case MONTH:
                date = FormatUtils.formatDate(selectedDate, "MMMM yyyy");
                break;
            case YEAR:
                date = FormatUtils.formatDate(selectedDate, "yyyy");
                break;
        }

        // toUpperCase uses the default locale.
        dateField.setText(date.toUpperCase());
    }
}

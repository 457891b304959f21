/*
 * Drives a 52-row week picker whose last row is the week containing the adapter's creation moment.
 * Each row is that moment shifted by whole weeks and is labelled as a start-to-end date range.
 * Binding the selected row sends the week's start time to the DateSubscriber. Clicks move the
 * selection and scroll to it through parentRecycler, which is set on attach.
 */
package com.quavitor.player.statistics.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.statistics.DateSubscriber;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsTimeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatisticsWeeksRecyclerAdapter extends RecyclerView.Adapter<StatisticsWeeksRecyclerAdapter.WeeksViewHolder> {
    private DateSubscriber dateSubscriber;
    private RecyclerView parentRecycler;

    /**
     * The anchor for every row. Row 51 is this moment and row 0 is 51 weeks earlier.
     */
    private Date dateOfAdapterCreation;
    /**
     * Used by getWeekTitle to decide whether a label must show the year.
     */
    private Integer currentYear;

    private Integer selectedWeekPosition;


    public StatisticsWeeksRecyclerAdapter(DateSubscriber dateSubscriber, long startTime) {
        this.dateSubscriber = dateSubscriber;
        dateOfAdapterCreation = new Date();
        initCurrentYearAndWeek(startTime);
    }

    private void initCurrentYearAndWeek(long startTime){
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(dateOfAdapterCreation);
        currentYear = c.get(Calendar.YEAR);

        // The position is 51 minus the whole weeks elapsed since startTime, as worked out in
        // AdaptersCalendarManager.
        selectedWeekPosition = AdaptersCalendarManager.getActualPositionForSelectionByTime(
                StatisticEventType.WEEK, startTime, getItemCount());
    }


    @Override
    public WeeksViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.statictic_weeks_picker_item_view, null);
        return new WeeksViewHolder((RelativeLayout) view);
    }

    @Override
    public void onBindViewHolder(WeeksViewHolder weeksViewHolder, final int pos) {
        Calendar calendar = moveCalendarWeekByPosition(pos);
        String title = getWeekTitle(calendar);

        TextView weekNameView = weeksViewHolder.getWeekName();
        weekNameView.setText(title);

        boolean isSelectedPosition = pos == selectedWeekPosition;
        weekNameView.setSelected(isSelectedPosition);

        weekNameView.setTag(pos);
        // Each rebind of the selected row notifies the subscriber again.
        if (isSelectedPosition) {
            calculateAndSendDateIntoListener(pos);
        }
        weekNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer)view.getTag();
                selectWeek(position);
                parentRecycler.scrollToPosition(position);
            }
        });
    }

    /**
     * Only the week offset changes. The weekday and time of day stay those of the creation moment.
     */
    private Calendar moveCalendarWeekByPosition(int pos) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(dateOfAdapterCreation);
        int endListPosition = getItemCount() - 1;
        int weekCorrection = pos - endListPosition;
        calendar.add(Calendar.WEEK_OF_YEAR, weekCorrection);
        return calendar;
    }

    /**
     * moveTimeToStartEvent with WEEK turns the shifted moment into the start time that the
     * subscriber receives.
     */
    private void calculateAndSendDateIntoListener(Integer position){
        Calendar calendar = moveCalendarWeekByPosition(position);
        Date weekTime = calendar.getTime();
        StatisticEventType statisticEventType = StatisticEventType.WEEK;
        long startTime = StatisticsTimeManager.moveTimeToStartEvent(statisticEventType, weekTime);
        dateSubscriber.onDateReceived(statisticEventType, startTime);
    }

    /**
     * Both the old and new rows are redrawn so their selected state swaps. No range check is made.
     */
    private void selectWeek(Integer selectedWeekPosition){
        int previousPosition = this.selectedWeekPosition;
        this.selectedWeekPosition = selectedWeekPosition;

        notifyItemChanged(previousPosition);
        notifyItemChanged(this.selectedWeekPosition);
    }

    public Integer getSelectedWeekPosition(){
        return selectedWeekPosition;
    }




    /**
     * The range runs from the week start given by StatisticsTimeManager to six days later.
     * isCurrentYear is taken from the shifted moment, not from the week start. One of five formats
     * is chosen by whether the start and end share a year and a month and whether the year is the
     * creation year.
     */
    private String getWeekTitle(Calendar calendar){
        Date calendarWeekTime = calendar.getTime();
        boolean isCurrentYear = calendar.get(Calendar.YEAR) == currentYear;
        Calendar startCalendarWeek = Calendar.getInstance(Locale.US);
        startCalendarWeek.setTime(new Date(StatisticsTimeManager
                .getStartCurrentWeekTime(calendarWeekTime.getTime())));
        Calendar endCalendarWeek = Calendar.getInstance();
        // The end calendar only copies the start instant and then adds six days, so its locale
        // does not affect the computed date.
        endCalendarWeek.setTimeInMillis(startCalendarWeek.getTimeInMillis());
        endCalendarWeek.add(Calendar.DAY_OF_MONTH, 6);


        boolean isStartAndEndWeekInSameYears = startCalendarWeek.get(Calendar.YEAR) == endCalendarWeek.get(Calendar.YEAR);
        boolean isStartAndEndWeekInSameMonths = startCalendarWeek.get(Calendar.MONTH) == endCalendarWeek.get(Calendar.MONTH);
        String title = "";
        // A week crossing New Year shows the year on the start only, for example "Dec 29, <year> -
        // Jan 04".
        if (!isStartAndEndWeekInSameYears){
            SimpleDateFormat startDateFmt = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            SimpleDateFormat endDateFmt = new SimpleDateFormat("MMM dd", Locale.US);
            title = startDateFmt.format(startCalendarWeek.getTime());
            title = title.concat(" - ").concat(endDateFmt.format(endCalendarWeek.getTime()));
        } else if (isStartAndEndWeekInSameMonths && isCurrentYear) {
            SimpleDateFormat startDateFmt = new SimpleDateFormat("MMM dd", Locale.US);
            SimpleDateFormat endDateFmt = new SimpleDateFormat("dd", Locale.US);
            title = startDateFmt.format(startCalendarWeek.getTime());
            title = title.concat(" - ").concat(endDateFmt.format(endCalendarWeek.getTime()));
        } else if (!isStartAndEndWeekInSameMonths && isCurrentYear) {
            SimpleDateFormat startDateFmt = new SimpleDateFormat("MMM dd", Locale.US);
            SimpleDateFormat endDateFmt = new SimpleDateFormat("MMM dd", Locale.US);
            title = startDateFmt.format(startCalendarWeek.getTime());
            title = title.concat(" - ").concat(endDateFmt.format(endCalendarWeek.getTime()));
        } else if (isStartAndEndWeekInSameMonths) {
            SimpleDateFormat startDateFmt = new SimpleDateFormat("MMM dd", Locale.US);
            SimpleDateFormat endDateFmt = new SimpleDateFormat("dd, yyyy", Locale.US);
            title = startDateFmt.format(startCalendarWeek.getTime());
            title = title.concat(" - ").concat(endDateFmt.format(endCalendarWeek.getTime()));
        } else {
            SimpleDateFormat startDateFmt = new SimpleDateFormat("MMM dd", Locale.US);
            SimpleDateFormat endDateFmt = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            title = startDateFmt.format(startCalendarWeek.getTime());
            title = title.concat(" - ").concat(endDateFmt.format(endCalendarWeek.getTime()));
        }
        return title;
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
        recyclerView.scrollToPosition(selectedWeekPosition);
    }

    @Override
    public int getItemCount() {
        // Fixed at 52 rows, which is about one year back from creation.
        return 52;
    }

    static class WeeksViewHolder extends RecyclerView.ViewHolder {
        private TextView weekName;

        private WeeksViewHolder(RelativeLayout itemViews) {
            super(itemViews);
            weekName = itemViews.findViewById(R.id.week_name);
        }

        private TextView getWeekName() {
            return weekName;
        }
    }
}

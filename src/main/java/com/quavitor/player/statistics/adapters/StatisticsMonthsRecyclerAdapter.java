/*
 * Drives a 12-row month picker whose last row is the month the adapter was created in. Row p
 * stands for p - 11 months from that moment. The starting selection comes from
 * AdaptersCalendarManager. Binding the selected row sends the start of that month to the
 * DateSubscriber, and clicks move the selection. parentRecycler is set on attach and used by the
 * click listener.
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

public class StatisticsMonthsRecyclerAdapter extends RecyclerView.Adapter<StatisticsMonthsRecyclerAdapter.MonthsViewHolder> {
    private RecyclerView parentRecycler;
    private DateSubscriber dateSubscriber;

    /**
     * Every row's month is derived from this fixed moment rather than from the clock at bind time.
     */
    private Date dateOfAdapterCreation;
    /**
     * The creation year. A month label shows its year only when the year differs from this one.
     */
    private Integer currentYear;

    private Integer selectedMonthPosition;


    public StatisticsMonthsRecyclerAdapter(DateSubscriber dateSubscriber, long startTime) {
        this.dateSubscriber = dateSubscriber;

        dateOfAdapterCreation = new Date();
        initCurrentYearAndMonthPosition(startTime);
    }

    private void initCurrentYearAndMonthPosition(long startTime){
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(dateOfAdapterCreation);
        currentYear = c.get(Calendar.YEAR);

        // getItemCount is constant here, so the selection does not depend on any other field being
        // set first.
        selectedMonthPosition = AdaptersCalendarManager.getActualPositionForSelectionByTime(StatisticEventType.MONTH,
                startTime, getItemCount());
    }


    @Override
    public MonthsViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.statistic_month_picker_item_view, null);
        return new MonthsViewHolder((RelativeLayout) view);
    }

    @Override
    public void onBindViewHolder(MonthsViewHolder monthsViewHolder, final int pos) {
        Calendar month = moveMonthsByPosition(pos);

        // With creation in March, row 0 is April of the previous year, so it is labelled with
        // month and year. Rows for months of the creation year show the month name alone.
        boolean isDifferentYears = month.get(Calendar.YEAR) != currentYear;
        SimpleDateFormat sdf = new SimpleDateFormat(isDifferentYears ? "MMMM yyyy" : "MMMM",
                Locale.US);

        TextView nameOfMonthView = monthsViewHolder.getMonthName();

        String monthName = sdf.format(month.getTime());

        nameOfMonthView.setText(monthName);

        boolean isSelectedPosition = pos == selectedMonthPosition;
        nameOfMonthView.setTag(pos);
        nameOfMonthView.setSelected(isSelectedPosition);

        // Any rebind of the selected row repeats the call to the subscriber.
        if (isSelectedPosition) {
            calculateDateAndSendIntoListener(pos);
        }
        nameOfMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer)view.getTag();
                selectMonth(position);
                parentRecycler.scrollToPosition(position);
            }
        });
    }

    /**
     * Row 11 gives a shift of 0 and row 0 gives -11. Calendar.add carries the change into the
     * year.
     */
    private Calendar moveMonthsByPosition(int pos) {
        Calendar monthCalendarInstance = Calendar.getInstance(Locale.US);
        monthCalendarInstance.setTime(dateOfAdapterCreation);
        int endListPosition = getItemCount() - 1;
        int monthCorrection = pos - endListPosition;
        monthCalendarInstance.add(Calendar.MONTH, monthCorrection);
        return monthCalendarInstance;
    }

    private void calculateDateAndSendIntoListener(Integer position){
        Calendar month = moveMonthsByPosition(position);
        StatisticEventType interval = StatisticEventType.MONTH;
        long time = StatisticsTimeManager.moveTimeToStartEvent(interval, month.getTime());
        dateSubscriber.onDateReceived(interval, time);
    }

    /**
     * There is no range check. Positions come from bound row tags, so they stay within 0..11.
     */
    private void selectMonth(int selectedPosition){
        int previousPosition = this.selectedMonthPosition;
        this.selectedMonthPosition = selectedPosition;

        notifyItemChanged(previousPosition);
        notifyItemChanged(this.selectedMonthPosition);
    }

    public Integer getSelectedMonthPosition(){
        return selectedMonthPosition;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
        recyclerView.scrollToPosition(selectedMonthPosition);
    }

    @Override
    public int getItemCount() {
        return 12;
    }

    static class MonthsViewHolder extends RecyclerView.ViewHolder {
        private TextView monthName;

        MonthsViewHolder(RelativeLayout itemViews) {
            super(itemViews);
            this.monthName = itemViews.findViewById(R.id.month_name_view);
        }

        private TextView getMonthName() {
            return monthName;
        }
    }
}

/*
 * Drives a 5-row year picker whose last row is the year the adapter was created in, so row p is p
 * - 4 years from then. The starting selection comes from AdaptersCalendarManager. Binding the
 * selected row sends the start of that year to the DateSubscriber, and clicks move the selection.
 * parentRecycler is only set on attach, and the click listener relies on it.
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

public class StatisticsYearsRecyclerAdapter extends RecyclerView.Adapter<StatisticsYearsRecyclerAdapter.YearsViewHolder> {
    private DateSubscriber dateSubscriber;
    private RecyclerView parentRecycler;
    /**
     * Every row's year is computed from this fixed moment.
     */
    private Date dateOfAdapterCreation;

    private Integer selectedYearPosition;
    public StatisticsYearsRecyclerAdapter(DateSubscriber dateSubscriber, long startTime) {
        this.dateSubscriber = dateSubscriber;
        dateOfAdapterCreation = new Date();
        // The selection is 4 minus the year gap, so an event three years back selects row 1. A gap
        // larger than 4 gives a negative index that matches no row.
        selectedYearPosition = AdaptersCalendarManager.getActualPositionForSelectionByTime(
                StatisticEventType.YEAR, startTime, getItemCount());
    }


    @Override
    public YearsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.statistics_year_picker_item_view, null);
        return new YearsViewHolder((RelativeLayout) view);
    }

    @Override
    public void onBindViewHolder(YearsViewHolder yearsViewHolder, final int position) {
        Calendar year = moveCalendarYearsByPosition(position);
        // Only the four-digit year of the shifted date is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
        TextView nameOfYearsView = yearsViewHolder.getYearName();
        String yearName = sdf.format(year.getTime());
        nameOfYearsView.setText(yearName);

        boolean isSelectedPosition = position == selectedYearPosition;
        nameOfYearsView.setTag(position);
        nameOfYearsView.setSelected(isSelectedPosition);

        // The subscriber is called again on every rebind of this row.
        if (isSelectedPosition) {
            calculateDateAndSendIntoListener(position);
        }

        nameOfYearsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer tp = (Integer)view.getTag();
                selectYear(tp);
                parentRecycler.scrollToPosition(tp);
            }
        });
    }

    /**
     * moveTimeToStartEvent with YEAR turns the shifted date into the start time sent to the
     * subscriber.
     */
    private void calculateDateAndSendIntoListener(Integer position){
        Calendar calendar = moveCalendarYearsByPosition(position);
        Date statisticTime = calendar.getTime();

        StatisticEventType eventType = StatisticEventType.YEAR;
        long startTime = StatisticsTimeManager.moveTimeToStartEvent(eventType, statisticTime);
        dateSubscriber.onDateReceived(eventType, startTime);
    }

    /**
     * Row 4 keeps the creation date and row 0 moves it back 4 years. Month, day and time are kept.
     */
    private Calendar moveCalendarYearsByPosition(int passedPosition) {
        Calendar yearCalendarInstance = Calendar.getInstance(Locale.US);
        yearCalendarInstance.setTime(dateOfAdapterCreation);

        int endListPosition = getItemCount() - 1;
        int yearsCorrection = passedPosition - endListPosition;
        yearCalendarInstance.add(Calendar.YEAR, yearsCorrection);

        return yearCalendarInstance;
    }

    /**
     * No range check is made. Both rows are refreshed so that only the new one shows as selected.
     */
    private void selectYear(int passedPosition){
        int previousPosition = this.selectedYearPosition;
        this.selectedYearPosition = passedPosition;

        notifyItemChanged(previousPosition);
        notifyItemChanged(this.selectedYearPosition);
    }

    public Integer getSelectedYearPosition() {
        return selectedYearPosition;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
        recyclerView.scrollToPosition(selectedYearPosition);
    }

    @Override
    public int getItemCount() {
        // Fixed at five rows: the creation year and the four years before it.
        return 5;
    }


    static class YearsViewHolder extends RecyclerView.ViewHolder {
        private TextView yearName;

        /**
         * Accepts any View, unlike the other holders, which take a RelativeLayout.
         */
        YearsViewHolder(View itemViews) {
            super(itemViews);
            this.yearName = itemViews.findViewById(R.id.year_name_view);
        }


        TextView getYearName() {
            return yearName;
        }
    }
}

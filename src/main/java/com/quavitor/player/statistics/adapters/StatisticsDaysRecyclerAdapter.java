/*
 * Drives a horizontal list of day numbers for one picked month and reports the selected day to a
 * DateSubscriber. The list holds 1..N, where N is today's day for the current month or the month
 * length otherwise. Binding the selected row sends that day's start time to the subscriber. Clicks
 * move the selection and redraw both rows. updateMonthDays swaps in another month and keeps the
 * selection when it still fits. parentRecycler is only set in onAttachedToRecyclerView, so clicks
 * and updateMonthDays need the adapter to be attached first.
 */
package com.quavitor.player.statistics.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.statistics.DateSubscriber;
import com.quavitor.player.statistics.statisticenums.StatisticEventType;
import com.quavitor.player.statistics.statisticutils.StatisticsTimeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatisticsDaysRecyclerAdapter extends RecyclerView.Adapter<StatisticsDaysRecyclerAdapter.DaysViewHolder> {
    private RecyclerView parentRecycler;
    private DateSubscriber dateSubscriber;

    /**
     * Row i holds day i + 1, so a position converts to a day by adding one.
     */
    private List<Integer> daysOfMonth;
    private Integer pickedYear;
    private Integer pickedMonth;
    /**
     * A zero-based row index, not a day number.
     */
    private Integer selectedDayPosition;


    public StatisticsDaysRecyclerAdapter(DateSubscriber dateSubscriber, long startTime) {
        this.dateSubscriber = dateSubscriber;

        Calendar pickedStatisticEventTime = AdaptersCalendarManager.getCalendarInstanceWithTime(startTime);
        // daysOfMonth must be filled before the selection is computed, because the selection call
        // reads getItemCount.
        daysOfMonth = initListOfDays(AdaptersCalendarManager.getDaysInitialListSize(startTime));

        pickedYear = pickedStatisticEventTime.get(Calendar.YEAR);
        pickedMonth = pickedStatisticEventTime.get(Calendar.MONTH);
        selectedDayPosition = AdaptersCalendarManager.getActualPositionForSelectionByTime(StatisticEventType.DAY,
                startTime, getItemCount());
    }

    /**
     * A count of zero or less yields an empty list.
     */
    private List<Integer> initListOfDays(int howMuchDaysInMonth) {
        List<Integer> listForReturn = new ArrayList<>(howMuchDaysInMonth);
        for (int i = 1; i <= howMuchDaysInMonth; i++) {
            listForReturn.add(i);
        }
        return listForReturn;
    }


    @Override
    public DaysViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.statistic_day_picker_item_view, null);
        return new DaysViewHolder((RelativeLayout) view);
    }

    @Override
    public void onBindViewHolder(DaysViewHolder daysViewHolder, int pos) {
        TextView daysOfMonthView = daysViewHolder.getDayNumber();
        ImageView selector = daysViewHolder.getDaySelector();
        RelativeLayout itemContainer = daysViewHolder.getItemViewContainer();

        // The position is stored in the tag so that the click listener reads the row the view was
        // last bound to.
        itemContainer.setTag(pos);

        String dayText = String.valueOf(daysOfMonth.get(pos));
        daysOfMonthView.setText(dayText);

        boolean isSelectedDay = (pos == selectedDayPosition);
        selector.setVisibility(!isSelectedDay? View.GONE : View.VISIBLE);
        daysOfMonthView.setSelected(isSelectedDay);


        // This fires on every bind of the selected row, including rebinds after notifyItemChanged
        // or scrolling. The subscriber can therefore get the same date more than once.
        if (isSelectedDay) {
            calculateDateAndSendIntoListener(pos);
        }
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer)view.getTag();
                parentRecycler.scrollToPosition(position);
                selectDay(position);
            }
        });
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
        recyclerView.scrollToPosition(selectedDayPosition);
    }

    /**
     * Only year, month and day are set. The time of day still comes from now until
     * moveTimeToStartEvent shifts it to the start of the DAY interval. Position 4 becomes day 5 of
     * the picked month.
     */
    private void calculateDateAndSendIntoListener(Integer position){
        int day = position + 1;
        Calendar pickedDate = Calendar.getInstance(Locale.US);
        pickedDate.set(Calendar.YEAR, pickedYear);
        pickedDate.set(Calendar.MONTH, pickedMonth);
        pickedDate.set(Calendar.DAY_OF_MONTH, day);
        StatisticEventType interval = StatisticEventType.DAY;
        long startTime = StatisticsTimeManager.moveTimeToStartEvent(interval, pickedDate.getTime());
        dateSubscriber.onDateReceived(interval, startTime);
    }

    @Override
    public int getItemCount() {
        return daysOfMonth == null ? 0 : daysOfMonth.size();
    }

    /**
     * A position at or past the list end is ignored. Both the old and new rows are refreshed so
     * the selector moves.
     */
    private void selectDay(int position){
        if (position < daysOfMonth.size()){
            int previousPosition = this.selectedDayPosition;
            this.selectedDayPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the day of the month, not the row index. Index 0 gives 1.
     */
    public int getSelectedDayPosition(){
        int dayOfMonth = this.selectedDayPosition + 1;
        return dayOfMonth;
    }

    /**
     * When the picked month is the current one, the passed maxDaysInMonth is replaced by today's
     * day. A selection beyond the new length resets to the first day. For example, index 30 (day
     * 31) moved to a 30-day month becomes index 0.
     */
    public void updateMonthDays(int maxDaysInMonth, int pickedYear, int pickedMonth){
        this.pickedYear = pickedYear;
        this.pickedMonth = pickedMonth;
        if (AdaptersCalendarManager.isPickedMonthCurrentInThisYear(pickedMonth, pickedYear)){
            maxDaysInMonth = AdaptersCalendarManager.getCurrentDayOfMonth();
        }
        daysOfMonth.clear();
        daysOfMonth = initListOfDays(maxDaysInMonth);
        if (selectedDayPosition >= maxDaysInMonth){
            this.selectedDayPosition = 0;
            parentRecycler.scrollToPosition(0);
        } else {
            parentRecycler.scrollToPosition(selectedDayPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the container, the selector image and the day label found once per inflated row.
     */
    static class DaysViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemViewContainer;
        private ImageView daySelector;
        private TextView dayNumber;

        private DaysViewHolder(RelativeLayout itemViews) {
            super(itemViews);
            this.itemViewContainer = itemViews;
            this.daySelector = itemViews.findViewById(R.id.day_of_month_selector);
            this.dayNumber = itemViews.findViewById(R.id.day_of_month);
        }

        private TextView getDayNumber() {
            return dayNumber;
        }

        private ImageView getDaySelector(){
            return daySelector;
        }

        private RelativeLayout getItemViewContainer() {
            return itemViewContainer;
        }
    }
}

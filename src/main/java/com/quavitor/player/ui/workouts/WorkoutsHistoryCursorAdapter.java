/*
 * Lists past workout sessions from a cursor. Each row shows the uppercased name, the make
 * percentage and the start date-time, and a month-year header appears only on the first row of
 * each calendar month. Column indexes are cached in swapCursor and read by bindView and by the
 * position-based getters, which move the shared cursor through getItem. isFirstInGroup steps the
 * cursor back one row and then returns it to its original position, because bindView keeps reading
 * columns after calling it.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.Calendar;
import java.util.Date;

public class WorkoutsHistoryCursorAdapter extends CursorAdapter {
    private int idColumnIndex;
    private int systemIdColumnIndex;
    private int nameColumnIndex;
    private int dateStartColumnIndex;
    private int attemptCountIndex;
    private int makeCountIndex;
    private int isShootAroundColumnIndex;
    private int isShootAroundLocationsColumnIndex;

    public WorkoutsHistoryCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor leaves the previous indexes unchanged.
        if(newCursor != null) {
            isShootAroundColumnIndex = newCursor.getColumnIndex("IS_SHOOT_AROUND");
            isShootAroundLocationsColumnIndex = newCursor.getColumnIndex("IS_SHOOT_AROUND_LOCATIONS");
            idColumnIndex = newCursor.getColumnIndex("WORKOUT_ID");
            systemIdColumnIndex = newCursor.getColumnIndex("WORKOUT_SYSTEM_ID");
            nameColumnIndex = newCursor.getColumnIndex("NAME");
            attemptCountIndex = newCursor.getColumnIndex("ATTEMPT_COUNT");
            makeCountIndex = newCursor.getColumnIndex("MAKE_COUNT");
            dateStartColumnIndex = newCursor.getColumnIndex("DATE_TS_START");
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.workout_history_list_item, parent, false);
        WorkoutHistoryItemViewHolder holder = new WorkoutHistoryItemViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(nameColumnIndex);
        Date date = new Date(cursor.getLong(dateStartColumnIndex));

        WorkoutHistoryItemViewHolder holder = (WorkoutHistoryItemViewHolder) view.getTag();
        // Whether the header shows depends on the previous row's date, so it is decided on every
        // bind, including for recycled views.
        if(isFirstInGroup(cursor)) {
            holder.headerView.setText(FormatUtils.formatDate(date, "MMMM yyyy").toUpperCase());
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        if (name != null) {
            holder.nameTextView.setText(name.toUpperCase());
        } else {
            holder.nameTextView.setText(null);
        }
        int attemptCount = cursor.getInt(attemptCountIndex);
        // Makes and attempts both come from the current row and are turned into a whole-number
        // percentage for the percent string.
        int prcs = QuaviTorCalculator.calculateShotsPrc(cursor.getInt(makeCountIndex), attemptCount);
        holder.prcField.setText(context.getString(R.string.percent, prcs));
        String dateString = FormatUtils.formatDateTime(date, "MMMM dd, yyyy @ hh:mm a");
        holder.descriptionTextView.setText(dateString);
    }

    public String getItemName(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(nameColumnIndex);
        } else {
            return null;
        }
    }

    public String getWorkoutSystemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(systemIdColumnIndex);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 both when there is no row and when WORKOUT_ID is null, so callers cannot tell
     * these two cases apart.
     */
    public long getWorkoutLocalId(int position) {
        Cursor cursor = (Cursor) getItem(position);

        if (cursor != null) {
            if (cursor.isNull(idColumnIndex)) {
                return -1;
            } else {
                return cursor.getLong(idColumnIndex);
            }
        }
        return -1;
    }

    public boolean isShootAround(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // True only when IS_SHOOT_AROUND is non-null and 1 and IS_SHOOT_AROUND_LOCATIONS is not 1.
        return cursor != null && !cursor.isNull(isShootAroundColumnIndex) && cursor.getInt(isShootAroundColumnIndex) == 1
                && cursor.getInt(isShootAroundLocationsColumnIndex) != 1;
    }

    /**
     * @return true if the workout at the {@code cursor} position is the first one in its month group
     */
    public boolean isFirstInGroup(Cursor cursor) {
        if(cursor != null) {
            int position = cursor.getPosition();
            long date = cursor.getLong(dateStartColumnIndex);
            // The first row has no previous row, so it is compared with epoch 0. Its year will
            // usually differ, which shows the header.
            long previousDate = 0;
            if(cursor.moveToPrevious()) {
                previousDate = cursor.getLong(dateStartColumnIndex);
            }
            // Restores the row that bindView is reading, so its later column reads stay on the
            // right row.
            cursor.moveToPosition(position);
            Calendar calendarPrevious = Calendar.getInstance();
            calendarPrevious.setTimeInMillis(previousDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            // Both year and month are compared, so March 2022 followed by March 2023 still starts
            // a new group.
            return calendar.get(Calendar.YEAR) != calendarPrevious.get(Calendar.YEAR)
                    || calendar.get(Calendar.MONTH) != calendarPrevious.get(Calendar.MONTH);
        }
        return false;
    }
}

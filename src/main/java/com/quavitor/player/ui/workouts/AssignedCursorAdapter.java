/*
 * Turns a cursor of assigned workouts and drills into list rows, and shows a date header above the
 * first row of each calendar day. swapCursor looks up the column indexes by name each time a
 * non-null cursor arrives. Binding, grouping and the position-based getters all read through those
 * cached indexes, so a cursor must pass through swapCursor before rows are bound. newView stores
 * an AssignedViewHolder as the row's tag, and bindView reads it back. The getters let callers ask,
 * by list position, whether an item is a workout or a drill and which definition and unique ids it
 * carries.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;
import com.quavitor.player.utils.FormatUtils;

import java.util.Calendar;
import java.util.Date;

public class AssignedCursorAdapter extends CursorAdapter {
    /**
     * Return values of getItemType; the undefined type comes back when there is no cursor, or when
     * the row has neither a positive workout definition id nor a non-null drill definition id.
     */
    public static final int ITEM_UNDEFINED_TYPE = -1;
    public static final int ITEM_WORKOUT_TYPE = 1;
    public static final int ITEM_DRILL_TYPE = 2;

    /**
     * Column positions for the current cursor, set in swapCursor; getColumnIndex gives -1 for a
     * column the query did not return.
     */
    private int idColumnIndex;
    private int nameColumnIndex;
    private int teamNameColumnIndex;
    private int dateStartColumnIndex;
    private int imagePathColumnIndex;
    private int workoutDefColumnIndex;
    private int drillDefColumnIndex;
    private int uniqueIdColumnIndex;

    public AssignedCursorAdapter(Context context) {
        // Starts with no cursor and flags 0, so the adapter neither requeries automatically nor
        // registers a content observer; rows appear only once a cursor is swapped in.
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indexes are refreshed only for a non-null cursor; swapping in null leaves the previous
        // values in place.
        if (cursor != null) {
            idColumnIndex = cursor.getColumnIndex("_id");
            nameColumnIndex = cursor.getColumnIndex("NAME");
            teamNameColumnIndex = cursor.getColumnIndex("TEAM_NAME");
            dateStartColumnIndex = cursor.getColumnIndex("DATE_TO_COMPLETE");
            imagePathColumnIndex = cursor.getColumnIndex("IMAGE_PATH");
            workoutDefColumnIndex = cursor.getColumnIndex("WORKOUT_DEFINITION_ID");
            drillDefColumnIndex = cursor.getColumnIndex("DRILL_DEFINITION_ID");
            uniqueIdColumnIndex = cursor.getColumnIndex("UNIQUE_ID");
        }
        // The parent returns the previous cursor without closing it, so the caller decides its
        // fate.
        return super.swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.grouped_list_item_with_photo, parent, false);
        // The holder is kept as the tag so bindView can reuse the looked-up views on recycled
        // rows.
        view.setTag(new AssignedViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(nameColumnIndex);
        String teamName = cursor.getString(teamNameColumnIndex);
        // DATE_TO_COMPLETE is read as epoch milliseconds, the same value isFirstInGroup compares.
        Date startDate = new Date(cursor.getLong(dateStartColumnIndex));

        AssignedViewHolder holder = (AssignedViewHolder) view.getTag();

        // Visibility is set in both branches because recycled views keep their old state; rows
        // dated day A, day A, day B show headers on rows 0 and 2 only.
        if (isFirstInGroup(cursor)) {
            holder.headerView.setText(FormatUtils.formatDate(startDate, "MMMM d, yyyy ").toUpperCase());
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        holder.titleLabel.setText(name.toUpperCase());
        holder.subtitleLabel.setText(teamName);
    }

    @Override
    public long getItemId(int position) {
        // CursorAdapter.getItem moves the shared cursor to the position and returns it, or returns
        // null when there is no valid cursor.
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getLong(idColumnIndex);
        }
        return super.getItemId(position);
    }

    //region group methods
    public boolean isFirstInGroup(Cursor cursor) {
        if (cursor != null) {
            // The position is saved so the cursor can be put back after peeking at the previous
            // row; bindView and other callers share this cursor and expect it unchanged.
            int currentPosition = cursor.getPosition();
            long startDate = cursor.getLong(dateStartColumnIndex);
            // The first row has no previous row, so it is compared with time 0 and gets a header
            // unless its date falls on that same local day.
            long previousStartDate = 0;

            if (cursor.moveToPrevious()) {
                previousStartDate = cursor.getLong(dateStartColumnIndex);
            }
            cursor.moveToPosition(currentPosition);

            // Calendar.getInstance uses the default time zone, so rows are grouped by local
            // calendar day, not by UTC day.
            Calendar previousStartCal = Calendar.getInstance();
            previousStartCal.setTimeInMillis(previousStartDate);
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startDate);

            // All three fields are needed; the same day number in different months or years still
            // starts a new group.
            return (startCal.get(Calendar.YEAR) != previousStartCal.get(Calendar.YEAR) ||
                    startCal.get(Calendar.MONTH) != previousStartCal.get(Calendar.MONTH) ||
                    startCal.get(Calendar.DAY_OF_MONTH) != previousStartCal.get(Calendar.DAY_OF_MONTH));
        }
        return false;
    }
    //endregion

    //region item methods
    public int getItemType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            // The workout id is checked first, so a row with both a positive workout id and a
            // drill id counts as a workout.
            if (cursor.getLong(workoutDefColumnIndex) > 0) {
                return ITEM_WORKOUT_TYPE;
            } else if (cursor.getString(drillDefColumnIndex) != null) {
                return ITEM_DRILL_TYPE;
            }
        }
        return ITEM_UNDEFINED_TYPE;
    }

    public String getItemName(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(nameColumnIndex);
        } else {
            return null;
        }
    }

    public String getDrillDefId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(drillDefColumnIndex);
        } else {
            return null;
        }
    }

    public long getWorkoutDefId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            // 0 is returned without a cursor, which getItemType also treats as not a workout.
            return cursor.getLong(workoutDefColumnIndex);
        } else {
            return 0;
        }
    }

    public String getAssignedUniqueId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(uniqueIdColumnIndex);
        } else {
            return null;
        }
    }
    //endregion

    //region view holder
    public static class AssignedViewHolder {
        public TextView titleLabel;
        public TextView subtitleLabel;
        public TextView descLabel;
        public TextView headerView;

        /**
         * Views are looked up once per inflated row; the star icon and description are hidden here
         * and bindView never shows them.
         */
        public AssignedViewHolder(View view) {
            descLabel = view.findViewById(R.id.item_desc);
            titleLabel = view.findViewById(R.id.name);
            subtitleLabel = view.findViewById(R.id.item_info);
            headerView = view.findViewById(R.id.header_view);

            View starView = view.findViewById(R.id.star_icon);
            starView.setVisibility(View.GONE);
            descLabel.setVisibility(View.GONE);
        }
    }
    //endregion
}

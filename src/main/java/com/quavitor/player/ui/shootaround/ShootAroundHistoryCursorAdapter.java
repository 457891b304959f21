/*
 * Binds shoot-around history rows to list items, showing a month header above the first entry of
 * each month, the shot percentage, the start date and time, and a note on unsynced rows.
 * swapCursor caches every column index once per cursor. bindView and the position accessors then
 * read through those indices, and a column the cursor lacks is looked up as -1. The accessors move
 * the shared cursor through getItem and return -1 or null when the cursor or the value is absent.
 * Month grouping compares each row with the one before it, so it assumes the rows are sorted by
 * date.
 */
package com.quavitor.player.ui.shootaround;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.GroupedListItemViewHolder;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.Calendar;
import java.util.Date;

public class ShootAroundHistoryCursorAdapter extends CursorAdapter {

    private int localIdColumnIndex;
    private int systemIdColumnIndex;
    private int attemptCountIndex;
    private int makeCountIndex;
    private int dateStartColumnIndex;
    private int isSyncedColumnIndex;
    private int isMultiplayerColumnIndex;
    private int multiplayerLocalIdColumnIndex;
    private int multiplayerSystemIdColumnIndex;

    /**
     * The adapter starts with no cursor, and data arrives later through swapCursor.
     */
    public ShootAroundHistoryCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the previous indices. They are refreshed before super.swapCursor
        // because that call notifies the list, which may bind rows straight away.
        if (cursor != null) {
            localIdColumnIndex = cursor.getColumnIndex("WORKOUT_ID");
            systemIdColumnIndex = cursor.getColumnIndex("WORKOUT_SYSTEM_ID");
            attemptCountIndex = cursor.getColumnIndex("ATTEMPT_COUNT");
            makeCountIndex = cursor.getColumnIndex("MAKE_COUNT");
            dateStartColumnIndex = cursor.getColumnIndex("DATE_TS_START");
            isSyncedColumnIndex = cursor.getColumnIndex("IS_SYNCED");
            isMultiplayerColumnIndex = cursor.getColumnIndex("IS_MULTIPLAYER");
            multiplayerLocalIdColumnIndex = cursor.getColumnIndex("MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID");
            multiplayerSystemIdColumnIndex = cursor.getColumnIndex("MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID");
        }
        return super.swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.workout_history_list_item, parent, false);
        HistoryItemViewHolder viewHolder = new HistoryItemViewHolder(v);
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String systemId = cursor.getString(systemIdColumnIndex);
        final Date date = new Date(cursor.getLong(dateStartColumnIndex));

        HistoryItemViewHolder holder = (HistoryItemViewHolder) view.getTag();

        // isFirstInGroup moves the cursor but restores its position, so the reads below still see
        // the current row.
        boolean isFirstInGroup = isFirstInGroup(cursor);

        if (isFirstInGroup) {
            holder.headerView.setText(FormatUtils.formatDate(date, "MMMM yyyy").toUpperCase());
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        int attemptCount = cursor.getInt(attemptCountIndex);
        int makes = cursor.getInt(makeCountIndex);
        int shotPrc = QuaviTorCalculator.calculateShotsPrc(makes, attemptCount);
        holder.prcField.setText(String.valueOf(shotPrc) + "%");

        String formattedWorkoutDate = FormatUtils.formatDateTime(date,
            "MMMM dd, yyyy @ hh:mm a");
        holder.nameTextView.setText(formattedWorkoutDate.toUpperCase());

        // Only a stored 1 counts as synced. Any other value shows the not-synced note.
        boolean isSynced = cursor.getInt(isSyncedColumnIndex) == 1;

        if (isSynced) {
            holder.descriptionTextView.setVisibility(View.GONE);
        } else {
            holder.descriptionTextView.setVisibility(View.VISIBLE);
            holder.descriptionTextView.setText(R.string.shoot_around_not_synced);
        }
    }

    public String getSystemId(int position) {
        // CursorAdapter.getItem moves the shared cursor to the position and returns it, or returns
        // null when no valid data is held.
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            return cursor.getString(systemIdColumnIndex);
        }

        return null;
    }

    /**
     * -1 marks a row with no WORKOUT_ID. ShootAroundFragment then opens it by system id.
     */
    public long getLocalId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            if (!cursor.isNull(localIdColumnIndex)) {
                return cursor.getLong(localIdColumnIndex);
            }
        }

        return -1;
    }

    public boolean isMultiplayer(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null && cursor.getInt(isMultiplayerColumnIndex) == 1;
    }

    /**
     * Compares the year and month of this row with the previous row in the default time zone. For
     * the first row, moveToPrevious fails and the comparison is against timestamp 0, so a header
     * is shown unless the row falls in that same month. With rows dated 15 March and 2 March of
     * the same year, only the first gets a header.
     */
    private boolean isFirstInGroup(Cursor cursor) {
        if (cursor != null) {
            int currentPosition = cursor.getPosition();

            long dateTs = cursor.getLong(dateStartColumnIndex);
            long previousDateTs = 0;

            if (cursor.moveToPrevious()) {
                previousDateTs = cursor.getLong(dateStartColumnIndex);
            }

            // Moves back to the original row. The cursor is otherwise left on the previous row, or
            // at position -1 after a failed move from the first row.
            cursor.moveToPosition(currentPosition);

            Calendar prevCalendar = Calendar.getInstance();
            prevCalendar.setTimeInMillis(previousDateTs);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateTs);

            return prevCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) ||
                prevCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH);

        }
        return false;
    }

    /**
     * Returns -1 when the row has no local multiplayer group id.
     */
    public long getMultiplayerLocalId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            if (!cursor.isNull(multiplayerLocalIdColumnIndex)) {
                return cursor.getLong(multiplayerLocalIdColumnIndex);
            }
        }
        return -1;
    }

    /**
     * Returns null when the row has no multiplayer system group id.
     */
    public String getMultiplayerSystemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            if (!cursor.isNull(multiplayerSystemIdColumnIndex)) {
                return cursor.getString(multiplayerSystemIdColumnIndex);
            }
        }
        return null;
    }

    /**
     * Adds the percentage field to the base holder, which supplies the header, name and
     * description views used in bindView.
     */
    private static class HistoryItemViewHolder extends GroupedListItemViewHolder {

        private TextView prcField;

        public HistoryItemViewHolder(View v) {
            super(v);
            prcField = v.findViewById(R.id.prc_field);
        }
    }
}

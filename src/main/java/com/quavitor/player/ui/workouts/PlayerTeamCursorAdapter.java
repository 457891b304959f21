/*
 * Wraps a cursor of teams in a list adapter that has one extra row at position 0, labelled with
 * the all-teams string and backed by no cursor row. Every other position maps to cursor row
 * position - 1. Column indexes are looked up by name when a cursor is swapped in, and item ids
 * come from the team id column, with -1 for the extra row.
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

public class PlayerTeamCursorAdapter extends CursorAdapter {

    private String teamNameColumnName;
    /**
     * Set only in swapCursor; 0 until a non-null cursor arrives, and -1 if the cursor lacks the
     * named column.
     */
    private int teamNameColumnIdx;

    private String teamIdColumnName;
    private int teamIdColumnIdx;

    public PlayerTeamCursorAdapter(Context context, String teamNameColumnName,
                                   String teamIdColumnName) {
        super(context, null, 0);
        this.teamNameColumnName = teamNameColumnName;
        this.teamIdColumnName = teamIdColumnName;
    }

    /**
     * The constructor passes no cursor, so indexes must be refreshed here, before the base class
     * starts using the new cursor.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            teamNameColumnIdx = newCursor.getColumnIndex(teamNameColumnName);
            teamIdColumnIdx = newCursor.getColumnIndex(teamIdColumnName);
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.checkable_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(cursor.getString(teamNameColumnIdx).toUpperCase());
        }
    }

    /**
     * Example: position 3 binds cursor row 2. The extra row casts its root view to TextView, so
     * the row layout must be a TextView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == 0) {
            View view = convertView;
            if(view == null)
                view = LayoutInflater.from(mContext).inflate(R.layout.checkable_list_item, parent, false);

            TextView tv = (TextView) view;
            tv.setText(R.string.all_teams);
            return view;
        }

        return super.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Example: 4 teams give 5 rows, and a null cursor still gives 1.
     */
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) return null;

        return super.getItem(position - 1);
    }

    /**
     * getItem returns the cursor moved to the row; -1 marks the all-teams row, which callers test
     * for.
     */
    @Override
    public long getItemId(int position) {
        Cursor item = (Cursor) (getItem(position));
        if (item == null) return -1;

        return item.getLong(teamIdColumnIdx);
    }
}

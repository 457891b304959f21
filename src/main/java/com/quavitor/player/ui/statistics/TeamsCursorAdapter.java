/*
 * Shows a cursor of teams as checkable rows holding each upper-cased team name, and reports the
 * team id column as the item id. Column positions are looked up from caller-given column names
 * each time a non-null cursor is swapped in.
 */
package com.quavitor.player.ui.statistics;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;

public class TeamsCursorAdapter extends CursorAdapter {

    private String teamNameColumnName;
    private String teamIdColumnName;

    private int teamNameColumnIdx;
    private int teamIdColumnIdx;

    public TeamsCursorAdapter(Context context, String teamNameColumnName, String teamIdColumnName) {
        // Starts with no cursor; rows appear only after swapCursor supplies one.
        super(context, null, 0);

        this.teamNameColumnName = teamNameColumnName;
        this.teamIdColumnName = teamIdColumnName;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A null cursor keeps the previous indices; getColumnIndex gives -1 for a name the cursor
        // lacks.
        if (newCursor != null) {
            teamNameColumnIdx = newCursor.getColumnIndex(teamNameColumnName);
            teamIdColumnIdx = newCursor.getColumnIndex(teamIdColumnName);
        }

        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.checkable_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A row view that is not a TextView is left without text.
        if (view instanceof  TextView) {
            ((TextView) view).setText(cursor.getString(teamNameColumnIdx).toUpperCase());
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse the same row view as the closed state.
        return getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are team ids taken from the cursor rather than row positions, and -1 when
        // getItem returns no row.
        Cursor row = (Cursor) getItem(position);
        long result = -1;

        if (row != null) {
            result = row.getLong(teamIdColumnIdx);
        }

        return result;
    }
}

/*
 * Pager adapter over a cursor of result rows. Each row becomes a drill or workout results page
 * keyed by its _id and titled by COLUMN_NAME. The column indexes are cached when a cursor is
 * swapped in, so getFragment and getPageTitle do not look them up for each row.
 */
package com.quavitor.player;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.ui.workouts.DrillResultsPageFragment;
import com.quavitor.player.ui.workouts.WorkoutResultsPageFragment;

public class WorkoutResultsPagerAdapter2x extends FragmentStatePagerCursorAdapter {

    private int nameColumnIndex;
    private int typeColumnIndex;
    private int idColumnIndex;

    public WorkoutResultsPagerAdapter2x(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the previous indexes in place.
        if (cursor != null) {
            // getColumnIndex returns -1 for a missing column, so the cursor must include all three
            // columns.
            this.idColumnIndex = cursor.getColumnIndex("_id");
            this.nameColumnIndex = cursor.getColumnIndex("COLUMN_NAME");
            this.typeColumnIndex = cursor.getColumnIndex("COLUMN_TYPE");
        }
        return super.swapCursor(cursor);
    }

    @Override
    protected Fragment getFragment(Cursor cursor) {
        // type 2 rows are drills, everything else is a workout
        if (cursor.getInt(typeColumnIndex) == 2) {
            // The row's _id identifies the drill or workout whose results the page shows.
            return DrillResultsPageFragment.newInstance(cursor.getLong(idColumnIndex));
        }
        return WorkoutResultsPageFragment.newInstance(cursor.getLong(idColumnIndex));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Cursor cursor = getCursor(position);
        if (cursor != null) {
            return cursor.getString(nameColumnIndex);
        }
        // Without a cursor for the position, the page has no title.
        return null;
    }
}

/*
 * Pages through a cursor of results and makes one page fragment per row. The row's type picks a
 * drill or a workout results page, its _id becomes the page's id, and its name column gives the
 * page title.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;

public class WorkoutResultsPagerAdapter extends FragmentStatePagerCursorAdapter {

    private int idColumnIndex;
    private int nameColumnIndex;
    private int typeColumnIndex;

    public WorkoutResultsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Column indexes are cached once per new cursor so the per-page methods skip lookups. A null
     * cursor keeps the previous indexes.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if(newCursor != null) {
            idColumnIndex = newCursor.getColumnIndex("_id");
            nameColumnIndex = newCursor.getColumnIndex("COLUMN_NAME");
            typeColumnIndex = newCursor.getColumnIndex("COLUMN_TYPE");
        }
        return super.swapCursor(newCursor);
    }

    @Override
    protected Fragment getFragment(Cursor cursor) {
        // type 2 marks a drill result
        if(cursor.getInt(typeColumnIndex) == 2) {
            return DrillResultsPageFragment.newInstance(cursor.getLong(idColumnIndex));
        } else {
            // Any type value other than 2 gets a workout page.
            return WorkoutResultsPageFragment.newInstance(cursor.getLong(idColumnIndex));
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        Cursor cursor = getCursor(position);
        if(cursor != null) {
            return cursor.getString(nameColumnIndex);
        }
        return null;
    }
}

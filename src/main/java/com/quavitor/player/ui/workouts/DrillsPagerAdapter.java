/*
 * Supplies one drill details page per row of a drill-definitions cursor. Column indexes for
 * SYSTEM_ID, NAME and VIDEO_URL are cached whenever a non-null cursor is swapped in, and every
 * lookup then uses them. Each lookup first moves the shared cursor to the requested position.
 * Every page gets its row's id plus the view-only flag and assigned id given to the constructor.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;

public class DrillsPagerAdapter extends FragmentStatePagerCursorAdapter {

    private int idColumnIndex;
    private int nameColumnIndex;
    private int videoUrlIndex;
    private boolean isViewModeOnly;
    private String assignedUniqueId;

    public DrillsPagerAdapter(FragmentManager fm, boolean isViewModeOnly, String assignedUniqueId) {
        super(fm);
        this.isViewModeOnly = isViewModeOnly;
        this.assignedUniqueId = assignedUniqueId;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            idColumnIndex = cursor.getColumnIndex("SYSTEM_ID");
            nameColumnIndex = cursor.getColumnIndex("NAME");
            videoUrlIndex = cursor.getColumnIndex("VIDEO_URL");
        }

        return super.swapCursor(cursor);
    }

    @Override
    protected Fragment getFragment(Cursor cursor) {
        // The definition id is read at the position of the cursor handed in, so the fragment
        // matches that row.
        String definitionId = getDrillDefId(cursor.getPosition());
        DrillDefinitionDetailsFragment fragment = new DrillDefinitionDetailsFragment();
        fragment.setArguments(DrillDefinitionDetailsFragment.createArguments(definitionId, isViewModeOnly, assignedUniqueId));

        return fragment;
    }

    /**
     * Returns null when there is no cursor or when moveToPosition fails because the position is
     * out of range.
     */
    public String getDrillDefId(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getString(idColumnIndex);
        }
        return null;
    }

    public String getVideoUrl(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getString(videoUrlIndex);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getString(nameColumnIndex);
        }
        return null;
    }
}

/*
 * Pager adapter that builds one fragment per cursor row, with subclasses turning the positioned
 * row into a fragment in getFragment; the page count follows the cursor and is zero while none is
 * set.
 */
package com.quavitor.player.common.adapters;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class FragmentStatePagerCursorAdapter extends FragmentStatePagerAdapter {
	private Cursor cursor;

    public FragmentStatePagerCursorAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Swap in a new Cursor, closing the previously set Cursor if it is still open.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the new Cursor.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the cursor already held skips the close, so re-setting it does not close
        // data still in use.
        if (cursor != null && cursor != newCursor && !cursor.isClosed()) {
            cursor.close();
        }

        cursor = newCursor;
        notifyDataSetChanged();
        return cursor;
    }

    @Override
    public Fragment getItem(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);

            return getFragment(cursor);
        } else {
            return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages after a swap
        // instead of keeping fragments built from old rows.
        return POSITION_NONE;
    }


    @Override
    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    public Cursor getCursor() {
		return cursor;
	}

	protected Cursor getCursor(int position) {
		if (cursor != null && cursor.moveToPosition(position)) {
            return cursor;
		}
		
		return null;
	}

    protected abstract Fragment getFragment(Cursor cursor);
}

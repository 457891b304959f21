/*
 * Serves one fragment per row of a workout-definition cursor in a pager, and returns each row's
 * id, name, description and video URL by position. Column indexes are looked up once in swapCursor
 * and then reused by every accessor, so a cursor must pass through swapCursor before any accessor
 * is read. Each accessor moves the cursor to the requested position. It returns -1 or null when
 * there is no cursor or the move fails.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;

public class WorkoutDefinitionPagerAdapter extends FragmentStatePagerCursorAdapter {
	/**
	 * Cached column indexes; getColumnIndex yields -1 for a column the cursor lacks.
	 */
	private int idColumnIndex,
				nameColumnIndex,
				descriptionColumnIndex,
				videoUrlIndex;
	/**
	 * Passed to every details fragment; stays null when the one-argument constructor is used.
	 */
	private String assignedId;

	public WorkoutDefinitionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public WorkoutDefinitionPagerAdapter(FragmentManager fragmentManager, String assignedId) {
		super(fragmentManager);
		this.assignedId = assignedId;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// A null cursor leaves the indexes from the previous cursor in place.
		if (cursor != null) {
			idColumnIndex = cursor.getColumnIndex("SYSTEM_ID");
			nameColumnIndex = cursor.getColumnIndex("NAME");
			descriptionColumnIndex = cursor.getColumnIndex("DESCRIPTION");
			videoUrlIndex = cursor.getColumnIndex("VIDEO_URL");
		}
		return super.swapCursor(cursor);
	}

	@Override
	protected Fragment getFragment(Cursor cursor) {
		// The id is read through getWorkoutDefId at the cursor's current position.
		return WorkoutDefinitionDetailsFragment.newInstance(getWorkoutDefId(cursor.getPosition()), assignedId);
	}

	public long getWorkoutDefId(int position) {
		Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			return c.getLong(idColumnIndex);
		}
		// -1 marks either no cursor or a position outside the rows.
		return -1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			return c.getString(nameColumnIndex);
		}
		return null;
	}

	public String getWorkoutDescription(int position) {
		Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			return c.getString(descriptionColumnIndex);
		}
		return null;
	}

	public String getWorkoutVideoUrl(int position) {
		Cursor c = getCursor();
		if (c != null && c.moveToPosition(position)) {
			return c.getString(videoUrlIndex);
		}
		return null;
	}
}

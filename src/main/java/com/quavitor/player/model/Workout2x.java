/*
 * Holds one workout definition loaded from the content provider, together with its drills. load
 * reads the name and description from the workout definition table by SYSTEM_ID, closes that
 * cursor, then loads the drill list and builds the immutable object. The video URL is taken from
 * the drills when the object is built.
 */
package com.quavitor.player.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Workout2x {

	public final long id;
	public final String name;
	public final String description;
	public final List<Drill2x> drills;
	
	public final String videoUrl;

	private Workout2x(long id, String name, String description, List<Drill2x> drills) {
		this.id = id;
		this.name = name;
		this.description = description;
		// Wraps the given list in an unmodifiable view, so callers cannot add or remove drills
		// through this field.
		this.drills = Collections.unmodifiableList(drills);
		
		// Must follow the drills assignment, because getVideoUrl iterates this.drills.
		videoUrl = getVideoUrl();
	}

	private String getVideoUrl() {
		// Returns the first non-null drill video URL in list order, e.g. null, "a", "b" yields
		// "a". If no drill has one, or the list is empty, the result is null.
		for (Drill2x drill: drills) {
			if (drill.videoUrl != null) {
				return drill.videoUrl;
			}
		}

		return null;
	}

	/**
	 * Builds a new list of drill IDs in drill order on each call; the caller may change it freely.
	 */
	public List<String> getDrillIDs() {
		List<String> drillIDs = new ArrayList<String>();
		
		for (Drill2x drill: drills) {
			drillIDs.add(drill.id);
		}
		
		return drillIDs;
	}
	
	static Workout2x load(Context ctx, long workoutID) throws STModelException {
		final Uri workoutUri = QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTable.class);
		final String[] projection = {"SYSTEM_ID", "DESCRIPTION", "NAME"};
		final String[] where_params = {Long.toString(workoutID)};
		final String where = "SYSTEM_ID = ?";
		
		String name, description;
		
		ContentResolver cr = ctx.getContentResolver();
		Cursor cur = cr.query(workoutUri, projection, where, where_params, null);
		
		try {
			// NAME and DESCRIPTION are read from the row the cursor is on once ensureCursor
			// returns.
			CursorHelper.ensureCursor(cur, "workout: " + workoutID);
			
			name = cur.getString(cur.getColumnIndex("NAME"));
			description = cur.getString(cur.getColumnIndex("DESCRIPTION"));
		}
		finally {
			CursorHelper.closeCursor(cur);
		}
		
		// Drills are loaded only after the definition cursor has been closed in the finally block.
		List<Drill2x> drills = Drill2x.loadForWorkout(ctx, workoutID);
		return new Workout2x(workoutID, name, description, drills);
	}
	
}

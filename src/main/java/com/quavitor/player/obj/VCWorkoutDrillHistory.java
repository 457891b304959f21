/*
 * Stores a drill history entry that belongs to a virtual camp, tagging its cache row with the camp
 * id and a shoot-around flag set to false.
 */
package com.quavitor.player.obj;

import android.content.ContentValues;
import android.content.Context;

public class VCWorkoutDrillHistory extends WorkoutDrillHistory {
	
	/**
	 * transient keeps this out of Java serialization. Set it before the row is built, or the row
	 * gets 0.
	 */
	private transient long virtualCampId;
	
	@Override
	protected ContentValues toContentValues(Context appContext) {
		ContentValues cv = super.toContentValues(appContext);
		cv.put("VIRTUAL_CAMP_ID", virtualCampId);
		cv.put("IS_SHOOT_AROUND", false);
		return cv;
	}

	public void setVirtualCampId(long virtualCampId) {
		this.virtualCampId = virtualCampId;
	}
}

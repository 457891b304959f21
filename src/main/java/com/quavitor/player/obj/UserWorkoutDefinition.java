/*
 * Caches a workout definition detail with all its usual column values plus an IS_AVAILABLE flag
 * that is always true.
 */
package com.quavitor.player.obj;

import android.content.ContentValues;

public class UserWorkoutDefinition extends WorkoutDefinitionDetail {
	
	@Override
	protected ContentValues toContentValuesObj() {
		ContentValues cv = super.toContentValuesObj();
		cv.put("IS_AVAILABLE", true);
		return cv;
	}

}

/*
 * Extends a workout definition with its drill definitions and caches the whole set in one batch,
 * rebuilding the links between the workout and its drills.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class WorkoutDefinitionDetail extends WorkoutDefinition {
	
	private DrillDefinitionDetails[] drillDefinitionDetail;

	public DrillDefinitionDetails[] getDrillDefinitionDetail() {
		return drillDefinitionDetail;
	}
	
	@Override
	protected ContentValues toContentValuesObj() {
		ContentValues cv = super.toContentValuesObj();
		// Replaces any inherited drill count with the array length, or 0 when the array is null,
		// and marks the row as fully loaded.
		cv.put("DRILLS_COUNT", drillDefinitionDetail != null ? drillDefinitionDetail.length : 0);
		cv.put("IS_FULLY_LOADED", true);
		return cv;
	}
	
	@Override
	public ContentProviderOperation saveToCache(Context appContext,
			ArrayList<ContentProviderOperation> batch) {
		// Batch order matters. Existing links for this workout are deleted first, then each drill
		// is saved and linked with one insert. The definition's own insert and update come last,
		// and that insert is what is returned. For example, two drills give one delete, two drill
		// saves and two link inserts, then the definition's two operations.
		ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(
				QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDrillsDefinitionsTable.class));
		b.withSelection("WORKOUT_DEFINITION_ID = ? ", new String[]{String.valueOf(getId())});
		batch.add(b.build());
		for (DrillDefinitionDetails dd : drillDefinitionDetail) {
			dd.saveToCache(appContext, batch);
			ContentValues relationValues = new ContentValues();
			relationValues.put("WORKOUT_DEFINITION_ID", getId());
			relationValues.put("DRILL_DEFINITION_ID", dd.getId());
			batch.add(ContentProviderOperation.newInsert(
					QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDrillsDefinitionsTable.class))
					.withValues(relationValues).build());
		}
		return super.saveToCache(appContext, batch);
	}

}

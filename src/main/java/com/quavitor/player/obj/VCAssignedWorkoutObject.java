/*
 * Pairs an assigned drill with its workout definition detail so that both are queued into one
 * cache batch.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.quavitor.player.db.CacheEntity;

import java.util.ArrayList;

public class VCAssignedWorkoutObject implements CacheEntity {
	public AssignedWorkoutDrill assignedWorkoutDrill;
	public WorkoutDefinitionDetail workoutDrillDefinitionDetail;

	@Override
	public ContentProviderOperation saveToCache(Context appContext,
			ArrayList<ContentProviderOperation> batch) {
		// The drill's operations go into the batch before the definition's, and the drill's
		// operation is the one returned. Both fields must be set before this is called.
		ContentProviderOperation opt = assignedWorkoutDrill.saveToCache(appContext, batch);
		workoutDrillDefinitionDetail.saveToCache(appContext, batch);
		return opt;
	}

}

/*
 * GETs the workouts and drills assigned to the player and replaces the cached assignment rows that
 * have no virtual camp with the array from the reply. It returns no result Bundle, so callers read
 * the refreshed rows from the cache.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.AssignedWorkoutDrill;

public class GetAssignedDrillsAndWorkoutsRequest extends STGetRequest {

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                // Only rows whose VIRTUAL_CAMP_ID is null are removed, so rows tied to a virtual
                // camp survive this refresh. The delete runs before parsing, so those rows are
                // gone even if parsing or saving then fails.
                context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerAssignedTable.class),
                        "VIRTUAL_CAMP_ID is null", null);
                AssignedWorkoutDrill[] list = GsonHolder.getGSONInstance().fromJson(responseData, AssignedWorkoutDrill[].class);
                try {
                    // A failure while saving is rethrown as HttpRequestException.
                    Cache.saveList(context, list);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving assigned workouts", e);
                }
                // No Bundle is returned; the data lives only in the cache.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_assigned_workouts_drills);
    }

}

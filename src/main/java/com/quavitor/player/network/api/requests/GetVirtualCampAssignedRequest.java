/*
 * Fetches the workouts assigned to one virtual camp and saves them to the cache. createArguments
 * stores the camp id as a long, and getEndpoint formats it into the path. The handler parses the
 * array and saves it, logging rather than rethrowing save errors, and returns nothing to the
 * caller. Unlike the camp list request, it deletes no existing rows before saving.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.VCAssignedWorkoutObject;
import com.quavitor.player.utils.log.Log;

public class GetVirtualCampAssignedRequest extends STGetRequest {
    private static String ARG_CAMP_ID = "ARG_CAMP_ID";

    public static Bundle createArguments(long campId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_CAMP_ID, campId);
        return arguments;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                VCAssignedWorkoutObject[] rsp =  GsonHolder.getGSONInstance().fromJson(responseElement, VCAssignedWorkoutObject[].class);

                try {
                    // A failed save is only logged, so the request still completes.
                    Cache.saveList(context, rsp);
                } catch (Exception e) {
                    Log.e(TAG, "Error saving virtual camp assigned workouts");
                }
                // No result Bundle is produced, so the cached rows are the only output.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // Bundle.getLong returns 0 when the key is absent, which happens if the request was
        // started without the Bundle from createArguments.
        return context.getString(R.string.request_get_virtual_camp_assigned, getArguments().getLong(ARG_CAMP_ID));
    }
}

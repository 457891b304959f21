/*
 * Fetches one page of a virtual camp's drill history, tags each entry with the camp id, caches the
 * page and tells the caller whether more pages remain. createArguments stores the camp id, offset
 * and limit. getEndpoint formats them into the path, and the handler reads the camp id and limit
 * again once the response arrives. Callers check the returned Bundle with isLastPage to decide
 * whether to request the next offset.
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
import com.quavitor.player.obj.VCWorkoutDrillHistory;
import com.quavitor.player.utils.log.Log;

public class GetVirtualCampHistoryRequest extends STGetRequest {
    private static String ARG_CAMP_ID = "ARG_CAMP_ID";
    private static String ARG_OFFSET = "ARG_OFFSET";
    private static String ARG_LIMIT = "ARG_LIMIT";

    private static String RESULT_IS_LAST_PAGE = "RESULT_IS_LAST_PAGE";

    public static Bundle createArguments(long campId, int offset, int limit) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_CAMP_ID, campId);
        arguments.putInt(ARG_LIMIT, limit);
        arguments.putInt(ARG_OFFSET, offset);
        return arguments;
    }

    /**
     * This reads the flag written by the handler and returns false for a Bundle that lacks it.
     */
    public static boolean isLastPage(Bundle response) {
        return response.getBoolean(RESULT_IS_LAST_PAGE);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                VCWorkoutDrillHistory[] rsp =  GsonHolder.getGSONInstance().fromJson(responseElement, VCWorkoutDrillHistory[].class);
                for (VCWorkoutDrillHistory item : rsp) {
                    // The camp id comes from the request arguments and overwrites whatever Gson
                    // mapped, so every saved row is tied to the requested camp.
                    item.setVirtualCampId(getArguments().getLong(ARG_CAMP_ID));
                }
                try {
                    Cache.saveList(context, rsp);
                } catch (Exception e) {
                    // A failed save is logged only, so the paging flag is still returned.
                    Log.e(TAG, "Error saving virtual camp history");
                }

                Bundle retval = new Bundle();
                // A short page marks the end. With a limit of 20, a page of 20 items is not last,
                // but a page of 7 or 0 is. The length == 0 test also covers a limit of 0, where 0
                // < 0 would be false.
                retval.putBoolean(RESULT_IS_LAST_PAGE, rsp.length == 0 || rsp.length < getArguments().getInt( ARG_LIMIT));

                return retval;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // The format string takes its values in the order camp id, limit, offset, which differs
        // from the order in createArguments.
        return context.getString(R.string.request_get_virtual_camp_history, getArguments().getLong(ARG_CAMP_ID), getArguments().getInt(ARG_LIMIT), getArguments().getInt(ARG_OFFSET));
    }
}

/*
 * Posts a manually entered workout for a user. The server's copy of the workout is then saved to
 * the local cache. The local row id of the cached workout is handed back in the result Bundle, and
 * getResultManualWorkoutId reads it out of that Bundle.
 */
package com.quavitor.player.network.api.requests;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.db.Cache;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ManualWorkout;

public class CreateManualWorkoutRequest extends STPostRequest {

    private static String ARG_WORKOUT_MANUAL = "ARG_WORKOUT_MANUAL";
    private static String ARG_USER_NAME = "ARG_USER_NAME";

    /**
     * Public and static so that callers can read the result, but it is not final, so reassigning
     * it would break getResultManualWorkoutId.
     */
    public static String RESULT_ARG_MANUAL_WORKOUT_ID = "RESULT_ARG_MANUAL_WORKOUT_ID";

    public static Bundle createArguments(String userName, ManualWorkout manualWorkout) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putParcelable(ARG_WORKOUT_MANUAL, manualWorkout);
        return args;
    }

    /**
     * Returns 0 when the key is missing, for example on a Bundle that did not come from this
     * handler.
     */
    public static long getResultManualWorkoutId(Bundle bundle) {
        return bundle.getLong(RESULT_ARG_MANUAL_WORKOUT_ID);
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {

            @Override
            public Bundle handleResponseData(Context context, JsonElement jsonData) throws HttpRequestException {

                // The response is parsed into a ManualWorkout, so the cached copy holds the
                // server's values, not the ones that were sent.
                ManualWorkout manualWorkout = GsonHolder.getGSONInstance().fromJson(jsonData, ManualWorkout.class);

                Bundle extras = new Bundle();
                try {
                    Uri result = Cache.saveToCache(context, manualWorkout);
                    // parseId reads the last path segment of the insert URI, so a result ending in
                    // "/17" gives 17. A segment that is not a number throws an exception, which
                    // the catch below wraps.
                    long manualWorkoutId = ContentUris.parseId(result);
                    extras.putLong(RESULT_ARG_MANUAL_WORKOUT_ID, manualWorkoutId);
                } catch (Exception e) {
                    // Cache or parsing failures are reported as HttpRequestException, so callers
                    // handle them like any other request failure.
                    throw new HttpRequestException("Failed saving manual workout", e);
                }
                return extras;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_manual_workout_post, Uri.encode(getArguments().getString(ARG_USER_NAME)));
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                return GsonHolder.getGSONInstance().toJsonTree(getArguments().getParcelable(ARG_WORKOUT_MANUAL));
            }
        };
    }
}

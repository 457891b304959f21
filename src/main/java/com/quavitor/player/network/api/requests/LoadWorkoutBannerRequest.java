/*
 * Shared base for banner requests, where subclasses supply only the endpoint. It serializes a
 * BannerShortWorkoutResults from the arguments into the PUT body and hands the response to
 * BannerResponseHandler. Callers build the arguments with createArguments and take the banner out
 * of the result bundle with getResultBanner.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.BannerResponseHandler;
import com.quavitor.player.obj.BannerShortWorkoutResults;
import com.quavitor.player.obj.InfoBanner;

abstract class LoadWorkoutBannerRequest extends STPutRequest {

    private static final String ARG_SHORT_WORKOUT_RESULTS = "ARG_SHORT_WORKOUT_RESULTS";

    public static Bundle createArguments(BannerShortWorkoutResults shortWorkoutResults) {
        Bundle result = new Bundle(1);

        result.putParcelable(ARG_SHORT_WORKOUT_RESULTS, shortWorkoutResults);

        return result;
    }

    /**
     * Reads the InfoBanner stored under the RESULT_BANNER key of a response bundle; it returns
     * null if that key is absent.
     */
    public static InfoBanner getResultBanner(Bundle responseArg) {
        return responseArg.getParcelable("RESULT_BANNER");
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return new STJsonEntity() {
            @Override
            public JsonElement getJSONBody(Context context) {
                // Because the class is passed explicitly, Gson serializes the fields of the
                // declared type rather than those of a runtime subclass.
                BannerShortWorkoutResults shortWorkoutResults = getArguments().getParcelable(ARG_SHORT_WORKOUT_RESULTS);
                return GsonHolder.getGSONInstance().toJsonTree(
                        shortWorkoutResults,
                        BannerShortWorkoutResults.class
                );
            }
        };
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new BannerResponseHandler();
    }
}

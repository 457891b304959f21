/*
 * GETs the details of one drill definition, whose id fills the endpoint string, and writes the
 * parsed DrillDefinitionDetails to the cache. No rows are deleted first, and no result Bundle is
 * returned, so callers read the details from the cache.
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
import com.quavitor.player.obj.DrillDefinitionDetails;

public class GetDrillDefinitionDetailsRequest extends STGetRequest {

    private static String ARG_DRILL_DEF_ID = "ARG_DRILL_DEF_ID";

    /**
     * The id is stored as given and later formatted into the endpoint without Uri.encode.
     */
    public static Bundle createArguments(String drillDefId) {
        Bundle arg = new Bundle();
        arg.putString(ARG_DRILL_DEF_ID, drillDefId);
        return arg;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                DrillDefinitionDetails drillDef = GsonHolder.getGSONInstance().fromJson(responseData, DrillDefinitionDetails.class);
                try {
                    // A failure while saving is rethrown as HttpRequestException.
                    Cache.saveToCache(context, drillDef);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving drill definition", e);
                }
                // Callers get no Bundle; the details are only in the cache.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_get_drill_def_detail, getArguments().getString(ARG_DRILL_DEF_ID));
    }

}

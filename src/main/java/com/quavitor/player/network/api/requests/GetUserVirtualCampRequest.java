/*
 * Downloads the user's virtual camps and replaces every locally stored camp with them. The request
 * takes no arguments, and getEndpoint returns a fixed string resource. The handler first deletes
 * all rows of VirtualCampTable, then saves the received array. Save errors are only logged, so the
 * request still completes when caching fails.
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
import com.quavitor.player.obj.UserVirtualCamp;
import com.quavitor.player.utils.log.Log;

public class GetUserVirtualCampRequest extends STGetRequest {
    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseElement) throws HttpRequestException {
                // The Bundle is never filled, so callers learn only whether the request succeeded.
                Bundle userStats = new Bundle();

                UserVirtualCamp[] rsp =  GsonHolder.getGSONInstance().fromJson(responseElement, UserVirtualCamp[].class);
                // replace all locally stored camps with the received ones
                context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.VirtualCampTable.class), null, null);
                try {
                    Cache.saveList(context, rsp);
                } catch (Exception e) {
                    // The error is logged rather than rethrown, so the handler still returns its
                    // empty Bundle.
                    Log.e(TAG, "Error saving virtual camps");
                }
                return userStats;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_virtual_camp_user);
    }
}

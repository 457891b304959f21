/*
 * GETs the children of the signed-in user and replaces their cached profiles. Cached users whose
 * PARENT is the stored user id are deleted, then the returned ChildProfile array is saved. The
 * result lives only in the cache.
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
import com.quavitor.player.obj.ChildProfile;
import com.quavitor.player.utils.STSharedPreferences;

public class GetChildrenRequest extends STGetRequest {

    /**
     * No-argument constructor; the request takes no arguments.
     */
    public GetChildrenRequest() {
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                // The delete is scoped to the current user's id from STSharedPreferences, so other
                // cached users stay. A child missing from the new reply therefore drops out of the
                // cache.
                context.getContentResolver().delete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.UsersTable.class), "PARENT = ?",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(context).getUserID())});
                ChildProfile[] children = GsonHolder.getGSONInstance().fromJson(responseData, ChildProfile[].class);

                try {
                    // A save failure is rethrown as HttpRequestException after the old rows have
                    // already been deleted.
                    Cache.saveList(context, children);
                } catch (Exception e) {
                    throw new HttpRequestException("Failed saving child profile", e);
                }


                // No result Bundle.
                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_get_children_list);
    }

}

/*
 * Downloads the shot profiles, replaces the locally stored table with them, and then starts a
 * background sync task with the same array. The delete uses a no-notify content URI and a null
 * selection, so it removes every existing row without notifying observers before the new list is
 * saved. The handler returns null, so callers read the profiles from storage.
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
import com.quavitor.player.obj.TrainShotProfile;
import com.quavitor.player.sync.SyncShotProfilesTask;

public class GetShotProfilesRequest extends STGetRequest {



    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData) throws HttpRequestException {
                context.getContentResolver().delete(
                        QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotProfilesTable.class),
                        null,
                        null);

                TrainShotProfile[] shotProfiles = GsonHolder.getGSONInstance()
                        .fromJson(responseData, TrainShotProfile[].class);

                try {
                    // Saving happens before the sync task starts, so the task is launched only
                    // after the profiles are stored. A save failure throws and the task is never
                    // started.
                    Cache.saveList(context, shotProfiles);
                } catch (Exception e) {
                    throw new HttpRequestException("Error saving training profiles", e);
                }

                SyncShotProfilesTask.executeAsync(context, shotProfiles);

                return null;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_shot_profiles);
    }
}

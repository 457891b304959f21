/*
 * Parses a banner response into an InfoBanner with the shared Gson instance and returns it in a
 * Bundle under RESULT_BANNER; nothing is written to the cache.
 */
package com.quavitor.player.network.api.requests.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.InfoBanner;

public class BannerResponseHandler extends STBaseResponseHandler {

    public static final String RESULT_BANNER = "RESULT_BANNER";

    @Override
    public Bundle handleResponseData(Context context, JsonElement result) throws HttpRequestException {

        final Bundle b = new Bundle();

        // The banner is stored as a Parcelable, so callers read it back with getParcelable and the
        // same key.
        b.putParcelable(RESULT_BANNER, GsonHolder.getGSONInstance().fromJson(result, InfoBanner.class));

        return b;
    }
}

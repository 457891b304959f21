/*
 * Fetches the list of shoe gear types from a fixed endpoint that takes no arguments. Parsing is
 * left to a GearTypeResponseHandler built with the value 1.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.GearTypeResponseHandler;

public class GetShoesGearTypesRequest extends STGetRequest {
    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new GearTypeResponseHandler(1);
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_get_shoes_gear_type);
    }
}

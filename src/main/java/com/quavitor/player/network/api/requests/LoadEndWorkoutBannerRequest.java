/*
 * Reuses LoadWorkoutBannerRequest unchanged except for the endpoint, which comes from the
 * request_load_end_banner string resource.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;

import com.quavitor.player.R;

public class LoadEndWorkoutBannerRequest extends LoadWorkoutBannerRequest {

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_load_end_banner);
    }
}

/*
 * Banner request that reuses the parent's PUT body and banner handler and only swaps in the
 * mid-workout endpoint.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;

import com.quavitor.player.R;

/**
 * Request Mid Workout Info Banner
 */
public class LoadMidWorkoutBannerRequest extends LoadWorkoutBannerRequest {
    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_load_mid_banner);
    }
}

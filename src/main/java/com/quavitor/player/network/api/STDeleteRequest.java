/*
 * Builds a bodiless DELETE request to getUrl and adds a JSON Content-Type on top of the base
 * headers and authorization.
 */
package com.quavitor.player.network.api;

import android.content.Context;

import okhttp3.Request;

public abstract class STDeleteRequest extends STBaseRequest {

    @Override
    public void onRequestBuilderCreated(Context context, Request.Builder builder) {
        super.onRequestBuilderCreated(context, builder);
        // addHeader appends, whereas STGetRequest uses header, which replaces any existing value.
        builder.addHeader("Content-Type", "application/json");
    }

    @Override
    public final Request.Builder createRequestBuilder(Context context) {
        return new Request.Builder().url(getUrl(context)).delete();
    }
}

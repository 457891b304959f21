/*
 * Builds a GET request to getUrl. After the base headers and authorization, it sets Content-Type
 * to application/json, and header replaces any earlier value.
 */
package com.quavitor.player.network.api;

import android.content.Context;

import okhttp3.Request;

public abstract class STGetRequest extends STBaseRequest {

    @Override
    public void onRequestBuilderCreated(Context context, Request.Builder builder) {
        super.onRequestBuilderCreated(context, builder);
        builder.header("Content-Type", "application/json");
    }

    @Override
    public final Request.Builder createRequestBuilder(Context context) {
        return new Request.Builder().url(getUrl(context)).get();
    }
}

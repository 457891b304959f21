/*
 * Builds a POST request to getUrl, starting from an empty text/plain body. When the subclass
 * returns an entity, its body replaces the placeholder and its content type, if not null, is added
 * as a header.
 */
package com.quavitor.player.network.api;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class STPostRequest extends STBaseRequest {

    protected static final String TAG = STPostRequest.class.getName();

    public abstract STRequestEntity createSTRequestEntity(Context context);

    @Override
    public final Request.Builder createRequestBuilder(Context context) {
        Request.Builder builder = new Request.Builder().url(getUrl(context)).method("POST",
                RequestBody.create(MediaType.parse("text/plain"), ""));
        STRequestEntity entity = createSTRequestEntity(context);
        if (entity != null) {
            // post swaps the placeholder for the entity's body, keeping the same URL.
            builder.post(entity.getHttpEntity(context));
            String contentType = entity.getContentType(context);
            if (contentType != null) {
                builder.addHeader("Content-Type", contentType);
            }
        }
        return builder;
    }
}

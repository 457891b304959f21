/*
 * Serialises the JsonElement from getJSONBody with toString into a UTF-8 JSON request body. It
 * returns no body when the subclass supplies no JSON.
 */
package com.quavitor.player.network.api;

import android.content.Context;

import com.google.gson.JsonElement;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class STJsonEntity implements STRequestEntity {

    private static final String TAG = STJsonEntity.class.getName();

    public abstract JsonElement getJSONBody(Context context);

    @Override
    public RequestBody getHttpEntity(Context context) {
        JsonElement data = getJSONBody(context);
        if (data != null) {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        }
        return null;
    }

    @Override
    public String getContentType(Context context) {
        // Returned separately from the body's media type because the POST and PUT builders add
        // this value as an explicit header.
        return "application/json";
    }
}

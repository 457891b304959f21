/*
 * Supplies the body and Content-Type header value for POST and PUT requests, and a null content
 * type adds no header.
 */
package com.quavitor.player.network.api;

import android.content.Context;

import okhttp3.RequestBody;

public interface STRequestEntity {

    RequestBody getHttpEntity(Context context);

    String getContentType(Context context);
}

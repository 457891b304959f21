/*
 * Unwraps the server's JSON envelope of code, status, data and message. A response is rejected
 * unless its status is "success" and its code is below 400. Only the data element is passed on to
 * handleResponseData.
 */
package com.quavitor.player.network.api;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public abstract class STBaseResponseHandler extends STJsonResponseHandler {

    public abstract Bundle handleResponseData(Context context, JsonElement dataElement)
            throws HttpRequestException;

    @Override
    public Bundle handleJsonResponse(Context context, JsonElement json) throws HttpRequestException {
        JsonObject jsonObject = json.getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        String status = jsonObject.get("status").getAsString();
        JsonElement data = jsonObject.get("data");
        // Both checks must pass. For example, status "success" with code 404 still throws, and the
        // server's message becomes the exception text.
        if (!status.equals("success") || code >= 400) {
            String message = jsonObject.get("message").getAsString();
            throw new HttpRequestException(message);
        }
        return handleResponseData(context, data);
    }
}

/*
 * Reads the response result as text, parses it with Gson's JsonParser and passes the tree to
 * handleJsonResponse. An HttpRequestException from the subclass propagates unchanged. Any other
 * exception, including a parse failure, is wrapped as "Parsing response failed".
 */
package com.quavitor.player.network.api;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Response;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public abstract class STJsonResponseHandler implements STResponseHandler {

    public abstract Bundle handleJsonResponse(Context context, JsonElement json)
            throws HttpRequestException;

    @Override
    public Bundle handleResponse(Context context, Response response) throws HttpRequestException {
        String json;
        try {
            json = response.getResult().toString();
            return handleJsonResponse(context, new JsonParser().parse(json));
        } catch (HttpRequestException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpRequestException("Parsing response failed", e);
        }
    }
}

/*
 * Turns a raw response into a result Bundle or throws HttpRequestException. STBaseRequest uses it
 * for every status except 401.
 */
package com.quavitor.player.network.api;

import android.content.Context;
import android.os.Bundle;

import com.koushikdutta.ion.Response;
import com.quavitor.player.network.core.exceptions.HttpRequestException;

public interface STResponseHandler {

    Bundle handleResponse(Context context, Response response) throws HttpRequestException;
}

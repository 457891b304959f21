/*
 * Base for API requests. Subclasses supply the endpoint, the method-specific Request.Builder and
 * the response handler. onRequestBuilderCreated adds the common headers and authorization, and it
 * saves the builder. handleResponse then uses that saved builder to refresh the token when the
 * server answers 401 with invalid_token. After a successful refresh, the other cancelled requests
 * are issued again and this request is repeated synchronously. For any other status, handling is
 * delegated to the subclass's STResponseHandler.
 */
package com.quavitor.player.network.api;

import android.content.Context;
import android.os.Bundle;

import com.koushikdutta.ion.Response;
import com.quavitor.player.App;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.network.core.APIRequestInfoBundle;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.obj.OAuthErrors;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

public abstract class STBaseRequest {

    private Bundle arguments = new Bundle();
    private long requestId;
    private Request.Builder wasBuiltWith;

    protected String TAG = getClass().getSimpleName();

    protected Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
        // Appends on every call, so for a class named STFoo with id 7 the tag becomes "STFoo/7".
        // Calling this twice gives "STFoo/7/7".
        TAG += "/" + requestId;
    }

    public String getUrl(Context context) {
        // Plain concatenation with no separator added, so the endpoint must fit directly after
        // WEB_SERVICE_PATH.
        return com.quavitor.player.BuildConfig.WEB_SERVICE_PATH + getEndpoint(context);
    }

    public void onRequestBuilderCreated(Context context, Request.Builder builder) {
        // Saved so that handleResponse can pass the same builder to asyncRefreshToken if a 401
        // arrives.
        wasBuiltWith = builder;
        Lookup.getInstance().lookup(Backend.class).setCommonHeaders(builder);
        BackendAuthorization ba = Lookup.getInstance().lookup(BackendAuthorization.class);
        try {
            ba.authorize(this, builder);
        } catch (UserNotAuthorizedException e) {
            // not logged in: send an invalid access token so that the request fails
            Log.e(TAG, "Can't authorize STBaseRequest, looks like we performed logout: " + this);
            builder.header("Authorization", "bearer null");
        }
    }

    public abstract Request.Builder createRequestBuilder(Context context);

    public boolean isDebuggable() {
        return true;
    }

    protected abstract STResponseHandler createSTResponseHandler(Context context);

    /**
     * Synchronized on this instance, so two responses for the same request object are handled one
     * after the other.
     */
    public synchronized Bundle handleResponse(Context context, Response response)
            throws HttpRequestException {
        // A 401 body is parsed as an OAuth error. Only the "invalid_token" error leads to a
        // refresh; any other error fails with the server's description.
        if (response.getHeaders().code() == 401) {
            OAuthErrors oauthErrors;
            try {
                String json = response.getResult().toString();
                oauthErrors = GsonHolder.getGSONInstance().fromJson(json, OAuthErrors.class);
            } catch (Exception e) {
                throw new HttpRequestException("Request failed!", e);
            }

            if (!oauthErrors.getError().equals("invalid_token")) {
                throw new HttpRequestException(oauthErrors.getErrorDescription());
            }

            Log.d(TAG, "handleResponse: APIRequestExecutor.cancelAlmostAllRequests()");
            // The other in-flight requests are cancelled and returned so that they can be issued
            // again once the token is refreshed.
            List<APIRequestInfoBundle> canceledRequests = APIRequestExecutor.cancelAlmostAllRequests(requestId);
            // re-authorize before repeating request
            try {
                BackendAuthorization backendAuthorization = Lookup.getInstance().lookup(BackendAuthorization.class);
                backendAuthorization.asyncRefreshToken(this, wasBuiltWith);
            } catch (Backend.InvalidGrantError e) {
                // A rejected grant means the refresh token is no longer accepted, so the user is
                // logged out and this request fails.
                App.getInstance().logout();
                throw new HttpRequestException("You have been logged out. Please login again.");
            } catch (IOException e) {
                Log.e(TAG, "Cant re-authorize because of: ", e);
                throw new HttpRequestException("Cant re-authorize because of IOException", e);
            } catch (UserNotAuthorizedException | MissingPreviousAuthorizationException
                    | ServerResponseParseException | Backend.ErrorFromServer e) {
                // These failures are reported through ExceptionsHandler before being rethrown as
                // HttpRequestException. The cancelled requests are then not re-issued.
                ExceptionsHandler.handleSeriousUnexpectedRecoverableTrouble(TAG, "Cant re-authorize " + this + "because of:", e);
                throw new HttpRequestException("Cant re-authorize because of", e);
            }
            for (APIRequestInfoBundle bi : canceledRequests) {
                // Cancelled requests that have no apiManager have no way to be re-sent, so they
                // are dropped.
                if (bi.apiManager != null) {
                    bi.apiManager.callAPIRequest(bi.callBackId, bi.getRequestClass(), bi.getArguments(), bi.getMetaData());
                }
            }
            // A fresh instance of the same class with the same arguments runs synchronously, and
            // its result replaces this 401 response. Another 401 on that run goes through this
            // same branch again.
            return APIRequestExecutor.newInstance(getClass())
                    .setArguments(getArguments())
                    .executeSync(context);
        } else {
            STResponseHandler responseHandler = createSTResponseHandler(context);
            if (responseHandler != null) {
                return responseHandler.handleResponse(context, response);
            }
        }
        // Reached only when the status is not 401 and the subclass returns no response handler.
        return null;
    }

    protected abstract String getEndpoint(Context context);
}

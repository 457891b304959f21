/*
 * Keeps the OAuth tokens in AuthDataStorage and stamps the stored authorization onto Volley,
 * OkHttp and Ion requests. It obtains new tokens by login or by refresh through
 * Backend.readJSONUnAuthorized. Every token response goes through processAuthRequestResult, which
 * stores all three values together. When a request's token is rejected, callers wait on
 * communicationLock, which is held for the whole of any refresh, and then compare the request's
 * token with the stored one, so each stale token is refreshed once. The methods that change state
 * synchronize on the instance.
 */
package com.quavitor.player.network;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.builder.Builders;
import com.quavitor.player.network.api.STBaseRequest;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.NullChecker;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class BackendAuthorization {

    /**
     * Shared by the password login and the refresh_token grant.
     */
    private static final String END_POINT_LOGIN              = "v2/oauth/token";
    private static final String END_POINT_FB_LOGIN           = "v2/oauth/facebook/player/";
    private static final String AUTHORIZATION_HEADER         = "Authorization";

    private static final String TAG = BackendAuthorization.class.getName();

    private final AuthDataStorage authDataStorage;
    /**
     * Held by refreshToken() for the whole exchange; other code enters it only to wait for that
     * exchange to end.
     */
    private final Object communicationLock = new Object();

    /**
     * One worker thread, so background refreshes never overlap.
     */
    private final ExecutorService asyncRequestExecutor = Executors.newFixedThreadPool(1);

    public BackendAuthorization(Context context) {

        authDataStorage = new AuthDataStorage(context);
    }

    /**
     * Replaces any earlier Authorization entry in the request's header map; when storage throws
     * UserNotAuthorizedException the headers stay untouched.
     */
    public void authorize(HttpRequest request) throws UserNotAuthorizedException {
        Map<String, String> headers = request.getHeaders();
        String authorization = authDataStorage.getAuthorization();
        headers.put(AUTHORIZATION_HEADER, authorization);
        Log.d(TAG, "Authorized request : " + getObjectLabelForLogs(request));
    }

    /**
     * Gives labels like GetUserMe@1b6d3586 from the simple class name and the identity hash,
     * without calling the object's toString; obj must not be null.
     */
    private static String getObjectLabelForLogs(Object obj) {
        return obj.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * OkHttp's header() replaces any Authorization value already on the builder.
     */
    public void authorize(STBaseRequest objectRepresentation, Request.Builder request) throws UserNotAuthorizedException {
        String authorization = authDataStorage.getAuthorization();
        request.header(AUTHORIZATION_HEADER, authorization);
        Log.d(TAG, "Authorized request: " + getObjectLabelForLogs(objectRepresentation));
    }

    public void authorize(Object objectRepresentation, Request.Builder request) throws UserNotAuthorizedException {
        String authorization = authDataStorage.getAuthorization();
        request.header(AUTHORIZATION_HEADER, authorization);
        Log.d(TAG, "Authorized request: " + getObjectLabelForLogs(objectRepresentation));
    }

    /**
     * Re-stamps a rejected Volley request, refreshing first only if the request still carries the
     * stored token. Example: two requests fail with token A; the first refreshes storage to B, and
     * the second then sees that A differs from B and simply takes B.
     */
    public synchronized
    void asyncRefreshToken(HttpRequest request) throws IOException, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, Backend.ErrorFromServer {

        Log.d(TAG, "requested authorization update for: " + request);

        // Needed despite the instance monitor: after a 5 second timeout the worker may still be
        // refreshing and holding communicationLock.
        ensureAsyncAccessTokenUpdateFinished();
        final String requestAuthorization = request.getHeaders().get(AUTHORIZATION_HEADER);

        ensureRequestWasAuthorized(requestAuthorization);

        if (requestAuthorization.equals(authDataStorage.getAuthorization())) {
            Log.d(TAG, "need to request new authorization from server for: " + getObjectLabelForLogs(request));
            refreshTokenAsyncAndBlocking();
        } else {
            Log.d(TAG,"authorization has been already updated, will use the current one");
        }

        authorize(request);
    }

    /**
     * Enters and at once leaves the lock, only to block until a running refreshToken() has
     * finished.
     */
    private void ensureAsyncAccessTokenUpdateFinished() {
        Log.d(TAG, "Waiting for communication lock");
        synchronized (communicationLock) {
            Log.d(TAG, "communication lock acquired");
        }
    }

    /**
     * A null header means there is no stale token to compare, so this fails with
     * MissingPreviousAuthorizationException.
     */
    private void ensureRequestWasAuthorized(String requestAuthorization) throws MissingPreviousAuthorizationException {
        NullChecker.exceptionOnNull(requestAuthorization, MissingPreviousAuthorizationException.class,
                "Attempt to refresh token for request which wasn't authorized");
    }

    /**
     * Same check-then-refresh as the HttpRequest overload, but the builder is not re-stamped and
     * keeps its old header until authorize is called on it.
     */
    public synchronized
    void asyncRefreshToken(Object objectRepresentation, Request.Builder request) throws ServerResponseParseException, IOException, UserNotAuthorizedException, MissingPreviousAuthorizationException, Backend.ErrorFromServer {
        Log.d(TAG, "requested authorization update for: " + getObjectLabelForLogs(objectRepresentation));

        ensureAsyncAccessTokenUpdateFinished();

        // build() only serves to read the headers; the builder stays reusable, but it must already
        // have a URL or OkHttp throws IllegalStateException.
        final String requestAuthorizationToken = getRequestAuthorizationToken(request.build());

        ensureRequestWasAuthorized(requestAuthorizationToken);

        if (requestAuthorizationToken.equals(authDataStorage.getAuthorization())) {
            Log.d(TAG, "need to request new authorization from server for: " + getObjectLabelForLogs(objectRepresentation));
            refreshTokenAsyncAndBlocking();
        } else {
            Log.d(TAG, "authorization has been already updated, will use the current one");
        }
    }

    private String getRequestAuthorizationToken(Request request) {
        return request.headers().get(AUTHORIZATION_HEADER);
    }

    /**
     * Synchronous form: refreshes on the calling thread with no time limit, then re-stamps the
     * builder with the stored token.
     */
    public synchronized
    void refreshToken(Object objectRepresentation, Request.Builder request) throws ServerResponseParseException, IOException, UserNotAuthorizedException, MissingPreviousAuthorizationException, Backend.ErrorFromServer {
        Log.d(TAG, "requested authorization update for: " + getObjectLabelForLogs(objectRepresentation) + "(sync)");

        ensureAsyncAccessTokenUpdateFinished();

        final String requestAuthorizationToken = getRequestAuthorizationToken(request.build());

        ensureRequestWasAuthorized(requestAuthorizationToken);

        if (requestAuthorizationToken.equals(authDataStorage.getAuthorization())) {
            Log.d(TAG, "need to request new authorization from server for: " + getObjectLabelForLogs(objectRepresentation));
            refreshToken();
        } else {
            Log.d(TAG,"authorization has been already updated, will use the current one");
        }

        authorize(objectRepresentation, request);
    }

    /**
     * Runs refreshToken() on the worker and waits up to 5 seconds. A Runnable may only throw
     * unchecked exceptions, so checked ones are wrapped in RuntimeException and unwrapped from
     * ExecutionException below. A timeout becomes an IOException while the worker keeps running.
     */
    private void refreshTokenAsyncAndBlocking() throws ServerResponseParseException, IOException, UserNotAuthorizedException, Backend.ErrorFromServer {
        try {
            Runnable refreshTokenTask = new Runnable() {
                @Override
                public void run() {

                    Log.d(TAG, "Refresh token task has been started");
                    try {
                        BackendAuthorization.this.refreshToken();
                    } catch (IOException|UserNotAuthorizedException |
                            ServerResponseParseException | Backend.ErrorFromServer e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            FutureTask<Void> refreshTokenFuture = new FutureTask<>(refreshTokenTask, null);
            asyncRequestExecutor.execute(refreshTokenFuture);
            refreshTokenFuture.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "Unexpected InterruptedException", e);
            Crashlytics.logException(e);
            // Keeps the interrupt flag set and reports the interruption as InterruptedIOException,
            // an IOException subtype, so callers handle it through their IOException path.
            Thread.currentThread().interrupt();
            InterruptedIOException interrupted = new InterruptedIOException("Interrupted during blocking access token refresh request");
            interrupted.initCause(e);
            throw interrupted;
        } catch (ExecutionException e) {
            // The cause is the wrapper thrown in run(); its own cause, the original checked
            // exception, is rethrown with its declared type, and any other wrapper is rethrown as
            // is.
            RuntimeException exception = (RuntimeException) e.getCause();
            Throwable cause = exception.getCause();

            if (cause != null) {
                if (cause instanceof UserNotAuthorizedException) {
                    throw (UserNotAuthorizedException) cause;
                } else if (cause instanceof ServerResponseParseException) {
                    throw (ServerResponseParseException) cause;
                } else if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof Backend.ErrorFromServer) {
                    throw (Backend.ErrorFromServer) cause;
                }
            }

            throw exception;
        } catch (TimeoutException e) {
            Log.e(TAG, "Timeout during blocking access token refresh request:", e);
            throw new IOException("Timeout during blocking access token refresh request:", e);
        }
    }

    /**
     * Because communicationLock is held across both the request and the storage update, waiters
     * resume only after new tokens are stored or the attempt has failed. This method never takes
     * this object's monitor, so it can run on the worker while the caller waits inside a
     * synchronized method.
     */
    private void refreshToken() throws ServerResponseParseException, IOException, UserNotAuthorizedException, Backend.ErrorFromServer {

        final Object communicationLock = BackendAuthorization.this.communicationLock;
        synchronized (communicationLock) {
            Log.d(TAG, "Starting access token refresh request... Communication lock acquired.");

            final Backend backend = Lookup.getInstance().lookup(Backend.class);
            // Refresh-grant form: client_id is taken from the backend's client-id common header,
            // and the refresh token comes from storage.
            RequestBody requestBody = new FormBody.Builder()
                    .add("client_id", backend.getCommonHeaders().get("client-id"))
                    .add("grant_type", "refresh_token")
                    .add("refresh_token", authDataStorage.getRefreshToken())
                    .build();

            Request.Builder request = new Request.Builder()
                    .post(requestBody);

            Log.d(TAG, "Connected to server, going to process response");
            JsonElement responseRoot = backend.readJSONUnAuthorized(this, request, END_POINT_LOGIN);

            // correct refresh access token request response should be processed in same way
            processAuthRequestResult(responseRoot);

            Log.d(TAG, "Authorization performed. Releasing communication lock.");
        }
    }

    /**
     * Needs a JSON object with string fields access_token, refresh_token and token_type, for
     * example {"access_token":"a1","refresh_token":"r1","token_type":"bearer"}. All three are read
     * before updateTokens, so a missing field (a NullPointerException) or a non-object root stores
     * nothing. That failure becomes a ServerResponseParseException, logged with the full response
     * and sent to Crashlytics.
     */
    private void processAuthRequestResult(JsonElement responseRoot) throws ServerResponseParseException, IOException, Backend.AuthError {

        try {
            JsonObject authRequestRoot = responseRoot.getAsJsonObject();
            String accessToken = authRequestRoot.get("access_token").getAsString();
            String refreshToken = authRequestRoot.get("refresh_token").getAsString();
            String tokenType = authRequestRoot.get("token_type").getAsString();

            authDataStorage.updateTokens(accessToken, refreshToken, tokenType);
        } catch (RuntimeException e) {
            Log.e(TAG, "Error while parsing \"auth\" request result, full response: " + responseRoot, e);
            ServerResponseParseException parseError = new ServerResponseParseException("auth request result parse error", e);
            Crashlytics.logException(parseError);
            throw parseError;
        }
    }

    /**
     * Clears the stored tokens first, so a failed login leaves no one logged in rather than
     * keeping the previous account.
     */
    public synchronized void login(String email, String password) throws IOException, ServerResponseParseException, Backend.ErrorFromServer {

        logout();

        final Backend backend = Lookup.getInstance().lookup(Backend.class);

        Request.Builder request = new Request.Builder();

        RequestBody requestBody = new FormBody.Builder()
                .add("client_id", backend.getCommonHeaders().get("client-id"))
                .add("grant_type", "password")
                .add("username", email)
                .add("password", password)
                .build();

        request.post(requestBody);

        JsonElement json = backend.readJSONUnAuthorized(this, request, END_POINT_LOGIN);

        processAuthRequestResult(json);
    }

    /**
     * Same logout-then-store flow, with the token sent in a facebook-token header and an empty
     * body to a separate endpoint.
     */
    public synchronized void login(String facebookToken) throws IOException, ServerResponseParseException, Backend.ErrorFromServer {

        logout();

        Backend backend    = Lookup.getInstance().lookup(Backend.class);
        Request.Builder request  = new Request.Builder();

        request.header("Content-Type", "application/x-www-form-urlencoded");
        request.header("facebook-token", facebookToken);
        request.post(RequestBody.create(MediaType.parse("text/plain"), ""));

        JsonElement json = backend.readJSONUnAuthorized(this, request, END_POINT_FB_LOGIN);

        processAuthRequestResult(json);
    }

    public synchronized void logout() {
        authDataStorage.clear();
    }

    /**
     * Ion variant; it logs the class itself, not an instance label.
     */
    public void authorize(Class<?> objectRepresentation, Builders.Any.B request) throws UserNotAuthorizedException {
        String authorization = authDataStorage.getAuthorization();
        request.addHeader(AUTHORIZATION_HEADER, authorization);
        Log.d(TAG, "Authorized request: " + objectRepresentation);
    }

    /**
     * True exactly when storage yields an authorization value without throwing
     * UserNotAuthorizedException; the value itself is discarded.
     */
    public boolean isAuthorized() {

        try {

            authDataStorage.getAuthorization();
            return true;

        } catch (UserNotAuthorizedException e) {
            return false;
        }
    }
}

/*
 * A Volley request for a JSON object whose URL is the service's server plus a root and a path,
 * with its default, app and authorization headers set at construction. Responses under the v2 root
 * are unwrapped from their code/status/data envelope. Every failure goes through
 * VolleyRequestErrorHandler, which turns it into an ErrorMessage and ends the session on a
 * rejected grant. On an expired token it cancels the queued HttpRequests, refreshes through the
 * Service and requeues re-authorized copies of them.
 */
package com.quavitor.player.network;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UnexpectedStateHandler;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.objects.ErrorMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest extends Request<JsonObject> {

    protected static final String TEAM_ROOT = "team/v1/api/";
    public static final String ROOT = "v2/";
    public static final String STATUS_SUCCESS = "success";
    public interface ErrorListener {
        void onErrorResponse(ErrorMessage error);
    }

    public static final String KEY_DATA = "data";

    public static final String KEY_CODE = "code";
    public static final int CODE_SUCCESS = 200;

    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    private static final JsonParser parser = new JsonParser();
    private final static String TAG = HttpRequest.class.getSimpleName();

    /**
     * Used only while body is null: Volley's default getBody form-encodes these and returns null
     * when the map is empty.
     */
    protected Map<String, String> parameters = new HashMap<>();
    protected Map<String, String> headers = new HashMap<>();
    private ErrorListener errorListener;
    private final Response.Listener<JsonObject> listener;
    protected Service service;
    /**
     * When set, this is sent as UTF-8 JSON with a JSON content type instead of the form
     * parameters; subclasses fill it after the constructor.
     */
    protected JsonObject body;
    private String root;
    private String url;

    public HttpRequest(Service service, int method, String root, String url, Response.Listener<JsonObject> listener, ErrorListener errorListener) {

        // Java forbids passing this to super, so the handler is created bare and wired to the
        // request right after. The new Handler inside it needs a Looper on the constructing
        // thread, or Android throws RuntimeException.
        super(method, service.getServer() + root + url, new VolleyRequestErrorHandler());

        ((VolleyRequestErrorHandler) getErrorListener()).setUp(this);
        // The tag lets the error handler cancel every HttpRequest at once with
        // cancelAll(HttpRequest.class).
        setTag(HttpRequest.class);

        this.errorListener  = errorListener;
        this.listener       = listener;
        this.service        = service;
        this.root           = root;
        this.url            = url;

        // App headers go in after the defaults and can override them; authorize runs after both.
        headers.put("Accept", "application/json");
        headers.put("api-version", "2.2");
        headers.putAll(service.getAppHeaders());

        try {

            service.authorize(this);

        } catch (UserNotAuthorizedException e) {
            Log.e(TAG, "Can't authorize because of logout, using null for authorization");
            // Without stored tokens the request still goes out, carrying the literal value bearer
            // null.
            headers.put("Authorization", "bearer null");
        }
    }

    /**
     * Rebuilds through the main constructor, so headers and authorization reflect the service's
     * current state. Parameters and any headers added later are dropped, the body object is
     * shared, and a subclass such as Hmac comes back as a plain HttpRequest that keeps its
     * listeners.
     */
    public HttpRequest(HttpRequest request) {
        this(request.service, request.getMethod(), request.root, request.url, request.listener, request.errorListener);
        body = request.body;
    }

    @Override
    protected void deliverResponse(JsonObject response) {

        // Unwraps only v2 envelopes that have code and status and whose data is absent or an
        // object. Code 200 with status success passes data to the listener, or null when data is
        // absent. Anything else, e.g. {"code":404,"status":"error","message":"gone"}, becomes
        // ErrorMessage("error","gone"). All other responses go to the listener whole.
        if (ROOT.equals(root) && response.has(KEY_CODE) && response.has(KEY_STATUS) && (!response.has(KEY_DATA) || response.get(KEY_DATA).isJsonObject())) {
            if (response.get(KEY_CODE).getAsInt() == CODE_SUCCESS && STATUS_SUCCESS.equals(response.get(KEY_STATUS).getAsString()))
                listener.onResponse(response.getAsJsonObject(KEY_DATA));
            else errorListener.onErrorResponse(new ErrorMessage(response.get(KEY_STATUS).getAsString(),
                    response.get(KEY_MESSAGE).getAsString()));
        } else listener.onResponse(response);
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {

        try {

            // Decodes the bytes with the charset from Content-Type, which Volley defaults to
            // ISO-8859-1; getAsJsonObject throws IllegalStateException for any root that is not an
            // object.
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(parser.parse(data).getAsJsonObject(), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public Map<String, String> getParams() {
        return parameters;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return body == null ? super.getBodyContentType() : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) return super.getBody();

        try {

            return body.toString().getBytes("utf-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getBody: UnsupportedEncodingException", e);
            return null;
        }
    }

    /**
     * One instance per request, bound by setUp before any error can arrive. It converts Volley
     * errors into an ErrorMessage for the request's own listener and drives the token refresh and
     * requeue.
     */
    static class VolleyRequestErrorHandler implements Response.ErrorListener {

        private final static String TAG = VolleyRequestErrorHandler.class.getName();

        private HttpRequest requestInstance;
        private Handler handler = new Handler();

        void setUp(HttpRequest requestInstance) {
            this.requestInstance = requestInstance;
        }

        @Override
        public void onErrorResponse(final VolleyError error) {

            // A network response means the server answered with a status code; otherwise the
            // failure happened before any reply.
            if (error.networkResponse != null) {

                // Decoded with the platform default charset, not the response's charset.
                final String content = new String(error.networkResponse.data);
                ErrorMessage errorMessage;

                try {

                    // An empty body makes Gson return null, which the fallback below handles; a
                    // non-JSON body is kept whole as the message.
                    errorMessage = new Gson().fromJson(content, ErrorMessage.class);

                } catch (JsonSyntaxException jsondException) {
                    errorMessage = new ErrorMessage(error.toString(), content);
                }

                // For HTTP, this is typically "MACC".
                final String headerField = error.networkResponse.headers.get("WWW-Authenticate");

                // Expired-token test: status 401 plus either an error field equal to invalid_token
                // in any case, or a WWW-Authenticate header that mentions invalid_token or lacks
                // MACC realm. Example: a 401 with error INVALID_TOKEN matches, while a 401 with a
                // MACC realm header and no such error does not.
                if (error.networkResponse.statusCode == 401 &&
                   (errorMessage != null && errorMessage.error != null && "invalid_token".equals(errorMessage.error.toLowerCase())
                    ||
                            headerField != null && (headerField.toLowerCase().contains("invalid_token")
                            || !headerField.contains("MACC realm")))) {

                    Log.d(TAG, "Detected access token expiration, request: " + requestInstance);
                    // Each queued HttpRequest is copied before it is cancelled, so the copies can
                    // be re-sent once the token is renewed.
                    final List<HttpRequest> cancelled = new ArrayList<>();
                    getService().queue().cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            if (request instanceof HttpRequest) {
                                cancelled.add(new HttpRequest((HttpRequest) request));
                                return true;
                            } else return false;
                        }
                    });
                    getService().queue().cancelAll(HttpRequest.class);
                    Log.d(TAG, "Other requests to be restarted: "+ TextUtils.join(", ", cancelled));
                    final Service service = getService();
                    try {

                        // The copies were stamped with the old token when built, so each one is
                        // authorized again after the refresh before it is queued.
                        service.refreshToken(requestInstance);

                        for (HttpRequest requestInstance: cancelled) {

                            try {

                                service.authorize(requestInstance);

                            } catch (UserNotAuthorizedException e) {
                                UnexpectedStateHandler.onUnExpectedState(e);
                            }

                            service.queue().add(requestInstance);
                        }

                    } catch (UserNotAuthorizedException | MissingPreviousAuthorizationException e) {
                        // Reached when no one is logged in or the request lacked an Authorization
                        // header; the exception's simple class name becomes the error code.
                        String message = "Can't reauthorize because of logout: " + requestInstance;
                        Log.e(TAG, message);
                        getErrorListener().onErrorResponse(new ErrorMessage(e.getClass().getSimpleName(), message));

                    } catch (ServerResponseParseException e) {
                        // An unparseable refresh response is treated as lost credentials and ends
                        // the session.
                        service.logout();

                    } catch (IOException e) {
                        Log.e(TAG, "Cant re-authorize because of: ", e);
                        getErrorListener().onErrorResponse(new ErrorMessage("Can't re-authorize", e.toString()));
                    }

                } else if (error.networkResponse.statusCode == 400 &&
                            errorMessage != null &&
                            errorMessage.error != null &&
                            "invalid_grant".equals(errorMessage.error.toLowerCase())) {

                    // A 400 invalid_grant means the server rejected the grant itself, so the
                    // session is ended instead of retried.
                    Log.e(TAG, String.format("Performing logout because of: %d, %s",
                                    error.networkResponse.statusCode, errorMessage.error));

                    getService().logout();

                } else {

                    // Reached when Gson returned null. Example: a 500 with an empty body and no
                    // X-Android-Response-Source header gives ErrorMessage("http error 500", "http
                    // error 500").
                    if (errorMessage == null) {

                        String errorString = "http error " + error.networkResponse.statusCode;
                        final String source = error.networkResponse.headers.get("X-Android-Response-Source");
                        errorMessage = new ErrorMessage(errorString, source == null ? errorString : source);
                    }

                    getErrorListener().onErrorResponse(errorMessage);
                }
            } else {

                ErrorMessage message;
                // With no reply, a cause supplies its class name as the error, a timeout gets a
                // fixed message, and anything else uses its own text twice.
                if (error.getCause() != null)
                    message = new ErrorMessage(error.getCause().getClass().getName(), error.getMessage());
                else if (error instanceof TimeoutError)
                    message = new ErrorMessage(error.toString(), "Network error: timeout expired");
                else
                    message = new ErrorMessage(error.toString(), error.toString());

                getErrorListener().onErrorResponse(message);
            }
        }

        Service getService() {
            return requestInstance.service;
        }

        ErrorListener getErrorListener() {
            return requestInstance.errorListener;
        }
    }

}

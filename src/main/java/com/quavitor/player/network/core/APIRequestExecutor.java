/*
 * Builds and runs HTTP calls described by STBaseRequest subclasses. It uses an OkHttp Request only
 * as a template, copying its method, headers and form body into an Ion loader. A caller configures
 * an instance through the chained setters, then calls executeAsync, which reports through a
 * ResultReceiver, or executeSync, which blocks and returns the parsed Bundle. Each run makes a
 * fresh request object from the stored class and copies in the arguments and the request id. Async
 * calls are tracked in two static maps keyed by request id, so the static cancel methods can reach
 * them until the callback removes them.
 */
package com.quavitor.player.network.core;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STBaseRequest;
import com.quavitor.player.network.api.STFileEntity;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STStringEntity;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.ui.APICallManager;
import com.quavitor.player.utils.AppUtils;
import com.quavitor.player.utils.ILogger;
import com.quavitor.player.utils.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class APIRequestExecutor {

    private static final String TAG = APIRequestExecutor.class.getSimpleName();
    /**
     * Pending async Ion futures keyed by request id. It is static so cancelRequest and
     * cancelAlmostAllRequests can reach requests started by any instance.
     */
    private static final ConcurrentHashMap<Long /*request id*/, Future<Response<String>>> requestMap = new ConcurrentHashMap<>();
    /**
     * Uses the same keys as requestMap and holds each call's info bundle, so
     * cancelAlmostAllRequests can return what it cancelled.
     */
    private static final ConcurrentHashMap<Long /*request id*/, APIRequestInfoBundle> requestInfos = new ConcurrentHashMap<>();
    /**
     * The request id is fixed when this executor is built, so every run of the same instance uses
     * the same id.
     */
    protected APIRequestInfoBundle requestInfo;

    public APIRequestExecutor(Class<? extends STBaseRequest> requestClazz) {
        requestInfo = new APIRequestInfoBundle();
        requestInfo.setRequestClass(requestClazz);
    }

    public static APIRequestExecutor newInstance(Class<? extends STBaseRequest> requestClazz) {
        return new APIRequestExecutor(requestClazz);
    }

    public APIRequestExecutor setArguments(Bundle args) {
        requestInfo.setArguments(args);
        return this;
    }

    public APIRequestExecutor setMetaData(Bundle metaData) {
        requestInfo.setMetaData(metaData);
        return this;
    }

    public APIRequestExecutor setReceiver(HttpRequestResultReceiver receiver) {
        requestInfo.setReceiver(receiver);
        return this;
    }

    /**
     * Writes to logcat and to the per-request ILogger, and swallows any exception from ILogger so
     * logging cannot fail the request.
     */
    private void logData(Context context, long requestId, String message) {
        Log.w(TAG, message);
        try {
            ILogger.getInstance().append(context, requestId, message);
        } catch (Exception e) {
        }
    }

    /**
     * Lets the request build an OkHttp Request, then rebuilds the same call in Ion; the OkHttp
     * Request itself is never sent. A body is added only for POST or PUT (any letter case), and
     * only when the request is an STPostRequest or STPutRequest whose entity is non-null.
     */
    private Future<Response<String>> execute(final Context context, STBaseRequest request) {
        Request.Builder reqBuilder = request.createRequestBuilder(context);
        request.onRequestBuilderCreated(context, reqBuilder);
        final Request okReq = reqBuilder.build();

        // The method comes from the built request, but the URL comes from a second getUrl call.
        Builders.Any.B loader = Ion.with(context).load(okReq.method(), request.getUrl(context));

        Headers headers = okReq.headers();
        StringBuilder headersLog = new StringBuilder();
        for (String name : headers.names()) {
            // headers.get returns the last value for a name, so a header given several times is
            // sent once, with its last value.
            loader.setHeader(name, headers.get(name));
            headersLog.append(String.format("%s: %s;\n", name, headers.get(name)));
        }
        // Set after the copy loop so it replaces any User-Agent the request builder added.
        loader.setHeader("User-Agent", "ST-Android");
        headersLog.append("User-Agent: ST-Android").append('\n');
        if ("post".equalsIgnoreCase(okReq.method()) || "put".equalsIgnoreCase(okReq.method())) {
            STRequestEntity entity = null;
            if (request instanceof STPostRequest) {
                entity = ((STPostRequest) request).createSTRequestEntity(context);
            } else if (request instanceof STPutRequest) {
                entity = ((STPutRequest) request).createSTRequestEntity(context);
            }
            if (entity != null) {
                if (entity instanceof STJsonEntity) {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    STJsonEntity jsonEntity = (STJsonEntity) entity;
                    JsonElement jsonBody = jsonEntity.getJSONBody(context);
                    // A JsonNull body is sent as an empty object; any other non-object element,
                    // such as an array, fails this cast with ClassCastException.
                    loader.setJsonObjectBody(jsonBody instanceof JsonNull ? new JsonObject() : (JsonObject) jsonBody);
                } else if (entity instanceof STFileEntity) {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    STFileEntity fileEntity = (STFileEntity) entity;
                    File data = fileEntity.getData(context);
                    // The file goes out as a single multipart part named file-data and is always
                    // labelled image/jpeg.
                    loader.setMultipartFile("file-data", "image/jpeg", data);
                } else if (entity instanceof STStringEntity) {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    FormBody body = (FormBody) okReq.body();
                    for (int i = 0; i < body.size(); i++) {
                        loader.setBodyParameter(body.name(i), body.value(i));
                    }
                }
                String contentType = entity.getContentType(context);
                // A null content type adds no header of its own.
                if (contentType != null) {
                    loader.setHeader("Content-Type", contentType);
                }
            }
        }
        // Returns the pending future; handleResponse later turns the response text into a Bundle.
        return loader.asString().withResponse();
    }

    public void executeAsync(final Context context) {
        // With no connection, the receiver gets RESULT_CODE_FAILED with the no-connection message
        // at once, and no request object is created, logged or registered.
        if (!AppUtils.isConnected(context)) {
            ResultReceiver receiver = requestInfo.getReceiver();
            if (receiver != null) {
                Bundle data = new Bundle();
                data.putLong(HttpRequestResultReceiver.RESULT_INFO_REQUEST_ID, requestInfo.getRequestId());
                data.putBundle(HttpRequestResultReceiver.RESULT_INFO_META_DATA, requestInfo.getMetaData());
                data.putString(HttpRequestResultReceiver.RESULT_INFO_ERROR_MESSAGE, context.getString(R.string.no_connection_api_error));
                receiver.send(HttpRequestResultReceiver.RESULT_CODE_FAILED, data);
            }
            return;
        }
        final STBaseRequest request = createRequest(requestInfo);
        logData(context, request.getRequestId(), String.format("%s started [%s]", request.getClass().getSimpleName(), request.getUrl(context)));
        final Future<Response<String>> future = execute(context, request);
        // Both maps are filled before setCallback, because a future that has already completed may
        // run the callback at once, and its removes must come after these puts.
        requestMap.put(requestInfo.getRequestId(), future);
        requestInfos.put(requestInfo.getRequestId(), requestInfo);
        future.setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // Entries are dropped first, so a later cancel for this id finds nothing.
                requestMap.remove(requestInfo.getRequestId());
                requestInfos.remove(requestInfo.getRequestId());
                Bundle responseData = new Bundle();
                ResultReceiver receiver = requestInfo.getReceiver();
                responseData.putLong(HttpRequestResultReceiver.RESULT_INFO_REQUEST_ID, requestInfo.getRequestId());
                responseData.putBundle(HttpRequestResultReceiver.RESULT_INFO_META_DATA, requestInfo.getMetaData());
                try {
                    // A transport error is rethrown so that it and any exception from
                    // handleResponse share one failure path.
                    if (e != null) {
                        throw e;
                    }
                    Bundle resultData = request.handleResponse(context, response);
                    // Only debuggable requests log the full response text.
                    if (request.isDebuggable()) {
                        logData(context, request.getRequestId(), String.format("%s success: %s", request.getClass().getSimpleName(), response.getResult()));
                    } else {
                        logData(context, request.getRequestId(), String.format("%s success", request.getClass().getSimpleName()));
                    }
                    responseData.putBundle(HttpRequestResultReceiver.RESULT_INFO_DATA_BUNDLE, resultData);
                    if (receiver != null) {
                        receiver.send(HttpRequestResultReceiver.RESULT_CODE_OK, responseData);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while executing request:", ex);
                    // Falls back to toString when an exception has no message, so the receiver
                    // always gets a non-null error string.
                    String errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                    logData(context, request.getRequestId(), String.format("%s error: %s", request.getClass().getSimpleName(), errorMessage));
                    responseData.putString(HttpRequestResultReceiver.RESULT_INFO_ERROR_MESSAGE, errorMessage);
                    if (receiver != null) {
                        receiver.send(HttpRequestResultReceiver.RESULT_CODE_FAILED, responseData);
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling thread on future.get until the response arrives. Unlike executeAsync, it
     * checks no connectivity and registers nothing in the static maps, so the cancel methods
     * cannot reach it. Every failure, including one from handleResponse, is rethrown as an
     * HttpRequestException carrying the message.
     */
    public Bundle executeSync(Context context) throws HttpRequestException {
        STBaseRequest request = createRequest(requestInfo);
        logData(context, request.getRequestId(), String.format("%s[sync] started [%s]", request.getClass().getSimpleName(), request.getUrl(context)));
        Future<Response<String>> future = execute(context, request);
        try {
            Response<String> response = future.get();
            if (request.isDebuggable()) {
                logData(context, request.getRequestId(), String.format("%s[sync] success: %s", request.getClass().getSimpleName(), response.getResult()));
            } else {
                logData(context, request.getRequestId(), String.format("%s[sync] success", request.getClass().getSimpleName()));
            }
            return request.handleResponse(context, response);
        } catch (Exception e) {
            String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            logData(context, request.getRequestId(), String.format("%s[sync] error: %s", request.getClass().getSimpleName(), errorMessage));
            throw new HttpRequestException("Error executing request: " + errorMessage);
        }
    }

    /**
     * Creates the object through the class's no-argument constructor and wraps any failure in
     * RuntimeException; getRequestClass itself throws if the stored name cannot be loaded.
     */
    private STBaseRequest createRequest(APIRequestInfoBundle info) {
        Class<? extends STBaseRequest> requestClazz = info.getRequestClass();
        STBaseRequest request = null;
        if (requestClazz != null) {
            try {
                request = requestClazz.newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("Error creating request object", ex);
            }
        }
        if (request != null) {
            request.setArguments(info.getArguments());
            request.setRequestId(info.getRequestId());
        }
        return request;
    }

    public long getRequestId() {
        return requestInfo.getRequestId();
    }

    public static void cancelRequest(long requestId) {
        // An unknown or already finished id has no future, so only the info entry is cleared.
        Future<Response<String>> future = requestMap.remove(requestId);
        if (future != null) {
            future.cancel();
        }
        requestInfos.remove(requestId);
    }

    /**
     * Cancels every tracked request except the excluded id and returns their info bundles. It
     * iterates over a copy of the key set because cancelRequest removes entries during the loop.
     * For example, with ids 5, 7 and 9 tracked and 7 excluded, 5 and 9 are cancelled and their two
     * bundles are returned, while 7 stays in both maps.
     */
    public static synchronized List<APIRequestInfoBundle> cancelAlmostAllRequests(long excludedRequestId) {
        List<APIRequestInfoBundle> requestInfo = new ArrayList<>();
        Set<Long> requestIdSet = new HashSet<>(requestMap.keySet());
        for (long requestContainer : requestIdSet) {
            if (excludedRequestId != requestContainer) {
                APIRequestInfoBundle info = requestInfos.get(requestContainer);
                requestInfo.add(info);
                Log.i("STBaseRequest", "cancelAlmostAllRequests: " + requestMap.get(requestContainer));
                cancelRequest(requestContainer);
            }
        }

        return requestInfo;
    }

    public void setCallBackId(int callBackId) {
        requestInfo.setCallBackId(callBackId);
    }

    public void setApiManager(APICallManager apiManager) {
        requestInfo.setApiManager(apiManager);
    }
}

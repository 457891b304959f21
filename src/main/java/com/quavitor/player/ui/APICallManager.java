/*
 * Tracks asynchronous API requests for one owner and routes each result back by an integer
 * callback id chosen by the caller. Each call builds an APIRequestExecutor, maps its generated
 * request id to the callback id, and registers one shared listener with the app-wide results
 * receiver under that request id. When a result arrives, the listener looks up the callback id,
 * notifies the APICallback, then drops the mapping and unregisters. Cancellation uses the same
 * cleanup. The map is the only state, so the cancel and running checks see only requests still
 * waiting for a result.
 */
package com.quavitor.player.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.LongSparseArray;

import com.quavitor.player.App;
import com.quavitor.player.network.api.STAPICallsResultReceiver;
import com.quavitor.player.network.api.STBaseRequest;
import com.quavitor.player.network.core.APIRequestExecutor;

public class APICallManager {

    /**
     * Keys are executor request ids and values are callback ids. Several running requests may
     * share one callback id.
     */
    private LongSparseArray<Integer> runningRequestIds = new LongSparseArray<>();

    private Context context;

    private APICallback apiCallback;

    /**
     * Represents the class that will be notified with results from API Calls.
     */
    public interface APICallback {
        public void onAPICallSucceeded(int callbackId, Bundle data, Bundle metaData);

        public void onAPICallFailed(int callbackId, String errorMessage, Bundle metaData);
    }

    public APICallManager(Context context, APICallback apiCallback) {
        this.apiCallback = apiCallback;
        // Keeps the application context so the executor never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public void callAPIRequest(int callbackId, Class<? extends STBaseRequest> requestType, Bundle requestArgs) {
        callAPIRequest(callbackId, requestType, requestArgs, null);
    }

    public void callAPIRequest(int callbackId, Class<? extends STBaseRequest> requestType, Bundle requestArgs, Bundle requestMetaData) {
        APIRequestExecutor requestExecutor = APIRequestExecutor.newInstance(requestType).setArguments(requestArgs).setMetaData(requestMetaData)
                .setReceiver(App.getInstance().getAPICallsReceiver());
        long requestId = requestExecutor.getRequestId();
        // Mapped and registered before executeAsync, so even a result that arrives immediately
        // finds its callback id and listener.
        this.runningRequestIds.put(requestId, callbackId);
        App.getInstance().getAPICallsReceiver().registerListener(requestId, listener);
        requestExecutor.setCallBackId(callbackId);
        requestExecutor.setApiManager(this);
        requestExecutor.executeAsync(context);
    }

    /**
     * Cancels only the first running request found with this callback id and returns true. Returns
     * false when no request with that id is running.
     */
    public boolean cancelAPIRequest(int callbackId) {
        if (indexOfCallbackId(callbackId) >= 0) {
            // Found id of running request.
            for (int index = 0; index < runningRequestIds.size(); index++) {
                Integer valueHere = runningRequestIds.valueAt(index);
                if (valueHere == callbackId) {
                    // That's the index we need to cancel.
                    long requestId = runningRequestIds.keyAt(index);
                    APIRequestExecutor.cancelRequest(requestId);
                    // Remove the request from running list.
                    runningRequestIds.remove(requestId);
                    App.getInstance().getAPICallsReceiver().unregisterListener(requestId);
                    return true;
                }
            }
        }
        return false;
    }

    public void cancelAllRequests() {
        for (int index = 0; index < runningRequestIds.size(); index++) {
            long requestId = runningRequestIds.keyAt(index);
            APIRequestExecutor.cancelRequest(requestId);
        }
        // performUnregisterListeners also clears the map, so every cancelled request is forgotten.
        performUnregisterListeners();
    }

    public void performUnregisterListeners() {
        for (int index = 0; index < runningRequestIds.size(); index++) {
            long requestId = runningRequestIds.keyAt(index);

            App.getInstance().getAPICallsReceiver().unregisterListener(requestId);
        }
        runningRequestIds.clear();
    }


    private STAPICallsResultReceiver.OnAPIResultListener listener = new STAPICallsResultReceiver.OnAPIResultListener() {
        @Override
        public void onAPICallSucceeded(long requestId, Bundle data, Bundle metaData) {
            // The callback runs before the entry is removed, so isRequestRunning still reports
            // true for this callback id while inside onAPICallSucceeded or onAPICallFailed.
            int callbackId = runningRequestIds.get(requestId);
            apiCallback.onAPICallSucceeded(callbackId, data, metaData);
            runningRequestIds.remove(requestId);
            App.getInstance().getAPICallsReceiver().unregisterListener(requestId);
        }

        @Override
        public void onAPICallFailed(long requestId, String errorMessage, Bundle metaData) {
            int callbackId = runningRequestIds.get(requestId);
            apiCallback.onAPICallFailed(callbackId, errorMessage, metaData);
            runningRequestIds.remove(requestId);
            App.getInstance().getAPICallsReceiver().unregisterListener(requestId);
        }
    };

    public boolean isRequestRunning(int callbackId) {
        return indexOfCallbackId(callbackId) >= 0;
    }

    /**
     * Linear scan of the values that returns the index of the first match, or -1 when no running
     * request uses this callback id.
     */
    private int indexOfCallbackId(int callbackId) {
        for (int index = 0; index < runningRequestIds.size(); index++) {
            if (runningRequestIds.valueAt(index) == callbackId) {
                return index;
            }
        }
        return -1;
    }
}

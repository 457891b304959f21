/*
 * Passes each finished HTTP request result to the listener registered under its request id, then
 * removes that listener. A caller registers a listener with registerListener, and onSucceeded or
 * onFailed later looks it up, calls it and unregisters it. The listener map can be reached from
 * several threads, so every read and write goes through a synchronized method. A result whose id
 * has no registered listener is dropped silently.
 */
package com.quavitor.player.network.api;

import android.os.Bundle;
import android.os.Handler;

import com.quavitor.player.network.core.HttpRequestResultReceiver;

import java.util.HashMap;
import java.util.Map;

public class STAPICallsResultReceiver extends HttpRequestResultReceiver {

    /**
     * Keyed by request id. Registering the same id again replaces the earlier listener, because
     * HashMap.put overwrites it.
     */
    private Map<Long, OnAPIResultListener> listeners = new HashMap<Long, OnAPIResultListener>();

    public STAPICallsResultReceiver() {
        // A no-argument Handler binds to the Looper of the constructing thread, so this receiver
        // must be created on a thread that has a Looper.
        super(new Handler());
    }

    @Override
    public void onSucceeded(long requestId, Bundle resultData, Bundle itemData) {
        OnAPIResultListener listener = getListener(requestId);
        if (listener != null) {
            listener.onAPICallSucceeded(requestId, resultData, itemData);
            // The listener is removed after it is notified, so a repeated result for the same id
            // finds nothing and is ignored.
            unregisterListener(requestId);
        }
    }

    @Override
    public void onFailed(long requestId, String errorMessage, Bundle itemData) {
        OnAPIResultListener listener = getListener(requestId);
        if (listener != null) {
            listener.onAPICallFailed(requestId, errorMessage, itemData);
            unregisterListener(requestId);
        }
    }

    public synchronized void registerListener(long requestId, OnAPIResultListener listener) {
        listeners.put(requestId, listener);
    }

    public synchronized void unregisterListener(long requestId) {
        listeners.remove(requestId);
    }

    private synchronized OnAPIResultListener getListener(long requestId) {
        return listeners.get(requestId);
    }

    public interface OnAPIResultListener {
        void onAPICallSucceeded(long requestId, Bundle resultData, Bundle itemData);

        void onAPICallFailed(long requestId, String errorMessage, Bundle itemData);
    }
}

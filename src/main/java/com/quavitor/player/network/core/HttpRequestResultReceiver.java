/*
 * Turns the result code and Bundle sent by the executor into one of two callbacks, onSucceeded or
 * onFailed, which subclasses implement. Each callback gets the request id and the caller's
 * metadata. The Handler passed to the constructor decides which thread the callbacks run on.
 */
package com.quavitor.player.network.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public abstract class HttpRequestResultReceiver extends ResultReceiver {

    static final int RESULT_CODE_OK = 1;
    static final int RESULT_CODE_FAILED = 2;
    static final String RESULT_INFO_REQUEST_ID = "RESULT_INFO_REQUEST_ID";
    static final String RESULT_INFO_META_DATA = "RESULT_INFO_META_DATA";
    public static final String RESULT_INFO_DATA_BUNDLE = "RESULT_INFO_DATA_BUNDLE";
    public static final String RESULT_INFO_ERROR_MESSAGE = "RESULT_INFO_ERROR_MESSAGE";

    public HttpRequestResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing id reads as 0, and a missing metadata bundle reads as null.
        long reqId = resultData.getLong(RESULT_INFO_REQUEST_ID);
        Bundle metaData = resultData.getBundle(RESULT_INFO_META_DATA);
        switch (resultCode) {
            case RESULT_CODE_OK:
                onSucceeded(reqId, resultData.getBundle(RESULT_INFO_DATA_BUNDLE), metaData);
                break;
            case RESULT_CODE_FAILED:
                onFailed(reqId, resultData.getString(RESULT_INFO_ERROR_MESSAGE), metaData);
                break;
            default:
                // Only the two codes above are expected; any other code throws.
                throw new UnsupportedOperationException("Unknown request result code");
        }
    }

    public abstract void onSucceeded(long requestId, Bundle resultData, Bundle metaData);

    public abstract void onFailed(long requestId, String errorMessage, Bundle metaData);
}

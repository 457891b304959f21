/*
 * Holds what is needed to rebuild and route one API call: the request class name, id, arguments,
 * metadata and result receiver. It is Parcelable, so it can travel inside Intents and Bundles. The
 * executor reads the class back through getRequestClass and uses the id as its map key.
 */
package com.quavitor.player.network.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.quavitor.player.network.api.STBaseRequest;
import com.quavitor.player.ui.APICallManager;

public class APIRequestInfoBundle implements Parcelable {

    /**
     * Taken from System.nanoTime at construction; a copy rebuilt from a parcel keeps the same id.
     */
    private long requestId;
    /**
     * Kept as a name rather than a Class so it can be written to a parcel as a string.
     */
    private String requestClassName;
    private Bundle arguments;
    private Bundle metaData;
    private ResultReceiver receiver;
    public int callBackId;
    public APICallManager apiManager;

    public APIRequestInfoBundle() {
        requestId = System.nanoTime();
    }

    /**
     * Used only by CREATOR; it sets this class's loader on both bundles so values of app classes
     * inside them can be read back.
     */
    private APIRequestInfoBundle(String requestClassName, long reqId, Bundle args, ResultReceiver receiver, Bundle metaData) {
        this.requestId = reqId;
        this.requestClassName = requestClassName;
        this.arguments = args;
        if (this.arguments != null) {
            this.arguments.setClassLoader(APIRequestInfoBundle.class.getClassLoader());
        }
        this.receiver = receiver;
        this.metaData = metaData;
        if (this.metaData != null) {
            this.metaData.setClassLoader(APIRequestInfoBundle.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: name, id, arguments,
        // receiver, metadata. callBackId and apiManager are not written, so a rebuilt bundle has 0
        // and null for them.
        dest.writeString(requestClassName);
        dest.writeLong(requestId);
        dest.writeBundle(arguments);
        dest.writeParcelable(receiver, flags);
        dest.writeBundle(metaData);
    }

    public long getRequestId() {
        return requestId;
    }

    public Class<? extends STBaseRequest> getRequestClass() {
        try {
            // A name that cannot be loaded is rethrown as a RuntimeException.
            return (Class<? extends STBaseRequest>) Class.forName(requestClassName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Request type is wrong", e);
        }
    }

    public Bundle getArguments() {
        return arguments;
    }

    public ResultReceiver getReceiver() {
        return receiver;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public void setRequestClass(Class<? extends STBaseRequest> requestClazz) {
        this.requestClassName = requestClazz.getName();
    }

    public void setArguments(Bundle args) {
        this.arguments = args;
    }

    public void setReceiver(HttpRequestResultReceiver receiver) {
        this.receiver = receiver;
    }

    public void setMetaData(Bundle metaData) {
        this.metaData = metaData;
    }

    public void setCallBackId(int callBackId) {
        this.callBackId = callBackId;
    }

    public void setApiManager(APICallManager apiManager) {
        this.apiManager = apiManager;
    }

    public static final Parcelable.Creator<APIRequestInfoBundle> CREATOR
            = new Parcelable.Creator<APIRequestInfoBundle>() {

        @Override
        public APIRequestInfoBundle createFromParcel(Parcel in) {
            return new APIRequestInfoBundle(
                    in.readString(),
                    in.readLong(),
                    in.readBundle(),
                    (ResultReceiver) in.readParcelable(HttpRequestResultReceiver.class.getClassLoader()),
                    in.readBundle()
            );
        }

        @Override
        public APIRequestInfoBundle[] newArray(int size) {
            return new APIRequestInfoBundle[size];
        }
    };
}

/*
 * Holds an OAuth error code and its description. Gson fills it from JSON through the field names
 * and the SerializedName mapping. It travels between components in parcels, with writeToParcel and
 * fromParcel using the same field order.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OAuthErrors implements Parcelable {
    private String error;
    /**
     * Maps the JSON key error_description onto this field. The error field matches its JSON key by
     * name.
     */
    @SerializedName("error_description")
    private String errorDescription;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(error);
        out.writeString(errorDescription);
    }

    public static final Parcelable.Creator<OAuthErrors> CREATOR = new Parcelable.Creator<OAuthErrors>() {
        @Override
        public OAuthErrors createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public OAuthErrors[] newArray(int size) {
            return new OAuthErrors[size];
        }
    };

	/**
	 * Reads error and then description, matching writeToParcel. It goes through the setters rather
	 * than the fields.
	 */
	private static OAuthErrors fromParcel(Parcel source) {
        OAuthErrors inst = new OAuthErrors();
        inst.setError(source.readString());
        inst.setErrorDescription(source.readString());
		return inst;
	}

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}

/*
 * Carries an error code and message as a Parcel: writeToParcel writes code then message, and
 * fromParcel reads them back in that order through the setters; writeString and readString keep a
 * null value as null.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplicationError implements Parcelable {
    private String code;
    private String message;

    public static final Parcelable.Creator<ApplicationError> CREATOR = new Parcelable.Creator<ApplicationError>() {
        public ApplicationError createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public ApplicationError[] newArray(int size) {
            return new ApplicationError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Code must come before message to line up with the reads in fromParcel.
        parcel.writeString(code);
        parcel.writeString(message);
    }

    private static ApplicationError fromParcel(Parcel in) {
        ApplicationError newModel = new ApplicationError();
        newModel.setCode(in.readString());
        newModel.setMessage(in.readString());
        return newModel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

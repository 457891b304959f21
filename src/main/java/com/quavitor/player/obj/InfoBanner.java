/*
 * Banner content passed between components as a Parcel: image path, message text, an action name
 * and a JSON action value. The JSON value travels as its text form and is parsed back into a
 * JsonElement on arrival.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class InfoBanner implements Parcelable {
    private String imagePath;
    private String message;
    private String action;
    private JsonElement actionValue;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(message);
        dest.writeString(action);
        // actionValue must be non-null here. A JSON number 5 is written as the text 5 and a JSON
        // string as quoted text, and the parser restores both to the same element.
        dest.writeString(actionValue.toString());
    }

    public static final Creator<InfoBanner> CREATOR = new Creator<InfoBanner>() {
        @Override
        public InfoBanner createFromParcel(Parcel source) {
            return new InfoBanner(source);
        }
        @Override
        public InfoBanner[] newArray(int size) {
            return new InfoBanner[size];
        }
    };

    /**
     * The class's only constructor, reached through CREATOR. It reads fields in the order
     * writeToParcel wrote them.
     */
    private InfoBanner(Parcel in) {
        this.imagePath = in.readString();
        this.message = in.readString();
        this.action = in.readString();
        this.actionValue = new JsonParser().parse(in.readString());
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public JsonElement getActionValue() {
        return actionValue;
    }

}

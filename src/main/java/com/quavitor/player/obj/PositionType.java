/*
 * Holds one key/value pair for a position type, which can be passed between components as a Parcel
 * and written to the local cache. CREATOR rebuilds instances through fromParcel, which reads key
 * then value in the same order that writeToParcel writes them. saveToCache turns the pair into
 * POSITION_KEY and POSITION_VALUE columns, appends a single insert for the position-type table to
 * the caller's batch, and returns that same operation.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class PositionType implements Parcelable, CacheEntity {

    private String key;
    private String value;

    public static final Creator<PositionType> CREATOR = new Creator<PositionType>() {
        @Override
        public PositionType createFromParcel(Parcel in) {
            return PositionType.fromParcel(in);
        }

        @Override
        public PositionType[] newArray(int size) {
            return new PositionType[size];
        }
    };

    private static PositionType fromParcel(Parcel parcel) {
        PositionType positionType = new PositionType();
        positionType.key = parcel.readString();
        positionType.value = parcel.readString();
        return positionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PositionTypeTable.class))
                .withValues(toContentValuesObj())
                .build();
        batch.add(contentProviderOperation);
        return contentProviderOperation;
    }

    private ContentValues toContentValuesObj() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("POSITION_KEY", key);
        contentValues.put("POSITION_VALUE", value);
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}

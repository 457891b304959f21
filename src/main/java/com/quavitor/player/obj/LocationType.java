/*
 * Key, display value and position of one location option, which can be parcelled and saved as a
 * row in the local location type table. Parcelling writes key, value and location in that order,
 * and fromParcel reads them back the same way. saveToCache maps the three fields to LOCATION_KEY,
 * LOCATION_VALUE and LOCATION_POSITION and appends one insert to the caller's list.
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

public class LocationType implements Parcelable,CacheEntity {
    private String key;
    private String value;
    private int location;

    public LocationType() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(location);
    }

    private static LocationType fromParcel(Parcel in) {
        LocationType lt = new LocationType();
        lt.key = in.readString();
        lt.value = in.readString();
        lt.location = in.readInt();
        return lt;
    }

    private ContentValues toContentValuesObj() {
        ContentValues cv = new ContentValues();
        cv.put("LOCATION_KEY", key);
        cv.put("LOCATION_VALUE", value);
        cv.put("LOCATION_POSITION", location);
        return cv;
    }


    /**
     * The insert is built but not run; it is both added to operations and returned.
     */
    @Override
    public ContentProviderOperation saveToCache(Context c, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation op = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.LocationTypeTable.class))
                .withValues(toContentValuesObj()).build();
        operations.add(op);
        return op;
    }

    public static final Creator<LocationType> CREATOR = new Creator<LocationType>() {
        public LocationType createFromParcel(Parcel source) {
            return LocationType.fromParcel(source);
        }

        public LocationType[] newArray(int size) {
            return new LocationType[size];
        }
    };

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

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    /**
     * Returns only value, so anything that renders the object through toString, such as an
     * ArrayAdapter list, shows the value and not the key. A null value gives null.
     */
    @Override
    public String toString() {
        return value;
    }
}

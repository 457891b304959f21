/*
 * Holds one shot profile as a key, a value and a description, built from a ShotProfileCursor row
 * or from a Parcel. saveToCache queues it as an insert into the shot profiles table. The fields
 * have no setters, so they are fixed once a constructor returns.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.ShotProfileCursor;

import java.util.ArrayList;

public class TrainShotProfile implements Parcelable, CacheEntity {
    private String key;
    private String value;
    private String description;

    public static final Creator<TrainShotProfile> CREATOR = new Creator<TrainShotProfile>() {
        @Override
        public TrainShotProfile createFromParcel(Parcel source) {
            return new TrainShotProfile(source);
        }

        @Override
        public TrainShotProfile[] newArray(int size) {
            return new TrainShotProfile[size];
        }
    };

    public TrainShotProfile() {}

    /**
     * Maps the cursor's profile name to value and its profile description to description.
     */
    public TrainShotProfile(final ShotProfileCursor cursor) {
        key = cursor.getKey();
        value = cursor.getProfileName();
        description = cursor.getProfileDesc();
    }

    /**
     * The insert uses the non-notifying URI and is only added to batchOps. The caller applies the
     * batch.
     */
    @Override
    public ContentProviderOperation saveToCache(Context context,
            ArrayList<ContentProviderOperation> batchOps) {
        ContentProviderOperation op = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotProfilesTable.class))
                .withValues(toContentValuesObj())
                .build();
        batchOps.add(op);
        return op;
    }

    /**
     * Keeps the mapping from fields to columns in one place for saveToCache.
     */
    private ContentValues toContentValuesObj() {
        ContentValues cv = new ContentValues();
        cv.put("PROFILE_KEY", key);
        cv.put("PROFILE_VALUE", value);
        cv.put("PROFILE_DESCRIPTION", description);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings in the order that the private Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(description);
    }

    /**
     * Reached through CREATOR. Its read order must match writeToParcel.
     */
    private TrainShotProfile(Parcel source) {
        key = source.readString();
        value = source.readString();
        description = source.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Holds a user's height, weight and last-update time, and moves them between a database cursor, a
 * Parcel and a cache insert. saveToCache builds one insert into the biometrics table from
 * toContentValuesObj, appends it to the caller's list and returns it. Parcels carry the timestamp
 * as epoch milliseconds with -1 for none. getHeight2x and setHeight2x exchange the height as a
 * PlayerHeight.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.PlayerHeight;

import java.util.ArrayList;
import java.util.Date;

public class PlayerBiometrics implements Parcelable, CacheEntity {

    private long userId;
    private int height;
    private int weight;
    private Date tsUpdated;

    public PlayerBiometrics() {
    }

    /**
     * Reads only HEIGHT and WEIGHT from the cursor's current row, so userId stays 0 and tsUpdated
     * stays null; the cursor must be on a row that has both columns.
     */
    public PlayerBiometrics( Cursor cursor) {

        this.height = cursor.getInt(cursor.getColumnIndex("HEIGHT"));
        this.weight = cursor.getInt(cursor.getColumnIndex("WEIGHT"));

    }

    public static PlayerBiometrics fromParcel(Parcel src) {
        PlayerBiometrics obj = new PlayerBiometrics();
        obj.userId = src.readLong();
        obj.height = src.readInt();
        obj.weight = src.readInt();
        long longDate = src.readLong();
        // Any value not above zero becomes null; this covers the -1 written for a missing date and
        // also an epoch of exactly 0.
        obj.tsUpdated = longDate>0 ? new Date(longDate) : null;
        return obj;
    }

    @Override
    public ContentProviderOperation saveToCache(Context aContext, ArrayList<ContentProviderOperation> cpo) {
        ContentProviderOperation p = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerBiometricsTable.class))
                .withValues(toContentValuesObj())
                .build();
        // The operation is only queued in cpo; nothing reaches the database until the caller
        // applies the list.
        cpo.add(p);
        return p;
    }

    private ContentValues toContentValuesObj() {
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", userId);
        cv.put("HEIGHT", height);
        cv.put("WEIGHT", weight);
        // A null timestamp is stored as a NULL column rather than the -1 used in parcels.
        cv.put("DATE_TS_UPDATED", tsUpdated != null ? tsUpdated.getTime() : null);
        return cv;
    }

    public static final Creator<PlayerBiometrics> CREATOR = new Creator<PlayerBiometrics>() {
        @Override
        public PlayerBiometrics createFromParcel(Parcel in) {
            return PlayerBiometrics.fromParcel(in);
        }

        @Override
        public PlayerBiometrics[] newArray(int size) {
            return new PlayerBiometrics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeInt(this.height);
        dest.writeInt(this.weight);
        // -1 marks a missing timestamp
        dest.writeLong(this.tsUpdated != null ? this.tsUpdated.getTime() : -1L);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Date getTsUpdated() {
        return tsUpdated;
    }

    public void setTsUpdated(Date tsUpdated) {
        this.tsUpdated = tsUpdated;
    }

    public PlayerHeight getHeight2x() {
        return new PlayerHeight(this.height);
    }

    public void setHeight2x( PlayerHeight aHeight ) {
        // Throws NullPointerException when aHeight is null; only its inches field is copied.
        this.height = aHeight.inches;
    }

}

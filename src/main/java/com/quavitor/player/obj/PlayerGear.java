/*
 * Holds a user's ball and shoe brands with a last-update time, and carries them through a Parcel
 * or into a cache insert. saveToCache builds one insert into the gear table from
 * toContentValuesObj, appends it to the caller's list and returns it, so the caller decides when
 * the list is applied. Parcel reading and writing must keep the same field order.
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
import java.util.Date;

public class PlayerGear implements Parcelable, CacheEntity {

    private long userId;
    private String ballBrand;
    private String shoeBrand;
    private Date tsUpdated;

    public PlayerGear() {
    }

    public static PlayerGear fromParcel(Parcel src) {
        PlayerGear obj = new PlayerGear();
        obj.userId = src.readLong();
        obj.ballBrand = src.readString();
        obj.shoeBrand = src.readString();
        long longDate = src.readLong();
        // Timestamps not above zero, such as the -1 written for null, come back as null.
        obj.tsUpdated = longDate>0 ? new Date(longDate) : null;
        return obj;
    }

    @Override
    public ContentProviderOperation saveToCache(Context aContext, ArrayList<ContentProviderOperation> cpo) {
        ContentProviderOperation p = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerGearTable.class))
                .withValues(toContentValuesObj())
                .build();
        cpo.add(p);
        return p;
    }

    private ContentValues toContentValuesObj() {
        // Brands may be null, and ContentValues stores them as NULL columns; the timestamp also
        // becomes NULL rather than -1.
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", userId);
        cv.put("BALL_BRAND", ballBrand);
        cv.put("SHOE_BRAND", shoeBrand);
        cv.put("DATE_TS_UPDATED", tsUpdated != null ? tsUpdated.getTime() : null);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.ballBrand);
        dest.writeString(this.shoeBrand);
        // A null date is written as -1 so the long slot is always present and the read side stays
        // aligned.
        dest.writeLong(this.tsUpdated != null ? this.tsUpdated.getTime() : -1L);
    }

    public static final Creator<PlayerGear> CREATOR = new Creator<PlayerGear>() {
        @Override
        public PlayerGear createFromParcel(Parcel in) {
            return PlayerGear.fromParcel(in);
        }

        @Override
        public PlayerGear[] newArray(int size) {
            return new PlayerGear[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBallBrand() {
        return ballBrand;
    }

    public void setBallBrand(String ballBrand) {
        this.ballBrand = ballBrand;
    }

    public String getShoeBrand() {
        return shoeBrand;
    }

    public void setShoeBrand(String shoeBrand) {
        this.shoeBrand = shoeBrand;
    }

    public Date getTsUpdated() {
        return tsUpdated;
    }

    public void setTsUpdated(Date tsUpdated) {
        this.tsUpdated = tsUpdated;
    }
}

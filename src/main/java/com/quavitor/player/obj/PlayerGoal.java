/*
 * Holds a user's weekly shot target and target percentages for free throws, three-pointers and
 * overall shooting, with a last-update time. It moves between components through a Parcel.
 * saveToCache appends one insert into the goals table to the caller's list and returns it. Within
 * this class tsUpdated is assigned only when reading a parcel, since it has no setter.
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

public class PlayerGoal implements Parcelable, CacheEntity {

    private long userId;
    private int shotsPerWeek;
    /**
     * The three percentages are plain ints; nothing here checks that they fall in a 0 to 100
     * range.
     */
    private int freethrowPct;
    private int threeptPct;
    private int shootingPct;
    private Date tsUpdated;

    public PlayerGoal() {
    }

    public static PlayerGoal fromParcel(Parcel src) {
        PlayerGoal obj = new PlayerGoal();
        obj.userId = src.readLong();
        obj.shotsPerWeek = src.readInt();
        obj.freethrowPct = src.readInt();
        obj.threeptPct = src.readInt();
        obj.shootingPct = src.readInt();
        long longDate = src.readLong();
        // As on the write side, -1 or any other value not above zero means no date.
        obj.tsUpdated = longDate>0 ? new Date(longDate) : null;
        return obj;
    }

    @Override
    public ContentProviderOperation saveToCache(Context aContext, ArrayList<ContentProviderOperation> cpo) {
        ContentProviderOperation p = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerGoalTable.class))
                .withValues(toContentValuesObj())
                .build();
        cpo.add(p);
        return p;
    }

    private ContentValues toContentValuesObj() {
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", userId);
        // Column keys differ from the field names, and the order of puts does not matter; only the
        // parcel order is fixed.
        cv.put("FREE_THROW_PRC", freethrowPct);
        cv.put("SHOOTING_PRC", shootingPct);
        cv.put("SHOTS_PER_WEEK", shotsPerWeek);
        cv.put("THREE_POINTS_PRC", threeptPct);
        cv.put("DATE_TS_UPDATED", tsUpdated != null ? tsUpdated.getTime() : null);
        return cv;
    }

    public static final Creator<PlayerGoal> CREATOR = new Creator<PlayerGoal>() {
        @Override
        public PlayerGoal createFromParcel(Parcel in) {
            return PlayerGoal.fromParcel(in);
        }

        @Override
        public PlayerGoal[] newArray(int size) {
            return new PlayerGoal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        // The order shotsPerWeek, freethrowPct, threeptPct, shootingPct must match fromParcel;
        // since all four are ints, swapping two would silently exchange their values.
        dest.writeInt(this.shotsPerWeek);
        dest.writeInt(this.freethrowPct);
        dest.writeInt(this.threeptPct);
        dest.writeInt(this.shootingPct);
        dest.writeLong(this.tsUpdated != null ? this.tsUpdated.getTime() : -1L);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getShotsPerWeek() {
        return shotsPerWeek;
    }

    public void setShotsPerWeek(int shotsPerWeek) {
        this.shotsPerWeek = shotsPerWeek;
    }

    public int getFreethrowPct() {
        return freethrowPct;
    }

    public void setFreethrowPct(int freethrowPct) {
        this.freethrowPct = freethrowPct;
    }

    public int getThreeptPct() {
        return threeptPct;
    }

    public void setThreeptPct(int threeptPct) {
        this.threeptPct = threeptPct;
    }

    public int getShootingPct() {
        return shootingPct;
    }

    public void setShootingPct(int shootingPct) {
        this.shootingPct = shootingPct;
    }

    public Date getTsUpdated() {
        return tsUpdated;
    }
}

/*
 * Holds a user's membership on a team (team name, position, jersey number, default flag, update
 * time) and moves it between components as a Parcel, or into the local cache as a content-provider
 * insert. Subclasses supply the Parcelable CREATOR and reuse the Parcel constructor, whose read
 * order must match writeToParcel field for field. saveToCache builds its row through
 * toContentValuesObj and only queues the insert in the caller's batch, so nothing reaches the
 * cache until that batch is applied.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.Date;

public abstract class PlayerTeam implements Parcelable, CacheEntity {

    private long userId;

    private String teamName;

    private String playerPosition;

    private int jerseyNumber;

    /**
     * Gson reads the JSON key "default" into this field; default is a reserved word in Java and
     * cannot itself name the field.
     */
    @SerializedName("default")
    private boolean isDefault;

    private Date tsUpdated;

    public PlayerTeam(Parcel in) {
        this.userId = in.readLong();
        this.teamName = in.readString();
        this.playerPosition = in.readString();
        this.jerseyNumber = in.readInt();
        // The flag travels as an int: 1 reads as true and any other value as false, matching the
        // 1/0 that writeToParcel writes.
        this.isDefault = in.readInt() == 1 ? true : false;
        long tmpTsUpdated = in.readLong();
        // writeToParcel stores -1 for a missing time, so any value of zero or below reads back as
        // null.
        this.tsUpdated = tmpTsUpdated > 0 ? new Date(tmpTsUpdated) : null;
    }

    public PlayerTeam() {}

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerTeamTable.class))
                .withValues(toContentValuesObj())
                .build();
        batch.add(contentProviderOperation);
        return contentProviderOperation;
    }

    /**
     * Subclasses can call this to start their own row; a missing tsUpdated is stored as a null
     * DATE_TS_UPDATED rather than as a number.
     */
    protected ContentValues toContentValuesObj() {
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", userId);
        cv.put("TEAM_NAME", teamName);
        cv.put("PLAYER_POSITION", playerPosition);
        cv.put("JERSEY_NUMBER", jerseyNumber);
        cv.put("IS_DEFAULT", isDefault);
        cv.put("DATE_TS_UPDATED", tsUpdated != null ? tsUpdated.getTime() : null);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(this.userId);
        dest.writeString(this.teamName);
        dest.writeString(this.playerPosition);
        dest.writeInt(this.jerseyNumber);
        dest.writeInt(this.isDefault ? 1 : 0);
        dest.writeLong(this.tsUpdated != null ? this.tsUpdated.getTime() : -1);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getPlayerPosition() {
        return playerPosition;
    }

    public void setPlayerPosition(String playerPosition) {
        this.playerPosition = playerPosition;
    }

    public int getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(int jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public Date getTsUpdated() {
        return tsUpdated;
    }

    public void setTsUpdated(Date tsUpdated) {
        this.tsUpdated = tsUpdated;
    }
}

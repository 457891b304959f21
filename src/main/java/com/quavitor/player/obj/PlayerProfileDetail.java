/*
 * Carries a player's jersey number, position, biometrics, gear and goal, and supports both Parcel
 * transport and cache writes. saveToCache queues an update of position and jersey number, then the
 * gear and biometric operations; the goal is parcelled but is not written to the cache here. The
 * Parcel layout is jersey number, position, then the three nested objects, and fromParcel must
 * read it in that same order.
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

public class PlayerProfileDetail implements Parcelable, CacheEntity {

    private PlayerBiometrics playerBiometrics;
    private PlayerGear playerGear;
    private PlayerGoal playerGoal;
    private int jerseyNumber;
    private String position;

    /**
     * The two primitive fields come first, then the nested objects. Changing this order on only
     * one side breaks every read that follows.
     */
    public static PlayerProfileDetail fromParcel(Parcel in) {
        PlayerProfileDetail details = new PlayerProfileDetail();
        details.jerseyNumber = in.readInt();
        details.position = in.readString();

        details.playerBiometrics = in.readParcelable(PlayerBiometrics.class.getClassLoader());
        details.playerGear = in.readParcelable(PlayerGear.class.getClassLoader());
        details.playerGoal = in.readParcelable(PlayerGoal.class.getClassLoader());

        return details;
    }

    public static final Creator<PlayerProfileDetail> CREATOR = new Creator<PlayerProfileDetail>() {
        @Override
        public PlayerProfileDetail createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public PlayerProfileDetail[] newArray(int size) {
            return new PlayerProfileDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.jerseyNumber);
        dest.writeString(this.position);

        dest.writeParcelable(this.playerBiometrics, flags);
        dest.writeParcelable(this.playerGear, flags);
        dest.writeParcelable(this.playerGoal, flags);
    }

    @Override
    public ContentProviderOperation saveToCache(Context ctx, ArrayList<ContentProviderOperation> ops) {
        //save position, jersey
        ContentValues cv = new ContentValues();
        // jerseyNumber is an int, so a detail whose number was never set writes 0.
        cv.put("PLAYER_POSITION", position);
        cv.put("JERSEY_NUMBER", jerseyNumber);
        // This update is added to ops before any nested operation, and the builder is given values
        // but no selection.
        ops.add(ContentProviderOperation.newUpdate(QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class)).withValues(cv).build());

        if(playerGear != null) {
            playerGear.saveToCache(ctx, ops);
        }

        // Gear and biometrics append their own operations after the users update. A null part is
        // simply skipped.
        if(playerBiometrics != null) {
            playerBiometrics.saveToCache(ctx, ops);
        }
        // Returns null; callers get their results from ops.
        return null;
    }

    public void setPlayerBiometrics(PlayerBiometrics playerBiometrics) {
        this.playerBiometrics = playerBiometrics;
    }

    public void setPlayerGear(PlayerGear playerGear) {
        this.playerGear = playerGear;
    }

    public void setJerseyNumber(int jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPlayerGoal(PlayerGoal playerGoal) {
        this.playerGoal = playerGoal;
    }
}

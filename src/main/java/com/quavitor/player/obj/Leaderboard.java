/*
 * One page of player results with its total, limit and offset, parcelled as three ints followed by
 * a typed array.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Leaderboard implements Parcelable {
    public int total;
    public int limit;
    public int offset;
    public VCPlayerResults players[];

    public Leaderboard() {}

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(limit);
        dest.writeInt(offset);
        // writeTypedArray stores only element data and no class names, so the reader must supply
        // VCPlayerResults.CREATOR. A null array is written as length -1 and read back as null by
        // createTypedArray.
        dest.writeTypedArray(players, flags);
    }
    private static Leaderboard fromParcel(Parcel in) {
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.total = in.readInt();
        leaderboard.limit = in.readInt();
        leaderboard.offset = in.readInt();
        leaderboard.players = in.createTypedArray(VCPlayerResults.CREATOR);
        return leaderboard;
    }

    public static final Creator<Leaderboard> CREATOR = new Creator<Leaderboard>() {
        public Leaderboard createFromParcel(Parcel source) {
            return Leaderboard.fromParcel(source);
        }
        public Leaderboard[] newArray(int size) {
            return new Leaderboard[size];
        }
    };

}

/*
 * Carries one page of challenge history across Android component or process boundaries by
 * flattening it into a Parcel. writeToParcel and fromParcel must handle the fields in the same
 * order: total, limit, offset, timestampList, then the challenge array, because a Parcel is read
 * back by position.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class GlobalChallengeHistory implements Parcelable {
    /**
     * CREATOR is the static field the Parcelable contract requires; it sends every read through
     * fromParcel.
     */
    public static final Creator<GlobalChallengeHistory> CREATOR = new Creator<GlobalChallengeHistory>() {
        @Override
        public GlobalChallengeHistory createFromParcel(Parcel in) {
            return GlobalChallengeHistory.fromParcel(in);
        }

        @Override
        public GlobalChallengeHistory[] newArray(int size) {
            return new GlobalChallengeHistory[size];
        }
    };
    private int total;
    private int limit;
    private int offset;
    private long timestampList;
    private Challenge[] challenges;

    public GlobalChallengeHistory() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeLong(timestampList);
        // A null array is written as a null marker, so fromParcel reads it back as null and leaves
        // challenges unset.
        dest.writeParcelableArray(challenges, flags);
    }

    private static GlobalChallengeHistory fromParcel(Parcel in) {
        GlobalChallengeHistory gch = new GlobalChallengeHistory();
        gch.total = in.readInt();
        gch.limit = in.readInt();
        gch.offset = in.readInt();
        gch.timestampList = in.readLong();
        // the parcel returns a plain Parcelable[], so it is copied into a Challenge[]
        Parcelable[] parcelables = in.readParcelableArray(Challenge.class.getClassLoader());
        if (parcelables != null) {
            // Arrays.copyOf throws ArrayStoreException if any element is not a Challenge.
            gch.challenges = Arrays.copyOf(parcelables, parcelables.length, Challenge[].class);
        }
        return gch;
    }

    @Override
    public int describeContents() {
        // Zero declares that the contents hold no file descriptors.
        return 0;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public Challenge[] getChallenges() {
        return challenges;
    }
}

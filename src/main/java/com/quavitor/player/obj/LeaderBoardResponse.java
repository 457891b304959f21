/*
 * Bundles a leaderboard page with two separately delivered player results, one for the host user
 * and one for the current user, for passing as a Parcel. The only constructor reads from a Parcel
 * and is reached through CREATOR.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaderBoardResponse implements Parcelable {
    public VCPlayerResults hostUser;
    public VCPlayerResults currentUser;
    public Leaderboard leaders;

    private LeaderBoardResponse(Parcel src){
        // Read order must match writeToParcel: host user, current user, then leaders. Each of them
        // reads back as null if it was written as null.
        hostUser = src.readParcelable(VCPlayerResults.class.getClassLoader());
        currentUser = src.readParcelable(VCPlayerResults.class.getClassLoader());
        leaders = src.readParcelable(Leaderboard.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(hostUser, flags);
        dest.writeParcelable(currentUser, flags);
        dest.writeParcelable(leaders, flags);
    }

    public static final Creator<LeaderBoardResponse> CREATOR = new Creator<LeaderBoardResponse>() {

        @Override
        public LeaderBoardResponse createFromParcel(Parcel source) {
            return new LeaderBoardResponse(source);
        }

        @Override
        public LeaderBoardResponse[] newArray(int size) {
            return new LeaderBoardResponse[size];
        }
    };
}

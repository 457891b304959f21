/*
 * Holds two arrays of Challenge objects and carries them between Android components as a Parcel.
 * writeToParcel writes the active array and then the open array. fromParcel, reached through
 * CREATOR, reads them back in that same order and turns each generic Parcelable[] into a typed
 * Challenge[]. A null array is written by writeParcelableArray as a null marker, comes back from
 * readParcelableArray as null, and stays null after toChallengeArray.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ActiveGlobalChallenges implements Parcelable {

    private Challenge[] activeChallenges;
    private Challenge[] openChallenges;

    public static final Parcelable.Creator<ActiveGlobalChallenges> CREATOR = new Parcelable.Creator<ActiveGlobalChallenges>() {
        public ActiveGlobalChallenges createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public ActiveGlobalChallenges[] newArray(int size) {
            return new ActiveGlobalChallenges[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order active-then-open must match the two reads in fromParcel, or the arrays come
        // back swapped.
        parcel.writeParcelableArray(activeChallenges, i);
        parcel.writeParcelableArray(openChallenges, i);
    }

    private static ActiveGlobalChallenges fromParcel(Parcel in) {
        ActiveGlobalChallenges newModel = new ActiveGlobalChallenges();
        newModel.activeChallenges = toChallengeArray(in.readParcelableArray(Challenge.class.getClassLoader()));
        newModel.openChallenges = toChallengeArray(in.readParcelableArray(Challenge.class.getClassLoader()));
        return newModel;
    }

    // readParcelableArray returns a Parcelable[], which cannot be cast to Challenge[] directly.
    private static Challenge[] toChallengeArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        // Copies into a new Challenge[] of the same length, so {c1, c2} becomes a Challenge[2]; an
        // element that is not a Challenge would throw ArrayStoreException.
        return Arrays.copyOf(parcelables, parcelables.length, Challenge[].class);
    }

    public Challenge[] getActiveChallenges() {
        return activeChallenges;
    }

    public Challenge[] getOpenChallenges() {
        return openChallenges;
    }
}

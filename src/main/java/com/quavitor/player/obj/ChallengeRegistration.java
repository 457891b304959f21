/*
 * Result of registering for a challenge: a message, a registration status string and the Challenge
 * it concerns. The only declared constructor is private and reads these from a Parcel, so in code
 * an instance comes from CREATOR, and the class offers only getters. writeToParcel writes the
 * fields in the same order the constructor reads them.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ChallengeRegistration implements Parcelable {

    private String message;
    private String registrationStatus;
    private Challenge challengeGlobal;

    public static final Parcelable.Creator<ChallengeRegistration> CREATOR = new Parcelable.Creator<ChallengeRegistration>() {
        @Override
        public ChallengeRegistration createFromParcel(Parcel source) {
            return new ChallengeRegistration(source);
        }

        @Override
        public ChallengeRegistration[] newArray(int size) {
            return new ChallengeRegistration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(registrationStatus);
        // writeParcelable records the nested object's class before its data so readParcelable can
        // recreate it, and writes a null marker if challengeGlobal is null.
        dest.writeParcelable(challengeGlobal, 0);
    }

    private ChallengeRegistration(Parcel in) {
        message = in.readString();
        registrationStatus = in.readString();
        // Challenge's class loader is used to resolve the recorded class name; the cast is needed
        // because readParcelable is declared to return a generic Parcelable.
        challengeGlobal = (Challenge) in.readParcelable(Challenge.class.getClassLoader());
    }

    public String getMessage() {
        return message;
    }

    public String getRegistrationStatus() {
        return registrationStatus;
    }

    public Challenge getChallengeGlobal() { return challengeGlobal; }

}

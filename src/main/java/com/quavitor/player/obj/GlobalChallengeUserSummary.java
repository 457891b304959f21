/*
 * Carries one user's standing in a global challenge across Parcel boundaries. The standing is the
 * challenge itself, make and attempt counts, rank, and progress toward the goal as a percentage
 * and a remaining value. Within this class only fromParcel assigns the fields, and there are
 * getters but no setters. An instance made with the no-arg constructor therefore keeps zero and
 * null defaults.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalChallengeUserSummary implements Parcelable {


    private long userId;
    private Challenge challenge;
    private int makeCount;
    private int attemptCount;
    private int rank;
    private int percentToGoal;
    private int valueToGoal;

    public GlobalChallengeUserSummary () {}

    public long getUserId() {
        return userId;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public int getMakeCount() {
        return makeCount;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public int getRank() {
        return rank;
    }

    public int getPercentToGoal() {
        return percentToGoal;
    }

    public int getValueToGoal() {
        return valueToGoal;
    }

    private static GlobalChallengeUserSummary fromParcel(Parcel in) {
        GlobalChallengeUserSummary summary = new GlobalChallengeUserSummary();
        summary.userId = in.readLong();
        // Challenge is parcelled as a nested Parcelable with its class name, so it is read with
        // Challenge's class loader. It sits second, right after userId, in both directions.
        summary.challenge = in.readParcelable(Challenge.class.getClassLoader());
        summary.makeCount = in.readInt();
        summary.attemptCount = in.readInt();
        summary.rank = in.readInt();
        summary.percentToGoal = in.readInt();
        summary.valueToGoal = in.readInt();
        return summary;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeParcelable(challenge, flags);
        dest.writeInt(makeCount);
        dest.writeInt(attemptCount);
        dest.writeInt(rank);
        dest.writeInt(percentToGoal);
        dest.writeInt(valueToGoal);

    }
    public static final Creator<GlobalChallengeUserSummary> CREATOR = new Creator<GlobalChallengeUserSummary>() {
        public GlobalChallengeUserSummary createFromParcel(Parcel source) {
            return GlobalChallengeUserSummary.fromParcel(source);
        }
        public GlobalChallengeUserSummary[] newArray(int size) {
            return new GlobalChallengeUserSummary[size];
        }
    };
}

/*
 * Carries one shooter's results through Android parcels: the user name, make, attempt and point
 * totals, and an array of ShotDetails. The parcel constructor reads fields in the order
 * writeToParcel writes them, and the CREATOR calls that constructor.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MultiplayerShooter implements Parcelable {
    private String userName;
    private int makeCount;
    private int attemptCount;
    private int points;
    private ShotDetails[] shotDetail;

    public MultiplayerShooter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userName);
        out.writeInt(makeCount);
        out.writeInt(attemptCount);
        out.writeInt(points);
        // writeParcelableArray stores each element together with its class, so the reader needs a
        // class loader that can find ShotDetails.
        out.writeParcelableArray(shotDetail, flags);
    }

    public static final Parcelable.Creator<MultiplayerShooter> CREATOR
            = new Parcelable.Creator<MultiplayerShooter>() {
        public MultiplayerShooter createFromParcel(Parcel in) {
            return new MultiplayerShooter(in);
        }

        public MultiplayerShooter[] newArray(int size) {
            return new MultiplayerShooter[size];
        }
    };

    /**
     * Package-private so that only the CREATOR and code in this package build instances from a
     * parcel.
     */
    MultiplayerShooter(Parcel in) {
        userName = in.readString();
        makeCount = in.readInt();
        attemptCount = in.readInt();
        points = in.readInt();
        // the parcel returns a Parcelable[], so copy it into the element type
        Parcelable[] details = in.readParcelableArray(ShotDetails.class.getClassLoader());
        // Arrays.copyOf with ShotDetails[].class builds a correctly typed array; an element of
        // another type would raise ArrayStoreException. A null array stays null.
        shotDetail = details != null ? Arrays.copyOf(details, details.length, ShotDetails[].class) : null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getMakeCount() {
        return makeCount;
    }

    public void setMakeCount(int makeCount) {
        this.makeCount = makeCount;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public ShotDetails[] getShotDetail() {
        return shotDetail;
    }

    public void setShotDetail(ShotDetails[] shotDetail) {
        this.shotDetail = shotDetail;
    }
}

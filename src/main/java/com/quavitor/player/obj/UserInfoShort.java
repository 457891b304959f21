/*
 * Carries a user's id, names, role flags, profile image path and follow state between Android
 * components as a Parcel. Fields start at default values and are filled through the setters or by
 * fromParcel.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lightweight version of user info
 */
public class UserInfoShort implements Parcelable {
    private long id;
    private String userName;
    private String firstName;
    private String lastName;
    private boolean player;
    private boolean coach;
    private String imageProfilePath;
    private boolean isFollowing;
    private boolean isFollowPending;

    /**
     * The Android framework uses CREATOR to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<UserInfoShort> CREATOR = new Creator<UserInfoShort>() {
        @Override
        public UserInfoShort createFromParcel(Parcel source) {
            return UserInfoShort.fromParcel(source);
        }

        @Override
        public UserInfoShort[] newArray(int size) {
            return new UserInfoShort[size];
        }
    };

    public UserInfoShort() {}

    /**
     * Called by CREATOR. It reads each field in exactly the order writeToParcel writes them.
     * Parcel values carry no names, so a mismatch shifts every later field.
     */
    private static UserInfoShort fromParcel(Parcel source) {
        UserInfoShort uis = new UserInfoShort();

        // Don't forget to sync all of the fields
        uis.id = source.readLong();
        uis.userName = source.readString();
        uis.firstName = source.readString();
        uis.lastName = source.readString();
        // Booleans travel as ints: 1 reads as true, and any other value reads as false.
        uis.player = source.readInt() == 1;
        uis.coach = source.readInt() == 1;
        uis.imageProfilePath = source.readString();
        uis.isFollowing = source.readInt() == 1;
        uis.isFollowPending = source.readInt() == 1;

        return uis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id as a long, then the strings, and the four flags as ints of 1 or 0, in the
     * sequence fromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Don't forget to sync all of the fields

        dest.writeLong(id);
        // writeString accepts null, so any of these strings can be absent and will read back as
        // null.
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(player ? 1 : 0);
        dest.writeInt(coach ? 1 : 0);
        dest.writeString(imageProfilePath);
        dest.writeInt(isFollowing ? 1 : 0);
        dest.writeInt(isFollowPending ? 1 : 0);
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isPlayer() {
        return player;
    }

    public boolean isCoach() {
        return coach;
    }

    public String getImageProfilePath() {
        return imageProfilePath;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPlayer(boolean player) {
        this.player = player;
    }

    public void setCoach(boolean coach) {
        this.coach = coach;
    }

    public void setImageProfilePath(String imageProfilePath) {
        this.imageProfilePath = imageProfilePath;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    /**
     * Separate from isFollowing. The two flags are stored and parceled independently, and nothing
     * here keeps them mutually exclusive.
     */
    public boolean isFollowPending() {
        return isFollowPending;
    }

    public void setFollowPending(boolean followPending) {
        isFollowPending = followPending;
    }
}

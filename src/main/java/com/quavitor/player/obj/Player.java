/*
 * Holds a player as a nested Info with identity and profile fields, plus a position and jersey
 * number, and moves both through Android Parcels. Each writeToParcel has a private fromParcel that
 * reads the same fields in the same order, and each CREATOR hands parcel reading to it. Info can
 * also report whether every field is still at its default and render its fields as text.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.model.User;

public class Player implements Parcelable {

    /**
     * May be null; writeParcelable and readParcelable carry a null through the parcel.
     */
    public Info user;
    public String playerPosition;
    /**
     * Kept apart from user.jerseyNumber; nothing here keeps the two in step.
     */
    public int jerseyNumber;

    public static class Info implements Parcelable {
        public int id;
        public String userName;
        public String email;
        public String firstName;
        public String lastName;
        public String gender;
        public String position;
        public int jerseyNumber;
        public String imageProfilePath;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the parcel format: fromParcel must read the same types in the
            // same sequence, or every later field shifts.
            dest.writeInt(id);
            dest.writeString(userName);
            dest.writeString(email);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(gender);
            dest.writeString(position);
            dest.writeInt(jerseyNumber);
            dest.writeString(imageProfilePath);
        }

        private static Info fromParcel(Parcel src) {
            Info obj = new Info();
            obj.id = src.readInt();
            obj.userName = src.readString();
            obj.email = src.readString();
            obj.firstName = src.readString();
            obj.lastName = src.readString();
            obj.gender = src.readString();
            obj.position = src.readString();
            obj.jerseyNumber = src.readInt();
            obj.imageProfilePath = src.readString();
            return obj;
        }

        /**
         * Android finds this static field by name when rebuilding an Info, and it delegates to
         * fromParcel.
         */
        public static final Creator<Info> CREATOR = new Creator<Player.Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return Info.fromParcel(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        /**
         * True only when every field still holds its Java default, as in a freshly built Info; an
         * id of 0 with userName "x" gives false.
         */
        public boolean isEmpty() {

            return id == 0 && userName == null && email == null && firstName == null && lastName == null
                    && gender == null && position == null && jerseyNumber == 0 && imageProfilePath == null;

        }

        @Override
        public String toString() {
            return "Info{" +
                    "id=" + id +
                    ", userName='" + userName + '\'' +
                    ", email='" + email + '\'' +
                    ", firstName='" + firstName + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", gender='" + gender + '\'' +
                    ", position='" + position + '\'' +
                    ", jerseyNumber=" + jerseyNumber +
                    ", imageProfilePath='" + imageProfilePath + '\'' +
                    '}';
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested Info together with its class name, so readParcelable can rebuild it on
        // the other side.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.playerPosition);
        dest.writeInt(this.jerseyNumber);
    }

    private static Player fromParcel(Parcel src) {
        Player obj = new Player();
        obj.user = src.readParcelable(User.class.getClassLoader());
        obj.playerPosition = src.readString();
        obj.jerseyNumber = src.readInt();
        return obj;
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return Player.fromParcel(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    @Override
    public String toString() {
        return "Player{" +
                "user=" + user +
                ", playerPosition='" + playerPosition + '\'' +
                ", jerseyNumber=" + jerseyNumber +
                '}';
    }
}

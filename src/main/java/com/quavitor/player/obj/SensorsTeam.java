/*
 * Describes an entry by id and type, together with the user it is assigned to, and makes both
 * parcelable. Each class rebuilds itself in a static fromParcel that reads fields in exactly the
 * order its writeToParcel writes them. The outer class nests the Assigned record through
 * writeParcelable and readParcelable rather than writing its fields inline.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorsTeam implements Parcelable {
    /**
     * The user linked to the entry: id, first and last name, and an image URI string.
     */
    public static class Assigned implements Parcelable {
        public long userId;
        public String firstName;
        public String lastName;
        public String imageUri;

        private static Assigned fromParcel(Parcel parcel) {
            Assigned assigned = new Assigned();
            assigned.userId = parcel.readLong();
            assigned.firstName = parcel.readString();
            assigned.lastName = parcel.readString();
            assigned.imageUri = parcel.readString();
            return assigned;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.userId);
            dest.writeString(this.firstName);
            dest.writeString(this.lastName);
            dest.writeString(this.imageUri);
        }

        public static final Creator<Assigned> CREATOR = new Creator<Assigned>() {
            @Override
            public Assigned createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            @Override
            public Assigned[] newArray(int size) {
                return new Assigned[size];
            }
        };
    }

    public String id;
    public String type;
    public Assigned assigned;

    private static SensorsTeam fromParcel(Parcel parcel) {
        SensorsTeam team = new SensorsTeam();
        team.id = parcel.readString();
        team.type = parcel.readString();
        // readParcelable needs Assigned's class loader to recreate the nested object from the
        // class name that writeParcelable records; a null assigned is written as a null marker and
        // reads back as null.
        team.assigned = parcel.readParcelable(Assigned.class.getClassLoader());
        return team;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeParcelable(this.assigned, flags);
    }

    public static final Creator<SensorsTeam> CREATOR = new Creator<SensorsTeam>() {
        @Override
        public SensorsTeam createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public SensorsTeam[] newArray(int size) {
            return new SensorsTeam[size];
        }
    };
}

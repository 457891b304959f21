/*
 * A PlayerTeam whose cache row is marked as not managed. It is built only from a Parcel, and its
 * own CREATOR keeps this subclass when the Parcel is read back.
 */
package com.quavitor.player.obj;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class UnmanagedTeam extends PlayerTeam {

    public UnmanagedTeam(Parcel source) {
        super(source);
    }

    @Override
    protected ContentValues toContentValuesObj() {
        ContentValues cv = super.toContentValuesObj();
        // Put after the parent's values, so it wins over any IS_MANAGED value the parent sets.
        cv.put("IS_MANAGED", false);
        return cv;
    }

    public static final Parcelable.Creator<UnmanagedTeam> CREATOR = new Parcelable.Creator<UnmanagedTeam>() {
        @Override
        public UnmanagedTeam createFromParcel(Parcel source) {
            return new UnmanagedTeam(source);
        }

        @Override
        public UnmanagedTeam[] newArray(int size) {
            return new UnmanagedTeam[size];
        }
    };
}

/*
 * Extends PlayerTeam with a team id, a coach name and a creation time. These fields travel through
 * Android parcels and into ContentValues for storage. The parcel constructor reads the superclass
 * data first and then these three fields, in the same order writeToParcel writes them, so the two
 * methods must change together.
 */
package com.quavitor.player.obj;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ManagedTeam extends PlayerTeam {

    private long teamId;
    private String coach;
    private Date tsCreated;

    public ManagedTeam(Parcel src) {
        super(src);
        teamId = src.readLong();
        coach = src.readString();
        long l = src.readLong();
        // A null creation time is written as -1, and any value not above zero reads back as null,
        // so a time at or before the epoch also comes back null.
        tsCreated = l > 0 ? new Date(l) : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(teamId);
        out.writeString(coach);
        // -1 marks an absent creation time; the constructor maps it back to null.
        out.writeLong(tsCreated != null ? tsCreated.getTime() : -1);
    }

    public static final Parcelable.Creator<ManagedTeam> CREATOR = new Parcelable.Creator<ManagedTeam>() {
        public ManagedTeam createFromParcel(Parcel in) {
            return new ManagedTeam(in);
        }

        public ManagedTeam[] newArray(int size) {
            return new ManagedTeam[size];
        }
    };

    protected ContentValues toContentValuesObj() {
        ContentValues values = super.toContentValuesObj();
        values.put("SYSTEM_ID", teamId);
        values.put("COACH_NAME", coach);
        // Every row built from this class is flagged as managed, whatever the field values are.
        values.put("IS_MANAGED", true);
        // The conditional boxes to Long, so a missing date is stored as an explicit null column
        // rather than throwing.
        values.put("DATE_TS_CREATED", tsCreated != null ? tsCreated.getTime() : null);

        return values;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getCoach() {
        return coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public Date getTsCreated() {
        return tsCreated;
    }

    public void setTsCreated(Date tsCreated) {
        this.tsCreated = tsCreated;
    }
}

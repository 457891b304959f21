/*
 * Describes one drill or workout assigned to a player on a team, due on a given date. It can be
 * queued for the local content provider as an insert into PlayerAssignedTable, or passed between
 * components as a Parcel. The cached row's UNIQUE_ID is built from scheduleId and dateToComplete
 * rather than taken from the uniqueId field, which only travels in the Parcel. Both paths read
 * dateToComplete without a null check, and the Parcel path also unboxes teamId and
 * workoutDefinitionId, so these must be set first.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.Date;

public class AssignedWorkoutDrill implements Parcelable, CacheEntity {

    protected String scheduleId;
    protected Integer teamId;
    protected String teamName;
    protected String name;
    protected String description;
    protected String imagePath;
    protected Long workoutDefinitionId;
    protected String drillDefinitionId;
    protected Date dateToComplete;
    /**
     * Transient, so serialization that honours the modifier skips it; writeToParcel still carries
     * it, but toContentValues does not store it.
     */
    private transient String uniqueId;
    /**
     * Primitive, so an unset value is 0; toContentValues treats any value of 0 or less as no camp.
     */
    protected long virtualCampId;

    public static final Parcelable.Creator<AssignedWorkoutDrill> CREATOR = new Parcelable.Creator<AssignedWorkoutDrill>() {
        public AssignedWorkoutDrill createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public AssignedWorkoutDrill[] newArray(int size) {
            return new AssignedWorkoutDrill[size];
        }
    };

    protected ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Builds the key from scheduleId and due time in milliseconds, e.g. scheduleId "s7" due at
        // 1500 ms gives "s7_1500"; dateToComplete must be non-null here because getTime is called
        // unguarded.
        values.put("UNIQUE_ID", scheduleId + "_" + dateToComplete.getTime());
        values.put("SCHEDULE_ID", scheduleId);
        values.put("TEAM_ID", teamId);
        values.put("TEAM_NAME", teamName);
        values.put("NAME", name);
        values.put("DESCRIPTION", description);
        values.put("IMAGE_PATH", imagePath);
        values.put("WORKOUT_DEFINITION_ID", workoutDefinitionId);
        values.put("DRILL_DEFINITION_ID", drillDefinitionId);
        values.put("DATE_TO_COMPLETE", dateToComplete != null ? dateToComplete.getTime() : null);
        // Stores NULL rather than 0 for no camp: 0 gives NULL, 42 gives 42.
        values.put("VIRTUAL_CAMP_ID", virtualCampId > 0 ? virtualCampId : null);
        return values;
    }

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> ops) {
        ContentProviderOperation op = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerAssignedTable.class))
                .withValues(toContentValues())
                .build();
        ops.add(op);
        return op;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written in a fixed order that fromParcel reads back one-for-one; writeInt and
        // writeLong unbox teamId and workoutDefinitionId, and dateToComplete is dereferenced, so
        // any of these being null throws NullPointerException.
        parcel.writeString(uniqueId);
        parcel.writeString(scheduleId);
        parcel.writeInt(teamId);
        parcel.writeString(teamName);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(imagePath);
        parcel.writeLong(workoutDefinitionId);
        parcel.writeString(drillDefinitionId);
        parcel.writeLong(dateToComplete.getTime());
        parcel.writeLong(virtualCampId);
    }

    private static AssignedWorkoutDrill fromParcel(Parcel in) {
        AssignedWorkoutDrill newModel = new AssignedWorkoutDrill();
        newModel.uniqueId = in.readString();
        newModel.scheduleId = in.readString();
        // The int read is autoboxed into the Integer field, so after a Parcel round trip teamId is
        // never null.
        newModel.teamId = in.readInt();
        newModel.teamName = in.readString();
        newModel.name = in.readString();
        newModel.description = in.readString();
        newModel.imagePath = in.readString();
        newModel.workoutDefinitionId = in.readLong();
        newModel.drillDefinitionId = in.readString();
        // Rebuilds the date from the epoch milliseconds written by writeToParcel.
        newModel.dateToComplete = new Date(in.readLong());
        newModel.virtualCampId = in.readLong();
        return newModel;
    }

    /**
     * Unboxes teamId, so this throws NullPointerException if it was never set.
     */
    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getWorkoutDefinitionId() {
        return workoutDefinitionId;
    }

    public String getDrillDefinitionId() {
        return drillDefinitionId;
    }

    public Date getDateToComplete() {
        return dateToComplete;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setWorkoutDefinitionId(long workoutDefinitionId) {
        this.workoutDefinitionId = workoutDefinitionId;
    }

    public void setDrillDefinitionId(String drillDefinitionId) {
        this.drillDefinitionId = drillDefinitionId;
    }

    public void setDateToComplete(Date dateToComplete) {
        this.dateToComplete = dateToComplete;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * The getter boxes the primitive field; the setter unboxes its argument, so passing null
     * throws NullPointerException.
     */
    public Long getVirtualCampId() { return virtualCampId; }
    public void setVirtualCampId(Long virtualCampId) { this.virtualCampId = virtualCampId; }
}
